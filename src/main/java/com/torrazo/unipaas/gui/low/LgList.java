/*
 * One table row: the list of logical controls shown in the row with GUI index Index, and whether
 * all the row's properties have arrived.
 */
package com.torrazo.unipaas.gui.low;

import java.util.ArrayList;

/**
 * The logical controls of one table row. Index is the row's GUI index; a row is shown with its
 * data only once it is initialized (all its properties arrived).
 */
public class LgList extends ArrayList<LogicalControl>
{
	public int Index;
	public boolean initialized;

	public LgList(int index)
	{
		Index = index;
	}
}
