/*
 * Holds the typed locate text and an offset, each with a same-named getter and setter; reset
 * returns them to empty and zero.
 */
package com.torrazo.richclient.tasks;

/**
 * The state of an incremental locate (typing in a query): the text typed and where the cursor is
 */
public class LocateQuery {
	private String _buffer = "";
	private int _offset;

	public String Buffer() {
		return _buffer;
	}

	public void Buffer(String value) {
		_buffer = value;
	}

	public int Offset() {
		return _offset;
	}

	public void Offset(int value) {
		_offset = value;
	}

	public void reset() {
		_buffer = "";
		_offset = 0;
	}
}
