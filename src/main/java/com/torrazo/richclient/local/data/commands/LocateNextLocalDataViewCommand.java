/*
 * Implements the locate-next data view command as a step that does nothing: execute returns a new
 * GatewayResult without reading or changing data.
 */
package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.util.ReturnResultBase;

/**
 * implementation for LocateNextDataView 
 */
public class LocateNextLocalDataViewCommand extends LocalDataViewCommandBase {
	
	public LocateNextLocalDataViewCommand(IClientCommand command){
		super(command);
	}
	
	@Override
	public ReturnResultBase execute() {
		return new GatewayResult();
	}

}
