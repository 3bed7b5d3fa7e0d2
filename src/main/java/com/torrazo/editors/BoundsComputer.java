package com.torrazo.editors;

import com.prirara.java.elemnts.Rectangle;

/**
 * Computes where an editor shows over the control it edits.
 */
public interface BoundsComputer
{
	/**
	 * @param cellRectangle the cell of the control, without offsets or padding
	 * @return the editor's bounds in its container
	 */
	public Rectangle computeEditorBounds(Rectangle cellRectangle);
}
