package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.util.Enums;

/**
 * Refreshes the view of a subform task
 */
public class SubformRefreshEventCommand extends RefreshEventCommand {
	private boolean _explicitSubformRefresh;

	public SubformRefreshEventCommand(String taskTag, int clientRecId, boolean explicitSubformRefresh) {
		super(taskTag, Enums.ViewRefreshMode.USE_TASK_LOCATE, clientRecId, 0, false);
		_explicitSubformRefresh = explicitSubformRefresh;
	}

	public boolean getExplicitSubformRefresh() {
		return _explicitSubformRefresh;
	}

	@Override
	protected String getCommandTypeAttribute() {
		return "subformRefresh";
	}
}
