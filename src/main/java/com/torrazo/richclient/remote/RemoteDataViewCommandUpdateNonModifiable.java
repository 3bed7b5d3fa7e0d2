/*
 * Adds no behavior of its own: the base class handles the command, and this type only marks it as
 * an update of a non-modifiable field.
 */
package com.torrazo.richclient.remote;

import com.torrazo.richclient.commands.ClientToServer.ExecOperCommand;

/**
 * An update of a non-modifiable field of a remote task: only the server may run it, so the
 * command is forwarded to it (RemoteDataViewCommandBase.execute)
 */
public class RemoteDataViewCommandUpdateNonModifiable extends RemoteDataViewCommandBase {

	public RemoteDataViewCommandUpdateNonModifiable(ExecOperCommand command) {
		super(command);
	}
}
