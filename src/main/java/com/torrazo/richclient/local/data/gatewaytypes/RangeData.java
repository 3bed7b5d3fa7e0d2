/*
 * Groups the two boundaries that limit one field when a cursor opens; RuntimeReadOnlyView converts
 * both of them before handing the list to the gateway.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

/**
 * A range on one cursor field: min and max boundaries and, for the date of a date/time pair, the
 * 1-based index of the time field's range (0 when there is none).
 */
public class RangeData
{
	/**
	 * Index into the data source's field list; openCursor uses it to pick the field whose type the
	 * boundaries are converted to.
	 */
	private int fieldIndex;
	/**
	 * Both boundaries exist from construction, so getMin() and getMax() return non-null until
	 * something sets them to null.
	 */
	private BoundaryValue min = new BoundaryValue();
	private BoundaryValue max = new BoundaryValue();
	private int datetimeRangeIdx;

	public int getFieldIndex()
	{
		return fieldIndex;
	}

	public void setFieldIndex(int fieldIndex)
	{
		this.fieldIndex = fieldIndex;
	}

	public BoundaryValue getMin()
	{
		return min;
	}

	public void setMin(BoundaryValue min)
	{
		this.min = min;
	}

	public BoundaryValue getMax()
	{
		return max;
	}

	public void setMax(BoundaryValue max)
	{
		this.max = max;
	}

	public int getDatetimeRangeIdx()
	{
		return datetimeRangeIdx;
	}

	public void setDatetimeRangeIdx(int datetimeRangeIdx)
	{
		this.datetimeRangeIdx = datetimeRangeIdx;
	}
}
