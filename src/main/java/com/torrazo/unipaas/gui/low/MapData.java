/*
 * Key of what a widget represents in the runtime: a control with its row index, or a form. equals
 * compares the control and the form by identity, so two keys match only for the same runtime
 * objects and the same index.
 */
package com.torrazo.unipaas.gui.low;

import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.richclient.gui.GuiMgForm;

/**
 * Identifies what a widget stands for in the runtime: a control (with its row) or a form
 */
public class MapData {
	private GuiMgControl _control;
	private GuiMgForm _form;
	private int _idx;

	public MapData(GuiMgControl control) {
		this(control, 0);
	}

	public MapData(GuiMgControl control, int idx) {
		_control = control;
		_idx = idx;
	}

	public MapData(GuiMgForm form) {
		_form = form;
	}

	public GuiMgControl getControl() {
		return _control;
	}

	public GuiMgForm getForm() {
		return _form;
	}

	public int getIdx() {
		return _idx;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MapData))
			return false;
		MapData other = (MapData) obj;
		// A control key and a form key never match, because one of the two references is null on
		// each side.
		return _control == other._control && _form == other._form && _idx == other._idx;
	}

	@Override
	public int hashCode() {
		// The hash uses the non-null object times 31 plus the index, consistent with equals. A key
		// with neither object and index 0 hashes to 0.
		Object key = (_control != null ? _control : _form);
		return (key == null ? 0 : key.hashCode()) * 31 + _idx;
	}
}
