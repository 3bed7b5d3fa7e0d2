/*
 * Sizes of a split container's first and second panels.
 */
package com.torrazo.unipaas.gui.low;

/**
 * Placement data of a split container kept in its tag data: the sizes of its two panels.
 */
public class MgSplitContainerData
{
	public int FirstPanelSize;
	public int SecondPanelSize;
}
