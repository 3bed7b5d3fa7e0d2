/*
 * CreateContextMenu fills the menu as it opens; ItemSelected gets the item the user picked.
 */
package com.quavatia.custom.views;

import android.view.ContextMenu;
import android.view.MenuItem;

/**
 * Hooks of a control into the context menu of its window.
 */
public interface ContextmenuHandler
{
	public void CreateContextMenu(ContextMenu menu);
	public void ItemSelected(MenuItem item);
}
