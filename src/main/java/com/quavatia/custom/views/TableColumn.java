/*
 * Wraps one header item created on the active window, reading and writing the column's text, font,
 * alignment and width through it, and holds the TableControl the column belongs to.
 */
package com.quavatia.custom.views;

import android.util.TypedValue;
import android.widget.LinearLayout;

import com.prirara.java.elemnts.ContentAlignmentEnum;
import com.prirara.java.elemnts.Font;
import com.torrazo.util.Logger;
import com.quavatia.myact.GlobalClass;

public class TableColumn
{
	/**
	 * Built when the column is constructed, so the active window has to exist by then.
	 */
	private TableHeaderItem tableHeaderItem = new TableHeaderItem(GlobalClass.GetApp().ActiveWindow);
	public TableHeaderItem getTableHeaderItem()
	{
		return tableHeaderItem;
	}
	private TableControl _tableControl;
	public TableControl TableControl()
	{
		return _tableControl;
	}

	public void TableControl(TableControl value)
	{
		_tableControl = value;
	}


	public Object Tag;

	public TableColumn()
	{
		tableHeaderItem.setText("");
	}
	
	private boolean _isDisposed;
	public boolean IsDisposed()
	{
		return _isDisposed;
	}

	public final void Dispose()
	{
	}

	public int Width()
	{
		// Read from the header's layout params, so the header needs layout params before this is
		// called.
		return tableHeaderItem.getLayoutParams().width;
	}

	/**
	 * Sets both the text width and the LinearLayout params width, so the header must already sit
	 * in a LinearLayout for the cast to work.
	 */
	public void Width(int value)
	{
		Logger.getInstance().writeDevToLog(String.format("TableColumn::Width  value=%d", value));
		tableHeaderItem.setWidth(value);
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)tableHeaderItem.getLayoutParams();
		params.width = value;
		tableHeaderItem.setLayoutParams(params);
	}

	public void onAfterColumnTrack()
	{
	}

	public void Move()
	{
	}

	public String Text()
	{
		return tableHeaderItem.getText().toString();
	}

	public void Text(String value)
	{
		tableHeaderItem.setText(value);
	}


	public void Font(Font font)
	{
		tableHeaderItem.setTypeface(font.typeface());
		// The font size is applied in pixels.
		tableHeaderItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.TextSize());
	}

	public ContentAlignmentEnum.ContentAlignment ContentAlignment()
	{
		return tableHeaderItem.ContentAlignment(); 
	}

	public void ContentAlignment(ContentAlignmentEnum.ContentAlignment value)
	{
		tableHeaderItem.ContentAlignment(value);
	}
}
