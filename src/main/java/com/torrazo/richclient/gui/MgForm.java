/*
 * Holds a task's form, with its controls, properties and view state, and pushes the task's data to
 * the GUI. fillData is called with the start tag already read and reads up to the form's end tag,
 * creating or updating controls. refreshDisplay, refreshTableRows and setCurrRow queue GUI
 * commands for plain controls and for table cells row by row. They invoke the queue only when the
 * form is open. The focus order is built lazily from the controls' top and left properties and
 * cached until a forced recompute.
 */
package com.torrazo.richclient.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.data.DataView;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.tasks.XmlElement;
import com.torrazo.unipaas.Commands;
import com.torrazo.unipaas.Manager;
import com.torrazo.unipaas.gui.GuiEnums.CommandType;
import com.torrazo.unipaas.management.gui.MgControlBase;
import com.torrazo.unipaas.management.gui.MgFormBase;
import com.torrazo.util.Logger;
import com.torrazo.util.Xml.XmlParser;

/**
 * The form of a task: reads its &lt;form&gt; element, shows the task's current record and the rows
 * of its table, and keeps the focus order
 */
public class MgForm extends MgFormBase {
	private boolean _movedToFirstControl;
	private boolean _ignoreFirstRecordCycle;
	private boolean _isMDIFrame;
	private MgControl _wideControl;
	private ArrayList<MgControl> _tabbingOrder = new ArrayList<MgControl>();

	public MgForm(Task task) {
		super(task);
	}

	@Override
	public Task getTask() {
		return (Task) _task;
	}

	/**
	 * Reads the form's element, whose start tag elem was read: properties and controls, new or
	 * updates of known ones (sent to the views when the form is open)
	 */
	public void fillData(XmlElement elem) throws Exception {
		// Absent attributes keep the current name and MDI flag, so an update element may carry
		// only what changed.
		if (elem.has("name"))
			_name = elem.get("name");
		_isMDIFrame = elem.getBool("mdi", _isMDIFrame);
		if (elem.isEmpty())
			return;
		XmlParser parser = ClientManager.getInstance().getParser();
		boolean propsChanged = false;
		String tag;
		// Stops at the first end tag, which is the form's own, or at the end of input.
		while ((tag = XmlElement.nextTag(parser)) != null && !tag.startsWith("/")) {
			XmlElement child = XmlElement.read(parser);
			if (tag.equals("prop")) {
				_props.fillProp(child);
				propsChanged = true;
				if (!child.isEmpty())
					XmlElement.readEnd(parser, "prop");
			} else if (tag.equals("control")) {
				// A control whose id is known is updated in place. Otherwise it is read as new and
				// added only after fillData, so it is not counted among its own sibling columns.
				MgControlBase known = child.has("id") ? getCtrlById(child.getInt("id", -1)) : null;
				if (known != null)
					((MgControl) known).fillData(child, false);
				else {
					MgControl ctrl = new MgControl(this);
					ctrl.fillData(child, true);
					_ctrlTab.add(ctrl);
					// A control added to a form that is already open gets its view at once.
					if (_opened)
						ctrl.createControl();
				}
			} else {
				Logger.getInstance().writeErrorToLog("unknown element <" + tag + "> in form " + _name);
				// An unknown element's children are skipped one by one before its own end tag is
				// read, which keeps the parser on the next sibling.
				if (!child.isEmpty()) {
					while ((tag = XmlElement.nextTag(parser)) != null && !tag.startsWith("/"))
						XmlElement.skip(parser);
					XmlElement.readEnd(parser, child.getName());
				}
			}
		}
		XmlElement.readEnd(parser, "form");
		// Properties are applied once, after all of them were read, rather than once per prop.
		if (propsChanged)
			refreshProperties();
		if (_opened)
			Commands.beginInvoke();
	}

	public boolean getMovedToFirstControl() {
		return _movedToFirstControl;
	}

	public void setMovedToFirstControl(boolean value) {
		_movedToFirstControl = value;
	}

	public boolean getIgnoreFirstRecordCycle() {
		return _ignoreFirstRecordCycle;
	}

	public void setIgnoreFirstRecordCycle(boolean value) {
		_ignoreFirstRecordCycle = value;
	}

	public boolean IsMDIFrame() {
		return _isMDIFrame;
	}

	/**
	 * @return the form of the window the form is in (a subform's is its parent's)
	 */
	public MgForm getTopMostForm() {
		return _subformCtrl != null ? ((MgForm) _subformCtrl.getForm()).getTopMostForm() : this;
	}

	public boolean wideIsOpen() {
		return _wideControl != null;
	}

	public MgControl getWideControl() {
		return _wideControl;
	}

	public void setWideControl(MgControl ctrl) {
		_wideControl = ctrl;
	}

