/*
 * Records a user range on the task held by the client, without sending anything to the server when
 * the command runs.
 */
package com.torrazo.richclient.remote;

import com.torrazo.richclient.commands.ClientToServer.AddUserRangeDataviewCommand;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.util.ReturnResult;
import com.torrazo.richclient.util.ReturnResultBase;

/**
 * Adds a user range to a remote task: the client keeps it with the task, and the range goes
 * with the task's next view refresh
 */
public class AddUserRangeRemoteDataViewCommand extends RemoteDataViewCommandBase {
	private AddUserRangeDataviewCommand _command;

	public AddUserRangeRemoteDataViewCommand(AddUserRangeDataviewCommand command) {
		super(command);
		_command = command;
	}

	@Override
	public ReturnResultBase execute() {
		// A missing min or max is marked as discarded, so a range with only a max bounds the field
		// from above; the last two flags are always false.
		getTask().addUserRange(new Task.UserRange(_command.getFieldId(), _command.getMin(), _command.getMax(), _command.getMin() == null,
				_command.getMax() == null, false, false));
		return new ReturnResult();
	}
}
