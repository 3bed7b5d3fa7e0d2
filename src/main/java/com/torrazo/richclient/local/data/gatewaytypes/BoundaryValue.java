/*
 * Holds one end of a field range as mutable state that RangeData owns; RuntimeReadOnlyView
 * replaces its value in place before the range goes to the gateway.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

/**
 * One side (min or max) of a range: its kind, its value and whether it is discarded.
 */
public class BoundaryValue
{
	/**
	 * Defaults to RANGE_NO_VAL, the "none" kind.
	 */
	private RangeType type = RangeType.RANGE_NO_VAL;
	private boolean discard;
	private FieldValue value = new FieldValue();

	public RangeType getType()
	{
		return type;
	}

	public void setType(RangeType type)
	{
		this.type = type;
	}

	public boolean isDiscard()
	{
		return discard;
	}

	public void setDiscard(boolean discard)
	{
		this.discard = discard;
	}

	public FieldValue getValue()
	{
		return value;
	}

	public void setValue(FieldValue value)
	{
		this.value = value;
	}
}
