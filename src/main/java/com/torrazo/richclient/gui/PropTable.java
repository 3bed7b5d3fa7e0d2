/*
 * Keeps the properties of a task, form or control by id, in insertion order, filled from prop
 * elements.
 */
package com.torrazo.richclient.gui;

import java.util.Collection;
import java.util.LinkedHashMap;

import com.torrazo.richclient.tasks.XmlElement;

/**
 * The properties of a task, form or control by id
 */
public class PropTable {
	private LinkedHashMap<Integer, Property> _props = new LinkedHashMap<Integer, Property>();

	/**
	 * @return the property, or an unset one when the server did not send it
	 */
	public Property getProp(int id) {
		Property prop = _props.get(id);
		// The unset property for a missing id is new on each call and not stored, so changing it
		// leaves the table as it was.
		return prop != null ? prop : new Property(id, null, null);
	}

	public void setProp(int id, String value, String studioValue) {
		// Each set replaces the Property object, so a reference obtained earlier keeps the old
		// value.
		_props.put(id, new Property(id, value, studioValue));
	}

	/**
	 * Adds the property of a read &lt;prop id val [studioValue]/&gt; element
	 * 
	 * @return the property set
	 */
	public Property fillProp(XmlElement elem) throws Exception {
		int id = elem.getInt("id", -1);
		if (id < 0)
			throw new Exception("prop without id");
		// A missing val becomes an empty but set value, and a missing studioValue copies the
		// value.
		String value = elem.get("val", "");
		setProp(id, value, elem.get("studioValue", value));
		return _props.get(id);
	}

	public Collection<Property> getAll() {
		return _props.values();
	}
}
