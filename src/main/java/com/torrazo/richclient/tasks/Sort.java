/*
 * An immutable field index and direction; Task.fillData builds one from each <sort> element.
 */
package com.torrazo.richclient.tasks;

/**
 * A sort segment the user asked for at runtime: a field and the direction
 */
public class Sort {
	private int _fldIdx;
	private boolean _ascending;

	public Sort(int fldIdx, boolean ascending) {
		_fldIdx = fldIdx;
		_ascending = ascending;
	}

	public int getFldIdx() {
		return _fldIdx;
	}

	public boolean getAscending() {
		return _ascending;
	}
}
