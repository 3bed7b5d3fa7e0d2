/*
 * Wraps an ArrayList of tasks that may hold null slots; lookups by index or by tag return null
 * instead of throwing.
 */
package com.torrazo.richclient.tasks;

import java.util.ArrayList;

/**
 * A list of tasks by index (also used as a table of one task per MGData id)
 */
public class TasksTable {
	private ArrayList<Task> _tasks = new ArrayList<Task>();

	public void addTask(Task task) {
		_tasks.add(task);
	}

	public boolean removeTask(Task task) {
		// Removes the first equal entry and shifts the later ones down, unlike the null padding of
		// setTaskAt.
		return _tasks.remove(task);
	}

	/**
	 * @return the task at idx, null when there is none
	 */
	public Task getTask(int idx) {
		return (idx >= 0 && idx < _tasks.size()) ? _tasks.get(idx) : null;
	}

	/**
	 * @return the task with that tag, null when there is none
	 */
	public Task getTask(String taskTag) {
		// A linear search that skips null slots; the first match wins.
		for (Task task : _tasks)
			if (task != null && taskTag.equals(task.getTaskTag()))
				return task;
		return null;
	}

	/**
	 * Puts task at idx, growing the table as needed
	 */
	public void setTaskAt(Task task, int idx) {
		// E.g. with size 2 and idx 4, three nulls are added before the set.
		while (_tasks.size() <= idx)
			_tasks.add(null);
		_tasks.set(idx, task);
	}

	public int getSize() {
		return _tasks.size();
	}
}
