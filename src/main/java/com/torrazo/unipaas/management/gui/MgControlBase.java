/*
 * Represents one server-defined form control and turns it into GUI commands. createControl creates
 * the container first, then queues the control's own create command and sends all its properties.
 * A table is created with its columns and their cells in one command, and every column is marked
 * created. The _created flag, shared across the parent/child tree, stops any view from being
 * created twice. Values and properties are later pushed to a row line through setDisplayValue and
 * refreshProp.
 */
package com.torrazo.unipaas.management.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.richclient.gui.PropTable;
import com.torrazo.richclient.gui.Property;
import com.torrazo.unipaas.Commands;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.env.MgFont;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.GuiEnums.CommandType;
import com.torrazo.unipaas.gui.GuiEnums.ControlType;
import com.torrazo.unipaas.management.data.FieldDef;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

/**
 * A control of a form as the server defines it: kind, parent, the field it shows and its
 * properties. Creates its view through the GUI command queue and sends it its properties.
 */
public class MgControlBase extends GuiMgControl implements PropInterface {
	protected MgFormBase _form;
	protected int _id;
	protected MgControlBase _parent;
	/**
	 * -1 means the control shows no field; getField then returns null.
	 */
	protected int _fieldIdx = -1;
	protected PropTable _props = new PropTable();
	/**
	 * Set once the create command is queued; createControl returns early when it is set, and
	 * refreshProperties sends nothing while it is clear.
	 */
	protected boolean _created;

	public MgControlBase(MgFormBase form) {
		_form = form;
	}

	public MgFormBase getForm() {
		return _form;
	}

	public int getId() {
		return _id;
	}

	/**
	 * @return the containing control (group, table, column), null when it is the form
	 */
	public MgControlBase getParent() {
		return _parent;
	}

	public int getFieldIdx() {
		return _fieldIdx;
	}

	public Property getProp(int id) {
		return _props.getProp(id);
	}

	public PropTable getPropTable() {
		return _props;
	}

	public boolean isCreated() {
		return _created;
	}

