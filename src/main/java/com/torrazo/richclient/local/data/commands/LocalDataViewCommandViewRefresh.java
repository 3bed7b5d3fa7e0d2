package com.torrazo.richclient.local.data.commands;

import com.prirara.java.elemnts.RefObject;
import com.torrazo.richclient.commands.ClientToServer.RefreshEventCommand;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.DbPos;
import com.torrazo.richclient.local.data.view.PositionId;
import com.torrazo.richclient.util.ReturnResultBase;
import com.torrazo.util.Constants;
import com.torrazo.util.Enums;

/**
 * A local data view commands that is responsible for refreshing the task view.
 */
public class LocalDataViewCommandViewRefresh extends LocalDataViewCommandFetchFirstChunk {

	private boolean reverse = false; // indicates whether the traverse to fetch data is backwards or not
	/**
	 * Switched to AFTER_STARTING_RECORD once the backward pass has cached the start position, so
	 * the forward pass does not fetch that record again.
	 */
	private StartingPositionType startingPositionType = StartingPositionType.ON_STARTING_RECORD;

	Enums.ViewRefreshMode refreshMode; // indicates from where should the task view be refreshed
	boolean keepUserSort;
	int currentRecordRow;

	public Enums.ViewRefreshMode getRefreshMode() {
		return refreshMode;
	}

	public void setRefreshMode(Enums.ViewRefreshMode newRefreshMode) {
		refreshMode = newRefreshMode;
	}

	public int getCurrentRecordRow() {
		return currentRecordRow;
	}

	public void setCurrentRecordRow(int newCurrentRecordRow) {
		currentRecordRow = newCurrentRecordRow;
	}

	public boolean getKeepUserSort() {
		return keepUserSort;
	}

	public void setKeepUserSort(boolean keepUserSort) {
		this.keepUserSort = keepUserSort;
	}

	/**
	 * Initialize a new instance of LocalDataViewCommandViewRefresh.
	 * 
	 * @param command
	 */
	public LocalDataViewCommandViewRefresh(RefreshEventCommand command) {
		super(command);

		// initialize the client record ID
		clientRecId = command.getClientRecId();

		// don't use first record
		this.setUseFirstRecord(false);

		this.refreshMode = command.getRefreshMode();

		this.currentRecordRow = command.getCurrentRecordRow();

		this.setKeepUserSort(command.getKeepUserSort());
	}

	/**
	 * Gets the start position.
	 * 
	 * @return The start position.
	 * @throws Exception
	 */
	protected DbPos getStartPosition() throws Exception {
		DbPos pos;
		switch (this.refreshMode) {
		case CURRENT_LOCATION:
			// A null startPosition means the previous current record was not located, so fetching
			// starts from a new DbPos(true). Otherwise a clone is used, and startPosition itself
			// is later looked up by findCurrentRecordRow().
			pos = (startPosition == null) ? new DbPos(true) : startPosition.Clone();
			break;
		case USE_TASK_LOCATE:
			pos = super.getStartPosition();
			break;
		default:
			pos = new DbPos(true);
			break;
		}
		return pos;
	}

	/**
	 * Gets a value indicating whether the iteration on the view is in reverse order or not.
	 * 
	 * @return true if the iteration on the view is in reverse order, otherwise, false.
	 */
	protected boolean getReverse() {
		return reverse;
	}

	@Override
	protected StartingPositionType getStartingPositionType() {
		return startingPositionType;
	}

	@Override
	protected boolean stopFetches(int recordNum) {
		// During the backward pass the fetch stops after currentRecordRow records or at the end of
		// the view, so the current record keeps its row on screen.
		return (this.refreshMode == Enums.ViewRefreshMode.CURRENT_LOCATION && reverse) ? recordNum == this.currentRecordRow || this.getIsEndOfView() : super
				.stopFetches(recordNum);
	}

