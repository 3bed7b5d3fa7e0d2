/*
 * Turns a server request, carried as string attributes, into a client dataview command for an
 * existing task, and hands it to that task's dataview manager, which runs it on local data. The
 * cmdType attribute picks the command. The current record's id and index feed the refresh
 * commands, so the refreshed view keeps its place.
 */
package com.torrazo.richclient.local.data;

import java.util.Map;

import com.torrazo.richclient.commands.ClientToServer.DataViewOutputCommand;
import com.torrazo.richclient.commands.ClientToServer.DataviewCommand;
import com.torrazo.richclient.commands.ClientToServer.RefreshEventCommand;
import com.torrazo.richclient.commands.ClientToServer.SubformRefreshEventCommand;
import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.commands.ServerToClient.ClientTargetedCommandBase;
import com.torrazo.richclient.data.DataView;
import com.torrazo.richclient.rt.IResultValue;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.util.Enums;

/**
 * The server's request to run a dataview command on the local data of an offline task, which only
 * the client can do: refresh its view (VIEW_REFRESH, keeping the current record) or its subform
 * view (SUBFORM_REFRESH), send its records to a server data source (DATAVIEW_TO_DATASOURCE), or
 * another DataViewCommandType
 */
public class LocalDataviewRequestCommand extends ClientTargetedCommandBase {

	public LocalDataviewRequestCommand(Map<String, String> attributes) {
		super(attributes);
	}

	public void execute(IResultValue res) throws Exception {
		Task task = getExistingTask();
		DataView dataView = task.DataView();
		// With no current record the id sent is 0.
		int recId = dataView.getCurrRec() != null ? dataView.getCurrRec().getId() : 0;
		String cmdType = getAttribute("cmdType", "");
		IClientCommand command;
		// The two refresh types are matched as literal strings. The data source output reads its
		// destination as an int, and a non-numeric destDataSource throws NumberFormatException.
		// Any other cmdType must be a DataViewCommandType constant name, or valueOf throws
		// IllegalArgumentException before anything runs. The record index is sent one-based: index
		// 0 is sent as 1.
		if (cmdType.equals("VIEW_REFRESH"))
			command = new RefreshEventCommand(getTaskTag(), Enums.ViewRefreshMode.CURRENT_LOCATION, recId, dataView.getCurrRecIdx() + 1, false);
		else if (cmdType.equals("SUBFORM_REFRESH"))
			command = new SubformRefreshEventCommand(getTaskTag(), recId, true);
		else if (cmdType.equals(DataViewCommandType.DATAVIEW_TO_DATASOURCE.name()))
			command = new DataViewOutputCommand(getTaskTag(), 0, getAttribute("varNames", ""), Integer.parseInt(getAttribute("destDataSource", "0")),
					getAttribute("destDataSourceName", ""), getAttribute("destColumns", ""));
		else
			command = new DataviewCommand(getTaskTag(), DataViewCommandType.valueOf(cmdType));
		// a failure is shown by the local error handler
		task.getDataviewManager().execute(command);
	}
}
