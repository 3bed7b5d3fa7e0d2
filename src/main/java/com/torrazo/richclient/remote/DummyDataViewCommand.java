package com.torrazo.richclient.remote;

import com.torrazo.richclient.commands.ClientToServer.ICommandTaskTag;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.util.ReturnResultBase;

/// <summary>
/// This class is used as a dummy commands to all unimplemented commands
/// </summary>
public class DummyDataViewCommand extends RemoteDataViewCommandBase {

	/**
	 * The base constructor still resolves the task from the command's task tag.
	 */
	public DummyDataViewCommand(ICommandTaskTag command) {
		super(command);
	}

	/**
	 * Sends nothing to the server and returns an empty GatewayResult.
	 */
	@Override
	public ReturnResultBase execute() {
		return new GatewayResult();
	}
}