	/**
	 * Refreshes the task view and recalculates the current record.
	 * 
	 * @return Result of the operation.
	 * @throws Exception
	 */
	public ReturnResultBase execute() throws Exception {
		/* apply user sorting */
		if (!getKeepUserSort()) {
			// Sorts are applied before the main view is prepared again below.
			getTaskViews().applySort(getTask().getRuntimeSorts());
		}

		setTaskMode();

		ReturnResultBase result;

		// CURRENT_LOCATION tries to keep the same record current; every other mode resets the view
		// and makes index 0 current.
		if (this.refreshMode == Enums.ViewRefreshMode.CURRENT_LOCATION) {
			initCurrentPosition();
			result = executeRefreshAndKeepCurrentLocation();
		} else {
			getLocalDataviewManager().reset();

			if (getTaskViews().getViewMain() != null) {
				getTaskViews().getViewMain().releaseCursor();
				getTaskViews().getViewMain().prepare();
			}
			result = super.execute();
			if (result.getSuccess()) {
				this.getDataviewSynchronizer().setCurrentRecordByIdx(0);
			}

			getTask().RefreshDisplay();
		}
		return result;
	}

	/**
	 * Sets the task mode. Protected so that derived classes will be able to override this function.
	 * 
	 * @throws Exception
	 */
	protected void setTaskMode() throws Exception {
		// create mode is switched to modify mode
		if (getTask().getMode() == Constants.TASK_MODE_CREATE) {
			getTask().setMode(Constants.TASK_MODE_MODIFY);
		}
	}

	private ReturnResultBase executeRefreshAndKeepCurrentLocation() throws Exception {
		ReturnResultBase result = new GatewayResult();

		getLocalDataviewManager().reset();

		if (getTaskViews().getViewMain() != null) {
			getTaskViews().getViewMain().releaseCursor();
			getTaskViews().getViewMain().prepare();
		}

		// Both passes run without the after-fetch update; it is turned back on before the current
		// record is chosen.
		this.setPerformUpdateAfterFetch(false);

		// Row 1 has nothing above it, so the backward pass runs only for rows greater than 1. For
		// example, for row 3 it fetches back until record 3, then super.execute() continues
		// forward.
		if (this.getRefreshMode() == Enums.ViewRefreshMode.CURRENT_LOCATION && this.currentRecordRow > 1) {
			result = fetchBackward();
		}

		if (result.getSuccess()) {
			result = super.execute();
		}

		this.setPerformUpdateAfterFetch(true);

		int currentRecordId = findCurrentRecordRow();
		// Zero means the start position's record was not found. An empty view is refreshed again
		// from FIRST_RECORD, which cannot loop because the mode is no longer CURRENT_LOCATION.
		// Otherwise the row is clamped to the view size, e.g. row 8 with 5 records becomes row 5,
		// index 4.
		if (currentRecordId != 0) {
			this.getDataviewSynchronizer().setCurrentRecord(currentRecordId);
		} else if (getTask().DataView().getSize() == 0) {
			this.setRefreshMode(Enums.ViewRefreshMode.FIRST_RECORD);
			result = execute();
		} else {
			// In case the data view size was reduced and now it is smaller than the current record row, we want to take the
			// last record as the current.
			this.setCurrentRecordRow(this.getCurrentRecordRow() > getTask().DataView().getSize() ? getTask().DataView().getSize() : this.getCurrentRecordRow());

			// Update the current record
			this.getDataviewSynchronizer().setCurrentRecordByIdx(currentRecordRow - 1);
		}

		getTask().RefreshDisplay();

		return result;
	}

	private int findCurrentRecordRow() {
		// Maps the start position back to its client record id through the position cache.
		return getPositionCache().getKeyOfValue((startPosition), -1).getClientRecordId();
	}

	private ReturnResultBase fetchBackward() throws Exception {
		reverse = true;
		ReturnResultBase result = super.execute();
		// Cleared before the forward pass in super.execute() runs.
		this.setInvalidateView(false);
		reverse = false;

		if (getPositionCache().containsValue(startPosition))
			startingPositionType = StartingPositionType.AFTER_STARTING_RECORD;
		return result;
	}

	private void initCurrentPosition() {
		RefObject<DbPos> refStartPosition = new RefObject<DbPos>(startPosition);
		// Finds the position of the record that was current before the refresh, by its client
		// record id.
		getPositionCache().tryGetValue(new PositionId(clientRecId), refStartPosition);
		startPosition = refStartPosition.argvalue;
	}
}
