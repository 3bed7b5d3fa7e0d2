package com.torrazo.richclient.tasks;

import com.torrazo.richclient.rt.ArgumentsList;

/**
 * Task services that depend on where tasks run (registered as a service of the ClientManager)
 */
public abstract class TaskServiceBase {
	/**
	 * Gives the task's parameters the values of the arguments
	 */
	public abstract void copyArguments(Task task, ArgumentsList args) throws Exception;
}
