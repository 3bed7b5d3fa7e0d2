/*
 * Holds one application menu entry: its type, the menu it belongs to, and its enabled, visible and
 * checked flags, which are kept in the inherited menu state.
 */
package com.torrazo.unipaas.management.gui;

import com.torrazo.unipaas.gui.GuiMenuEntry;

/**
 * An entry of an application menu. When the user chooses it, the runtime raises its action
 * (program, event, OS command) by its type and uid.
 */
public class MenuEntry extends GuiMenuEntry
{
	/**
	 * Set once at construction; the entry does not add itself to this menu, the caller does.
	 */
	private MgMenu _parentMgMenu;

	public MenuEntry(MenuType type, MgMenu parentMgMenu)
	{
		setType(type);
		_parentMgMenu = parentMgMenu;
	}

	public MgMenu getParentMgMenu()
	{
		return _parentMgMenu;
	}

	public void setEnabled(boolean value)
	{
		_menuState.Enabled(value);
	}

	public void setVisible(boolean value)
	{
		_menuState.Visible(value);
	}

	public void setChecked(boolean value)
	{
		_menuState.Checked(value);
	}
}
