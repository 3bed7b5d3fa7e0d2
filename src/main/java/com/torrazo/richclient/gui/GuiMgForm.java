/*
 * A form handle for the GUI layer; its title here is always empty.
 */
package com.torrazo.richclient.gui;

/**
 * The handle of a runtime form as the GUI layer knows it: the key of its window and views
 */
public class GuiMgForm {
	/**
	 * @return the form's title
	 */
	public String getText() {
		return "";
	}
}
