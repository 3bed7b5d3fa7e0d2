/*
 * Keeps two parallel row lists, the TableItems here and the LgLists in lgArrayList, which must
 * keep the same length and order; InsertItem and RemoveItem change both and renumber the LgLists
 * after the change point. A change in row count notifies the adapter at once, other changes go
 * through refreshRows, which merges a burst of calls into one posted rebind. Column starts live in
 * the TableManager's ColumnManagers, and size changes go to TableHandler as a RESIZE event.
 */
package com.quavatia.custom.views;

import Controls.com.torrazo.support.IBackground;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.low.ColumnManager;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.HandlerBase;
import com.torrazo.unipaas.gui.low.LgList;
import com.torrazo.unipaas.gui.low.TableHandler;
import com.torrazo.unipaas.gui.low.TableManager;
import com.torrazo.unipaas.gui.low.TagData;

import java.util.ArrayList;

/**
 * The table control: a header of columns over a list of rows. Each GUI row has a TableItem and
 * an LgList in the adapter; rows the runtime has not sent yet are empty.
 */
public abstract class TableControl extends MyList implements IBackground
{
	/**
	 * Raised when the table is disposed.
	 */
	public interface TableDisposedHandler
	{
		public void invoke(Object sender, TableItemDisposeArgs e);
	}

