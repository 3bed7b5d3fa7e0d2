/*
 * Keeps the logical state of an image control and draws it. paintForeground calls drawImage, which
 * first refreshes the background image when needed. It then sizes the display image for the
 * display rectangle, draws it, and paints the border in the foreground colour. Border visibility,
 * width, colour and corner radius are kept here, and each setter rebuilds BackgroundDrawable when
 * a background colour is set. _prevSize remembers the last rectangle size, so the background image
 * is regenerated only after the size changes.
 */
package com.torrazo.unipaas.gui.low;

import Controls.com.torrazo.support.IBackground;
import Controls.com.torrazo.support.IBorder;
import Controls.com.torrazo.support.ICornerRadius;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.prirara.java.elemnts.Rectangle;
import com.prirara.java.elemnts.Size;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.util.Constants;
import com.quavatia.custom.views.CustomBackgroundDrawable;

/**
 * "logical" Image
 *
 */
public class LgImage extends LogicalControl implements IBorder, ICornerRadius, IBackground {

	/**
	 * Last rectangle size used for the background image; it starts at 0 by 0.
	 */
	private Size _prevSize = new Size(0,0);

	MgColor borderColor;
	/**
	 * Hidden by default, so BorderWidth() reports 0 until BorderVisible(true) is called, even
	 * though borderWidth holds 1.
	 */
	boolean borderVisible = false;
	int cornerRadius = 2;
	int borderWidth = 1;
	
	/**
	 * c'tor
	 */
	public LgImage(GuiMgControl gui, View parent) {
		
		super(gui, parent);
	}

	@Override
	public void paintBackground(Canvas g, Rect rc, int bgColor, int fgColor, boolean toFill)
	{
		getRectangle();
	}

	@Override
	public void paintForeground(Canvas g, Rect rect, int fgColor) {
		drawImage(g, rect);
	}
	
	@Override
	public void setSpecificControlProperties(View contrl) {
		GuiUtils.setImageInfoOnTagData(contrl, OrgImage(), ImageFileName(), ImageStyle());
		GuiUtils.setBackgroundImage(contrl);
	}

	/**
	 * refreshes the background image for tiled images or when there is no display image
	 */
	private void setBackgroundImage(Rect displayRect) {

		Size displayRectSize = new Size();
		displayRectSize.Width(displayRect.width());
		displayRectSize.Height(displayRect.height());
		
		// Refreshes only when the rectangle size differs from the stored one and the image is tiled
		// or absent.
		if (!_prevSize.equals(displayRectSize)
				&& (ImageStyle() == GuiEnums.ImageStyle.CTRL_IMAGE_STYLE_TILED || DisplayImage() == null)) {
			// For example, a tiled image in a 100 by 50 rectangle is refreshed once, and again
			// only when the rectangle takes another size.
			GuiUtilsBase.setBackgroundImage(this);
			_prevSize = displayRectSize;
		}
	}
	
	public void drawImage(Canvas gr, Rect displayRect) {
		int xAdjust = 0;
		int yAdjust = 0;
		// 2D and 3D sunken styles draw the image one pixel inside the border
		if (Style() == GuiEnums.Style.CTRL_DIM_2D || Style() == GuiEnums.Style.CTRL_DIM_3D_SUNKEN) {
			// The image moves one pixel right and down, but its width and height are not reduced.
			xAdjust = 1;
			yAdjust = 1;
		}

		setBackgroundImage(displayRect);
		
		// nothing to draw without a display image
		if (_displayImage != null)
		{
			// Clipping keeps a scaled or shifted image, including the extra border pixel, inside
			// the display rectangle.
			gr.clipRect(displayRect);
			Size displayRectSize = new Size(displayRect.width(), displayRect.height());
			// The size depends on the image style and the rectangle, and the image is anchored at
			// the rectangle's top-left corner.
			Size imageSize = GuiUtils.ImageSize(DisplayImage(), ImageStyle(), displayRectSize);

			Rectangle imageRectangle = new Rectangle(displayRect.left, displayRect.top, imageSize.Width(), imageSize.Height() );

			if (xAdjust != 0 || yAdjust != 0) {
				// adjust image to the border
				imageRectangle.X(imageRectangle.X() + xAdjust);
				imageRectangle.Y(imageRectangle.Y() + yAdjust);
			}

			DisplayImage().setBounds(imageRectangle.Bounds());
			DisplayImage().draw(gr);
		}
		// The border is painted whether or not an image was drawn, using the foreground colour
		// without transparency.
		GuiUtils.paintBorder(gr, displayRect, GuiUtils.mgColor2Color(ForegroundColor(), false), Style(), false);
	}
	
	@Override
	public boolean BorderVisible() {
		return borderVisible;
	}

	@Override
	public void BorderVisible(boolean value) {
		borderVisible = value;
		// BorderWidth(0) already rebuilds the background before the call below, and the stored
		// width stays 0 if the border is shown again.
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
	public void backgroundChanged() {
		if (BackgroundColor() != null) {
			int borderColor = GuiUtils.mgColor2Color(BorderColor(), GuiUtils.supportTransparency(this));
			int backgroundColor = GuiUtils.mgColor2Color(BackgroundColor(), GuiUtils.supportTransparency(this));
			BackgroundDrawable = new CustomBackgroundDrawable(backgroundColor, borderColor, CornerRadius(),
					BorderWidth(), this);
			Refresh(true);
		}
	}
}
