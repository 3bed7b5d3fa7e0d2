/*
 * Text box without a view of its own. Its text, alignment, read-only and edit dialog settings go
 * onto an MgTextBox when one shows it. Its border and corner settings rebuild the background
 * drawable through backgroundChanged. Every setter of a shown property ends in Refresh or
 * backgroundChanged, so the change reaches the current editor or the painted background.
 */
package com.torrazo.unipaas.gui.low;

import Controls.com.torrazo.support.IBorder;
import Controls.com.torrazo.support.ICornerRadius;

import android.view.View;

import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.util.Constants;
import com.quavatia.custom.views.CustomBackgroundDrawable;
import com.quavatia.custom.views.MgTextBox;

/**
 * "logical" text box; it is edited in an MgTextBox (the container's editor or a table cell)
 */
public class LgText extends LogicalControl implements IBorder, ICornerRadius {

	MgColor borderColor;
	boolean borderVisible = true;
	/**
	 * The defaults are a visible border 1 pixel wide with a corner radius of 2.
	 */
	int cornerRadius = 2;
	int borderWidth = 1;
	private boolean _editDialogEnabled;
	private boolean _readOnly;

	/**
	 * c'tor
	 */
	public LgText(GuiMgControl gui, View parent) {
		super(gui, parent);
	}

	/**
	 * @return true when the text is edited in the edit dialog instead of in place
	 */
	public boolean getEditDialogEnabled() {
		return _editDialogEnabled;
	}

	public void setEditDialogEnabled(boolean value) {
		_editDialogEnabled = value;
		// Refresh pushes the new setting onto the MgTextBox that shows the control now, if there
		// is one.
		Refresh(true);
	}

	public void ReadOnly(boolean value) {
		_readOnly = value;
		Refresh(true);
	}

	@Override
	public void setSpecificControlProperties(View control) {
		MgTextBox textBox = (MgTextBox) control;
		try {
			// A null text is shown as an empty string. A failure while setting text is printed and
			// does not stop the remaining properties from being applied.
			GuiUtils.setText(control, Text() == null ? "" : Text());
		} catch (Exception e) {
			e.printStackTrace();
		}
		GuiUtils.setMultiLine(control, MultiLine());
		GuiUtils.setContentAlignment(control, ContentAlignment());
		GuiUtils.setReadOnly(textBox, _readOnly);
		textBox.setEditDialogEnabled(_editDialogEnabled);
	}

	@Override
	public boolean BorderVisible() {
		return borderVisible;
	}

	@Override
	public void BorderVisible(boolean value) {
		borderVisible = value;
		backgroundChanged();
	}

	@Override
	public int CornerRadius() {
		return cornerRadius;
	}

	@Override
	public void CornerRadius(int value) {
		cornerRadius = value;
		backgroundChanged();
	}

	@Override
	public MgColor BorderColor() {
		// Without a colour of its own, the border uses Constants.DEFAULT_BORDER_COLOR, created on
		// first use.
		if (borderColor == null) {
			borderColor = new MgColor(Constants.DEFAULT_BORDER_COLOR);
		}
		return borderColor;
	}

	@Override
	public void BorderColor(MgColor value) {
		borderColor = value;
		backgroundChanged();
	}

	@Override
	public int BorderWidth() {
		// A hidden border reports width 0.
		return (!BorderVisible() ? 0 : borderWidth);
	}

	@Override
	public void BorderWidth(int value) {
		borderWidth = value;
		backgroundChanged();
	}

	@Override
	public void backgroundChanged() {
		// The drawable is built only when a background colour exists; until then, border changes
		// do not change what is painted.
		if (BackgroundColor() != null) {
			int borderColor = GuiUtils.mgColor2Color(BorderColor(), GuiUtils.supportTransparency(this));
			int backgroundColor = GuiUtils.mgColor2Color(BackgroundColor(), GuiUtils.supportTransparency(this));
			// BorderWidth() is 0 when the border is hidden, so a hidden border draws with zero
			// width.
			BackgroundDrawable = new CustomBackgroundDrawable(backgroundColor, borderColor, CornerRadius(), BorderWidth(), this);
		}
	}
}
