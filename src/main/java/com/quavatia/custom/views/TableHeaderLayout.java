/*
 * Forces horizontal orientation in both constructors, so the header lies in one row whether built
 * in code or inflated from XML.
 */
package com.quavatia.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The header strip of a table: one TableHeaderItem per column, laid out from left to right.
 */
public class TableHeaderLayout extends LinearLayout
{
	public TableHeaderLayout(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
	}

	public TableHeaderLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
}
