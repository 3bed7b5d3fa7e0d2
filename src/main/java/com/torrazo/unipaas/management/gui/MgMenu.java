/*
 * Holds a named menu's entries in the order they were added; iteration walks them in that order.
 */
package com.torrazo.unipaas.management.gui;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A menu of the application (a form's pull-down menu or a control's context menu): its entries in
 * order.
 */
public class MgMenu implements Iterable<MenuEntry>
{
	private String _name;
	private ArrayList<MenuEntry> _entries = new ArrayList<MenuEntry>();

	public MgMenu(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	public void add(MenuEntry entry)
	{
		_entries.add(entry);
	}

	@Override
	public Iterator<MenuEntry> iterator()
	{
		return _entries.iterator();
	}
}
