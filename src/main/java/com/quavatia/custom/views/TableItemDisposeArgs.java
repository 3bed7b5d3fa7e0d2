/*
 * Wraps the TableItem passed to a TableDisposedHandler's invoke.
 */
package com.quavatia.custom.views;

/**
 * Arguments of a table's dispose event: the item being disposed.
 */
public class TableItemDisposeArgs
{
	public TableItem Item;

	public TableItemDisposeArgs(TableItem item)
	{
		Item = item;
	}
}