	public int RowHeight = 40;
	public TableManager Manager;
	public TableDisposedHandler TableDisposed;
	/**
	 * The GUI row at the top and its pixel offset; SetTopIndex reuses the offset when keepOffset
	 * is true.
	 */
	protected int _topIndex;
	protected int _topIndexDistanceFromTop;
	private TableColumns _columns = new TableColumns(this);
	private ArrayList<TableItem> _items = new ArrayList<TableItem>();
	private MgColor _backgroundColor;
	/**
	 * True while a rebind is queued, so further refreshRows calls add nothing.
	 */
	private boolean _refreshPosted;
	private Runnable _refreshRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Cleared before notifying, so a refreshRows made during the rebind queues a new pass.
			_refreshPosted = false;
			if (Adapter() != null)
				Adapter().notifyDataSetChanged();
		}
	};

	public TableControl(Context context)
	{
		super(context);
	}

	public TableControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * asks the runtime for rows from the GUI row index on, in the scroll's direction
	 */
	public abstract void Getmorerows(int index, GuiEnums.ScrollDirection direction);

	public TableColumns Columns()
	{
		return _columns;
	}

	public boolean RightToLeftLayout()
	{
		return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

	public void ShowLineDividers(boolean show)
	{
		if (!show)
			TableItems().setDividerHeight(0);
	}

	public void setRowHeight(int rowHeight)
	{
		RowHeight = rowHeight;
		// The adapter must already exist here, unlike in the refresh paths, which check for null.
		Adapter().setRowHeight(rowHeight);
	}

	/**
	 * Lays the header cells out by the columns' widths and visibility.
	 */
	public void recalcTableHeader()
	{
		for (int i = 0; i < _columns.Count(); i++)
		{
			TableColumn column = _columns.Column(i);
			// A column without TagData or without a ColumnManager counts as visible.
			ColumnManager columnManager = (column.Tag instanceof TagData) ? ((TagData) column.Tag).ColumnManager() : null;
			boolean visible = (columnManager == null || columnManager.Visible());
			column.getTableHeaderItem().setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		getTableHeaderLayout().requestLayout();
	}

	/**
	 * Sets the start of each column from the widths of the visible columns before it, from the
	 * given column on, and redraws the rows.
	 */
	public void MoveColumns(int fromIdx)
	{
		int startX = 0;
		for (int i = 0; Manager != null && i < Manager.getColumns().size(); i++)
		{
			ColumnManager column = Manager.getColumn(i);
			// Columns before fromIdx keep their starts but still add their widths: widths 100, 50
			// (hidden) and 80 with fromIdx 1 give columns 1 and 2 a start of 100.
			if (i >= fromIdx)
				column.setStartXPos(startX);
			if (column.Visible())
				startX += column.getWidth();
		}
		refreshRows();
	}

	public TableItem getItem(int guiRow)
	{
		// A row out of range, negative included, gives null instead of throwing.
		return (guiRow >= 0 && guiRow < _items.size()) ? _items.get(guiRow) : null;
	}

	public int getItemsCount()
	{
		return _items.size();
	}

	public int VirtualItemsCount()
	{
		return _items.size();
	}

	/**
	 * Adds empty rows at the end or removes the last rows (and their logical controls); the
	 * manager then gives the rows of runtime records their logical controls.
	 */
	public void VirtualItemsCount(int count)
	{
		// Grows by appending at the end and shrinks from the end, so the indexes of the rows that
		// stay never change.
		while (_items.size() < count)
			InsertItem(_items.size());
		while (_items.size() > count)
			RemoveItem(_items.size() - 1);
		if (Manager != null)
			Manager.createRows();
	}

	/**
	 * inserts an empty row; the rows after it move down by one
	 */
	public void InsertItem(int guiRow)
	{
		_items.add(guiRow, new TableItem());
		lgArrayList.add(guiRow, new LgList(guiRow));
		// The new LgList already has guiRow, so renumbering starts after it: inserting at 2 into
		// five rows makes the old rows 2..4 rows 3..5.
		reindexRows(guiRow + 1);
		rowsCountChanged();
	}

	/**
	 * removes a row with its logical controls; the rows after it move up by one
	 */
	public void RemoveItem(int guiRow)
	{
		TableItem item = _items.remove(guiRow);
		lgArrayList.remove(guiRow);
		// After the removal, guiRow holds the former next row, so renumbering starts there.
		reindexRows(guiRow);
		rowsCountChanged();
		try
		{
			// Runs after the row has left both lists; a failure is only logged, so the removal
			// stands.
			TableHandler.getInstance().handleEvent(HandlerBase.EventType.DISPOSE_ITEM, this, item);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The list must learn of a new number of rows before its next layout.
	 */
	private void rowsCountChanged()
	{
		if (Adapter() != null)
			Adapter().notifyDataSetChanged();
	}

	private void reindexRows(int fromRow)
	{
		for (int i = fromRow; i < lgArrayList.size(); i++)
			lgArrayList.get(i).Index = i;
	}

	public int TopIndex()
	{
		return _topIndex;
	}

	/**
	 * scrolls the rows so the given GUI row is at the top
	 */
	public void SetTopIndex(int guiTopIndex, boolean keepOffset)
	{
		_topIndex = guiTopIndex;
		ListView list = TableItems();
		// keepOffset keeps the offset stored by setTopIndexDistanceFromTop; otherwise the row sits
		// flush with the top.
		list.setSelectionFromTop(guiTopIndex, keepOffset ? _topIndexDistanceFromTop : 0);
	}

	/**
	 * Rebinds the rows on screen once, after the changes made in this GUI pass.
	 */
	public void refreshRows()
	{
		if (!_refreshPosted)
		{
			_refreshPosted = true;
			// post runs the rebind on the UI thread after the current work, so every change made
			// before then is bound in one pass.
			post(_refreshRunnable);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Deferred until after this layout pass, so the handler sees the new size; exceptions are
		// logged and dropped.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					TableHandler.getInstance().handleEvent(HandlerBase.EventType.RESIZE, TableControl.this, null);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public MgColor BackgroundColor()
	{
		return _backgroundColor;
	}

	@Override
	public void BackgroundColor(MgColor value)
	{
		_backgroundColor = value;
		backgroundChanged();
	}

	@Override
	public void backgroundChanged()
	{
		// A null colour keeps the list's current background but still rebinds the rows.
		if (_backgroundColor != null)
			TableItems().setBackgroundColor(GuiUtils.mgColor2Color(_backgroundColor, true));
		refreshRows();
	}

	@Override
	public Drawable OriginalBackground()
	{
		return null;
	}
}
