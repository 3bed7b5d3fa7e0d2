/*
 * Links a menu instance to the form it was created for.
 */
package com.torrazo.unipaas.gui.low;

import com.torrazo.richclient.gui.GuiMgForm;

/**
 * A menu (pull-down, context or tool bar) as it was instantiated for one form.
 */
public class MenuReference
{
	private GuiMgForm _form;

	public MenuReference(GuiMgForm form)
	{
		_form = form;
	}

	public GuiMgForm getForm()
	{
		return _form;
	}
}
