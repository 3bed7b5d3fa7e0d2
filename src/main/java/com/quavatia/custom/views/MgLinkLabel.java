/*
 * A text view that keeps a focus-suppression flag and a long-click flag, and hands all foreground
 * color reads and writes to a ForegroundColorDefaultStrategy built over itself. The constructor
 * stores the view's initial text colors in that strategy as the original foreground.
 */
package com.quavatia.custom.views;

import Controls.com.torrazo.support.ForegroundColorDefaultStrategy;
import Controls.com.torrazo.support.IEventHandler;
import Controls.com.torrazo.support.IForeground;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.TextView;

import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.ButtonHandler;

public class MgLinkLabel extends TextView implements IForeground, IEventHandler{
	private boolean IgnoreMagicLongClick;

// need this flag to distinguish focus event from user to focus event caused by native grid events processing
	boolean IgnoreSetFocus = false;
	ForegroundColorDefaultStrategy foregroundColorDefaultStrategy;

	public MgLinkLabel(Context context) {
		super(context);
		foregroundColorDefaultStrategy = new ForegroundColorDefaultStrategy(this, null);
		// This must run after the strategy is created, since
		// OriginalForgroundColor(ColorStateList) forwards to it.
		OriginalForgroundColor(getTextColors());
	}
	
	public void SetFocus(boolean NotifyMagic) throws Exception{
		// With true, the focus is reported to ButtonHandler unless an earlier call with false set
		// IgnoreSetFocus. The flag is cleared either way, so only one notification is skipped.
		// With false, the flag is set before requestFocus, and the focus change that follows then
		// reports nothing.
		if(NotifyMagic == true){
			if(!IgnoreSetFocus)
				ButtonHandler.getInstance().GotFocusHandler(this,null);
			IgnoreSetFocus = false;
		}
		else{
			IgnoreSetFocus = true; //suppress the Magic notification for the focus change requested here
			requestFocus();
		}
	}

	@Override
	public MgColor ForegroundColor() {
		return foregroundColorDefaultStrategy.ForegroundColor();
	}

	@Override
	public void ForegroundColor(MgColor value) {
		this.foregroundColorDefaultStrategy.ForegroundColor(value);		
	}

	@Override
	public ColorStateList OriginalForgroundColor() {
		return foregroundColorDefaultStrategy.OriginalForgroundColor();
	}

	@Override
	public void OriginalForgroundColor(ColorStateList originalForgroundColor) {
		this.foregroundColorDefaultStrategy.OriginalForgroundColor(originalForgroundColor);	
	}

	@Override
	public boolean  IgnoreMagicLongClick() {
		return this.IgnoreMagicLongClick;
	}

	@Override
	public void IgnoreMagicLongClick(boolean value) {
		this.IgnoreMagicLongClick = value;
		
	}
}
