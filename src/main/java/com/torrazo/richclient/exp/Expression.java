/*
 * Holds one task expression whose value the server computes. It is created with its task and id.
 * Handling the request's result then calls SetResultValue, and after that the value and its
 * storage type can be read.
 */
package com.torrazo.richclient.exp;

import com.torrazo.richclient.rt.IResultValue;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

/**
 * An expression of a task. The server computes it: a request made for it gets back its value
 * (through the ResultCommand, as the IResultValue of the request).
 */
public class Expression implements IResultValue {
	private Task _task;
	private int _id;
	private String _value;
	private StorageAttribute _type;

	public Expression(Task task, int id) {
		_task = task;
		_id = id;
	}

	public Task getTask() {
		return _task;
	}

	public int getId() {
		return _id;
	}

	/**
	 * Each call replaces the previous value and type.
	 */
	public void SetResultValue(String result, StorageAttribute type) {
		_value = result;
		_type = type;
	}

	/**
	 * @return the value computed last, null when the server has not returned one
	 */
	public String getResultValue() {
		return _value;
	}

	public StorageAttribute getResultType() {
		return _type;
	}
}
