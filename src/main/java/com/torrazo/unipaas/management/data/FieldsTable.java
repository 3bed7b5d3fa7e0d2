/*
 * Ordered list of field definitions, looked up by position or by variable name. Both lookups
 * return null instead of throwing when nothing matches.
 */
package com.torrazo.unipaas.management.data;

import java.util.ArrayList;

/**
 * The fields of a data view, by index
 */
public class FieldsTable {
	protected ArrayList<FieldDef> _fields = new ArrayList<FieldDef>();

	public int getSize() {
		return _fields.size();
	}

	/**
	 * @return the field at idx, or null when there is none
	 */
	public FieldDef getField(int idx) {
		return (idx >= 0 && idx < _fields.size()) ? _fields.get(idx) : null;
	}

	/**
	 * @return the field whose variable name is varName, or null
	 */
	public FieldDef getField(String varName) {
		// Linear scan: with duplicate names the first one added wins, and a null varName matches
		// nothing.
		for (FieldDef fld : _fields)
			if (fld.getVarName().equals(varName))
				return fld;
		return null;
	}

	public void add(FieldDef fld) {
		_fields.add(fld);
	}

	public void clear() {
		_fields.clear();
	}
}
