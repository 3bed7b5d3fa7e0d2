/*
 * Gives the GUI layer a control's kind, name and button style through predicates built on the
 * single _type field. The protected fields are set by subclasses when the control is read. Until
 * then the type is NONE, the name is empty and the style is push, so every predicate returns
 * false.
 */
package com.torrazo.richclient.gui;

import com.torrazo.unipaas.gui.GuiEnums.ControlType;
import com.torrazo.unipaas.gui.GuiEnums.MgButtonStyle;

/**
 * The handle of a runtime control as the GUI layer knows it: its kind and name
 */
public class GuiMgControl {
	protected ControlType _type = ControlType.CTRL_TYPE_NONE;
	protected String _name = "";
	/**
	 * Stays 0 unless the control is a column or sits inside one.
	 */
	protected int _layer; // 1-based column number of a column control
	protected MgButtonStyle _buttonStyle = MgButtonStyle.CTRL_BUTTON_PUSH;
	protected int _pbImagesNumber; // images in an image button's strip (0: 16-px images)

	public ControlType getType() {
		return _type;
	}

	public String getName() {
		return _name;
	}

	public int getLayer() {
		return _layer;
	}

	public boolean isSubform() {
		return _type == ControlType.CTRL_TYPE_SUBFORM;
	}

	public boolean isRadio() {
		return _type == ControlType.CTRL_TYPE_RADIO;
	}

	public boolean isDotNetControl() {
		return _type == ControlType.CTRL_TYPE_DOTNET;
	}

	public boolean isTreeControl() {
		return _type == ControlType.CTRL_TYPE_TREE;
	}

	public boolean isImageControl() {
		return _type == ControlType.CTRL_TYPE_IMAGE;
	}

	public boolean isLabel() {
		return _type == ControlType.CTRL_TYPE_LABEL;
	}

	public boolean isTextControl() {
		return _type == ControlType.CTRL_TYPE_TEXT;
	}

	public boolean isButton() {
		return _type == ControlType.CTRL_TYPE_BUTTON;
	}

	public boolean isCheckBox() {
		return _type == ControlType.CTRL_TYPE_CHECKBOX;
	}

	public boolean isComboBox() {
		return _type == ControlType.CTRL_TYPE_COMBO;
	}

	public boolean isTableControl() {
		return _type == ControlType.CTRL_TYPE_TABLE;
	}

	public boolean isColumnControl() {
		return _type == ControlType.CTRL_TYPE_COLUMN;
	}

	/**
	 * @return true for controls that show and take no data (labels, images, groups, lines)
	 */
	public boolean isStatic() {
		// Column, table and subform controls are not static here, though IsParkable keeps the
		// focus off them as well.
		return _type == ControlType.CTRL_TYPE_LABEL || _type == ControlType.CTRL_TYPE_IMAGE
				|| _type == ControlType.CTRL_TYPE_GROUP || _type == ControlType.CTRL_TYPE_LINE;
	}

	/**
	 * The style checks also test the type, so a non-button is never a push, image or hypertext
	 * button even though its style defaults to push.
	 */
	public boolean IsButtonPushButton() {
		return isButton() && _buttonStyle == MgButtonStyle.CTRL_BUTTON_PUSH;
	}

	public boolean IsImageButton() {
		return isButton() && _buttonStyle == MgButtonStyle.CTRL_BUTTON_IMAGE;
	}

	public boolean IsHypertextButton() {
		return isButton() && _buttonStyle == MgButtonStyle.CTRL_BUTTON_HYPERTEXT;
	}

	public MgButtonStyle getButtonStyle() {
		return _buttonStyle;
	}

	public int getPBImagesNumber() {
		return _pbImagesNumber;
	}
}
