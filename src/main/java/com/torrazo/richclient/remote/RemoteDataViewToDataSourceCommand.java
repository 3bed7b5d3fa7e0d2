/*
 * Sends the output command to the server in a request of its own and turns the server's result
 * value into success or a failure message.
 */
package com.torrazo.richclient.remote;

import com.torrazo.richclient.CommandsProcessorBase;
import com.torrazo.richclient.commands.ClientToServer.DataViewOutputCommand;
import com.torrazo.richclient.rt.ResultValue;
import com.torrazo.richclient.util.ReturnResult;
import com.torrazo.richclient.util.ReturnResultBase;
import com.torrazo.util.MsgInterface;

/**
 * DataViewToDataSource of a remote task: the server writes the view's records into the data
 * source and returns "1" on success
 */
public class RemoteDataViewToDataSourceCommand extends RemoteDataViewCommandBase {

	public RemoteDataViewToDataSourceCommand(DataViewOutputCommand command) {
		super(command);
	}

	@Override
	public ReturnResultBase execute() throws Exception {
		ResultValue res = new ResultValue();
		// Queued on the task's MGData, so the request built next carries it along with the tasks'
		// changes.
		getTask().getMGData().getCmdsToServer().add(getCommand());
		RemoteCommandsProcessor.getInstance().execute(CommandsProcessorBase.SendingInstruction.TASKS_AND_COMMANDS,
				CommandsProcessorBase.SessionStage.NORMAL, res);
		// When no result came back the value is null, which also counts as a failure.
		return "1".equals(res.getValue()) ? new ReturnResult() : new ReturnResult(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED);
	}
}
