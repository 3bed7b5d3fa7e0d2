package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.data.Record;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.DbPos;
import com.torrazo.richclient.util.ReturnResultBase;
import com.torrazo.unipaas.management.data.IRecord;

/**
 * Fetches all records from the main view and passes each computed record to OnRecordFetchEvent.
 */
public class LocalDataViewFetcherCommand extends LocalDataViewCommandFetchTopChunk {

	/**
	 * Initializes a new instance of the LocalDataViewFetcherCommand class.
	 * 
	 * @param command
	 *            The command.
	 */
	public LocalDataViewFetcherCommand(IClientCommand command) {
		super(command);
	}

	/**
	 * Executes the command.
	 * 
	 * @return Result of the operation.
	 */
	public ReturnResultBase execute() throws Exception {
		IRecord origRecord;

		// Saved here and restored at the end, because the loop adds and removes records from the
		// data view.
		boolean isEmptyDataView = getTask().DataView().isEmptyDataview();

		getDataviewSynchronizer().setupDataview(getReverse());

		/*
		 * save the original record so that it can be restored as the current record after the fetch
		 */
		origRecord = this.getDataviewSynchronizer().getCurrentRecord();

		// Set the dataview to deactivate the position cache while fetching
		getTaskViews().getViewMain().setIgnorePositionCache(true);

		// The cursor always opens at a new DbPos(true), independent of any start position, so the
		// whole main view is traversed.
		GatewayResult result = getTaskViews().openCursors(getReverse(), new DbPos(true));
		if (result.getSuccess()) {
			/*
			 * Process each record from the local DB: compute it and pass it to the fetch event.
			 */
			while (true) {
				IRecord record;
				record = getBasicRecord();
				if (record == null)
					break;
				// Only records that compute successfully reach OnRecordFetchEvent. Each is then
				// removed so that the fetched records do not stay in the data view.
				if (getRecordComputer().compute(record, true, false, false).getSuccess()) {
					OnRecordFetchEvent.invoke((Record) record);
					// release the record from the runtime
					this.getDataviewSynchronizer().removeRecord(record);
				}
			}
		}

		// This runs even when openCursors failed, so the position cache is always re-enabled.
		getTaskViews().closeMainCursor();
		// Set the dataview to activate the position cache
		getTaskViews().getViewMain().setIgnorePositionCache(false);

		/*
		 * restore the original record as the current record.
		 */
		if (origRecord != null) {
			this.getDataviewSynchronizer().setCurrentRecord((origRecord != null) ? origRecord.getId() : Integer.MIN_VALUE);
			getTask().DataView().takeFldValsFromCurrRec();
		}

		getTask().DataView().setEmptyDataview(isEmptyDataView);

		return result;
	}

	/**
	 * Static, so one handler serves every instance; the most recent assignment wins.
	 */
	public static OnRecordFetchDelegate OnRecordFetchEvent;

	public interface OnRecordFetchDelegate {
		void invoke(Record record);
	}
}
