/*
 * Holds one key and its value; the key is fixed, and only classes in this package can change the
 * value.
 */
package com.prirara.java.elemnts;

/**
 * One entry of a NameValueCollection.
 */
public class NameValue
{
	private String _key;
	private String _value;

	public NameValue(String key, String value)
	{
		_key = key;
		_value = value;
	}

	public String get_Key() {
		return _key;
	}

	public String get_Value() {
		return _value;
	}

	void set_Value(String value) {
		_value = value;
	}
}
