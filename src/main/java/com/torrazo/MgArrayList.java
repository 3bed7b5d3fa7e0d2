/*
 * Adds to ArrayList<Object> a resize in the manner of Vector.setSize.
 */
package com.torrazo;

import java.util.ArrayList;

/**
 * A list of objects that can also be cut to, or grown to, a given size.
 */
public class MgArrayList extends ArrayList<Object>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Drops the items from newSize on, or adds nulls up to newSize.
	 */
	public void setSize(int newSize)
	{
		if (newSize < size())
			removeRange(newSize, size());
		else
			while (size() < newSize)
				add(null);
	}
}
