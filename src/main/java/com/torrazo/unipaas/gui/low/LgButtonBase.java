/*
 * Holds the logical state of a push button, image button or check box (text, check state, image
 * list, border, corner radius and gradient) and applies it to its Android view. Setters that
 * change content store the value and ask the coordinator to refresh. Setters that change the look
 * store the value and call backgroundChanged. That method rebuilds BackgroundDrawable through the
 * gradient helper, or else as a state list with darker pressed and focused shades.
 * setSpecificControlProperties then copies alignment, text, check state and image data onto the
 * view, branching on the control type.
 */
package com.torrazo.unipaas.gui.low;

import Controls.com.torrazo.support.GradientControl;
import Controls.com.torrazo.support.IBorder;
import Controls.com.torrazo.support.ICornerRadius;
import Controls.com.torrazo.support.IGradient;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.prirara.java.elemnts.ContentAlignmentEnum;
import com.prirara.java.elemnts.ImageList;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.util.Constants;
import com.quavatia.custom.views.CustomBackgroundDrawable;
import com.quavatia.custom.views.MgCheckBox;

/**
 * logical class of push button/check box button
 *
 */
public class LgButtonBase extends LogicalControl implements IGradient, IBorder, ICornerRadius {
	/**
	 * Image strip for image buttons, filled by setImageList from the image file name and
	 * PBImagesNumber and handed to the view in setSpecificControlProperties.
	 */
	private ImageList _imageList;
	private boolean _threeStates;
	/**
	 * Check state, pushed to the view only when the control type is CTRL_TYPE_CHECKBOX.
	 */
	boolean _checkState;
	/**
	 * Read once from the GUI control in the constructor; it is stored in the view's tag data and
	 * is also used when building the image list.
	 */
	public int PBImagesNumber; // images number of pushbutton

	/**
	 * Created lazily by GradientControl(); backgroundChanged consults it before the plain
	 * background colour.
	 */
	GradientControl gradientControl;
	int cornerRadius = 2;
	MgColor borderColor;
	int borderWidth = 1;
	/**
	 * Border defaults are width 1, radius 2 and visible; BorderVisible(false) overwrites width and
	 * radius with 0.
	 */
	boolean borderVisible = true;

	/**
	 * c'tor
	 */
	public LgButtonBase(GuiMgControl gui, View parent) {
		super(gui, parent);
		PBImagesNumber = gui.getPBImagesNumber();
		
		// Push buttons centre their content. Image buttons start without a border, which also sets
		// width and radius to 0 and rebuilds the background during construction.
		if (gui.IsButtonPushButton())
			ContentAlignment(ContentAlignmentEnum.ContentAlignment.MiddleCenter);
		else if (gui.IsImageButton())
			BorderVisible(false);
	}

	public ImageList ImageList() {
		return _imageList;
	}


	public void ImageList(ImageList value) {
		_imageList = value;
		_coordinator.Refresh(true);
	}

	private boolean ThreeStates() {
		return _threeStates;
	}

	private void ThreeStates(boolean value) {
		_threeStates = value;
		_coordinator.Refresh(true);
	}

	public void setChecked(boolean isChecked) {
		_checkState = isChecked;
		_coordinator.Refresh(true);
	}

	/**
	 * Builds the list only for image buttons; for any other control _imageList keeps its current
	 * value.
	 */
	public void setImageList() {
		if (GuiMgControl().isButton() && GuiMgControl().IsImageButton()) {
			_imageList = GuiUtils.getImageListItemForButtonControl(ImageFileName(), PBImagesNumber);
		}
	}

	/**
	 * gets a button specific property - Text
	 */
	@Override
	public String getSpecificControlValue() {

		String value;
		GuiEnums.ControlType type = GuiMgControl().getType();

		// Only CTRL_TYPE_BUTTON yields a value, its text; any other type returns null.
		switch (type) {
		case CTRL_TYPE_BUTTON:
			value = Text();
			break;
		default:
			assert (false);
			value = null;
		}
		return value;
	}