	/**
	 * Sets the kind from the protocol's type name (label, text, button, ...)
	 */
	protected void setType(String typeName) throws Exception {
		try {
			// The name is upper-cased and prefixed: "text" becomes CTRL_TYPE_TEXT. An unknown name
			// becomes a checked Exception.
			_type = ControlType.valueOf("CTRL_TYPE_" + typeName.toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new Exception("unknown control type " + typeName);
		}
	}

	protected void setButtonStyle(String style) throws Exception {
		try {
			_buttonStyle = GuiEnums.MgButtonStyle.valueOf("CTRL_BUTTON_" + style.toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new Exception("unknown button style " + style);
		}
	}

	/**
	 * @return the control's context menu, null when it has none
	 */
	public MgMenu getContextMenu() {
		// With no context menu property value, getMenu gets null and returns null.
		return MenusTable.getInstance().getMenu(getProp(PROP_TYPE_CONTEXT_MENU).getValue());
	}

	/**
	 * @return the field the control shows, null when it has none
	 */
	public FieldDef getField() {
		// Returns null when any link from form to task to data view is missing, not only when no
		// field is bound.
		if (_fieldIdx < 0 || _form.getTask() == null || _form.getTask().DataView() == null)
			return null;
		return _form.getTask().DataView().getFieldsTab().getField(_fieldIdx);
	}

	public StorageAttribute getDataType() {
		FieldDef fld = getField();
		return fld != null ? fld.getType() : StorageAttribute.ALPHA;
	}

	/**
	 * @return the picture of the control's field (a length picture for a control without field)
	 */
	public PIC getPIC() {
		FieldDef fld = getField();
		if (fld != null)
			return new PIC(fld.getPicture().length() > 0 ? fld.getPicture() : String.valueOf(fld.getSize()), fld.getType(), 0);
		return new PIC("", StorageAttribute.ALPHA, 0);
	}

	/**
	 * @return true for the columns of a table and the controls in them, which the table shows
	 */
	public boolean isTableChild() {
		return isColumnControl() || (_parent != null && _parent.isColumnControl());
	}

	/**
	 * @return the command that creates the control's view, null for kinds the GUI builds otherwise
	 */
	private CommandType createCommand() {
		switch (_type) {
		case CTRL_TYPE_LABEL:
			return CommandType.CREATE_LABEL;
		case CTRL_TYPE_TEXT:
			return CommandType.CREATE_EDIT;
		case CTRL_TYPE_BUTTON:
			return CommandType.CREATE_BUTTON;
		case CTRL_TYPE_CHECKBOX:
			return CommandType.CREATE_CHECK_BOX;
		case CTRL_TYPE_COMBO:
			return CommandType.CREATE_COMBO_BOX;
		case CTRL_TYPE_IMAGE:
			return CommandType.CREATE_IMAGE;
		case CTRL_TYPE_GROUP:
			return CommandType.CREATE_GROUP;
		case CTRL_TYPE_SUBFORM:
			return CommandType.CREATE_SUB_FORM;
		case CTRL_TYPE_BROWSER:
			return CommandType.CREATE_BROWSER;
		case CTRL_TYPE_LINE:
			return CommandType.CREATE_LINE;
		// Tables are handled before this switch is used; other kinds, columns among them, give
		// null and createControl queues nothing for them.
		default:
			return null;
		}
	}

	/**
	 * Queues the creation of the control's view (after its container's) and its properties
	 */
	public void createControl() {
		// A cell inside a table column is skipped because the table command creates it with the
		// table.
		if (_created || isTableChild() && !isColumnControl())
			return;
		if (isColumnControl()) {
			// A column creates its table instead, which in turn creates every column.
			_parent.createControl();
			return;
		}
		// The container's view must exist before this control's view is added to it.
		if (_parent != null)
			_parent.createControl();
		if (isTableControl()) {
			createTable();
			return;
		}
		CommandType cmd = createCommand();
		if (cmd == null)
			return;
		// A text control receives its field's data type and a button its style; other kinds
		// receive null.
		Object value = isTextControl() ? getDataType() : isButton() ? _buttonStyle : null;
		Object parentObject = _parent != null ? _parent : _form.getContainerObject();
		Commands.addAsync(cmd, parentObject, _form, this, 0, value);
		// Marked created before refreshProperties, which sends nothing while the flag is clear.
		_created = true;
		refreshProperties();
	}

	/**
	 * Queues the creation of a table with its columns (ordered by column number); the controls in
	 * the columns are the table's row cells, which the table makes
	 */
	private void createTable() {
		ArrayList<MgControlBase> columns = new ArrayList<MgControlBase>();
		ArrayList<GuiMgControl> children = new ArrayList<GuiMgControl>();
		// Only columns whose parent is this table; their order in the form's list does not matter,
		// since they are sorted by layer next.
		for (int i = 0; i < _form.getCtrlCount(); i++)
			if (_form.getCtrl(i).isColumnControl() && _form.getCtrl(i).getParent() == this)
				columns.add(_form.getCtrl(i));
		Collections.sort(columns, new Comparator<MgControlBase>() {
			public int compare(MgControlBase c1, MgControlBase c2) {
				return c1.getLayer() - c2.getLayer();
			}
		});
		children.addAll(columns);
		// Cells come after all the columns in the list, in form order; a control counts as a cell
		// when its parent is one of these columns.
		for (int i = 0; i < _form.getCtrlCount(); i++)
			if (_form.getCtrl(i).getParent() != null && columns.contains(_form.getCtrl(i).getParent()))
				children.add(_form.getCtrl(i));
		Object parentObject = _parent != null ? _parent : _form.getContainerObject();
		Commands.addAsync(CommandType.CREATE_TABLE, parentObject, _form, this, children, columns.size(), 0);
		_created = true;
		refreshProperties();
		if (getProp(PROP_TYPE_ALTERNATE_COLOR).isSet())
			Commands.addAsync(CommandType.SET_ALTERNATE_COLOR, this, 0, (Object) new MgColor(getProp(PROP_TYPE_ALTERNATE_COLOR).getValue()));
		if (getProp(PROP_TYPE_ROW_HEIGHT).isSet())
			Commands.addAsync(CommandType.SET_ROW_HEIGHT, this, 0, getProp(PROP_TYPE_ROW_HEIGHT).getValueInt());
		for (MgControlBase column : columns) {
			// Each column is marked created and sent its properties, so a later createControl on
			// it returns at once.
			Commands.addAsync(CommandType.CREATE_COLUMN, this, _form, column, column.getLayer(), null);
			column._created = true;
			column.refreshProperties();
		}
	}

	/**
	 * Sends the control's properties to its view
	 */
	public void refreshProperties() {
		if (_created)
			refreshProperties(0);
	}

	/**
	 * Sends the control's properties to its view in a row of a table (line 0 otherwise)
	 */
	public void refreshProperties(int line) {
		for (Property prop : _props.getAll())
			refreshProp(prop, line);
		// Bounds go as one command, only when width or height is set; left and top are read
		// whether or not they are set.
		if (getProp(PROP_TYPE_WIDTH).isSet() || getProp(PROP_TYPE_HEIGHT).isSet())
			Commands.addAsync(CommandType.SET_BOUNDS, this, line, getProp(PROP_TYPE_LEFT).getValueInt(), getProp(PROP_TYPE_TOP).getValueInt(),
					getProp(PROP_TYPE_WIDTH).getValueInt(), getProp(PROP_TYPE_HEIGHT).getValueInt());
	}

	/**
	 * Sends one property to the control's view
	 */
	protected void refreshProp(Property prop, int line) {
		switch (prop.getId()) {
		case PROP_TYPE_TEXT:
			// A field-bound text control gets its text from setDisplayValue instead, so only
			// unbound controls, check boxes and buttons get the TEXT property.
			if (_fieldIdx < 0 || isCheckBox() || isButton())
				Commands.addAsync(CommandType.SET_TEXT, this, line, prop.getValue());
			break;
		case PROP_TYPE_VISIBLE:
			Commands.addAsync(CommandType.SET_VISIBLE, this, line, prop.getValueBoolean());
			break;
		case PROP_TYPE_ENABLED:
			Commands.addAsync(CommandType.SET_ENABLE, this, line, prop.getValueBoolean());
			break;
		case PROP_TYPE_MODIFIABLE:
			if (isTextControl())
				Commands.addAsync(CommandType.SET_READ_ONLY, this, line, !prop.getValueBoolean());
			break;
		case PROP_TYPE_FG_COLOR:
			Commands.addAsync(CommandType.SET_FOREGROUND_COLOR, this, line, (Object) new MgColor(prop.getValue()));
			break;
		case PROP_TYPE_BG_COLOR:
			Commands.addAsync(CommandType.SET_BACKGROUND_COLOR, this, line, (Object) new MgColor(prop.getValue()));
			break;
		case PROP_TYPE_FONT:
			Commands.addAsync(CommandType.SET_FONT, this, line, (Object) toFont(prop.getValue()));
			break;
		case PROP_TYPE_PASSWORD:
			if (isTextControl())
				Commands.addAsync(CommandType.SET_PASSWORD_EDIT, this, line, prop.getValueBoolean());
			break;
		case PROP_TYPE_MULTILINE:
			if (isTextControl())
				Commands.addAsync(CommandType.SET_MULTILINE, this, line, prop.getValueBoolean());
			break;
		case PROP_TYPE_EDIT_DIALOG:
			if (isTextControl())
				Commands.addAsync(CommandType.SET_EDIT_DIALOG, this, line, prop.getValueBoolean());
			break;
		case PROP_TYPE_ITEMS:
			Commands.addAsync(CommandType.SET_ITEMS_LIST, this, line, (Object) getItems());
			break;
		case PROP_TYPE_IMAGE:
			Commands.addAsync(CommandType.SET_IMAGE_FILE_NAME, this, line, prop.getValue(), GuiEnums.ImageStyle.CTRL_IMAGE_STYLE_SCALE_FIT);
			break;
		case PROP_TYPE_TOOLTIP:
			Commands.addAsync(CommandType.SET_TOOLTIP, this, line, prop.getValue());
			break;
		case PROP_TYPE_URL:
			Commands.addAsync(CommandType.SET_TEXT, this, line, prop.getValue());
			break;
		}
	}

	/**
	 * @return the font of a FONT property value "family,height[,style]"
	 */
	public static MgFont toFont(String value) {
		// "Arial,12" gives family Arial, height 12, style 0; "Arial" alone gives height 10. A
		// non-numeric height or style fails in parseInt.
		String[] parts = value.split(",");
		return new MgFont(parts[0].trim(), parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 10,
				parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0);
	}

	/**
	 * @return the items of a combo box (the ITEMS property split at unescaped commas)
	 */
	public String[] getItems() {
		ArrayList<String> items = new ArrayList<String>();
		String val = getProp(PROP_TYPE_ITEMS).getValue();
		if (val != null && val.length() > 0) {
			StringBuilder item = new StringBuilder();
			for (int i = 0; i < val.length(); i++) {
				char c = val.charAt(i);
				// A backslash takes the next character as is: "a\,b,c" gives "a,b" and "c". A
				// backslash at the very end is kept as a plain character.
				if (c == '\\' && i + 1 < val.length())
					item.append(val.charAt(++i));
				else if (c == ',') {
					items.add(item.toString());
					item.setLength(0);
				} else
					item.append(c);
			}
			// The text after the last comma is always added, so "a," gives "a" and an empty item;
			// an unset or empty value gives an empty array.
			items.add(item.toString());
		}
		return items.toArray(new String[items.size()]);
	}

	/**
	 * Shows a displayed value in the control's view (row line of a table)
	 */
	public void setDisplayValue(String dispValue, int line) {
		// A cell's view is its table, two levels up through its column; nothing is sent until that
		// view has been created.
		MgControlBase view = !isTableChild() ? this : isColumnControl() ? _parent : _parent._parent; // a cell is in its table
		if (view == null || !view._created)
			return;
		switch (_type) {
		case CTRL_TYPE_CHECKBOX:
			// Only the exact text "True" checks the box.
			Commands.addAsync(CommandType.SET_CHECKBOX_CHECKSTATE, this, line, "True".equals(dispValue));
			break;
		case CTRL_TYPE_COMBO:
			// A value that is not among the items gives index -1.
			Commands.addAsync(CommandType.SET_SELECTION_INDEX, this, line, java.util.Arrays.asList(getItems()).indexOf(dispValue));
			break;
		case CTRL_TYPE_IMAGE:
			Commands.addAsync(CommandType.SET_IMAGE_FILE_NAME, this, line, dispValue, GuiEnums.ImageStyle.CTRL_IMAGE_STYLE_SCALE_FIT);
			break;
		default:
			Commands.addAsync(CommandType.SET_TEXT, this, line, dispValue);
		}
	}
}
