package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.local.data.DataViewCommandType;

/**
 * A command on a task's data view. The task's dataview manager runs it (locally for a local task,
 * else it goes to the server)
 */
public class DataviewCommand extends TaskCommandBase {
	private DataViewCommandType _commandType;

	public DataviewCommand(String taskTag, DataViewCommandType commandType) {
		super(taskTag);
		_commandType = commandType;
	}

	public DataViewCommandType getCommandType() {
		return _commandType;
	}

	@Override
	protected String getCommandTypeAttribute() {
		return "dataview";
	}

	@Override
	protected void serializeParams(StringBuilder message) {
		super.serializeParams(message);
		appendAttribute(message, "cmdType", _commandType.name());
	}
}
