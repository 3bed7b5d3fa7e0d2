/*
 * Wraps a SetTransactionStateDataviewCommand for RemoteDataViewCommandBase, which receives the
 * command as given and supplies all the behavior.
 */
package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.ClientToServer.SetTransactionStateDataviewCommand;
import com.torrazo.richclient.remote.RemoteDataViewCommandBase;

/**
 * Sends a task's new transaction state to the server.
 */
public class SetTransactionStateRemoteDataViewCommand extends RemoteDataViewCommandBase {
	public SetTransactionStateRemoteDataViewCommand(SetTransactionStateDataviewCommand command) {
		super(command);
	}
}
