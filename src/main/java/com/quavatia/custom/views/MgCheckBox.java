/*
 * Wraps a CheckBox so the framework can set its colours, focus and long-click state. The
 * constructor saves the platform's default text colours in a ForegroundColorDefaultStrategy, and
 * later foreground changes go through that strategy. A non-system background colour becomes a
 * CustomBackgroundDrawable with no border or corner radius. SetFocus uses the IgnoreSetFocus flag
 * to link its two modes.
 */
package com.quavatia.custom.views;

import Controls.com.torrazo.support.ForegroundColorDefaultStrategy;
import Controls.com.torrazo.support.IBackground;
import Controls.com.torrazo.support.IEventHandler;
import Controls.com.torrazo.support.IForeground;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;

import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.ButtonHandler;
import com.torrazo.unipaas.gui.low.GuiUtils;

public class MgCheckBox extends CheckBox implements IBackground, IForeground, IEventHandler{ 
	   public MgCheckBox(Context context) {
		    super(context);
		    // Save the default foreColor before ever setting the backColor
			OriginalForgroundColor(getTextColors());	
		}

		@Override		
		public void setGravity(int gravity)
		{
			super.setGravity(gravity);			
		}
		
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			
		}

		/**
		 * Set by a silent SetFocus(false). The next SetFocus(true) then skips the ButtonHandler
		 * notification once and clears the flag.
		 */
		boolean IgnoreSetFocus = false;

		/**
		 * With true, it reports focus to ButtonHandler unless a silent request came just before.
		 * With false, it only requests platform focus and arms the skip.
		 */
		public void SetFocus(boolean NotifyMagic) throws Exception {
			if (NotifyMagic) {
				if (!IgnoreSetFocus) {
					ButtonHandler.getInstance().GotFocusHandler(this, null);

				}
				IgnoreSetFocus = false;
			}
			else // Request focus without notifying Magic
			{
				IgnoreSetFocus = true;
				this.requestFocus();
			}
		}


		/**
		 * Field initializers run right after super(context) and before the constructor body, so
		 * this strategy already exists when the constructor stores the original text colours.
		 */
		ForegroundColorDefaultStrategy foregroundColorDefaultStrategy = new ForegroundColorDefaultStrategy(this, null);
		private boolean IgnoreMagicLongClick;
		MgColor backgroundColor;

		@Override
		public MgColor BackgroundColor() {
			return backgroundColor;
		}

		@Override
		public void BackgroundColor(MgColor value) {
			// A null or system colour is ignored, so the previous colour and drawable stay in
			// place.
			if (value != null && value.getIsSystemColor() == false) {
				this.backgroundColor = value;
				backgroundChanged();
			}
		}


		@Override
		public void backgroundChanged() {
			if (this.BackgroundColor() != null) {
				int backColor = GuiUtils.mgColor2Color(this.BackgroundColor(),
						GuiUtils.supportTransparency(this));
				setBackgroundDrawable(new CustomBackgroundDrawable(backColor, 0, 0,
						0, this));
			}
		}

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

		@Override
		public boolean IgnoreMagicLongClick() {
			return IgnoreMagicLongClick;
		}

		@Override
		public void IgnoreMagicLongClick(boolean value) {
		   this.IgnoreMagicLongClick = value;		
		}
		
		/**
		 * Captured during field initialization, after the CheckBox constructor has set its default
		 * background and before any BackgroundColor call can replace it.
		 */
		private Drawable originalBackground = getBackground();
		@Override
		public Drawable OriginalBackground() {
			return originalBackground;
		}
		
}
