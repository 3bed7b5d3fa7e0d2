/*
 * Keeps one record's field values in two arrays, sized from the data view's field table when the
 * record is built, with a null flag for each field. fillData loads them from a <rec> element, and
 * setValue changes one value and marks the record modified. buildXML writes the non-null,
 * non-shrunk values back, while DataView clears the modified flag.
 */
package com.torrazo.richclient.data;

import java.util.HashSet;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.tasks.XmlElement;
import com.torrazo.unipaas.management.data.IRecord;
import com.torrazo.util.Xml.XmlParser;

/**
 * A record of a data view: the values of its fields, read from and written to &lt;rec id f0 f1 ...&gt;
 * (an absent fN is a NULL value)
 */
public class Record implements IRecord {
	private DataView _dataview;
	private int _id;
	private String[] _values;
	private boolean[] _nulls;
	private boolean _modified;
	private HashSet<Integer> _shrunk = new HashSet<Integer>(); // fields left out of the next buildXML

	public Record(DataView dataview) {
		_dataview = dataview;
		// Field ids index these arrays directly, so they must be below the table size at
		// construction.
		int size = dataview.getFieldsTab().getSize();
		_values = new String[size];
		_nulls = new boolean[size];
		for (int i = 0; i < size; i++) {
			_values[i] = "";
			// A new record starts with every field NULL and an empty string value.
			_nulls[i] = true;
		}
	}

	public Record(DataView dataview, int id) {
		this(dataview);
		_id = id;
	}

	public int getId() {
		return _id;
	}

	public FieldsTable getFieldsTab() {
		return _dataview.getFieldsTab();
	}

	/**
	 * Reads the &lt;rec&gt; element at the runtime parser's current index
	 */
	public void fillData() throws Exception {
		XmlElement elem = XmlElement.read(ClientManager.getInstance().getParser());
		if (!elem.getName().equals("rec"))
			throw new Exception("malformed XML: <rec> expected, found <" + elem.getName() + ">");
		_id = elem.getInt("id", -1);
		if (_id < 0)
			throw new Exception("rec without id");
		for (int i = 0; i < _values.length; i++) {
			String val = elem.get("f" + i);
			// An absent fN attribute means NULL; the value is kept as the empty string, so
			// getFieldValue never returns null.
			_nulls[i] = val == null;
			_values[i] = val == null ? "" : val;
		}
		if (!elem.isEmpty())
			XmlElement.readEnd(ClientManager.getInstance().getParser(), "rec");
	}

	public String getFieldValue(int fldIdx) {
		return _values[fldIdx];
	}

	public boolean isNull(int fldIdx) {
		return _nulls[fldIdx];
	}

	public void setValue(int fldIdx, String value, boolean isNull) {
		// A NULL value is stored as the empty string; buildXML then leaves the field out, which
		// fillData reads back as NULL.
		_values[fldIdx] = isNull ? "" : value;
		_nulls[fldIdx] = isNull;
		_modified = true;
	}

	/**
	 * @return true when a field value changed since the record was last sent
	 */
	public boolean getModified() {
		return _modified;
	}

	public void setModified(boolean modified) {
		_modified = modified;
	}

	/**
	 * Leaves field fldIdx out of the next buildXML
	 */
	public void setShrinkFlag(int fldIdx) {
		_shrunk.add(fldIdx);
	}

	/**
	 * Writes the record as &lt;rec id [curr="Y"] fN="..."/&gt; (not the shrunk fields) and clears the
	 * shrink flags
	 * 
	 * @param isCurrRec marks the record as the data view's current one
	 * @param forceBuild writes the record even when it was not modified
	 */
	public void buildXML(StringBuilder message, boolean isCurrRec, boolean forceBuild) {
		if (forceBuild || _modified) {
			message.append("<rec id=\"").append(_id).append("\"");
			if (isCurrRec)
				message.append(" curr=\"Y\"");
			for (int i = 0; i < _values.length; i++)
				if (!_nulls[i] && !_shrunk.contains(i))
					message.append(" f").append(i).append("=\"").append(XmlParser.escape(_values[i])).append("\"");
			message.append("/>");
		}
		// Shrink flags are cleared even when nothing was written, so they last for one buildXML
		// call only.
		_shrunk.clear();
	}
}
