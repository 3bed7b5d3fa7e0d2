/*
 * Finds a widget's runtime control through the MapData entry that the ControlsMap singleton holds
 * for that widget.
 */
package com.torrazo.util;

import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.gui.low.ControlsMap;
import com.torrazo.unipaas.gui.low.MapData;

public class MgUtil
{
	/**
	 * The runtime control shown by the widget, or null when the widget shows none.
	 */
	public static GuiMgControl getMgControl(Object widget)
	{
		MapData mapData = ControlsMap.getInstance().getMapData(widget);
		// A widget with no map entry gives null instead of throwing.
		return mapData != null ? mapData.getControl() : null;
	}
}
