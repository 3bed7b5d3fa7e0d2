/*
 * Single handler for menu events of all windows. Each event is ignored unless the sending view
 * maps to runtime data. Opening a control's menu records that control as the form's one to focus.
 * Selecting an entry sends the entry, the form, the control and the row index to
 * Events.OnMenuSelection.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;

import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.unipaas.Events;
import com.torrazo.unipaas.management.gui.MenuEntry;

/**
 * Menus of a window (options menu of the form, context menu of a control): the chosen entry goes
 * to the runtime, which raises its action.
 */
public class MgMenuHandler extends HandlerBase
{
	private static MgMenuHandler _instance;

	public static MgMenuHandler getInstance()
	{
		// Created on the first call and shared afterwards.
		if (_instance == null)
			_instance = new MgMenuHandler();
		return _instance;
	}

	private MgMenuHandler()
	{
	}

	/**
	 * MENU_OPENING: the control whose menu opens becomes the one to focus on its form.
	 * MENU_ITEM_SELECTED: the entry kept in the control's tag data is sent to the runtime.
	 */
	@Override
	public void handleEvent(EventType type, Object sender, Object e)
	{
		View control = (View) sender;
		MapData mapData = ControlsMap.getInstance().getMapData(control);
		// Views unknown to ControlsMap are not runtime controls and produce no event.
		if (mapData == null)
			return;

		switch (type)
		{
			case MENU_OPENING:
				if (mapData.getControl() != null)
					GuiUtils.saveFocusingControl(GuiUtils.FindForm(control), mapData);
				break;

			case MENU_ITEM_SELECTED:
				// The menu entry is read from the sender's tag data, and a view without one sends
				// nothing.
				MenuEntry menuEntry = ((TagData) control.getTag()).guiMenuEntry();
				if (menuEntry == null)
					break;
				GuiMgForm form = mapData.getForm();
				// For a control, the form is found through the form view that holds it. If that
				// form is unmapped, a null form is sent.
				if (form == null)
				{
					MapData formMapData = ControlsMap.getInstance().getMapData(GuiUtils.FindForm(control));
					form = (formMapData != null) ? formMapData.getForm() : null;
				}
				Events.OnMenuSelection(menuEntry, form, mapData.getControl(), mapData.getIdx());
				break;

			default:
				break;
		}
	}
}
