/*
 * Holds a task's tag, parent, form and flags for the GUI layer; subclasses supply the data view
 * that controls read their fields from.
 */
package com.torrazo.unipaas.management.tasks;

import com.torrazo.unipaas.management.data.DataViewBase;
import com.torrazo.unipaas.management.gui.MgFormBase;

/**
 * The part of a task that the GUI layer works with: its identity, parent, form and data view
 */
public abstract class Task implements ITask {
	protected String _taskTag;
	protected int _ctlIdx;
	protected Task _parentTask;
	protected MgFormBase _form;
	/**
	 * Both flags start true; subclasses may set them.
	 */
	protected boolean _interactive = true;
	protected boolean _openWin = true;

	public String getTaskTag() {
		return _taskTag;
	}

	public int getCtlIdx() {
		return _ctlIdx;
	}

	/**
	 * @return the task that opened this one, null for a main program
	 */
	public Task getParentTask() {
		return _parentTask;
	}

	public MgFormBase getForm() {
		return _form;
	}

	public boolean isInteractive() {
		return _interactive;
	}

	public boolean isOpenWin() {
		return _openWin;
	}

	/**
	 * May be null; MgControlBase.getField checks for that before reading fields.
	 */
	public abstract DataViewBase DataView();
}