	/**
	 * sets push button/check box button specific properties
	 */
	@Override
	public void setSpecificControlProperties(View control) {
		GuiEnums.ControlType type = null;
		type = GuiMgControl().getType();

		// sets button specific properties
		
			GuiUtils.setContentAlignment(control, ContentAlignment());

		// Text is applied only when non-null, and an exception while setting it is printed so the
		// remaining properties are still applied.
		if (Text() != null) {
			try {
				GuiUtils.setText(control, Text());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The cast assumes check box controls are backed by an MgCheckBox view, otherwise a
		// ClassCastException is thrown.
		if (type == GuiEnums.ControlType.CTRL_TYPE_CHECKBOX) {
			GuiUtils.setCheckBoxCheckState((MgCheckBox) control, _checkState);
		}
		else if (type == GuiEnums.ControlType.CTRL_TYPE_BUTTON) {
			GuiUtils.setTagDataPBImagesNumber(PBImagesNumber, control);

			// Plain push buttons get only the image count; image data and the image list are
			// attached only for image buttons.
			if (GuiMgControl().IsImageButton()) {
				GuiUtils.setImageInfoOnTagData(control, OrgImage(), ImageFileName(), ImageStyle());
				GuiUtils.setImageList(control, _imageList);
			}
		}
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
		return borderWidth;
	}

	@Override
	public void BorderWidth(int value) {
		borderWidth = value;
		backgroundChanged();
	}

	@Override
	public boolean BorderVisible() {
		return borderVisible;
	}

	@Override
	public void BorderVisible(boolean isVisible) {
		// Width and radius are cleared in the fields themselves, so a later BorderVisible(true)
		// keeps them at 0 until they are set again.
		if (!isVisible) {
			borderWidth = 0;
			cornerRadius = 0;
		}
		borderVisible = isVisible;

		backgroundChanged();
	}
	
	@Override
	public GradientControl GradientControl() {
		if (gradientControl == null) {
			gradientControl = new GradientControl(this);
		}
		return gradientControl;
	}

	@Override
	public void backgroundChanged() {
		StateListDrawable ButtonColors = new StateListDrawable();
		int backgroundColor, borderColor;
		int Red, Green, Blue;
		int statePressedColor, focusedColor;

		borderColor = GuiUtils.mgColor2Color(BorderColor(), GuiUtils.supportTransparency(this));

		// A defined gradient takes priority and the state list below is not built; with neither a
		// gradient nor a background colour the drawable is left unchanged.
		if (GradientControl().gradientDefined()) // if gradient defined
		{
			GradientControl().setGradientBackgroundDrawable(borderColor, CornerRadius(), BorderWidth());
		} else if (BackgroundColor() != null) {
			backgroundColor = GuiUtils.mgColor2Color(BackgroundColor(), GuiUtils.supportTransparency(this));

			Red = Color.red(backgroundColor);
			Green = Color.green(backgroundColor);
			Blue = Color.blue(backgroundColor);

			// Pressed and focused states use darker shades unless the background is transparent
			if (backgroundColor != Color.TRANSPARENT) {
				// The pressed shade halves each channel: background (200,100,50) gives
				// (100,50,25). Color.rgb makes the result fully opaque.
				statePressedColor = Color.rgb(Red / 2, Green / 2, Blue / 2);
			} else {
				statePressedColor = Color.TRANSPARENT;
			}

			if (backgroundColor != Color.TRANSPARENT) {
				// The focused shade quarters each channel with integer division: (200,100,50)
				// gives (50,25,12).
				focusedColor = Color.rgb(Red / 4, Green / 4, Blue / 4);
			} else {
				focusedColor = Color.TRANSPARENT;
			}

			// StateListDrawable uses the first entry whose states match, so pressed and focused
			// must come before the empty catch-all entry or they would never show.
			ButtonColors.addState(new int[] { android.R.attr.state_pressed },
					new CustomBackgroundDrawable(statePressedColor, borderColor, CornerRadius(), BorderWidth(), this));

			ButtonColors.addState(new int[] { android.R.attr.state_focused },
					new CustomBackgroundDrawable(focusedColor, borderColor, CornerRadius(), BorderWidth(), this));

			ButtonColors.addState(new int[] {},
					new CustomBackgroundDrawable(backgroundColor, borderColor, CornerRadius(), BorderWidth(), this));

			BackgroundDrawable = ButtonColors; // new Color Changer State List
			Refresh(true);

		}
	}
}
