/*
 * Holds the steps shared by fetches from the task's main view. getBasicRecord reads one row from a
 * main cursor that is already open into a new data view record. fetchFailed uses the result kept
 * in fetchResult to tell the end of the view from a real error. Subclasses open and close the
 * cursor, choose which records to keep, and pick the direction through getReverse.
 */
package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.data.Record;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.FieldValues;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.local.data.view.PositionId;
import com.torrazo.richclient.local.data.view.RecordCompute.RecordComputer;
import com.torrazo.richclient.local.data.view.RuntimeReadOnlyView;
import com.torrazo.unipaas.management.data.IRecord;

/**
 * Base of the commands that fetch records of the task's main view, from the top forward unless a
 * subclass reverses: reads one row at a time into a new record of the data view.
 */
public abstract class LocalDataViewCommandFetchTopChunk extends LocalDataViewCommandBase {
	/**
	 * The result of the last fetch; NO_RECORDS_FOUND at the end of the view.
	 */
	protected GatewayResult fetchResult = new GatewayResult();

	public LocalDataViewCommandFetchTopChunk(IClientCommand command) {
		super(command);
	}

	/**
	 * Subclasses override this to fetch backward.
	 */
	protected boolean getReverse() {
		return false;
	}

	public RecordComputer getRecordComputer() {
		return getTaskViews().getRecordComputer();
	}

	/**
	 * Fetches the next row of the open main cursor into a new current record of the data view
	 * (keeping its position in the position cache), or returns null at the end of the view or on a
	 * failed fetch.
	 */
	public IRecord getBasicRecord() {
		RuntimeReadOnlyView view = getTaskViews().getViewMain();
		fetchResult = view.fetch();
		if (!fetchResult.getSuccess())
			return null;

		Record record = getDataviewSynchronizer().createRecord();
		FieldValues values = view.getCurrentValues();
		// Only view fields mapped to a record field are copied; a negative index means the view
		// field has no place in the record. Each value is converted with the data source field
		// definition at the same index i.
		for (int i = 0; i < values.size(); i++) {
			int indexInRecord = view.getRecordIndexOfViewField(i);
			if (indexInRecord >= 0)
				record.setValue(indexInRecord, RuntimeReadOnlyView.toRuntimeValue(values.getValue(i), view.getDataSourceDefinition().Fields.get(i)),
						values.isNull(i));
		}
		// The incremental locate over virtual or link fields turns the cache off, since it removes
		// each record right after examining it.
		if (!view.getIgnorePositionCache())
			getPositionCache().put(new PositionId(record.getId()), view.getCurrentPosition().Clone());
		return record;
	}

	/**
	 * True when the last fetch failed for another reason than the end of the view.
	 */
	protected boolean fetchFailed() {
		return !fetchResult.getSuccess() && fetchResult.getErrorCode() != GatewayErrorCode.NO_RECORDS_FOUND;
	}
}
