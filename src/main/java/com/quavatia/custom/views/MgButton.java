/*
 * A Button that implements the gradient, border, corner-radius, background, foreground and
 * event-handler interfaces, and reports touch-down and focus to ButtonHandler. Each setter for
 * corner radius, border color, width or visibility, and background color rebuilds the background
 * in backgroundChanged. That is done either through a GradientControl when a gradient is defined,
 * or as a StateListDrawable of CustomBackgroundDrawables for the pressed, focused and default
 * states. Foreground color is delegated to a ForegroundColorDefaultStrategy. initialize saves the
 * starting background and text colors so they can be returned as the originals.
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
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.prirara.java.elemnts.ImageList;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.ButtonHandler;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.HandlerBase;
import com.torrazo.util.Constants;

public class MgButton extends Button implements ContextmenuHandler,IGradient,IBorder,ICornerRadius,IBackground, IForeground,IEventHandler
{
	public ImageList ImageList;
	private boolean IgnoreMagicLongClick;
	String TextToDisplay;
	/**
	 * Set by SetFocus(false), so the next SetFocus(true) skips the focus handler once and then
	 * clears the flag.
	 */
	boolean IgnoreSetFocus=false;
	int cornerRadius = 2;
	int borderWidth = 1;
	boolean borderVisible = true;
	
	MgColor backgroundColor;
	GradientControl gradientControl;
	MgColor borderColor;
	
	ForegroundColorDefaultStrategy foregroundColorDefaultStrategy;
	

	private Drawable originalBackground;
	
	public MgButton(Context context)
	{
		super(context);
		initialize();
	}

	public MgButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public MgButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}
	
	
	/***
	 * Sets focus on this control, or raises a message to let Magic know
	 * that an ON OBTAIN FOCUS should be triggered.
	 * 
	 * @param NotifyMagic
	 *            If true, Magic's ON OBTAIN FOCUS code is activated.
	 */
	public void SetFocus(boolean NotifyMagic) throws Exception
	{
		// With true the focus handler is notified unless a skip is pending. With false the view
		// only requests focus and arms the one-time skip.
		if (NotifyMagic)
		{
			if (!IgnoreSetFocus)
				ButtonHandler.getInstance().GotFocusHandler(this, null);

			IgnoreSetFocus = false;
		}
		else
		{
			// under this seting Magic will not handle got focus events
			IgnoreSetFocus = true;
			this.requestFocus();
		}
	}
	
	private void initialize()
	{
		// Captured before any backgroundChanged call can replace the background, so
		// OriginalBackground returns the theme's drawable.
		originalBackground = getBackground();
		foregroundColorDefaultStrategy = new ForegroundColorDefaultStrategy(this, null);
		OriginalForgroundColor(this.getTextColors());
	}
	
	/**
	 * Handle touch events
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{		
		// Only ACTION_DOWN is forwarded to the handler; super still receives every event, so
		// normal click behaviour is kept.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			ButtonHandler.getInstance().handleEvent(HandlerBase.EventType.MOUSE_DOWN,this, event);
		}
	
		return super.onTouchEvent(event);
	}

	
	/**
	 * The context-menu callbacks are required by the interface and do nothing for buttons.
	 */
	@Override
	public void CreateContextMenu(ContextMenu menu)
	{
	}
	@Override
	public void ItemSelected(MenuItem item)
	{
	}
	@Override
	public int CornerRadius()
	{
		return this.cornerRadius;
	}
	@Override
	public void CornerRadius(int value)
	{
		cornerRadius = value;
		backgroundChanged();
	}
	@Override
	public MgColor BorderColor()
	{
		// Created on first read with the default border color, so backgroundChanged always has a
		// color to convert.
		if (borderColor == null)
		{
			borderColor = new MgColor(Constants.DEFAULT_BORDER_COLOR); 
		}
		return borderColor;
	}
	@Override
	public void BorderColor(MgColor value)
	{
		borderColor = value;
		backgroundChanged();
	}
	@Override
	public int BorderWidth()
	{
		return borderWidth;
	}
	@Override
	public void BorderWidth(int value)
	{
		borderWidth = value;
		backgroundChanged();
	}
	@Override
	public boolean BorderVisible()
	{
		return borderVisible;
	}
	@Override
	public void BorderVisible(boolean isVisible)
	{
		// Hiding the border sets width and radius to 0; showing it again does not restore the
		// earlier values.
		if (!isVisible) 
		{
			borderWidth = 0;
			cornerRadius = 0;
		}

		borderVisible = isVisible;
		backgroundChanged();
	}
	@Override
	public MgColor BackgroundColor()
	{
		return backgroundColor;
	}

	@Override
	public void BackgroundColor(MgColor color)
	{
		// Null or system colors are ignored, so the background set earlier stays.
		if (color != null && !color.getIsSystemColor())
		{
			this.backgroundColor = color;
			backgroundChanged();
		}
	}
	@Override
	public GradientControl GradientControl()
	{
		if (gradientControl == null)
		{
			gradientControl = new GradientControl(this);
		}
		
		return gradientControl;
	}
	@Override
	public void backgroundChanged()
	{
		StateListDrawable ButtonColors  = new StateListDrawable();
		int Red, Green, Blue;
		int ARGB =0, P_ARGB=0, F_ARG=0;
		int borderColor = GuiUtils.mgColor2Color(BorderColor(), GuiUtils.supportTransparency(this));
		
		// A defined gradient takes priority. With neither a gradient nor a background color, the
		// background is left unchanged.
		if (GradientControl().gradientDefined())
		{
			GradientControl().setGradientBackgroundDrawable(borderColor, CornerRadius(), BorderWidth());	
		}
		else if (BackgroundColor() != null)
		{
			ARGB = GuiUtils.mgColor2Color(BackgroundColor(), GuiUtils.supportTransparency(this));
			Red = Color.red(ARGB);
			Green = Color.green(ARGB);
			Blue = Color.blue(ARGB);
			
			if (ARGB != 0) {
				// Example: a color with red 200, green 100 and blue 50 gives pressed
				// rgb(100,50,25) and focused rgb(50,25,12), both opaque. A color value of 0 leaves
				// both at 0.
				P_ARGB = Color.rgb(Red / 2, Green / 2, Blue / 2);// pressed color
			}
			
			if (ARGB != 0) {
				F_ARG = Color.rgb(Red / 4, Green / 4, Blue / 4); // focus 
			} 
			
			ButtonColors.addState(new int[]  { android.R.attr.state_pressed }, 
					new CustomBackgroundDrawable(P_ARGB, borderColor, CornerRadius(), BorderWidth(), this));

			ButtonColors.addState(new int[]  { android.R.attr.state_focused }, 
					new CustomBackgroundDrawable(F_ARG, borderColor, CornerRadius(), BorderWidth(), this));

			// The empty state set matches any state, so it is added last; StateListDrawable uses
			// the first entry that matches.
			ButtonColors.addState(new int [0],
					new CustomBackgroundDrawable(ARGB, borderColor, CornerRadius(), BorderWidth(), this));

			this.setBackgroundDrawable(ButtonColors);
		}	
	}
	@Override
	public MgColor ForegroundColor()
	{
		return foregroundColorDefaultStrategy.ForegroundColor();
	}
	@Override
	public void ForegroundColor(MgColor value)
	{
		foregroundColorDefaultStrategy.ForegroundColor(value);
	}
	
	@Override
	public boolean IgnoreMagicLongClick()
	{
		return this.IgnoreMagicLongClick;
	}
	@Override
	public void IgnoreMagicLongClick(boolean value)
	{
		this.IgnoreMagicLongClick = value;
	}
	@Override
	public Drawable OriginalBackground()
	{
		return this.originalBackground;
	}
	@Override
	public ColorStateList OriginalForgroundColor()
	{
		return foregroundColorDefaultStrategy.OriginalForgroundColor();
	}
	@Override
	public void OriginalForgroundColor(ColorStateList value)
	{
		foregroundColorDefaultStrategy.OriginalForgroundColor(value);
	
	}
	

	/**
	 * Passes straight through to Button.setText.
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type)
	{
		super.setText(text, type);
	}

}
