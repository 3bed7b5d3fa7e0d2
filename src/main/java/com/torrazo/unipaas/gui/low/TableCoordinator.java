/*
 * Keeps the position and size of a table cell control, measured from the table's left edge and
 * from its row's top. Every real change is reported to the TableManager, which marks the row valid
 * and redraws it. Placement is applied only when the rectangle is read: getRectangle shifts and
 * widens the stored bounds by the column's width change, scaled by the control's placement
 * percentages. The cell view on screen is also reached through the manager.
 */
package com.torrazo.unipaas.gui.low;

import android.graphics.Rect;
import android.view.View;

import com.prirara.java.elemnts.Rectangle;

/**
 * Coordinator of a logical control in a table row: x from the table's left edge, y from the row's
 * top. The control follows the width change of its column by its placement.
 */
public class TableCoordinator implements ICoordinator
{
	private LogicalControl _lg;
	private TableManager _tableManager;
	private int _mgColumn;
	private int _x, _y, _width, _height;
	private boolean _refreshNeeded;

	public TableCoordinator(LogicalControl lg, TableManager tableManager, int mgColumn)
	{
		_lg = lg;
		_tableManager = tableManager;
		_mgColumn = mgColumn;
	}

	/**
	 * @return the runtime index of the control's column
	 */
	public int MgColumn()
	{
		return _mgColumn;
	}

	/**
	 * The offset for one dimension is the column's dx times the control's percentage for that
	 * dimension, divided by 100. For example, a column that grew by 40 with PLACE_X 25 gives 40 *
	 * 25 / 100 = 10. Integer division truncates toward zero. A missing column, or a control that
	 * is its own column, gets 0.
	 */
	public int getPlacementDif(PlacementData.PlacementDim dim)
	{
		ColumnManager column = _tableManager.getColumnManagerByMagicIdx(_mgColumn);
		if (column == null || column == _lg)
			return 0;
		switch (dim)
		{
			case PLACE_X:
			case PLACE_DX:
				return column.getDx() * _lg.placementData.getPlacement(dim, false) / 100;
			default:
				return 0;
		}
	}

	public int X() { return _x; }
	public int Y() { return _y; }
	public int Width() { return _width; }
	public int Height() { return _height; }
	/**
	 * Each setter stores the value even when it is unchanged, but only a real change reaches
	 * rowChanged and its row refresh.
	 */
	public void X(int x) { boolean changed = (_x != x); _x = x; Refresh(changed); }
	public void Y(int y) { boolean changed = (_y != y); _y = y; Refresh(changed); }
	public void Width(int width) { boolean changed = (_width != width); _width = width; Refresh(changed); }
	public void Height(int height) { boolean changed = (_height != height); _height = height; Refresh(changed); }

	public void Refresh(boolean changed)
	{
		if (changed)
			_tableManager.rowChanged(_lg);
	}

	public void RefreshNeeded(boolean value) { _refreshNeeded = value; }
	public boolean RefreshNeeded() { return _refreshNeeded; }

	/**
	 * Y and height get no offset: only the horizontal dimensions follow the column.
	 */
	public Rectangle getRectangle()
	{
		return new Rectangle(_x + getPlacementDif(PlacementData.PlacementDim.PLACE_X), _y,
				_width + getPlacementDif(PlacementData.PlacementDim.PLACE_DX), _height);
	}

	/**
	 * @return the cell view that shows the control while its row is on screen, else null
	 */
	public View getEditorControl()
	{
		return _tableManager.getCellView(_lg);
	}

	/**
	 * brings the control's cell into view
	 */
	public void scrollToColumn()
	{
		View cell = getEditorControl();
		if (cell != null)
			cell.requestRectangleOnScreen(new Rect(0, 0, cell.getWidth(), cell.getHeight()));
	}
}