	/**
	 * Orders the controls that can get the focus by place: top to bottom, then left to right
	 */
	public void RecomputeTabbingOrder(boolean forceRecompute) {
		// The cached order is reused unless a recompute is forced or the cache is empty.
		if (!forceRecompute && !_tabbingOrder.isEmpty())
			return;
		_tabbingOrder.clear();
		for (MgControlBase ctrl : _ctrlTab)
			_tabbingOrder.add((MgControl) ctrl);
		// All controls are ordered, parkable or not, and the traversal filters them. The sort is
		// stable, so equal positions keep list order. For example, (top 10, left 50), (10, 20) and
		// (5, 100) become (5, 100), (10, 20), (10, 50).
		Collections.sort(_tabbingOrder, new Comparator<MgControl>() {
			public int compare(MgControl c1, MgControl c2) {
				int top = c1.getProp(PROP_TYPE_TOP).getValueInt() - c2.getProp(PROP_TYPE_TOP).getValueInt();
				return top != 0 ? top : c1.getProp(PROP_TYPE_LEFT).getValueInt() - c2.getProp(PROP_TYPE_LEFT).getValueInt();
			}
		});
	}

	/**
	 * @return the control after (or before) ctrl in the tabbing order that can get the focus,
	 *         wrapping around; null when none can
	 */
	public MgControl getNextTabCtrl(MgControl ctrl, boolean forward) {
		RecomputeTabbingOrder(false);
		int size = _tabbingOrder.size();
		int start = _tabbingOrder.indexOf(ctrl);
		for (int i = 1; i <= size; i++) {
			// Without a start control the base is -1 forward, so i=1 gives index 0, and 0
			// backward, so i=1 gives size-1. With start 1 in a list of 4, backward visits 0, 3, 2
			// and finally 1 itself, so a lone parkable control gets itself back. An empty list
			// skips the loop and gives null.
			MgControl next = _tabbingOrder.get(((start == -1 ? (forward ? -1 : 0) : start) + (forward ? i : size - i)) % size);
			if (next.IsParkable(true))
				return next;
		}
		return null;
	}

	/**
	 * Puts the focus on the first control that can get it
	 */
	public void moveToFirstCtrl(boolean formFocus, boolean setLastFocused) {
		MgControl first = getNextTabCtrl(null, true);
		if (first == null)
			return;
		Manager.setFocus(first, 0);
		// The caller chooses whether the task and control are also recorded in the ClientManager.
		if (setLastFocused) {
			ClientManager.getInstance().setLastFocusedTask(getTask());
			ClientManager.getInstance().setLastFocusedCtrl(first);
		}
	}

	/**
	 * Shows the task's current record in the controls and the records in the table's rows
	 */
	public void refreshDisplay() {
		for (MgControlBase ctrl : _ctrlTab)
			((MgControl) ctrl).refreshDisplay();
		MgControl table = getTableCtrl();
		// Table commands go only to a created table. Every row from 0 to the data view's size is
		// sent, with the item count before the rows and the selection after them.
		if (table != null && table.isCreated()) {
			DataView dv = getTask().DataView();
			Commands.addAsync(CommandType.SET_TABLE_INCLUDES_FIRST, table, 0, true);
			Commands.addAsync(CommandType.SET_TABLE_INCLUDES_LAST, table, 0, true);
			Commands.addAsync(CommandType.SET_TABLE_ITEMS_COUNT, table, 0, dv.getSize());
			refreshTableRows(table, 0, dv.getSize());
			Commands.addAsync(CommandType.SET_SELECTED_ROW, table, 0, dv.getCurrRecIdx());
			Commands.addAsync(CommandType.REFRESH_TABLE, table);
		}
	}

	/**
	 * @return the form's table control, null when it has none
	 */
	public MgControl getTableCtrl() {
		for (MgControlBase ctrl : _ctrlTab)
			if (ctrl.isTableControl())
				return (MgControl) ctrl;
		return null;
	}

	/**
	 * Sends the table's rows from topIndex (count rows at most): the properties of each row's cells
	 * and the values of its record
	 */
	public void refreshTableRows(MgControlBase table, int topIndex, int count) {
		DataView dv = getTask().DataView();
		// The range is clamped to the data view: topIndex 8 with count 5 on 10 records sends rows
		// 8 and 9.
		for (int row = Math.max(topIndex, 0); row < Math.min(topIndex + count, dv.getSize()); row++)
			for (MgControlBase ctrl : _ctrlTab)
				if (ctrl.getParent() != null && ctrl.getParent().isColumnControl() && ctrl.getParent().getParent() == table) {
					ctrl.refreshProperties(row);
					ctrl.setDisplayValue(((MgControl) ctrl).getDisplayValue(dv.getRecByIdx(row)), row);
				}
		if (_opened)
			Commands.beginInvoke();
	}

	/**
	 * Makes the record of a table row the current one and shows it in the other controls
	 * 
	 * @return false when there is no record at row
	 */
	public boolean setCurrRow(int row) {
		// The data view refuses a row without a record, and then nothing is refreshed.
		if (!getTask().DataView().setCurrRecByIdx(row))
			return false;
		// Every control refreshes and table cells skip themselves, so the other controls show the
		// new current record.
		for (MgControlBase ctrl : _ctrlTab)
			((MgControl) ctrl).refreshDisplay();
		MgControl table = getTableCtrl();
		if (table != null && table.isCreated())
			Commands.addAsync(CommandType.SET_SELECTED_ROW, table, 0, row);
		if (_opened)
			Commands.beginInvoke();
		return true;
	}
}
