/*
 * Keeps the alignment and the TextView's gravity in step: every setting of the alignment also sets
 * the gravity, starting from MiddleLeft.
 */
package com.quavatia.custom.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.prirara.java.elemnts.ContentAlignmentEnum;

/**
 * One column header cell of a table; its text follows the column's content alignment.
 */
public class TableHeaderItem extends TextView
{
	private ContentAlignmentEnum.ContentAlignment _contentAlignment = ContentAlignmentEnum.ContentAlignment.MiddleLeft;

	public TableHeaderItem(Context context)
	{
		super(context);
		// Single line, so long titles do not wrap onto more lines.
		setSingleLine(true);
		setGravity(_contentAlignment.ToGravity());
	}

	public ContentAlignmentEnum.ContentAlignment ContentAlignment()
	{
		return _contentAlignment;
	}

	public void ContentAlignment(ContentAlignmentEnum.ContentAlignment value)
	{
		_contentAlignment = value;
		// A null alignment is stored as it is and sets NO_GRAVITY.
		setGravity(value != null ? value.ToGravity() : Gravity.NO_GRAVITY);
	}
}
