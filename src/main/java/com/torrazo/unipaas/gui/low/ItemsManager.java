/*
 * Base for container managers of tables: it tells how many rows show at once and which runtime row
 * is at the top.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;

/**
 * Container manager of a control that shows rows of items (a table).
 */
public abstract class ItemsManager extends ContainerManager
{
	public ItemsManager(View mainControl)
	{
		// The main control is the table view that this manager serves.
		super(mainControl);
	}

	/**
	 * @return the number of rows the control shows at once
	 */
	public abstract int getRowsInPage();

	/**
	 * @return the runtime index of the row at the top of the control
	 */
	public abstract int getTopIndex();
}
