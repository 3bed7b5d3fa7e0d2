/*
 * Holds one property's value as text, with its studio value, and reads it as text, number or flag;
 * a null value means the property is unset.
 */
package com.torrazo.richclient.gui;

import com.torrazo.richclient.tasks.Task;

/**
 * A property of a task, form or control as the server sent it: id, value and the value set in
 * the studio
 */
public class Property {
	private int _id;
	private String _value;
	private String _studioValue;

	public Property(int id, String value, String studioValue) {
		_id = id;
		_value = value;
		_studioValue = studioValue;
	}

	public int getId() {
		return _id;
	}

	/**
	 * @return the value, null when the property was never sent
	 */
	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}

	public String getStudioValue() {
		return _studioValue;
	}

	public boolean isSet() {
		return _value != null;
	}

	/**
	 * @return the value as a number, 0 when unset or not a number
	 */
	public int getValueInt() {
		try {
			// The value is trimmed before parsing: " 12 " gives 12, while "12px" or a null value
			// gives 0.
			return _value == null ? 0 : Integer.parseInt(_value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * @return true for "Y", "1" or "true"
	 */
	public boolean getValueBoolean() {
		// "Y" and "1" must match exactly and "true" may be in any case; "y" gives false.
		return _value != null && (_value.equals("Y") || _value.equals("1") || _value.equalsIgnoreCase("true"));
	}

	/**
	 * Sets back a task property to the value defined in the studio
	 */
	public static void updateValByStudioValue(Task task, int propId) {
		Property prop = task.getProp(propId);
		// A property never sent has no studio value and is left alone. Otherwise both its value
		// and its studio value become the studio value.
		if (prop.getStudioValue() != null)
			task.getPropTable().setProp(propId, prop.getStudioValue(), prop.getStudioValue());
	}
}
