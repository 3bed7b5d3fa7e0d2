/*
 * Routes container events to the default handler. A mouse-down touch is first hit-tested against
 * the logical controls that a BasicControlsManager paints inside the container. On a hit, the
 * found control's MapData is passed along, so the runtime sees a press on that control. A miss,
 * any other event type, or a container without such a manager falls back to the container's own
 * handling.
 */
package com.torrazo.unipaas.gui.low;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

/**
 * Events of containers (group box, subform, table). A tap on a container is first hit-tested
 * against the logical controls it paints: a hit goes to the runtime as a tap on that control.
 */
public class DefaultContainerHandler extends HandlerBase
{
	private static DefaultContainerHandler _instance;

	public static DefaultContainerHandler getInstance()
	{
		if (_instance == null)
			_instance = new DefaultContainerHandler();
		return _instance;
	}

	private DefaultContainerHandler()
	{
	}

	@Override
	public void handleEvent(EventType type, Object sender, Object e)
	{
		View container = (View) sender;
		if (type == EventType.MOUSE_DOWN && e instanceof MotionEvent && container.getTag() instanceof TagData)
		{
			ContainerManager containerManager = ((TagData) container.getTag()).ContainerManager();
			if (containerManager instanceof BasicControlsManager)
			{
				MotionEvent event = (MotionEvent) e;
				// The touch point is relative to the container view and is truncated to whole
				// pixels.
				MapData mapData = ((BasicControlsManager) containerManager).HitTest(new Point((int) event.getX(), (int) event.getY()), true, true);
				if (mapData != null)
				{
					DefaultHandler.getInstance().handleEvent(type, sender, e, mapData);
					return;
				}
			}
		}
		DefaultHandler.getInstance().handleEvent(type, sender, e);
	}
}
