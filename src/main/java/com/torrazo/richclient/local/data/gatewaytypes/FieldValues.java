/*
 * Holds one record's values in a list prefilled to the field count, so index-based reads and
 * writes work right after construction.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

import java.util.ArrayList;

/**
 * The values of one record, one FieldValue per cursor field, read and written by field index.
 */
public class FieldValues extends ArrayList<FieldValue>
{
	private static final long serialVersionUID = 1L;

	public FieldValues(int fieldCount)
	{
		super(fieldCount);
		// Each slot gets its own FieldValue, and an index at or past fieldCount throws
		// IndexOutOfBoundsException in the accessors.
		for (int i = 0; i < fieldCount; i++)
			add(new FieldValue());
	}

	public Object getValue(int idx)
	{
		return get(idx).getValue();
	}

	public void setValue(int idx, Object value)
	{
		get(idx).setValue(value);
	}

	public boolean isNull(int idx)
	{
		return get(idx).getIsNull();
	}

	public void setNull(int idx, boolean isNull)
	{
		get(idx).setIsNull(isNull);
	}
}
