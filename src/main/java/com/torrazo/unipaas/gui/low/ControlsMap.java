/*
 * Singleton registry from runtime forms and controls to their widgets, keyed first by object and
 * then by row number. The reverse link is stored as MapData in each view's TagData. add writes
 * both directions and removeMapData clears both, while the remove overloads clear only the forward
 * table. The forward table is guarded by the instance lock; setMapData and getMapData touch only
 * TagData and do not take that lock.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;

import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.richclient.gui.GuiMgForm;

import java.util.Hashtable;

/**
 * Two-way map between the runtime's forms and controls (per row) and their widgets. The widget to
 * object direction is kept in each view's TagData.
 */
public class ControlsMap {
	private static ControlsMap _instance;
	/**
	 * The outer key is the form or control and the inner key is the row; an inner table is dropped
	 * once its last row is removed.
	 */
	private Hashtable<Object, Hashtable<Integer, Object>> _objectsToWidgets = new Hashtable<Object, Hashtable<Integer, Object>>();

	public static ControlsMap getInstance() {
		if (_instance == null)
			_instance = new ControlsMap();
		return _instance;
	}

	private ControlsMap() {
	}

	/**
	 * maps a form or control (row 0) to its widget
	 */
	public void add(Object obj, Object widget) {
		add(obj, 0, widget);
	}

	/**
	 * maps a form or control in a row to its widget, and a view back to it
	 */
	public synchronized void add(Object obj, int line, Object widget) {
		Hashtable<Integer, Object> lines = _objectsToWidgets.get(obj);
		if (lines == null) {
			lines = new Hashtable<Integer, Object>();
			_objectsToWidgets.put(obj, lines);
		}
		lines.put(line, widget);

		// Widgets that are not views get only the forward entry.
		if (widget instanceof View) {
			// A form gets form MapData without a row; any other object is cast to GuiMgControl, so
			// another type paired with a View throws ClassCastException.
			MapData mapData = (obj instanceof GuiMgForm) ? new MapData((GuiMgForm) obj) : new MapData((GuiMgControl) obj, line);
			tagDataOf((View) widget).MapData(mapData);
		}
	}

	public Object object2Widget(Object obj) {
		return object2Widget(obj, 0);
	}

	public synchronized Object object2Widget(Object obj, int line) {
		if (obj == null)
			return null;
		Hashtable<Integer, Object> lines = _objectsToWidgets.get(obj);
		return (lines == null ? null : lines.get(line));
	}

	/**
	 * @return the map data of a widget, or null when it is not mapped
	 */
	public MapData getMapData(Object widget) {
		if (widget instanceof View && ((View) widget).getTag() instanceof TagData)
			return ((TagData) ((View) widget).getTag()).MapData();
		return null;
	}

	/**
	 * maps a view back to a control in a row, without making it the control's widget
	 */
	public void setMapData(GuiMgControl control, int row, View widget) {
		tagDataOf(widget).MapData(new MapData(control, row));
	}

	/**
	 * unmaps a view in both directions
	 */
	public synchronized void removeMapData(View widget) {
		MapData mapData = getMapData(widget);
		if (mapData == null)
			return;
		Object obj = (mapData.getForm() != null ? mapData.getForm() : mapData.getControl());
		// The forward entry is dropped only while it still points at this view; e.g. after
		// setMapData(c, 3, v), removing v keeps whatever widget is registered for c's row 3.
		if (object2Widget(obj, mapData.getIdx()) == widget)
			remove(obj, mapData.getIdx());
		((TagData) widget.getTag()).MapData(null);
	}

	public synchronized void remove(GuiMgForm form) {
		_objectsToWidgets.remove(form);
	}

	public synchronized void remove(GuiMgControl control) {
		_objectsToWidgets.remove(control);
	}

	public void remove(GuiMgControl control, int line) {
		remove((Object) control, line);
	}

	private synchronized void remove(Object obj, int line) {
		Hashtable<Integer, Object> lines = _objectsToWidgets.get(obj);
		if (lines != null) {
			lines.remove(line);
			if (lines.isEmpty())
				_objectsToWidgets.remove(obj);
		}
	}

	private static TagData tagDataOf(View widget) {
		// A tag of any other type is replaced, and the old tag is lost.
		if (!(widget.getTag() instanceof TagData))
			widget.setTag(new TagData());
		return (TagData) widget.getTag();
	}
}
