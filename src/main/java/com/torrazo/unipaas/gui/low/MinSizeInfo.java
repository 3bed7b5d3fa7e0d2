/*
 * Minimum width and height of a control, each stored separately after a shared start value.
 */
package com.torrazo.unipaas.gui.low;

/**
 * Minimum size of a control as the runtime set it, kept in the control's tag data.
 */
public class MinSizeInfo
{
	private int _minWidth, _minHeight;

	/**
	 * Both dimensions start equal to minSize and can then change separately.
	 */
	public MinSizeInfo(int minSize)
	{
		_minWidth = minSize;
		_minHeight = minSize;
	}

	public int MinWidth() { return _minWidth; }
	public void MinWidth(int value) { _minWidth = value; }
	public int MinHeight() { return _minHeight; }
	public void MinHeight(int value) { _minHeight = value; }
}
