/*
 * Holds the client command a local dataview command was made for, and the dataview and local
 * managers it works with. The accessors for the task, task views, synchronizer and position cache
 * all reach through the dataview manager. The managers are set after construction, so
 * setDataviewManager must be called before any of those accessors, or they throw
 * NullPointerException.
 */
package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.data.LocalDataviewManager;
import com.torrazo.richclient.local.data.view.DataviewSynchronizer;
import com.torrazo.richclient.local.data.view.PositionCache;
import com.torrazo.richclient.local.data.view.TaskViews;
import com.torrazo.richclient.tasks.Task;

/**
 * Base of the local dataview commands: the command it runs and the managers it runs with.
 */
public abstract class LocalDataViewCommandBase extends DataViewCommandBase {
	/**
	 * The command this object was created to run; subclasses read their parameters from it.
	 */
	private IClientCommand command;
	private LocalDataviewManager dataviewManager;
	private LocalManager localManager;

	public LocalDataViewCommandBase(IClientCommand command) {
		this.command = command;
	}

	public IClientCommand getCommand() {
		return command;
	}

	public void setDataviewManager(LocalDataviewManager dataviewManager) {
		this.dataviewManager = dataviewManager;
	}

	public void setLocalManager(LocalManager localManager) {
		this.localManager = localManager;
	}

	public LocalDataviewManager getLocalDataviewManager() {
		return dataviewManager;
	}

	public LocalManager getLocalManager() {
		return localManager;
	}

	protected Task getTask() {
		return dataviewManager.getTask();
	}

	public TaskViews getTaskViews() {
		return dataviewManager.getTaskViews();
	}

	public DataviewSynchronizer getDataviewSynchronizer() {
		return dataviewManager.getDataviewSynchronizer();
	}

	public PositionCache getPositionCache() {
		return dataviewManager.getPositionCache();
	}
}
