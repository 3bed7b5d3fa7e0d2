/*
 * Finds where an incremental locate should start in the task's main view, and leaves that position
 * in getResultStartPosition for the caller. The locate field picks the route. For a virtual or
 * link field, whose value exists only after computing, every row is fetched, computed and tested
 * in turn. For a data source field, the search string becomes a gateway range and the first row
 * the cursor returns is the answer. Either way the main cursor is closed at the end, and no record
 * stays in the data view.
 */
package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.ClientToServer.LocateQueryEventCommand;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.DbPos;
import com.torrazo.richclient.local.data.gatewaytypes.RangeData;
import com.torrazo.richclient.local.data.view.RecordCompute.IncrementalLocateComputeStrategy;
import com.torrazo.richclient.local.data.view.RuntimeReadOnlyView;
import com.torrazo.richclient.local.data.view.boundaries.BoudariesFlags;
import com.torrazo.richclient.local.data.view.fields.IFieldView;
import com.torrazo.richclient.local.data.view.rangedatabuilder.IncrementalLocateRangeDataBuilder;
import com.torrazo.richclient.util.ReturnResultBase;
import com.torrazo.unipaas.management.data.IRecord;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Finds the first record of the view whose locate field starts with (text) or reaches (numeric)
 * the search string. A field of the data source is located by a gateway range; a virtual or link
 * field by computing each record.
 */
public class LocalDataViewCommandIncrementalLocate extends LocalDataViewCommandFetchTopChunk {
	private String searchString;
	private DbPos resultStartPosition;

	public LocalDataViewCommandIncrementalLocate(LocateQueryEventCommand command, String searchString) {
		super(command);
		this.searchString = searchString;
	}

	/**
	 * The position of the record found, or null when none was found.
	 */
	public DbPos getResultStartPosition() {
		return resultStartPosition;
	}

	@Override
	public ReturnResultBase execute() throws Exception {
		// The field is looked up by the command's field id, so the command must be a
		// LocateQueryEventCommand.
		IFieldView fieldView = getTaskViews().getFields().get(((LocateQueryEventCommand) getCommand()).getFldId());
		RuntimeReadOnlyView view = getTaskViews().getViewMain();
		// Reset so that a failed or empty search leaves null, not a position from an earlier run.
		resultStartPosition = null;
		GatewayResult result;

		if (fieldView.getIsVirtual() || fieldView.getIsLink()) {
			// Position caching is off for these temporary records and is turned back on after the
			// loop.
			view.setIgnorePositionCache(true);
			result = getTaskViews().openCursors(false, new DbPos(true));
			IncrementalLocateComputeStrategy locateStrategy = new IncrementalLocateComputeStrategy(fieldView, searchString);
			IRecord record;
			// The loop stops on a failed open, a match, or the end of the view, where
			// getBasicRecord returns null. A row matches when the record computes and the locate
			// strategy accepts it. Its position is cloned before the record is removed.
			while (result.getSuccess() && resultStartPosition == null && (record = getBasicRecord()) != null) {
				if (getRecordComputer().compute(record, true, false, false).getSuccess() && locateStrategy.compute(record, true, false, false).getSuccess())
					resultStartPosition = view.getCurrentPosition().Clone();
				// Every record, matched or not, is removed, so the search adds nothing to the data
				// view.
				getDataviewSynchronizer().removeRecord(record);
			}
			view.setIgnorePositionCache(false);
		} else {
			// The task's ranges and the locate condition on the field come first. The user's
			// gateway ranges, when set, are added, so the row found also meets them.
			ArrayList<RangeData> ranges = new IncrementalLocateRangeDataBuilder(getTaskViews().getViewBoundaries(), searchString, fieldView).build(EnumSet.of(BoudariesFlags.RANGE));
			List<RangeData> userRanges = getLocalDataviewManager().getUserGatewayRanges();
			if (userRanges != null)
				ranges.addAll(userRanges);
			// Opened forward from the first position, so the first fetched row, if any, is the
			// match.
			result = view.openCursor(false, new DbPos(true), ranges);
			if (result.getSuccess() && view.fetch().getSuccess())
				resultStartPosition = view.getCurrentPosition().Clone();
		}
		getTaskViews().closeMainCursor();
		return result;
	}
}
