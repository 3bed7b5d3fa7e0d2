/*
 * A plain View that stores a right-to-left layout flag and redraws itself whenever the flag is
 * set.
 */
package com.quavatia.custom.views;

import android.content.Context;
import android.view.View;

public class Header extends View {

	private boolean rightToLeftLayout = false;
	public Header(Context context) {
		super(context);
	}
	public boolean RightToLeftLayout()
	{
		return rightToLeftLayout;
	}
	
	public void RightToLeftLayout(boolean value)
	{
		rightToLeftLayout=value;
		invalidate();
	}

}
