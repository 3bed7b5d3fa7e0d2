package com.torrazo.richclient.remote;

import com.torrazo.richclient.commands.ClientToServer.ICommandTaskTag;
import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.local.data.DataviewManagerBase;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.util.ReturnResult;
import com.torrazo.richclient.util.ReturnResultBase;

/// <summary>
/// This class is responsible for executing the appropriate gateway request and returning
/// the result. If a command is not supported by handlers, the task of the command forwarding to the server is imposed on this entity
/// </summary>
public class RemoteDataviewManager extends DataviewManagerBase {

  private RemoteDataViewCommandFactory _remoteDataViewCommandFactory = new RemoteDataViewCommandFactory();
   
  public RemoteDataviewManager(Task task)
  {
	super(task);
  }
  
  
	/**
	 * The base execute runs first. The factory then picks the handler, and its result is wrapped
	 * in a ReturnResult. The command must implement ICommandTaskTag.
	 */
	public ReturnResult execute(IClientCommand command) throws Exception {
		super.execute(command);

		RemoteDataViewCommandBase remoteDataViewCommandBase = _remoteDataViewCommandFactory.createDataViewCommand((ICommandTaskTag) command);

		ReturnResultBase gatewayResult = remoteDataViewCommandBase.execute();
		return new ReturnResult(gatewayResult);
	}
   	
   
 }
