/*
 * Keeps entries in a list that find searches from the start, so get and add take time in
 * proportion to the number of entries.
 */
package com.prirara.java.elemnts;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Name/value pairs in the order they were added. Names are matched ignoring case; adding a value
 * under a name already present appends it to that entry's value after a comma.
 */
public class NameValueCollection implements Iterable<NameValue>
{
	private ArrayList<NameValue> _entries = new ArrayList<NameValue>();

	public void add(String name, String value)
	{
		// A repeated name, in any case, joins the first entry: add("A","1") then add("a","2")
		// leaves one entry keyed A with value "1,2".
		NameValue entry = find(name);
		if (entry == null)
			_entries.add(new NameValue(name, value));
		else
			entry.set_Value(entry.get_Value() + "," + value);
	}

	/**
	 * The value of the name, or null when it is not present.
	 */
	public String get(String name)
	{
		NameValue entry = find(name);
		return entry != null ? entry.get_Value() : null;
	}

	public String GetKey(int index)
	{
		// Indexes follow insertion order; an index out of range throws IndexOutOfBoundsException.
		return _entries.get(index).get_Key();
	}

	public int size()
	{
		return _entries.size();
	}

	public void clear()
	{
		_entries.clear();
	}

	@Override
	public Iterator<NameValue> iterator()
	{
		return _entries.iterator();
	}

	private NameValue find(String name)
	{
		for (NameValue entry : _entries)
			if (entry.get_Key().equalsIgnoreCase(name))
				return entry;
		return null;
	}
}
