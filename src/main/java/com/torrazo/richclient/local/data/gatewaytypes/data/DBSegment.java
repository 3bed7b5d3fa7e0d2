/*
 * Ties one key segment to the field it sorts on and its direction.
 */
package com.torrazo.richclient.local.data.gatewaytypes.data;

import com.torrazo.richclient.local.data.gatewaytypes.Order;

/**
 * One segment of a key: the field it sorts on and the direction.
 */
public class DBSegment
{
	private DBField field;
	/**
	 * Ascending unless set, matching the cursor default; setField can replace the field later.
	 */
	private Order direction = Order.ASC;

	public DBSegment(DBField field)
	{
		this.field = field;
	}

	public DBField getField()
	{
		return field;
	}

	public void setField(DBField field)
	{
		this.field = field;
	}

	public Order getDirection()
	{
		return direction;
	}

	public void setDirection(Order direction)
	{
		this.direction = direction;
	}
}
