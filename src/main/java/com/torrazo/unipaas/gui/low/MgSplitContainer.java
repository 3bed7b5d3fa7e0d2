/*
 * Layout of two side-by-side panels with a splitter SPLITTER_WIDTH pixels wide between them.
 */
package com.torrazo.unipaas.gui.low;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A container of two panels side by side, divided by a splitter of SPLITTER_WIDTH pixels.
 */
public class MgSplitContainer extends LinearLayout
{
	public static final int SPLITTER_WIDTH = 4;

	public MgSplitContainer(Context context)
	{
		super(context);
	}
}
