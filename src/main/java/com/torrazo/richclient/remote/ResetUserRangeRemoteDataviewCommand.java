package com.torrazo.richclient.remote;

import com.torrazo.richclient.commands.ClientToServer.ICommandTaskTag;
import com.torrazo.richclient.util.ReturnResult;
import com.torrazo.richclient.util.ReturnResultBase;

/// <summary>
/// This class represents the "Reset User Range" command.
/// Client will remove existing ranges and cascade down the range reset
/// </summary>
public class ResetUserRangeRemoteDataviewCommand extends RemoteDataViewCommandBase {
	
	public ResetUserRangeRemoteDataviewCommand(ICommandTaskTag command){		
		super(command);
	}
	
	/**
	 * Handled on the client only; nothing is queued for the server. User ranges are cleared before
	 * the reset so they are not reapplied.
	 */
	@Override
	public ReturnResultBase execute() {
		
		//reset ranges
		getTask().UserRngs(null);
		
		//remove existing ranges, cascade down the ranges reset
		getTask().ResetRange(true);
		
		return new ReturnResult();		
		
	}
}
