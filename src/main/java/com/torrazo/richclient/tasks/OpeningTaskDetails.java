/*
 * Carries the calling task through a response, so that Task.initAttributes can make it the parent
 * of new tasks that name none.
 */
package com.torrazo.richclient.tasks;

/**
 * The task that asked the server to open new tasks: the tasks of the response that name no
 * parent become its children
 */
public class OpeningTaskDetails {
	private Task _callingTask;

	public OpeningTaskDetails(Task callingTask) {
		_callingTask = callingTask;
	}

	public Task getCallingTask() {
		return _callingTask;
	}
}
