package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.util.Enums;

/**
 * Refreshes a task's view, from the first record or keeping the current location
 */
public class RefreshEventCommand extends TaskCommandBase {
	private Enums.ViewRefreshMode _refreshMode;
	private int _clientRecId;
	private int _currentRecordRow;
	private boolean _keepUserSort;

	public RefreshEventCommand(String taskTag, Enums.ViewRefreshMode refreshMode, int clientRecId, int currentRecordRow, boolean keepUserSort) {
		super(taskTag);
		_refreshMode = refreshMode;
		_clientRecId = clientRecId;
		_currentRecordRow = currentRecordRow;
		_keepUserSort = keepUserSort;
	}

	public Enums.ViewRefreshMode getRefreshMode() {
		return _refreshMode;
	}

	public int getClientRecId() {
		return _clientRecId;
	}

	public int getCurrentRecordRow() {
		return _currentRecordRow;
	}

	public boolean getKeepUserSort() {
		return _keepUserSort;
	}

	@Override
	protected String getCommandTypeAttribute() {
		return "refresh";
	}

	@Override
	protected void serializeParams(StringBuilder message) {
		super.serializeParams(message);
		appendAttribute(message, "refreshMode", _refreshMode.name());
		appendAttribute(message, "recId", _clientRecId);
		appendAttribute(message, "row", _currentRecordRow);
	}
}
