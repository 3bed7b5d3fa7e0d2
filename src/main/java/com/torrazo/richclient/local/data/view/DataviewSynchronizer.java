/*
 * Wraps the task's DataView behind the calls a local fetch needs. setupDataview stores the
 * direction, and each later createRecord adds its record on that side and makes it current. The
 * DataView is looked up from the task on every call, so the synchronizer holds no records itself.
 */
package com.torrazo.richclient.local.data.view;

import com.torrazo.richclient.data.DataView;
import com.torrazo.richclient.data.Record;
import com.torrazo.richclient.local.data.LocalDataviewManager;
import com.torrazo.unipaas.management.data.IRecord;

/**
 * Keeps the task's runtime data view in step with what the local view fetches: adds the fetched
 * records (at the end, or at the top when fetching backward), removes them, and moves the current
 * record.
 */
public class DataviewSynchronizer {
	private LocalDataviewManager dataviewManager;
	private boolean reverse;

	public DataviewSynchronizer(LocalDataviewManager dataviewManager) {
		this.dataviewManager = dataviewManager;
	}

	public LocalDataviewManager getDataviewManager() {
		return dataviewManager;
	}

	private DataView getDataView() {
		return dataviewManager.getTask().DataView();
	}

	/**
	 * Prepares the data view for a fetch in the given direction.
	 */
	public void setupDataview(boolean reverse) {
		this.reverse = reverse;
	}

	/**
	 * Adds a new record for a fetched row and makes it the current one, so its fields can be
	 * computed.
	 */
	public Record createRecord() {
		DataView dataView = getDataView();
		Record record = new Record(dataView, dataView.newRecId());
		// The reverse flag picks the side, so setupDataview must run before a fetch's records are
		// created; until it runs, the flag is false.
		dataView.addRecord(record, reverse);
		dataView.setCurrRec(record.getId());
		return record;
	}

	public IRecord getCurrentRecord() {
		return getDataView().getCurrRec();
	}

	public void removeRecord(IRecord record) {
		// Casts to Record, so only records of the runtime DataView can be passed.
		getDataView().removeRecord((Record) record);
	}

	public void setCurrentRecord(int id) {
		getDataView().setCurrRec(id);
	}

	public void setCurrentRecordByIdx(int idx) {
		getDataView().setCurrRecByIdx(idx);
	}

	/**
	 * Removes all records from the data view.
	 */
	public void invalidateView() {
		getDataView().clear();
	}
}
