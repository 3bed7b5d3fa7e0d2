/*
 * Extends a TextView into a label that reports focus to TextBoxHandler and paints an optional
 * border, corner radius, gradient or solid background. Focus changes pass through onFocusChanged,
 * which looks the view up in ControlsMap. A non-parkable control hands platform focus to the
 * current form, and gaining focus is reported through SetFocus(true). SetFocus(true) also sets
 * IgnoreMagic, and every later focus change then skips this handling until ReadSetFocus clears the
 * flag. The border starts hidden, so BorderWidth returns 0 until BorderVisible(true) is called.
 */
package com.quavatia.custom.views;

import Controls.com.torrazo.support.ForegroundColorDefaultStrategy;
import Controls.com.torrazo.support.GradientControl;
import Controls.com.torrazo.support.IBackground;
import Controls.com.torrazo.support.IBorder;
import Controls.com.torrazo.support.ICornerRadius;
import Controls.com.torrazo.support.IEventHandler;
import Controls.com.torrazo.support.IForeground;
import Controls.com.torrazo.support.IGradient;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torrazo.richclient.gui.MgControl;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.ControlsMap;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.HandlerBase;
import com.torrazo.unipaas.gui.low.MapData;
import com.torrazo.unipaas.gui.low.TextBoxHandler;
import com.torrazo.util.Constants;
import com.quavatia.myact.GlobalClass;

