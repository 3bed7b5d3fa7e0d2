/*
 * Singleton handler that puts a long-click listener on each combo box and routes the box's events
 * through the controls map. Long clicks go to the inherited onLongClick. Events from a widget
 * without map data are dropped. A focus gain is first handled by the default handler and then
 * reported to the runtime through Events.OnFocus.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;

import com.torrazo.unipaas.Events;
import com.quavatia.custom.views.MgComboBox;

/**
 * Combo box events: the box opens its own list; getting the focus and choosing an item go to the
 * runtime.
 */
public class ComboHandler extends HandlerBase
{
	private static ComboHandler _instance;

	public static ComboHandler getInstance()
	{
		if (_instance == null)
			_instance = new ComboHandler();
		return _instance;
	}

	private ComboHandler()
	{
	}

	public void addHandler(MgComboBox comboBox)
	{
		comboBox.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return ComboHandler.this.onLongClick(v);
			}
		});
	}

	@Override
	public void handleEvent(EventType type, Object sender, Object e)
	{
		MapData mapData = ControlsMap.getInstance().getMapData(sender);
		if (mapData == null)
			return;
		if (type == EventType.GOT_FOCUS)
		{
			// a tap opens the list without a mouse down, so the runtime parks on the box here
			DefaultHandler.getInstance().handleEvent(type, sender, e, mapData);
			// The report follows the default handling and passes the control and row taken from
			// the map data.
			Events.OnFocus(mapData.getControl(), mapData.getIdx(), false);
		}
		else
			DefaultHandler.getInstance().handleEvent(type, sender, e, mapData);
	}
}
