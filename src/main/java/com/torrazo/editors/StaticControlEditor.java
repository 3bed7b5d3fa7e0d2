/*
 * Positions the editor's view by asking its BoundsComputer for bounds and applying them to that
 * view.
 */
package com.torrazo.editors;

import android.view.View;

import com.prirara.java.elemnts.Rectangle;
import com.torrazo.unipaas.gui.low.GuiUtils;

/**
 * The editor of the painted controls of a container; its bounds come from the coordinator of the
 * control being edited.
 */
public class StaticControlEditor extends Editor
{
	public BoundsComputer BoundsComputer;

	public StaticControlEditor(View container)
	{
		super(container);
	}

	@Override
	public void Layout()
	{
		// Layout does nothing until both the view and the BoundsComputer are set, so calling it
		// early is harmless.
		if (_control == null || BoundsComputer == null)
			return;
		// null is passed as the cell rectangle, so the computer has to find the cell itself; a
		// null result leaves the view where it is.
		Rectangle rect = BoundsComputer.computeEditorBounds(null);
		if (rect != null)
			GuiUtils.setBounds(_control, rect.Bounds(), false);
	}
}
