package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.ClientToServer.SubformRefreshEventCommand;
import com.torrazo.richclient.gui.Property;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.util.ReturnResultBase;
import com.torrazo.unipaas.management.gui.PropInterface;
import com.torrazo.util.Constants;

/**
 * A local data view commands that is responsible for refreshing the subform task.
 */
public class LocalDataViewCommandSubformRefresh extends LocalDataViewCommandViewRefresh {

	private boolean explicitSubformRefresh;

	/**
	 * Initialize a new instance of LocalDataViewCommandSubformRefresh.
	 * 
	 * @param command
	 */
	public LocalDataViewCommandSubformRefresh(SubformRefreshEventCommand command) {
		super(command);
		this.explicitSubformRefresh = command.getExplicitSubformRefresh();
	}

	public ReturnResultBase execute() throws Exception {
		ReturnResultBase result = new GatewayResult();

		Task parentTask = getTask().parentTask();

		// This runs before the refresh check, so arguments are copied even when the subform is not
		// refreshed.
		parentTask.getTaskService().copyArguments(this.getTask(), this.getTask().getArgumentsList());

		// if the task was requested to refresh explicitly (explicitSubformRefresh) or the subform task has to be refreshed by
		// the parent coding task/subform
		if (explicitSubformRefresh || parentTask.shouldRefreshSubformTask(this.getTask())) {
			// if the mode of the task should replicate that of the parent
			if (getTask().getModeAsParent()) { // update the subform task's mode from the parent mode
				char newMode = parentTask.getMode();
				// if the modes of the subform task and its parent task are different (i.e. the mode of the parent task has changed)
				// AND the subform task should be switched to the new mode (was not blocked by a coding property or the new mode is generally not allowed)
				if (newMode != getTask().getMode() && getTask().getProp(PropInterface.PROP_TYPE_ALLOW_MODE_FROM_PARENT).getValueBoolean() &&
						getTask().checkAllowTaskMode(newMode)) {
					getTask().setMode(newMode); // set the new mode
				}
			} else {
				// update the subform task mode from the studio value
				Property.updateValByStudioValue(getTask(), PropInterface.PROP_TYPE_TASK_MODE);
				char propTaskModeValue = getTask().getMode();
				if (getTask().checkAllowTaskMode(propTaskModeValue)) {
					getTask().setMode(propTaskModeValue);
				} else {
					// 'M' is used when the mode set from the studio value is not allowed.
					getTask().setMode(Constants.TASK_MODE_MODIFY); // fall back to modify mode
				}
			}

			result = super.execute();

			// Only reached after a refresh; otherwise the empty GatewayResult is returned and the
			// display is left as is.
			getTask().RefreshDisplay();
		}

		return result;
	}

	/**
	 * Empty on purpose, because the base execute() calls setTaskMode(); the base create-to-modify
	 * switch would otherwise override the mode chosen in execute().
	 */
	protected void setTaskMode() {
		// The mode is set in execute().
	}
}
