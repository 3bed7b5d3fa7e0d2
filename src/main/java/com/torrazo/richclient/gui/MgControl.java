/*
 * Builds one form control from the server's XML and ties it to its task's data. fillData reads the
 * attributes of a new control and the properties on every call, and the form adds a new control to
 * its list only after fillData returns. refreshDisplay and getDisplayValue turn the field's stored
 * value into text with the control's picture. setValueFromGui turns typed text back and stores it
 * in the field, first moving to the table row's record.
 */
package com.torrazo.richclient.gui;

import com.torrazo.richclient.data.Field;
import com.torrazo.richclient.data.Record;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.tasks.XmlElement;
import com.torrazo.unipaas.management.gui.DisplayConvertor;
import com.torrazo.unipaas.management.gui.MgControlBase;
import com.torrazo.util.XMLConstants;
import com.torrazo.util.Xml.XmlParser;
import com.torrazo.richclient.ClientManager;

/**
 * A control of a task's form: reads its &lt;control&gt; element, shows its field's value and puts
 * what the user enters into the field
 */
public class MgControl extends MgControlBase {

	public MgControl(MgForm form) {
		super(form);
	}

	/**
	 * Reads the control's element, whose start tag elem was read: a new control takes its
	 * attributes, then the &lt;prop&gt;s set its properties (sent to its view when it exists)
	 */
	public void fillData(XmlElement elem, boolean isNew) throws Exception {
		if (isNew) {
			// A missing id or type is an error. So is a parent id that names no control already
			// read, so parents must come before their children in the XML.
			_id = elem.getInt("id", -1);
			if (_id < 0)
				throw new Exception("control without id in form " + _form.getName());
			if (!elem.has("type"))
				throw new Exception("control " + _id + " without type");
			setType(elem.get("type"));
			_name = elem.get("name", "");
			_fieldIdx = elem.getInt("fld", -1);
			_pbImagesNumber = elem.getInt(XMLConstants.MG_ATTR_PB_IMAGES_NUMBER, 0);
			int parentId = elem.getInt("parent", -1);
			if (parentId >= 0) {
				_parent = _form.getCtrlById(parentId);
				if (_parent == null)
					throw new Exception("unknown parent control " + parentId + " of control " + _id);
			}
			if (isColumnControl()) {
				// This control is not yet in the form's list, so the count gives its 1-based place
				// among its parent's columns: after two earlier columns of the same table it gets
				// layer 3.
				_layer = 1;
				for (int i = 0; i < _form.getCtrlCount(); i++)
					if (_form.getCtrl(i).isColumnControl() && _form.getCtrl(i).getParent() == _parent)
						_layer++;
			} else if (_parent != null && _parent.isColumnControl())
				_layer = _parent.getLayer();
		}
		// An empty element has neither properties nor an end tag to read.
		if (!elem.isEmpty()) {
			XmlParser parser = ClientManager.getInstance().getParser();
			while ("prop".equals(XmlElement.nextTag(parser))) {
				XmlElement propElem = XmlElement.read(parser);
				Property prop = _props.fillProp(propElem);
				// A prop with content needs its end tag consumed before the next tag is looked
				// for.
				if (!propElem.isEmpty())
					XmlElement.readEnd(parser, "prop");
				// The button style goes to the style field, not to the view. Other properties
				// reach the view only when an existing, already created control is updated; a new
				// control just stores them.
				if (prop.getId() == PROP_TYPE_BUTTON_STYLE)
					setButtonStyle(prop.getValue());
				else if (!isNew && _created)
					refreshProp(prop, 0);
			}
			XmlElement.readEnd(parser, "control");
		}
	}

	public Task getTask() {
		return (Task) _form.getTask();
	}

	public MgForm getTopMostForm() {
		return ((MgForm) _form).getTopMostForm();
	}

	/**
	 * @return true when the control is the one the open wide editor edits
	 */
	public boolean isWideControl() {
		return getTopMostForm().getWideControl() == this;
	}

	/**
	 * @return the runtime field the control shows, null when none
	 */
	public Field getRtField() {
		return (Field) getField();
	}

	/**
	 * @return true when the user may change the value: a control with a field that is not static
	 *         (label, image), not set non-modifiable, in a task that is not in query mode
	 */
	public boolean isModifiable() {
		Property modifiable = getProp(PROP_TYPE_MODIFIABLE);
		// An unset modifiable property counts as modifiable, and query mode blocks changes
		// whatever the property says.
		return getField() != null && !isStatic() && (!modifiable.isSet() || modifiable.getValueBoolean()) && getTask().getMode() != com.torrazo.util.Constants.TASK_MODE_QUERY;
	}

	/**
	 * @return true when the control can get the focus: a visible, enabled control that is not
	 *         static
	 */
	public boolean IsParkable(boolean moveByTab) {
		Property visible = getProp(PROP_TYPE_VISIBLE), enabled = getProp(PROP_TYPE_ENABLED);
		// Container controls (column, table, subform) never take the focus, unset visible and
		// enabled count as true, and no control parks while the task aborts.
		return !isStatic() && !isColumnControl() && !isTableControl() && !isSubform() && (!visible.isSet() || visible.getValueBoolean())
				&& (!enabled.isSet() || enabled.getValueBoolean()) && !getTask().isAborting();
	}

	public boolean isParkable(boolean checkEnabledAndVisible, boolean moveByTab) {
		return IsParkable(moveByTab);
	}

	public boolean isParkable(boolean checkEnabledAndVisible, boolean moveByTab, boolean checkSubFormTabIntoProperty) {
		return IsParkable(moveByTab);
	}

	/**
	 * @return the value the control shows for a record of its task
	 */
	public String getDisplayValue(Record rec) {
		Field fld = getRtField();
		// No field, no record and a null value all show as an empty string.
		if (fld == null || rec == null || rec.isNull(fld.getId()))
			return "";
		return DisplayConvertor.getInstance().mg2disp(rec.getFieldValue(fld.getId()), null, getPIC(), false, 0, false);
	}

	/**
	 * Shows the field's value in the current record
	 */
	public void refreshDisplay() {
		// Table cells are skipped because the form sends their values row by row.
		if (getField() != null && !isTableChild())
			setDisplayValue(getDisplayValue(getTask().DataView().getCurrRec()), 0);
	}

	/**
	 * Puts the value the user entered into the control's field (line: the table row, whose record
	 * becomes the current one)
	 * 
	 * @return false when the control is not modifiable
	 * @throws Exception when the text is not a valid value of the field
	 */
	public boolean setValueFromGui(String dispValue, int line) throws Exception {
		if (!isModifiable())
			return false;
		// Switching the current record first makes the value land in the record of the edited row.
		if (isTableChild() && line != getTask().DataView().getCurrRecIdx())
			getTask().DataView().setCurrRecByIdx(line);
		// If the conversion throws, the field stays unchanged, though the current record may
		// already have moved.
		getRtField().setValue(DisplayConvertor.getInstance().disp2mg(dispValue, getPIC()), false);
		return true;
	}
}
