/*
 * Adds a paging table's scroll hooks: the top row and its offset are recorded as the user scrolls,
 * and requests for missing rows go as messages to the manager's MessageHandler.
 */
package com.quavatia.custom.views;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;

import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.low.TableManagerUnlimitedItems;

/**
 * Table whose rows come from the runtime page by page while it scrolls (root of
 * R.layout.customtable).
 */
public class TableControlUnlimitedItems extends TableControl
{
	public TableControlUnlimitedItems(Context context)
	{
		super(context);
	}

	public TableControlUnlimitedItems(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Finds the header and the rows list of the layout; it runs before columns are added.
	 */
	public void Init()
	{
		getTableHeaderLayout();
		TableItems();
	}

	/**
	 * keeps the GUI row at the top after a scroll
	 */
	public void TopIndex(int guiTopIndex)
	{
		_topIndex = guiTopIndex;
	}

	public void setTopIndexDistanceFromTop(int distance)
	{
		_topIndexDistanceFromTop = distance;
	}

	/**
	 * Posts the scroll message (255) to the manager, which asks the runtime for the rows it lacks.
	 */
	@Override
	public void Getmorerows(int index, GuiEnums.ScrollDirection direction)
	{
		// A manager of another type drops the request. The message carries the row index in arg1
		// and the direction in obj, and sendToTarget queues it instead of calling the manager
		// directly.
		if (Manager instanceof TableManagerUnlimitedItems)
			Message.obtain(((TableManagerUnlimitedItems) Manager).MessageHandler, 255, index, 0, direction).sendToTarget();
	}
}
