/*
 * Chooses which remote command object handles a client command. An exec-oper command whose
 * operation updates a non-modifiable field gets a dedicated handler. Any command that is not a
 * DataviewCommand is sent to the server through RemoteDataViewCommandBase. Dataview commands are
 * dispatched on their command type, and types without a case keep DummyDataViewCommand, whose
 * execute returns a new GatewayResult without contacting the server.
 */
package com.torrazo.richclient.remote;

import com.prirara.java.elemnts.DotNetToJavaOperandHelper;
import com.torrazo.richclient.commands.ClientToServer.AddUserRangeDataviewCommand;
import com.torrazo.richclient.commands.ClientToServer.DataViewOutputCommand;
import com.torrazo.richclient.commands.ClientToServer.DataviewCommand;
import com.torrazo.richclient.commands.ClientToServer.ExecOperCommand;
import com.torrazo.richclient.commands.ClientToServer.ICommandTaskTag;
import com.torrazo.richclient.commands.ClientToServer.SetTransactionStateDataviewCommand;
import com.torrazo.richclient.local.data.DataViewCommandType;
import com.torrazo.richclient.local.data.commands.SetTransactionStateRemoteDataViewCommand;

/// <summary>
/// This class will get command and return appropriate remote command object to handle it
/// </summary>
public class RemoteDataViewCommandFactory {

	public RemoteDataViewCommandBase createDataViewCommand(ICommandTaskTag command) {

		// Default handler, kept for dataview command types that the switch below does not list.
		RemoteDataViewCommandBase remoteDataViewCommandBase = new DummyDataViewCommand(command);

		// The result is checked for null below, and only a non-null operation of the
		// non-modifiable-update type selects the dedicated handler.
		ExecOperCommand execOperCommand = DotNetToJavaOperandHelper.as(ExecOperCommand.class ,command);
		// operation type 9 is an update of a non-modifiable field
		if (execOperCommand != null
				&& (execOperCommand.getOperation() != null
						&& execOperCommand.getOperation().getType() == ExecOperCommand.OPER_UPDATE_NON_MODIFIABLE))
		{
			remoteDataViewCommandBase = new RemoteDataViewCommandUpdateNonModifiable(execOperCommand);
		}
		
		else if (!(command instanceof DataviewCommand))
			{
			remoteDataViewCommandBase = new RemoteDataViewCommandBase(command);
			}
		else {
			DataviewCommand dataviewCommand = (DataviewCommand) command;
			DataViewCommandType cmdType = dataviewCommand.getCommandType();
			switch (cmdType) {			
			case SET_TRANSACTION_STATE:
				// Each case casts to the command class its handler takes; a command whose type and
				// class disagree would throw ClassCastException here.
				remoteDataViewCommandBase = new SetTransactionStateRemoteDataViewCommand((SetTransactionStateDataviewCommand) dataviewCommand);
				break;			
			case ADD_USER_RANGE:
				remoteDataViewCommandBase = new AddUserRangeRemoteDataViewCommand(
						(AddUserRangeDataviewCommand) command);
				break;			
			case RESET_USER_RANGE:
				// The reset handler takes the command as an ICommandTaskTag, so no cast is needed.
				remoteDataViewCommandBase = new ResetUserRangeRemoteDataviewCommand(command);
				break;			
			case DATAVIEW_TO_DATASOURCE:
				remoteDataViewCommandBase = new RemoteDataViewToDataSourceCommand(
						(DataViewOutputCommand) command);
				break;			
			// Types not listed keep the dummy handler, so they are neither sent to the server nor
			// handled locally.
			default:
				break;
			
			}
		}
		return remoteDataViewCommandBase;
	}

}
