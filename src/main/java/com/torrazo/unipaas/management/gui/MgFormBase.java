/*
 * Represents one server-defined form, holding its properties and its list of controls. createForm
 * opens its window, or for a subform uses the parent's subform control as the container, then
 * creates every control and sends the title and colours. closeForm reverses the open flag and
 * queues the window's closing. Controls reach back through getContainerObject and getTask for
 * their container and field data.
 */
package com.torrazo.unipaas.management.gui;

import java.util.ArrayList;

import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.richclient.gui.PropTable;
import com.torrazo.richclient.gui.Property;
import com.torrazo.unipaas.Commands;
import com.torrazo.unipaas.Manager;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.GuiEnums.CommandType;
import com.torrazo.unipaas.management.tasks.Task;

/**
 * A form as the server defines it: its properties and controls. Opens its window and creates its
 * controls' views through the GUI layer.
 */
public class MgFormBase extends GuiMgForm implements PropInterface {
	protected Task _task;
	protected String _name = "";
	protected PropTable _props = new PropTable();
	protected ArrayList<MgControlBase> _ctrlTab = new ArrayList<MgControlBase>();
	/**
	 * When set, the form has no window of its own; its top controls are placed in this control's
	 * view.
	 */
	protected MgControlBase _subformCtrl; // the parent form's subform control that shows this form
	protected boolean _opened;

	public MgFormBase(Task task) {
		_task = task;
	}

	public Task getTask() {
		return _task;
	}

	public boolean getOpened() {
		return _opened;
	}

	public String getName() {
		return _name;
	}

	/**
	 * @return the title: the TEXT property, else the form's name
	 */
	@Override
	public String getText() {
		Property text = getProp(PROP_TYPE_TEXT);
		// An unset TEXT property falls back to the name, which is "" until set.
		return text.isSet() ? text.getValue() : _name;
	}

	public Property getProp(int id) {
		return _props.getProp(id);
	}

	public PropTable getPropTable() {
		return _props;
	}

	public int getCtrlCount() {
		return _ctrlTab.size();
	}

	public MgControlBase getCtrl(int idx) {
		return _ctrlTab.get(idx);
	}

	/**
	 * @return the control of that name, null when there is none
	 */
	public MgControlBase getCtrl(String name) {
		// Returns the first control with that name.
		for (MgControlBase ctrl : _ctrlTab)
			if (ctrl.getName().equals(name))
				return ctrl;
		return null;
	}

	/**
	 * @return the control with the id the server gave it, null when there is none
	 */
	public MgControlBase getCtrlById(int id) {
		for (MgControlBase ctrl : _ctrlTab)
			if (ctrl.getId() == id)
				return ctrl;
		return null;
	}

	/**
	 * @return the form's context menu, null when it has none
	 */
	public MgMenu getContextMenu() {
		return MenusTable.getInstance().getMenu(getProp(PROP_TYPE_CONTEXT_MENU).getValue());
	}

	/**
	 * @return the form's options (pull-down) menu, null when it has none
	 */
	public MgMenu getPulldownMenu() {
		return MenusTable.getInstance().getMenu(getProp(PROP_TYPE_PULLDOWN_MENU).getValue());
	}

	public MgControlBase getSubformCtrl() {
		return _subformCtrl;
	}

	public void setSubformCtrl(MgControlBase subformCtrl) {
		_subformCtrl = subformCtrl;
	}

	/**
	 * @return the object whose view holds the form's top controls: the form, or for a subform
	 *         the parent's subform control
	 */
	public Object getContainerObject() {
		return _subformCtrl != null ? _subformCtrl : this;
	}

	/**
	 * Opens the form's window (a subform goes into its parent's subform control), queues the
	 * creation of its controls and its properties. Manager.openForms shows it.
	 */
	public void createForm() {
		if (_opened)
			return;
		if (_subformCtrl == null) {
			Property titleBar = getProp(PROP_TYPE_TITLE_BAR);
			// The window has a title bar when TITLE_BAR is unset or true.
			Commands.createForm(this, getProp(PROP_TYPE_POPUP).getValueBoolean(), !titleBar.isSet() || titleBar.getValueBoolean());
			Manager.CreatedForms().add(this);
		}
		// Set before the controls are created, so a repeated call returns at once.
		_opened = true;
		for (MgControlBase ctrl : _ctrlTab)
			ctrl.createControl();
		refreshProperties();
	}

	/**
	 * Sends the form's title and colours to its window
	 */
	public void refreshProperties() {
		// A subform has no window of its own, so no title or colours are sent.
		if (!_opened || _subformCtrl != null)
			return;
		Commands.addAsync(CommandType.SET_TEXT, this, 0, getText());
		if (getProp(PROP_TYPE_BG_COLOR).isSet())
			Commands.addAsync(CommandType.SET_BACKGROUND_COLOR, this, 0, (Object) new MgColor(getProp(PROP_TYPE_BG_COLOR).getValue()));
		if (getProp(PROP_TYPE_FONT).isSet())
			Commands.addAsync(CommandType.SET_FONT, this, 0, (Object) MgControlBase.toFont(getProp(PROP_TYPE_FONT).getValue()));
		if (getProp(PROP_TYPE_FG_COLOR).isSet())
			Commands.addAsync(CommandType.SET_FOREGROUND_COLOR, this, 0, (Object) new MgColor(getProp(PROP_TYPE_FG_COLOR).getValue()));
	}

	/**
	 * Closes the form's window
	 */
	public void closeForm() {
		if (!_opened)
			return;
		_opened = false;
		// Removing is done for subforms too, though createForm added only forms with a window.
		Manager.CreatedForms().remove(this);
		if (_subformCtrl == null) {
			Commands.addAsync(CommandType.CLOSE_FORM, this);
			// Unlike createForm, which leaves the queued commands for the caller, closing calls
			// beginInvoke right after queuing CLOSE_FORM.
			Commands.beginInvoke();
		}
	}
}
