package com.quavatia.custom.views;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class MgHorizontalScroll extends HorizontalScrollView {

	public MgHorizontalScroll(Context context) {
		super(context);
	}

	/**
	 * Descendants cannot take focus while the fling starts, so the scroll is not pulled to a
	 * focused child. Focusability then goes to FOCUS_AFTER_DESCENDANTS, not back to any earlier
	 * value.
	 */
	@Override
	public void fling(int velocityX) {
		// Block descendants from taking focus while flinging
		this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		super.fling(velocityX);
		// Let descendants take focus again
		this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}
}
