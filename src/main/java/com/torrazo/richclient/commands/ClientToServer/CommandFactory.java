package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.local.data.DataViewCommandType;

/**
 * Creates the commands the client sends to the server or to a task's dataview manager
 */
public class CommandFactory {

	public static IClientCommand createUnloadCommand() {
		return new UnloadCommand();
	}

	public static EventCommand createEventCommand(String taskTag, String event, String ctrlName, int line) {
		return new EventCommand(taskTag, event, ctrlName, line);
	}

	public static IClientCommand createDataViewCommand(String taskTag, DataViewCommandType commandType) {
		return new DataviewCommand(taskTag, commandType);
	}

	public static IClientCommand createUpdateDataViewToDataSourceCommand(String taskTag, String taskVarNames, int destDataSourceNumber,
			String destDataSourceName, String destColumns, String dataViewContent) {
		return new UpdateDataViewToDataSourceEventCommand(taskTag, taskVarNames, destDataSourceNumber, destDataSourceName, destColumns,
				dataViewContent);
	}
}
