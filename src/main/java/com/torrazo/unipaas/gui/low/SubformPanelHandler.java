/*
 * Singleton that passes touches on a subform panel to the container handler. A lifted finger
 * anywhere on the panel is reported as MOUSE_DOWN, and a long press goes to the inherited
 * onLongClick. addHandler installs both listeners on each panel view.
 */
package com.torrazo.unipaas.gui.low;

import android.view.MotionEvent;
import android.view.View;

/**
 * Subform panel events: a tap on the panel (or on a logical control painted on it) and a long
 * press go to the runtime.
 */
public class SubformPanelHandler extends HandlerBase
{
	private static SubformPanelHandler _instance;

	public static SubformPanelHandler getInstance()
	{
		if (_instance == null)
			_instance = new SubformPanelHandler();
		return _instance;
	}

	private SubformPanelHandler()
	{
	}

	public void addHandler(View subform)
	{
		subform.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only ACTION_UP is reported, so a tap is sent once, when the finger lifts.
				// Returning false leaves the touch to the view, which long-press detection needs.
				if (event.getAction() == MotionEvent.ACTION_UP)
					handleEvent(EventType.MOUSE_DOWN, v, event);
				return false;
			}
		});
		subform.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return SubformPanelHandler.this.onLongClick(v);
			}
		});
	}

	@Override
	public void handleEvent(EventType type, Object sender, Object e)
	{
		// The panel has no events of its own: everything is handled as for a plain container.
		DefaultContainerHandler.getInstance().handleEvent(type, sender, e);
	}
}
