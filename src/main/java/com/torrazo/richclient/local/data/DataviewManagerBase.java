/*
 * Holds the task a dataview manager serves and gives every manager's execute a shared first step:
 * a developer log line naming the manager class, the command class and the task tag.
 */
package com.torrazo.richclient.local.data;

import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.util.ReturnResult;
import com.torrazo.util.Logger;

/**
 * Base of the task's dataview managers (remote and local): executes the dataview commands of one
 * task.
 */
public class DataviewManagerBase {
	private Task task;

	public DataviewManagerBase(Task task) {
		this.task = task;
	}

	public Task getTask() {
		return task;
	}

	/**
	 * Notes the command in the log; the subclasses run it.
	 */
	public ReturnResult execute(IClientCommand command) throws Exception {
		Logger.getInstance().writeDevToLog(String.format("%1$s.execute(%2$s) task %3$s", getClass().getSimpleName(), command.getClass().getSimpleName(), task.getTaskTag()));
		// Subclasses call this first for the log line and build their own result.
		return new ReturnResult();
	}
}
