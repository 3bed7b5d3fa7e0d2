/*
 * Groups a control, a row number and a text value into one record with public fields.
 */
package com.torrazo.unipaas.gui;

import com.torrazo.richclient.gui.GuiMgControl;

/**
 * The value of the last focused control of a table, sent with a request for rows
 */
public class LastFocusedVal {
	public GuiMgControl guiMgControl;
	public int Line;
	public String Val;

	public LastFocusedVal(GuiMgControl guiMgControl, int line, String val) {
		this.guiMgControl = guiMgControl;
		Line = line;
		Val = val;
	}
}
