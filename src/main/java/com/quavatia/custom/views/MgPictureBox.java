/*
 * An image view that draws its own background from a fill color, border color, corner radius and
 * border width. Every setter stores its value and calls backgroundChanged, which swaps in a new
 * CustomBackgroundDrawable. It only does so once a background color exists; before that, border
 * and radius changes are only stored. A size change reapplies the background image through
 * GuiUtils.
 */
package com.quavatia.custom.views;

import Controls.com.torrazo.support.IBackground;
import Controls.com.torrazo.support.IBorder;
import Controls.com.torrazo.support.ICornerRadius;
import Controls.com.torrazo.support.IEventHandler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.util.Constants;

public class MgPictureBox extends ImageView implements IBorder, ICornerRadius, IBackground, IEventHandler{
	boolean borderVisible = false;
	int cornerRadius = 2;
	int borderWidth = 1;
	MgColor borderColor;
	MgColor backgroundColor;
	private boolean IgnoreMagicLongClick;
	/**
	 * The field initializer runs after the ImageView constructor, so this holds whatever
	 * background the super constructor left.
	 */
	private Drawable originalBackground = getBackground();

	public MgPictureBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MgPictureBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MgPictureBox(Context context) {
		super(context);
	}

	public boolean BorderVisible() {
		return borderVisible;
	}

	public void BorderVisible(boolean value) {
		borderVisible = value;
		// Hiding the border also zeroes the stored width, so showing it again gives width 0 until
		// BorderWidth(int) is called. The drawable is rebuilt twice here.
		if(!value) BorderWidth(0);
		backgroundChanged();
	}

	public int CornerRadius() {
		return cornerRadius;
	}

	public void CornerRadius(int value) {
		cornerRadius = value;
		backgroundChanged();
	}

	public MgColor BorderColor() {
		// The default is created lazily, so this getter never returns null, even after
		// BorderColor(null).
		if (borderColor == null) {
			borderColor = new MgColor(Constants.DEFAULT_BORDER_COLOR);
		}
		return borderColor;
	}

	public void BorderColor(MgColor value) {
		borderColor = value;
		backgroundChanged();
	}

	public int BorderWidth() {
		// A hidden border reports 0 whatever width is stored; e.g. width 3 with borderVisible
		// false draws no border.
		return (BorderVisible()) ? borderWidth : 0;
	}

	public void BorderWidth(int value) {
		this.borderWidth = value;
		backgroundChanged();
	}

	public MgColor BackgroundColor() {
		return backgroundColor;
	}

	public void BackgroundColor(MgColor value) {
		// Null and system colors are ignored, keeping the previous color and drawable.
		if (value != null && !value.getIsSystemColor()) {
			backgroundColor = value;
			backgroundChanged();
		}
	}

	public void backgroundChanged() {
		if (BackgroundColor() != null) {
			int borderColor = GuiUtils.mgColor2Color(BorderColor(), GuiUtils.supportTransparency(this));
			int backgroundColor = GuiUtils.mgColor2Color(BackgroundColor(), GuiUtils.supportTransparency(this));
			setBackgroundDrawable(new CustomBackgroundDrawable(backgroundColor, borderColor , CornerRadius(), BorderWidth(), this));
		}
	}

	@Override
	public boolean  IgnoreMagicLongClick() {
		return this.IgnoreMagicLongClick;
	}

	@Override
	public void IgnoreMagicLongClick(boolean value) {
		this.IgnoreMagicLongClick = value;
		
	}

	@Override
	public Drawable OriginalBackground() {
		return originalBackground;
	}
	
	/**
	 * We should resize the background following view resize - because we set 
	 * only the central part of the image and leave the sides the same
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		GuiUtils.setBackgroundImage(this); 
	}
}
