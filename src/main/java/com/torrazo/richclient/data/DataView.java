/*
 * Holds a task's field table and its ordered records, with an index marking the current one.
 * fillData replaces the records from the shared parser's <dataview> element and picks the current
 * record. setCurrRec, setCurrRecByIdx and fillData then copy each field's value out of that record
 * through takeFldValsFromCurrRec, so what the fields hold follows the index. buildXML works the
 * other way: it writes only modified records and the current id. It keeps in _sentCurrRecId what
 * the server last got, so an unchanged view sends nothing.
 */
package com.torrazo.richclient.data;

import java.util.ArrayList;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.tasks.XmlElement;
import com.torrazo.unipaas.management.data.DataViewBase;
import com.torrazo.util.Xml.XmlParser;

/**
 * The data view of a task: its fields and its records, one of them current
 */
public class DataView extends DataViewBase {
	private Task _task;
	private FieldsTable _fieldsTab = new FieldsTable();
	private ArrayList<Record> _records = new ArrayList<Record>();
	/**
	 * -1 means no current record; getRecByIdx then returns null, so getCurrRec does too.
	 */
	private int _currRecIdx = -1;
	private boolean _emptyDataview;
	/**
	 * buildXML compares this with the current id; a difference alone is enough to write the view,
	 * even with no modified record.
	 */
	private int _sentCurrRecId = -1; // the current record the server knows

	public DataView(Task task) {
		_task = task;
	}

	public Task getTask() {
		return _task;
	}

	@Override
	public FieldsTable getFieldsTab() {
		return _fieldsTab;
	}

	public int getSize() {
		return _records.size();
	}

	public Record getRecByIdx(int idx) {
		return (idx >= 0 && idx < _records.size()) ? _records.get(idx) : null;
	}

	/**
	 * @return the index of the record with that id, -1 when it is not in the view
	 */
	public int getRecIdx(int recId) {
		// A linear scan; with duplicate ids the first match wins.
		for (int i = 0; i < _records.size(); i++)
			if (_records.get(i).getId() == recId)
				return i;
		return -1;
	}

	public Record getCurrRec() {
		return getRecByIdx(_currRecIdx);
	}

	/**
	 * Makes the record with that id the current one
	 * 
	 * @return false when the record is not in the view
	 */
	public boolean setCurrRec(int recId) {
		return setCurrRecByIdx(getRecIdx(recId));
	}

	public int getCurrRecIdx() {
		return _currRecIdx;
	}

	/**
	 * Makes the record at idx the current one and takes the field values from it
	 * 
	 * @return false when there is no record at idx
	 */
	public boolean setCurrRecByIdx(int idx) {
		if (idx < 0 || idx >= _records.size())
			return false;
		_currRecIdx = idx;
		// Without this the fields would keep the values of the previous current record.
		takeFldValsFromCurrRec();
		return true;
	}

	public void addRecord(Record rec) {
		addRecord(rec, false);
	}

	/**
	 * Adds a record at the start or the end of the view
	 */
	public void addRecord(Record rec, boolean atStart) {
		if (atStart) {
			_records.add(0, rec);
			// Inserting at 0 moves every existing record up one, so the index moves too and still
			// points at the same record; -1 stays -1.
			if (_currRecIdx != -1)
				_currRecIdx++;
		} else
			_records.add(rec);
		_emptyDataview = false;
	}

	/**
	 * @return an id for a record made on the client: one more than the highest id in the view
	 */
	public int newRecId() {
		// Starting at 0 makes an empty view give 1, and ids of 0 or below never win. Example: ids
		// 3, 7, 5 give 8.
		int max = 0;
		for (Record rec : _records)
			max = Math.max(max, rec.getId());
		return max + 1;
	}

	public void removeRecord(Record rec) {
		int idx = _records.indexOf(rec);
		if (idx != -1) {
			_records.remove(idx);
			// Only an index past the end is clamped. Example: removing the current last of three
			// records (index 2) leaves index 1, and emptying the view leaves -1.
			if (_currRecIdx >= _records.size())
				_currRecIdx = _records.size() - 1;
		}
	}

	public void clear() {
		_records.clear();
		// Field values are left as they were; fillData refreshes them after refilling.
		_currRecIdx = -1;
	}

	public boolean isEmptyDataview() {
		return _emptyDataview;
	}

	public void setEmptyDataview(boolean emptyDataview) {
		_emptyDataview = emptyDataview;
	}

	/**
	 * Gives each field its value in the current record
	 */
	public void takeFldValsFromCurrRec() {
		for (int i = 0; i < _fieldsTab.getSize(); i++)
			_fieldsTab.getFieldAt(i).takeValFromRec();
	}

	/**
	 * Replaces the records with those of the &lt;dataview curr&gt; element the parser stands on
	 */
	public void fillData() throws Exception {
		XmlParser parser = ClientManager.getInstance().getParser();
		// Reads the <dataview> start tag with its attributes; an empty element has no records and
		// no end tag to read.
		XmlElement elem = XmlElement.read(parser);
		clear();
		if (!elem.isEmpty()) {
			String tag;
			// Loops while the next tag is rec; Record.fillData then reads that element from the
			// same shared parser.
			while ("rec".equals(tag = XmlElement.nextTag(parser))) {
				Record rec = new Record(this);
				rec.fillData();
				addRecord(rec);
			}
			XmlElement.readEnd(parser, "dataview");
		}
		_emptyDataview = _records.isEmpty();
		// The current record is the one whose id is in curr, defaulting to the first record's id.
		// Example: records 4 and 9 with curr=9 give index 1; curr=12 is not found and falls back
		// to index 0; an empty view gives -1.
		int currIdx = getRecIdx(elem.getInt("curr", _records.isEmpty() ? -1 : _records.get(0).getId()));
		if (currIdx == -1 && !_records.isEmpty())
			currIdx = 0;
		_currRecIdx = currIdx;
		// The server sent this current record, so it counts as known, and buildXML leaves it out
		// until it changes.
		_sentCurrRecId = currIdx == -1 ? -1 : _records.get(currIdx).getId();
		takeFldValsFromCurrRec();
	}

	/**
	 * Writes &lt;dataview curr&gt;&lt;rec .../&gt;...&lt;/dataview&gt; with the modified records, when a
	 * record was modified or the current record changed since the server last knew it; marks
	 * them sent
	 * 
	 * @return true when the dataview was written
	 */
	public boolean buildXML(StringBuilder message) {
		int currRecId = getCurrRec() != null ? getCurrRec().getId() : -1;
		// Example: the server knew record 4 and the user moved to 9 with no edits; 9 differs from
		// 4, so the view is written with curr="9" and no <rec> children.
		boolean modified = currRecId != _sentCurrRecId;
		for (Record rec : _records)
			modified |= rec.getModified();
		if (!modified)
			return false;
		message.append("<dataview");
		if (currRecId != -1)
			message.append(" curr=\"").append(currRecId).append("\"");
		message.append(">");
		for (Record rec : _records)
			if (rec.getModified()) {
				rec.buildXML(message, rec == getCurrRec(), false);
				// Clearing here sends each edit once; a record goes out again only after another
				// setValue.
				rec.setModified(false);
			}
		message.append("</dataview>");
		_sentCurrRecId = currRecId;
		return true;
	}
}
