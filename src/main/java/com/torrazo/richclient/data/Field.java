/*
 * Holds one field's definition, read from a <fld> element's attributes, and a copy of its value
 * and null flag in the data view's current record. takeValFromRec refreshes that copy from the
 * record DataView marks current. setValue writes both the copy and that record, which marks the
 * record modified, so DataView.buildXML sends it. compute refreshes the copy and, when a range was
 * given, checks the value against the Boundary.
 */
package com.torrazo.richclient.data;

import com.torrazo.richclient.rt.Boundary;
import com.torrazo.richclient.tasks.XmlElement;
import com.torrazo.unipaas.management.data.FieldDef;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

/**
 * A field of a task's data view: its definition (from &lt;fld&gt;) and its value in the current
 * record
 */
public class Field extends FieldDef {
	private DataView _dataview;
	private boolean _virtual;
	private boolean _virAsReal;
	private boolean _isEventHandlerField;
	private boolean _hasInitExp;
	private boolean _isParameter;
	private int _dataviewHeaderId = -1; // the link that fills the field, -1 for the main source
	private int _indexInTable = -1; // column in its data source
	private Boundary _range;
	public Boundary Locate;
	/**
	 * This copy matches the current record only after takeValFromRec, which DataView runs on every
	 * change of current record.
	 */
	private String _value = "";
	private boolean _isNull;

	public Field(DataView dataview, int id) {
		_dataview = dataview;
		_id = id;
	}

	/**
	 * Takes the definition from a read &lt;fld&gt; element
	 */
	public void fillData(XmlElement elem) throws Exception {
		_varName = elem.get("var_name", "");
		String type = elem.get("dataType", "A");
		// Only the first character of dataType counts, with 'A' for a missing or empty attribute;
		// a character forValue does not know gives null and the definition fails.
		_type = StorageAttribute.forValue(type.length() > 0 ? type.charAt(0) : 'A');
		if (_type == null)
			throw new Exception("unknown dataType " + type + " of field " + _varName);
		_size = elem.getInt("size", 0);
		// Without a picture attribute, the size as text is used; for example, size 10 gives
		// picture "10".
		_picture = elem.get("picture", String.valueOf(_size));
		_nullAllowed = elem.getBool("nullallowed", false);
		_virtual = elem.getBool("virtual", false);
		_virAsReal = elem.getBool("virAsReal", false);
		_isEventHandlerField = elem.getBool("eventHandlerField", false);
		_hasInitExp = elem.getBool("initExp", false);
		_isParameter = elem.getBool("param", false);
		_dataviewHeaderId = elem.getInt("dvheader", -1);
		_indexInTable = elem.getInt("tbl_idx", -1);
		if (elem.has("ContentType"))
			_contentType = elem.get("ContentType").charAt(0);
		if (elem.has("range_min") || elem.has("range_max"))
			_range = new Boundary(_type, elem.get("range_min"), elem.get("range_max"));
		if (elem.has("locate_min") || elem.has("locate_max"))
			Locate = new Boundary(_type, elem.get("locate_min"), elem.get("locate_max"));
	}

	public DataView getDataview() {
		return _dataview;
	}

	public boolean IsVirtual() {
		return _virtual;
	}

	public boolean VirAsReal() {
		return _virAsReal;
	}

	public boolean isLinkField() {
		// dvheader defaults to -1 for the main source, so any id of 0 or above marks a field
		// filled by a link.
		return _dataviewHeaderId >= 0;
	}

	public boolean getIsEventHandlerField() {
		return _isEventHandlerField;
	}

	/**
	 * @return true for a parameter of the task (gets an argument of the call)
	 */
	public boolean isParameter() {
		return _isParameter;
	}

	public boolean hasInitExp() {
		return _hasInitExp;
	}

	public int getDataviewHeaderId() {
		return _dataviewHeaderId;
	}

	public int getIndexInTable() {
		return _indexInTable;
	}

	public Boundary getRange() {
		return _range;
	}

	public boolean getShouldCheckRangeInCompute() {
		return _range != null;
	}

	/**
	 * @return the value in the current record
	 */
	public String getValue(boolean checkNullArithmetic) {
		return _value;
	}

	public boolean isNull() {
		return _isNull;
	}

	/**
	 * Takes the field's value from the current record
	 */
	public void takeValFromRec() {
		Record rec = _dataview.getCurrRec();
		// With no current record, the previous value and null flag stay as they were.
		if (rec != null) {
			_value = rec.getFieldValue(_id);
			_isNull = rec.isNull(_id);
		}
	}

	/**
	 * Computes the field for the current record: the server computes the init expressions, so
	 * the value is the record's; with checkRange the range boundaries are computed too
	 * 
	 * @return false when checkRange finds the value out of the field's range
	 */
	public boolean compute(boolean checkRange) {
		// The value is refreshed first, so the range check sees the record's value and not an old
		// copy.
		takeValFromRec();
		if (checkRange && _range != null) {
			_range.compute();
			return _range.checkRange(_value, _isNull);
		}
		return true;
	}

	/**
	 * Sets the value of the field in the current record (which becomes modified)
	 */
	public void setValue(String value, boolean isNull) {
		_value = value;
		_isNull = isNull;
		Record rec = _dataview.getCurrRec();
		// With no current record, only the field's copy changes and no record is marked for
		// sending.
		if (rec != null)
			rec.setValue(_id, value, isNull);
	}

	/**
	 * @return true for a .NET field whose value is the key of that object
	 */
	public boolean hasDotNetObject(Object obj) {
		// Matches the object's toString against the stored value; a NULL field or a field of
		// another type never matches.
		return _type == StorageAttribute.DOTNET && obj != null && !_isNull && obj.toString().equals(_value);
	}
}
