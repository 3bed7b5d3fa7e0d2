/*
 * Holds the values a cursor reads and writes for each record, as two FieldValues sized to the
 * field count, together with its range list.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

import java.util.ArrayList;

/**
 * The data a cursor exchanges with the gateway: its ranges, the current record's values and the
 * values the record had when it was fetched.
 */
public class RuntimeCursorData
{
	/**
	 * Starts empty, so a cursor without ranges needs no setup; setRanges stores the given list
	 * object itself.
	 */
	private ArrayList<RangeData> ranges = new ArrayList<RangeData>();
	private FieldValues currentValues;
	private FieldValues oldValues;

	public RuntimeCursorData(int fieldCount)
	{
		// Current and old values are separate lists, so filling one leaves the other unchanged.
		currentValues = new FieldValues(fieldCount);
		oldValues = new FieldValues(fieldCount);
	}

	public ArrayList<RangeData> getRanges()
	{
		return ranges;
	}

	public void setRanges(ArrayList<RangeData> ranges)
	{
		this.ranges = ranges;
	}

	public FieldValues getCurrentValues()
	{
		return currentValues;
	}

	public FieldValues getOldValues()
	{
		return oldValues;
	}
}
