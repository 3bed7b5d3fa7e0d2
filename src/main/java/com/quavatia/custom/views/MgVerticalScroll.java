/*
 * A vertical ScrollView whose only change is in fling, which wraps the parent's fling in a change
 * of descendant focusability.
 */
package com.quavatia.custom.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class MgVerticalScroll extends ScrollView {
	public MgVerticalScroll(Context context) {
		super(context);
	}
	
	/* Blocks the descendants from taking focus while the fling is started,
	 * so a focus change doesn't interrupt the scrolling
	 */
	@Override
	public void fling (int velocityX){
		MgVerticalScroll.this.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);         
		super.fling(velocityX);    
		// This always sets FOCUS_AFTER_DESCENDANTS, whatever the setting was before the fling.
		MgVerticalScroll.this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);      
	}
}
