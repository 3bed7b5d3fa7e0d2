/*
 * Runs one task's data locally. execute turns a client command into a local command through the
 * factory, gives it this manager and the shared LocalManager, runs it, and passes a failed
 * innermost result to the error handler, stopping the task when the handler says to quit. The
 * manager also keeps the per-task view state the local commands use: lazily created task views,
 * the synchronizer, a position cache, the incremental locate text, and the task's user ranges
 * converted into gateway ranges.
 */
package com.torrazo.richclient.local.data;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.local.ErrorHandling.ErrorHandlingInfo;
import com.torrazo.richclient.local.ErrorHandling.LocalErrorHandlerManager;
import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.data.commands.LocalDataViewCommandBase;
import com.torrazo.richclient.local.data.commands.LocalDataViewCommandFactory;
import com.torrazo.richclient.local.data.gatewaytypes.BoundaryValue;
import com.torrazo.richclient.local.data.gatewaytypes.FieldValue;
import com.torrazo.richclient.local.data.gatewaytypes.RangeData;
import com.torrazo.richclient.local.data.gatewaytypes.RangeType;
import com.torrazo.richclient.local.data.view.DataviewSynchronizer;
import com.torrazo.richclient.local.data.view.PositionCache;
import com.torrazo.richclient.local.data.view.RuntimeReadOnlyView;
import com.torrazo.richclient.local.data.view.TaskViews;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.util.ReturnResult;
import com.torrazo.richclient.util.ReturnResultBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Executes the dataview commands of a task whose data is local: each command is run by its local
 * command class on the local database, and a failed result goes to the local error handler, which
 * shows it and tells whether the task must quit.
 */
public class LocalDataviewManager extends DataviewManagerBase {
	private LocalDataViewCommandFactory localDataViewCommandFactory = new LocalDataViewCommandFactory();
	private LocalErrorHandlerManager localErrorHandlerManager = new LocalErrorHandlerManager();
	private DataviewSynchronizer dataviewSynchronizer = new DataviewSynchronizer(this);
	private PositionCache positionCache = new PositionCache();
	private TaskViews taskViews;
	/**
	 * Starts empty rather than null.
	 */
	private String incrementalLocateString = "";

	public LocalDataviewManager(Task task) {
		super(task);
		// Registered in the constructor, so the error handler already refers to this manager when
		// execute first calls it.
		localErrorHandlerManager.setDataviewManager(this);
	}

	public LocalManager getLocalManager() {
		return ClientManager.getInstance().getLocalManager();
	}

	/**
	 * Runs the command locally; a failure is handled by the local error handler, and when the
	 * error quits, the task is aborted.
	 */
	@Override
	public ReturnResult execute(IClientCommand command) throws Exception {
		super.execute(command);
		LocalDataViewCommandBase localCommand = localDataViewCommandFactory.createLocalDataViewCommand(command);
		if (localCommand == null)
			return new ReturnResult();

		localCommand.setDataviewManager(this);
		localCommand.setLocalManager(getLocalManager());
		// the innermost result carries the error id that the error handler looks up
		ReturnResultBase commandResult = localCommand.execute();
		// A result wrapping one that wraps a failure is reduced to the failure itself; the descent
		// stops at the first result that is not a ReturnResult or has no inner result.
		while (commandResult instanceof ReturnResult && commandResult.getInnerResult() != null)
			commandResult = commandResult.getInnerResult();
		ReturnResult result = new ReturnResult(commandResult);
		if (!result.getSuccess()) {
			ErrorHandlingInfo errorHandlingInfo = localErrorHandlerManager.handleResult(result);
			// A null handling info, like a false quit flag, leaves the task running.
			if (errorHandlingInfo != null && errorHandlingInfo.getQuit())
				getTask().stop();
		}
		return result;
	}

	public TaskViews getTaskViews() {
		// Created on first use and reused after that.
		if (taskViews == null)
			taskViews = new TaskViews(this);
		return taskViews;
	}

	public DataviewSynchronizer getDataviewSynchronizer() {
		return dataviewSynchronizer;
	}

	public PositionCache getPositionCache() {
		return positionCache;
	}

	public String getIncrementalLocateString() {
		return incrementalLocateString;
	}

	public void setIncrementalLocateString(String incrementalLocateString) {
		this.incrementalLocateString = incrementalLocateString;
	}

	/**
	 * Clears the view before it is fetched again: its records and their positions.
	 */
	public void reset() {
		// Positions are cleared before the view is invalidated, so no cached position outlives the
		// records it pointed to.
		positionCache.clear();
		dataviewSynchronizer.invalidateView();
	}

	public List<Task.UserRange> getUserRanges() {
		return getTask().getUserRngs();
	}

	/**
	 * The user ranges on fields of the main view, as gateway ranges; null when there are none.
	 */
	public List<RangeData> getUserGatewayRanges() {
		List<Task.UserRange> userRanges = getUserRanges();
		RuntimeReadOnlyView viewMain = getTaskViews().getViewMain();
		// Missing user ranges or no main view give null, not an empty list.
		if (userRanges == null || viewMain == null)
			return null;
		ArrayList<RangeData> ranges = new ArrayList<RangeData>();
		for (Task.UserRange userRange : userRanges) {
			// veeIdx is 1-based and the record index 0-based: veeIdx 3 looks up record field 2,
			// which the main view maps to its own index, negative when the field is not in the
			// view; such ranges are skipped.
			int indexInView = viewMain.getFieldIndexInViewByIndexInRecord(userRange.veeIdx() - 1);
			if (indexInView < 0)
				continue;
			RangeData rangeData = new RangeData();
			rangeData.setFieldIndex(indexInView);
			setBoundary(rangeData.getMin(), userRange.nullMin(), userRange.discardMin(), userRange.min());
			setBoundary(rangeData.getMax(), userRange.nullMax(), userRange.discardMax(), userRange.max());
			ranges.add(rangeData);
		}
		// An empty list is also turned into null, so null is the only "no ranges" value.
		return ranges.size() > 0 ? ranges : null;
	}

	private static void setBoundary(BoundaryValue boundaryValue, boolean isNull, boolean discard, String value) {
		// A null side, or a null value, leaves that boundary as RangeData created it; otherwise
		// the value becomes a range parameter carrying the discard flag.
		if (isNull || value == null)
			return;
		FieldValue fieldValue = new FieldValue();
		fieldValue.setValue(value);
		boundaryValue.setValue(fieldValue);
		boundaryValue.setType(RangeType.RANGE_PARAM);
		boundaryValue.setDiscard(discard);
	}
}
