/*
 * Maps a client command to the local command object that carries it out. The match is made on the
 * command's runtime class, and for a plain DataviewCommand on its command type. Each call returns
 * a new object built around the given command.
 */
package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.ClientToServer.DataViewOutputCommand;
import com.torrazo.richclient.commands.ClientToServer.DataviewCommand;
import com.torrazo.richclient.commands.ClientToServer.LocateQueryEventCommand;
import com.torrazo.richclient.commands.ClientToServer.RefreshEventCommand;
import com.torrazo.richclient.commands.ClientToServer.SubformRefreshEventCommand;
import com.torrazo.richclient.commands.ClientToServer.UpdateDataViewToDataSourceEventCommand;
import com.torrazo.richclient.commands.IClientCommand;

/**
 * Gives the local command class that runs a command; null for a command that has nothing to do on
 * local data.
 */
public class LocalDataViewCommandFactory {
	public LocalDataViewCommandBase createLocalDataViewCommand(IClientCommand command) {
		// The instanceof tests run in order and the first match wins, so where one command class
		// extends another, the more specific test must come first.
		if (command instanceof SubformRefreshEventCommand)
			return new LocalDataViewCommandSubformRefresh((SubformRefreshEventCommand) command);
		if (command instanceof RefreshEventCommand)
			return new LocalDataViewCommandViewRefresh((RefreshEventCommand) command);
		if (command instanceof LocateQueryEventCommand)
			return new LocalDataViewCommandLocateInQuery((LocateQueryEventCommand) command);
		if (command instanceof UpdateDataViewToDataSourceEventCommand)
			return new LocalUpdateRemoteDataViewToDataSourceCommand((UpdateDataViewToDataSourceEventCommand) command);
		if (command instanceof DataviewCommand) {
			switch (((DataviewCommand) command).getCommandType()) {
			case FETCH_ALL:
				return new LocalDataViewFetcherCommand(command);
			case LOCATE_NEXT:
				return new LocateNextLocalDataViewCommand(command);
			case DATAVIEW_TO_DATASOURCE:
				// A DATAVIEW_TO_DATASOURCE command is cast to DataViewOutputCommand, so it must be
				// built as one, as LocalDataviewRequestCommand does. A plain DataviewCommand of
				// that type throws ClassCastException here.
				return new LocalDataViewToDataSourceCommand((DataViewOutputCommand) command);
			default:
				break;
			}
		}
		// Every other command type, and any class not listed, gives null, which callers must
		// check.
		return null;
	}
}
