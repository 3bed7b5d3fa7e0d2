/*
 * Base for editors: it holds the container and the view that is placed over a control while that
 * control is edited. Control(View) marks the view's TagData so that placement code leaves the view
 * to the editor. Subclasses position the view in Layout.
 */
package com.torrazo.editors;

import android.view.View;

import com.torrazo.unipaas.gui.low.TagData;

/**
 * A real view that a container puts over a painted (logical) control while it is edited.
 */
public abstract class Editor
{
	protected View _container;
	protected View _control;

	public Editor(View container)
	{
		_container = container;
	}

	public Object Control()
	{
		return _control;
	}

	/**
	 * The view becomes the editor: it is marked so placement leaves it to the editor.
	 */
	public void Control(View control)
	{
		_control = control;
		// Only a view whose tag is a TagData gets marked; passing null just clears the editor's
		// view.
		if (control != null && control.getTag() instanceof TagData)
			((TagData) control.getTag()).IsEditor = true;
	}

	/**
	 * moves the editor over the control it edits
	 */
	public abstract void Layout();
}
