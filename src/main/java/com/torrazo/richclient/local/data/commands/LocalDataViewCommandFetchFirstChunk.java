/*
 * Fills the task's data view with the records of its main view, from a chosen start position until
 * the view ends; subclasses may stop sooner through stopFetches. execute first resets the
 * synchronizer and position cache, unless told not to. It then opens the cursors at the start
 * position and turns each row into a record through getBasicRecord. Records the record computer
 * accepts are kept and the rest are removed. Last, it closes the main cursor and makes the first
 * record current. The setters must be called before execute, and getIsEndOfView means something
 * only after it.
 */
package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.data.DataView;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.DbPos;
import com.torrazo.richclient.local.data.view.PositionId;
import com.torrazo.richclient.local.data.view.RuntimeReadOnlyView;
import com.torrazo.richclient.local.data.view.boundaries.BoudariesFlags;
import com.torrazo.richclient.local.data.view.rangedatabuilder.ViewRangeDataBuilder;
import com.torrazo.richclient.util.ReturnResultBase;
import com.torrazo.unipaas.management.data.IRecord;

import java.util.EnumSet;

/**
 * Fetches the task's view into its data view from a start position: the first record, the
 * position the task's locate finds, or one a subclass sets. Each record is computed; those that
 * fail their ranges are dropped.
 */
public class LocalDataViewCommandFetchFirstChunk extends LocalDataViewCommandFetchTopChunk {
	/**
	 * Used only when useFirstRecord is false; when null, the start falls back to the locate.
	 */
	protected DbPos startPosition;
	protected int clientRecId;
	/**
	 * True by default, so the fetch starts at the view's first record unless a caller clears it.
	 */
	private boolean useFirstRecord = true;
	private boolean performUpdateAfterFetch = true;
	private boolean invalidateView = true;
	/**
	 * Set when getBasicRecord returns null, whether at the end of the view or on a failed fetch.
	 */
	private boolean isEndOfView;

	public LocalDataViewCommandFetchFirstChunk(IClientCommand command) {
		super(command);
	}

	public void setUseFirstRecord(boolean useFirstRecord) {
		this.useFirstRecord = useFirstRecord;
	}

	public void setPerformUpdateAfterFetch(boolean performUpdateAfterFetch) {
		this.performUpdateAfterFetch = performUpdateAfterFetch;
	}

	public void setInvalidateView(boolean invalidateView) {
		this.invalidateView = invalidateView;
	}

	public boolean getIsEndOfView() {
		return isEndOfView;
	}

	/**
	 * The first record's position when so asked, else the set start position, else the position
	 * of the first record within the task's locate.
	 */
	protected DbPos getStartPosition() throws Exception {
		if (useFirstRecord)
			return new DbPos(true);
		if (startPosition != null)
			return startPosition;
		return locateStartPosition();
	}

	protected StartingPositionType getStartingPositionType() {
		return StartingPositionType.ON_STARTING_RECORD;
	}

	/**
	 * Whether to stop after recordNum records: the chunk runs to the end of the view.
	 */
	protected boolean stopFetches(int recordNum) {
		// Subclasses can override it to stop after a number of kept records.
		return getIsEndOfView();
	}

	@Override
	public ReturnResultBase execute() throws Exception {
		if (invalidateView) {
			getDataviewSynchronizer().invalidateView();
			getPositionCache().clear();
		}
		getDataviewSynchronizer().setupDataview(getReverse());

		// The start position is found before the cursors open, because locateStartPosition opens
		// and closes the main view's own cursor.
		DbPos start = getStartPosition();
		isEndOfView = false;
		GatewayResult result = getTaskViews().openCursors(getReverse(), start);
		if (result.getSuccess()) {
			int recordNum = 0;
			// recordNum counts only kept records, so a dropped record does not count toward a
			// subclass's stop limit.
			while (!stopFetches(recordNum)) {
				IRecord record = getBasicRecord();
				if (record == null) {
					isEndOfView = true;
					break;
				}
				// Under AFTER_STARTING_RECORD, the first row is dropped when it sits exactly at
				// the start position, so the chunk begins after it. Example: the start is record
				// A's position and the first row is A, so A is skipped. recordNum stays 0, and the
				// next row B, at another position, is computed and kept.
				boolean skip = recordNum == 0 && getStartingPositionType() == StartingPositionType.AFTER_STARTING_RECORD
						&& getTaskViews().getViewMain().getCurrentPosition().equals(start);
				if (!skip && getRecordComputer().compute(record, true, false, false).getSuccess())
					recordNum++;
				else
					removeRecord(record);
			}
			// At the end of the view the last fetch reports NO_RECORDS_FOUND, which is not a
			// failure. Only another error replaces the cursor-open result.
			if (fetchFailed())
				result = fetchResult;
		}
		// The main cursor is closed even when opening the cursors failed.
		getTaskViews().closeMainCursor();

		if (performUpdateAfterFetch) {
			DataView dataView = getTask().DataView();
			// The empty flag comes from the final size, so a view whose every row failed
			// computation counts as empty.
			dataView.setEmptyDataview(dataView.getSize() == 0);
			if (dataView.getSize() > 0)
				getDataviewSynchronizer().setCurrentRecordByIdx(0);
		}
		return result;
	}

	private void removeRecord(IRecord record) {
		// A dropped record leaves both the position cache and the data view, so neither keeps an
		// entry for it.
		getPositionCache().remove(new PositionId(record.getId()));
		getDataviewSynchronizer().removeRecord(record);
	}

	/**
	 * Finds the first record of the view within the ranges and the task's locate boundaries; an
	 * empty position (the first record) when none is found.
	 */
	private DbPos locateStartPosition() throws Exception {
		// Without a main view the fetch starts at the first record.
		RuntimeReadOnlyView view = getTaskViews().getViewMain();
		if (view == null)
			return new DbPos(true);
		DbPos position = new DbPos(true);
		// The cursor is bounded by both the ranges and the task's locate, so the first row it
		// returns is where the locate starts.
		GatewayResult result = view.openCursor(false, new DbPos(true),
				new ViewRangeDataBuilder(getTaskViews().getViewBoundaries(), getLocalDataviewManager()).build(EnumSet.of(BoudariesFlags.RANGE, BoudariesFlags.LOCATE)));
		// A clone is kept, so the returned position stands apart from the view's own current
		// position object.
		if (result.getSuccess() && view.fetch().getSuccess())
			position = view.getCurrentPosition().Clone();
		// Closed whether or not a row was found, before execute opens the cursors for the fetch.
		view.closeCursor();
		return position;
	}
}