public class MgLabel extends TextView implements IBorder, IGradient,
		ICornerRadius, IBackground, IForeground, IEventHandler {

	/**
	 * While true, onFocusChanged does nothing at all, not even the TextView's own focus handling.
	 */
	boolean IgnoreMagic;
	boolean IgnoreSetFocus = false;

	public MgLabel GetSelf() {
		return this;
	}

	public MgLabel(Context context) {
		super(context);
		initialize();
	}

	public MgLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();

	}

	public MgLabel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();

	}

	public int BackColor;
	public int ForeColor;

	/**
	 * With true, it sends GOT_FOCUS unless a silent request came just before, and then turns on
	 * IgnoreMagic. With false, it only requests platform focus and arms the one-time skip.
	 */
	public void SetFocus(boolean NotifyMagic) {
		if (NotifyMagic) {
			if (!IgnoreSetFocus) {
				TextBoxHandler.getInstance().handleEvent(
						HandlerBase.EventType.GOT_FOCUS, GetSelf(), null);

			}
			IgnoreSetFocus = false;

			IgnoreMagic = true;
		} else {
			IgnoreSetFocus = true;
			this.requestFocus();
		}

	}

	/**
	 * Re-enables the focus handling in onFocusChanged after a SetFocus(true).
	 */
	public void ReadSetFocus() {
		IgnoreMagic = false;
	}
	
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {

		if (!IgnoreMagic) {			
			ControlsMap controlsMap = ControlsMap.getInstance();
			MapData mapData = controlsMap.getMapData(this);
			
									
			// An unmapped view behaves like a plain TextView.
			if (mapData == null) {
				super.onFocusChanged(focused, direction, previouslyFocusedRect);
				return;
			}
			

			MgControl ctrl = (MgControl) mapData.getControl();

			try {
				// For a control that is not parkable, focus goes to the form entry at g_FormNumber
				// and the TextView's own handling is skipped.
				if (ctrl.IsParkable(false))
					super.onFocusChanged(focused, direction, previouslyFocusedRect);
				else {
					GlobalClass.GetApp().g_Forms.get(GlobalClass.GetApp().g_FormNumber).requestFocus();
					
				}

				// Only a gain of focus is reported. Because SetFocus(true) sets IgnoreMagic,
				// further focus changes are ignored until ReadSetFocus runs.
				if (focused) {
					
					SetFocus(true);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	}

	/**
	 * Hidden by default, so BorderWidth() reports 0 even though borderWidth starts at 1.
	 */
	boolean borderVisible = false;

	

	private void initialize() {
		  // Captured after the TextView constructor has applied any style background, before
		  // custom drawables replace it.
		  originalBackground = this.getBackground();
		  foregroundColorDefaultStrategy = new ForegroundColorDefaultStrategy(this, null);		
		  OriginalForgroundColor(this.getTextColors());		
	}

	@Override
	public boolean BorderVisible() {
		return borderVisible;
	}

	@Override
	public void BorderVisible(boolean value) {
		this.borderVisible = value;

		// Overwrites the stored width. Example: with width 3, BorderVisible(false) stores 0, so a
		// later BorderVisible(true) still draws width 0 until BorderWidth is set again.
		if (value == false)
			BorderWidth(0);

		this.backgroundChanged();

	}

	int cornerRadius = 2;

	@Override
	public int CornerRadius() {
		return cornerRadius;
	}

	@Override
	public void CornerRadius(int value) {
		this.cornerRadius = value;
		this.backgroundChanged();
	}

	MgColor borderColor;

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
		this.backgroundChanged();
	}

	int borderWidth = 1;

	@Override
	public int BorderWidth() {
		// The visibility flag wins over the stored width.
		return (BorderVisible() == false) ? 0 : this.borderWidth;
	}

	@Override
	public void BorderWidth(int value) {
		this.borderWidth = value;
		this.backgroundChanged();
	}

	MgColor backgroundColor;

	

	@Override
	public MgColor BackgroundColor() {
		return backgroundColor;
	}
	

	@Override
	public void BackgroundColor(MgColor value) {
		// A null or system colour is ignored, so the last custom background stays.
		if (value != null && value.getIsSystemColor() == false) {
			this.backgroundColor = value;
			this.backgroundChanged();
		}
	}

	GradientControl gradientControl;

	@Override
	public GradientControl GradientControl() {
		if (gradientControl == null) {
			gradientControl = new GradientControl(this);
		}
		return gradientControl;
	}

	@Override
	public void backgroundChanged() {

	// Computed before the gradient check, because both branches pass it on. BorderColor() falls
	// back to the default colour, so it is never null.
	int borderColor = GuiUtils.mgColor2Color(this.BorderColor(),
				GuiUtils.supportTransparency(this));

		if (GradientControl().gradientDefined()) {
			GradientControl()
					.setGradientBackgroundDrawable(borderColor, CornerRadius(),BorderWidth());

		}
		else {
			// Without a gradient or a background colour, border changes have no visible effect,
			// and the original background remains.
			if (this.BackgroundColor() != null) {
				int backColor = GuiUtils.mgColor2Color(this.BackgroundColor(),
						GuiUtils.supportTransparency(this));	
				this.setBackgroundDrawable(new CustomBackgroundDrawable(backColor, borderColor, CornerRadius(),
						BorderWidth(), this));
			}
		}		
	}

	ForegroundColorDefaultStrategy foregroundColorDefaultStrategy;

	@Override
	public MgColor ForegroundColor() {
		return foregroundColorDefaultStrategy.ForegroundColor();
	}

	@Override
	public void ForegroundColor(MgColor value) {		
		foregroundColorDefaultStrategy.ForegroundColor(value);
	}

	@Override
	public ColorStateList OriginalForgroundColor() {
		return foregroundColorDefaultStrategy.OriginalForgroundColor();
	}

	@Override
	public void OriginalForgroundColor(ColorStateList originalForgroundColor) {
		foregroundColorDefaultStrategy.OriginalForgroundColor(originalForgroundColor);
	}
	
	private boolean IgnoreMagicLongClick;

	@Override
	public boolean IgnoreMagicLongClick() {
		return IgnoreMagicLongClick;
	}

	@Override
	public void IgnoreMagicLongClick(boolean value) {
		this.IgnoreMagicLongClick = value;
	}

	private Drawable originalBackground;

	@Override
	public Drawable OriginalBackground() {
		return originalBackground;
	}
	

}
