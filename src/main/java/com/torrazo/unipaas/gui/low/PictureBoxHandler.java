/*
 * Shared handler for picture boxes. addHandler attaches a touch listener, which reports finger-up
 * as a mouse down, and a long click listener. Events are passed to DefaultHandler.
 */
package com.torrazo.unipaas.gui.low;

import android.view.MotionEvent;
import android.view.View;

/**
 * Picture box events: a tap (on finger up) and a long press go to the runtime.
 */
public class PictureBoxHandler extends HandlerBase
{
	private static PictureBoxHandler _instance;

	public static PictureBoxHandler getInstance()
	{
		// Created on the first call and shared afterwards.
		if (_instance == null)
			_instance = new PictureBoxHandler();
		return _instance;
	}

	private PictureBoxHandler()
	{
	}

	public void addHandler(View pictureBox)
	{
		pictureBox.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The runtime receives MOUSE_DOWN only when the finger lifts, so a drag start or a
				// long press hold does not send it.
				if (event.getAction() == MotionEvent.ACTION_UP)
					handleEvent(EventType.MOUSE_DOWN, v, event);
				// Returning false leaves the touch unconsumed, so the long click detection still
				// runs.
				return false;
			}
		});
		pictureBox.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// The long click goes to the onLongClick inherited from the base handler.
				return PictureBoxHandler.this.onLongClick(v);
			}
		});
	}

	@Override
	public void handleEvent(EventType type, Object sender, Object e)
	{
		DefaultHandler.getInstance().handleEvent(type, sender, e);
	}
}
