/*
 * Stores the last value and type passed to SetResultValue; a later call overwrites both, and
 * before any call both are null.
 */
package com.torrazo.richclient.rt;

import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

/**
 * Holds the result value returned for a request
 */
public class ResultValue implements IResultValue {
	private String _value;
	private StorageAttribute _type;

	public void SetResultValue(String result, StorageAttribute type) {
		_value = result;
		_type = type;
	}

	/**
	 * @return the result, null while none was returned
	 */
	public String getValue() {
		return _value;
	}

	public StorageAttribute getType() {
		return _type;
	}
}
