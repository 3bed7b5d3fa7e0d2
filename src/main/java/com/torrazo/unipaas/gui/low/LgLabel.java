/*
 * Keeps the logical state of a label (text, multi-line flag, alignment, border, corner radius and
 * gradient) and applies it to its view. setSpecificControlProperties sets the text, multi-line
 * mode and alignment. Border and radius setters call backgroundChanged, which uses the gradient
 * helper when a gradient is defined. Otherwise it builds a single CustomBackgroundDrawable from
 * the background colour, if one is set.
 */
package com.torrazo.unipaas.gui.low;

import Controls.com.torrazo.support.GradientControl;
import Controls.com.torrazo.support.IBorder;
import Controls.com.torrazo.support.ICornerRadius;
import Controls.com.torrazo.support.IGradient;

import android.view.View;

import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.util.Constants;
import com.quavatia.custom.views.CustomBackgroundDrawable;

/**
 * "logical" label
 *
 */
public class LgLabel extends LogicalControl implements IBorder, IGradient, ICornerRadius {

	MgColor borderColor;
	/**
	 * Hidden by default, so the effective width is 0 until the border is shown.
	 */
	boolean borderVisible = false;
	GradientControl gradientControl;
	int cornerRadius = 2;
	int borderWidth = 1;
	
	/**
	 * c'tor
	 */
	public LgLabel(GuiMgControl gui, View parent) {
		super(gui, parent);
	}
	
	@Override
	public void setSpecificControlProperties(View control) {

		// An exception while setting the text is printed, and multi-line mode and alignment are
		// still applied.
		try {
			GuiUtils.setText(control, Text());
		} catch (Exception e) {
			e.printStackTrace();
		}
			GuiUtils.setMultiLine(control, MultiLine());		
			GuiUtils.setContentAlignment(control, ContentAlignment());
		
	}
	
	@Override
	public boolean BorderVisible() {
		return borderVisible;
	}

	@Override
	public void BorderVisible(boolean value) {
		borderVisible = value;
		// BorderWidth(0) already rebuilds the background, and the stored width stays 0 if the
		// border is shown again.
		if (!value) {
			BorderWidth(0);
		}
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
		// Reports 0 whenever the border is hidden, whatever borderWidth holds.
		return (!BorderVisible() ? 0 : borderWidth);
	}

	@Override
	public void BorderWidth(int value) {
		borderWidth = value;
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
		int backgroundColor, borderColor;

		borderColor = GuiUtils.mgColor2Color(BorderColor(), GuiUtils.supportTransparency(this));
		
		// A gradient wins over the plain colour; with neither a gradient nor a background colour
		// the drawable is left as it was.
		if (GradientControl().gradientDefined()) // if gradient defined
		{
			GradientControl().setGradientBackgroundDrawable(borderColor, CornerRadius(), BorderWidth());
		} else if (BackgroundColor() != null) {
			
			backgroundColor = GuiUtils.mgColor2Color( BackgroundColor(), GuiUtils.supportTransparency(this));
			
			BackgroundDrawable = new CustomBackgroundDrawable(backgroundColor, borderColor, CornerRadius(), BorderWidth(), this);
			Refresh(true);
		}
	}

}
