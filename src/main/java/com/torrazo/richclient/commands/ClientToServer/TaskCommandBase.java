package com.torrazo.richclient.commands.ClientToServer;

/**
 * A client command of a task: carries the task's tag
 */
public abstract class TaskCommandBase extends ClientOriginatedCommand implements ICommandTaskTag {
	private String _taskTag;

	protected TaskCommandBase(String taskTag) {
		_taskTag = taskTag;
	}

	public String getTaskTag() {
		return _taskTag;
	}

	@Override
	protected void serializeParams(StringBuilder message) {
		appendAttribute(message, "taskid", _taskTag);
	}
}
