/*
 * Plain public fields with no behaviour; IsValid starts false and Controls null.
 */
package com.quavatia.custom.views;

import com.torrazo.unipaas.gui.low.LgList;

/**
 * One row of a table control: its logical controls (null until the runtime creates the row) and
 * whether their data is complete.
 */
public class TableItem
{
	public LgList Controls;
	public boolean IsValid;
}
