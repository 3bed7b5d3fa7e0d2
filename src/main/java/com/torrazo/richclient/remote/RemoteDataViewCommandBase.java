/*
 * Forwards a client command to the server. The constructor finds the command's task in
 * MGDataCollection by its task tag. execute adds the command to that task's commands-to-server
 * table and asks RemoteCommandsProcessor to send tasks and commands. Subclasses override execute
 * to act locally instead and reach the task through getTask.
 */
package com.torrazo.richclient.remote;

import com.torrazo.richclient.CommandsProcessorBase;
import com.torrazo.richclient.CommandsTable;
import com.torrazo.richclient.commands.ClientToServer.ICommandTaskTag;
import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.local.data.commands.DataViewCommandBase;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.util.ReturnResult;
import com.torrazo.richclient.util.ReturnResultBase;

public class RemoteDataViewCommandBase extends DataViewCommandBase {

	
	/**
	* @return the command
	*/
	public IClientCommand getCommand() {
		return command;
	}

	/**
	* @param command to set
	*/
	private void setCommand(IClientCommand command) {
		this.command = command;
	}

	/// <summary>
	/// Instance of command which will be send to the server 
	/// </summary>
	private IClientCommand command;
	
	/**
	 * Found once, at construction, from the command's task tag.
	 */
	private Task task;
	
	/// <summary>
	/// Gets task.
	/// </summary>
	protected Task getTask() {
		return task;
	}
	
	protected void setTask(Task task) {
		this.task = task;
	}
	
	public RemoteDataViewCommandBase(ICommandTaskTag command){		
		// The cast requires the command to also implement IClientCommand; otherwise a
		// ClassCastException is thrown here.
		setCommand((IClientCommand)command);
		setTask(MGDataCollection.getInstance().GetTaskByID(command.getTaskTag()));
	}

	@Override
	public ReturnResultBase execute() throws Exception {
		
		CommandsTable cmdsToServer = getTask().getMGData().getCmdsToServer();
		cmdsToServer.add(getCommand());
		
		// Any exception from sending passes to the caller. Otherwise a new ReturnResult is
		// returned.
		RemoteCommandsProcessor.getInstance().execute(CommandsProcessorBase.SendingInstruction.TASKS_AND_COMMANDS);
		
		return new ReturnResult();
	}	
	
}
