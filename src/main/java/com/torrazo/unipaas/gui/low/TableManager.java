/*
 * Manages a table widget for the runtime. It holds the column managers (through the column tags),
 * a LgList of logical controls per GUI row, the selected row, the highlight and alternate colours,
 * and the mapping between GUI rows and runtime rows. createRows builds the logical controls of
 * each GUI row that stands for a runtime row and registers them in the shared ControlsMap by
 * control and runtime row; cleanItem and dispose remove them again. Logical controls report
 * property changes through rowChanged, which marks their row valid and redraws. The colour and
 * selection setters refresh the page through the adapter.
 */
package com.torrazo.unipaas.gui.low;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.management.gui.MgControlBase;
import com.quavatia.custom.views.TableColumns;
import com.quavatia.custom.views.TableControl;
import com.quavatia.custom.views.TableItem;
import com.quavatia.custom.views.TableItemDisposeArgs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manager of a table control: its columns (ColumnManager), the logical controls of its rows
 * (one LgList per row), the row colours and the mapping between GUI rows and runtime rows.
 */
public class TableManager extends ItemsManager
{
	protected TableControl _tableControl;
	protected GuiMgControl _mgControl;
	protected int _rowsInPage;
	/**
	 * The number of runtime rows: createRows treats GUI rows that map at or beyond it as having no
	 * data.
	 */
	protected int _mgCount;
	protected int _guiTopIndex;
	/**
	 * Starts at -1 so that the first SetTopIndex always reaches the table.
	 */
	protected int _prevTopGuiIndex = -1;
	protected boolean _inResize;
	protected ControlsMap controlsMap = ControlsMap.getInstance();

	/**
	 * One logical control is made per entry for every row, in this order. getCellView uses a
	 * control's position in its row list as the index of its cell view.
	 */
	private ArrayList<GuiMgControl> _children = new ArrayList<GuiMgControl>();
	private HashMap<GuiMgControl, Integer> _indexInColumn = new HashMap<GuiMgControl, Integer>();
	/**
	 * Bounds per control, copied so that rows created later start with them.
	 */
	private HashMap<GuiMgControl, Rect> _cellBounds = new HashMap<GuiMgControl, Rect>();
	private GuiEnums.BottomPositionInterval _bottomPositionInterval = GuiEnums.BottomPositionInterval.RowHeight;
	private GuiEnums.RowHighLightType _rowHighlightStyle = GuiEnums.RowHighLightType.HIGHLIGHT_BACKGROUND;
	private int _highlightBgColor = Color.rgb(0, 120, 215);
	private int _highlightFgColor = Color.WHITE;
	private MgColor _alternateColor;
	/**
	 * -1 means no row is selected; isRowSelected checks this before comparing.
	 */
	private int _selectedMgRow = -1;

	/**
	 * @param children the controls of the table: the controls in its columns, each on the layer of
	 *            its column (1-based), and possibly the columns themselves (CTRL_TYPE_COLUMN),
	 *            which get their ColumnManager by their own command
	 */
	public TableManager(TableControl tableControl, GuiMgControl mgControl, ArrayList<GuiMgControl> children, int columnsCount, int style)
	{
		super(tableControl);
		_tableControl = tableControl;
		_mgControl = mgControl;
		tableControl.Manager = this;

		// Only non-column controls are kept, because createRow repeats each kept child in every
		// row.
		for (GuiMgControl child : children)
		{
			if (child.getType() != GuiEnums.ControlType.CTRL_TYPE_COLUMN)
				_children.add(child);
		}

		// When the table is disposed, every row's logical controls leave the ControlsMap and every
		// column is removed.
		tableControl.TableDisposed = new TableControl.TableDisposedHandler()
		{
			@Override
			public void invoke(Object sender, TableItemDisposeArgs e)
			{
				dispose();
			}
		};
	}

	public TableControl getTable() { return _tableControl; }
	public ArrayList<GuiMgControl> getChildren() { return _children; }
	public void setIndexIncolumn(GuiMgControl control, int index) { _indexInColumn.put(control, index); }

	/**
	 * @return the columns in the order they show
	 */
	public ArrayList<ColumnManager> getColumns()
	{
		// Each column's Tag must be a TagData that holds its ColumnManager, or the cast fails. A
		// new list is built on every call.
		ArrayList<ColumnManager> columns = new ArrayList<ColumnManager>();
		for (int i = 0; i < _tableControl.Columns().Count(); i++)
			columns.add(((TagData) _tableControl.Columns().Column(i).Tag).ColumnManager());
		return columns;
	}

	public GuiEnums.BottomPositionInterval BottomPositionInterval() { return _bottomPositionInterval; }
	public void BottomPositionInterval(GuiEnums.BottomPositionInterval value) { _bottomPositionInterval = value; }

	public GuiEnums.RowHighLightType RowHighlitingStyle() { return _rowHighlightStyle; }
	public void RowHighlitingStyle(GuiEnums.RowHighLightType value) { _rowHighlightStyle = value; refreshPage(); }
	public int HightlightFgColor() { return _highlightFgColor; }

	public void setHighlightColors(MgColor fgColor, MgColor bgColor)
	{
		if (fgColor != null)
			_highlightFgColor = GuiUtils.mgColor2Color(fgColor, false);
		if (bgColor != null)
			_highlightBgColor = GuiUtils.mgColor2Color(bgColor, false);
		refreshPage();
	}

	public boolean hasAlternateColor() { return _alternateColor != null; }
	public void setAlternateColor(MgColor value) { _alternateColor = value; refreshPage(); }

	/**
	 * @param guiIdx the column's position in the table
	 */
	public ColumnManager getColumn(int guiIdx)
	{
		// A position out of range gives null instead of throwing.
		return (guiIdx >= 0 && guiIdx < _tableControl.Columns().Count()) ? getColumns().get(guiIdx) : null;
	}

	public ColumnManager getColumnManagerByMagicIdx(int mgIdx)
	{
		// Linear search over the shown columns; gives null when no column has that runtime index.
		for (ColumnManager column : getColumns())
			if (column.MgColumnIdx() == mgIdx)
				return column;
		return null;
	}

	/**
	 * moves a column to the position of another
	 */
	public void reorder(ColumnManager column, ColumnManager atColumn)
	{
		// Null arguments, or moving a column onto itself, change nothing.
		if (column == null || atColumn == null || column == atColumn)
			return;
		TableColumns columns = _tableControl.Columns();
		// The column is removed before the target's index is read, so it always lands just before
		// atColumn. For example, moving A at C in A,B,C,D gives B,A,C,D.
		columns.Remove(column.TableColumn());
		columns.Insert(columns.IndexOf(atColumn.TableColumn()), column.TableColumn());
		// The header view moves to the same index so that the headers stay in line with the cells.
		_tableControl.getTableHeaderLayout().removeView(column.TableColumn().getTableHeaderItem());
		_tableControl.getTableHeaderLayout().addView(column.TableColumn().getTableHeaderItem(), columns.IndexOf(column.TableColumn()));
		_tableControl.MoveColumns(0);
		refreshPage();
	}

	public void refreshPage()
	{
		// Without an adapter nothing is drawn yet, so nothing needs refreshing.
		if (_tableControl.Adapter() != null)
			_tableControl.Adapter().notifyDataSetChanged();
	}

	public void setRefreshPageNeeded(boolean value)
	{
		// false does nothing; it does not cancel a refresh.
		if (value)
			_tableControl.refreshRows();
	}

	/**
	 * Updates the number of rows the table shows from its height.
	 * 
	 * @return true when the number of rows in the page changed
	 */
	public boolean resize()
	{
		// Only whole rows count: a 250-pixel list with 40-pixel rows gives 6. A zero row height
		// gives 0 rows instead of dividing by zero.
		int rowsInPage = (_tableControl.RowHeight > 0) ? _tableControl.TableItems().getHeight() / _tableControl.RowHeight : 0;
		if (rowsInPage == _rowsInPage)
			return false;
		_rowsInPage = rowsInPage;
		return true;
	}

	public int getRowsInPage() { return _rowsInPage; }

	/**
	 * Clamped at 0, so a fake leading row never gives -1.
	 */
	public int getTopIndex() { return Math.max(0, getMagicIndex(_tableControl.TopIndex())); }

	public int getMinHeight()
	{
		// Header height plus one row: the least height that still shows a row.
		return _tableControl.getTableHeaderLayout().getLayoutParams().height + _tableControl.RowHeight;
	}

	public int computeWidthPlacement(int dx)
	{
		return dx;
	}

	/**
	 * Places the table in its new rectangle; the width change goes to the last column that
	 * allows placement.
	 */
	public void executePlacement(int prevWidth, int dx, Rect rect, boolean resizeColumns)
	{
		// The table is placed first. The whole width change then goes to one column, found by
		// scanning from the right for the last visible column that allows placement. Its width is
		// clamped at 0 and the rest is not passed on: a 50-wide column with dx -30 becomes 20, and
		// with dx -80 it becomes 0.
		GuiUtils.setBounds(_tableControl, rect, true);
		if (resizeColumns && dx != 0)
		{
			ArrayList<ColumnManager> columns = getColumns();
			for (int i = columns.size() - 1; i >= 0; i--)
			{
				ColumnManager column = columns.get(i);
				if (column.Visible() && column.placementAllowed())
				{
					column.setWidth(Math.max(0, column.getWidth() + dx), true, true);
					break;
				}
			}
		}
	}

	public void SetTopIndex(int guiTopIndex)
	{
		// Repeated calls with the same index are ignored, while SetGuiTopIndex always applies the
		// index.
		if (guiTopIndex != _prevTopGuiIndex)
		{
			_prevTopGuiIndex = guiTopIndex;
			SetGuiTopIndex(guiTopIndex);
		}
	}

	public void SetGuiTopIndex(int guiTopIndex)
	{
		_guiTopIndex = guiTopIndex;
		_tableControl.SetTopIndex(guiTopIndex, true);
	}

	public boolean isValidIndex(int guiIdx)
	{
		return guiIdx >= 0 && guiIdx < _tableControl.getItemsCount();
	}

	/**
	 * @return false while GUI row 0 is a fake row before the first runtime row
	 */
	public boolean isIncludesFirst()
	{
		// Always true here, so GUI and runtime indexes are equal. The mapping methods still go
		// through it, so an override can shift them by one.
		return true;
	}

	/**
	 * With a fake first row, runtime row 0 is GUI row 1, and getMagicIndex maps back.
	 */
	public int getGuiRowIndex(int mgIndex)
	{
		return isIncludesFirst() ? mgIndex : mgIndex + 1;
	}

	public int getMagicIndex(int guiRowIndex)
	{
		return isIncludesFirst() ? guiRowIndex : guiRowIndex - 1;
	}

	public void SetTableVirtualItemsCount(int count)
	{
		_tableControl.VirtualItemsCount(count);
	}

	public void SetTableItemsCount(int count)
	{
		_mgCount = count;
		SetTableVirtualItemsCount(count);
	}

	protected int GetLastRowIdxInPage()
	{
		// The index of the page's last row, which can lie past the item count.
		return _tableControl.TopIndex() + _rowsInPage - 1;
	}

	protected int GetNumberOfRowsToRefresh()
	{
		return _tableControl.getItemsCount();
	}

	public boolean isRowAlternate(int guiRow)
	{
		// Odd runtime rows are alternate, so runtime row 3 uses the alternate colour and row 2
		// does not. The GUI index is mapped first so that a fake row does not flip the pattern.
		return hasAlternateColor() && getMagicIndex(guiRow) % 2 == 1;
	}

	public boolean isRowSelected(int guiRow)
	{
		return _selectedMgRow >= 0 && getMagicIndex(guiRow) == _selectedMgRow;
	}

	/**
	 * marks the row of the task's current record
	 */
	public void setSelectedRow(int mgRow)
	{
		_selectedMgRow = mgRow;
		refreshPage();
	}

	/**
	 * @param considerSelection when true a selected row gets the highlight colour
	 * @return the background colour of a GUI row
	 */
	public int getColorbyRow(int guiRow, boolean considerSelection)
	{
		// Precedence: the selection highlight (unless the style draws only a frame or nothing),
		// then the alternate colour, then the table background, then white.
		if (considerSelection && isRowSelected(guiRow) && _rowHighlightStyle != GuiEnums.RowHighLightType.HIGHLIGHT_FRAME
				&& _rowHighlightStyle != GuiEnums.RowHighLightType.NONE)
			return _highlightBgColor;
		if (isRowAlternate(guiRow))
			return GuiUtils.mgColor2Color(_alternateColor, true);
		MgColor background = _tableControl.BackgroundColor();
		return (background != null) ? GuiUtils.mgColor2Color(background, true) : Color.WHITE;
	}

	/**
	 * The cell views are made without a parent: the table's adapter puts them in its rows. A text
	 * cell gets the keyboard of its field's type.
	 */
	@Override
	public View toControl(GuiMgControl guiMgControl)
	{
		// Only text controls that are MgControlBase give a data type; all others are created with
		// null.
		Object dataType = (guiMgControl instanceof MgControlBase && guiMgControl.isTextControl()) ? ((MgControlBase) guiMgControl).getDataType() : null;
		return GuiUtils.createControl(guiMgControl, dataType, mainControl.getContext());
	}

	/**
	 * After the number of rows changed, gives every GUI row of a runtime row the logical controls of
	 * that row (mapped by control and row). Controls left on a row that now stands for another
	 * runtime row, or for a fake row, are dropped.
	 */
	public void createRows()
	{
		// Each GUI row first loses any stale controls and then gets missing ones built.
		for (int guiRow = 0; guiRow < _tableControl.getItemsCount(); guiRow++)
		{
			int mgRow = getMagicIndex(guiRow);
			TableItem item = _tableControl.getItem(guiRow);
			// A row is reset when its list is empty, holds controls of another runtime row, or
			// maps beyond the runtime count. For example, GUI row 5 whose first control has MgRow
			// 9 is cleaned. A null list is left for the next step.
			if (item.Controls != null && (item.Controls.isEmpty() || item.Controls.get(0).MgRow() != mgRow || mgRow >= _mgCount))
			{
				cleanItem(item);
				_tableControl.lgArrayList.set(guiRow, new LgList(guiRow));
			}
			// cleanItem leaves Controls null, so a cleaned row still within range is rebuilt in
			// the same pass; rows beyond _mgCount stay empty.
			if (mgRow >= 0 && mgRow < _mgCount && item.Controls == null)
				createRow(mgRow, guiRow);
		}
	}

	/**
	 * The row is shown once the runtime set a property of one of its controls.
	 */
	private void createRow(int mgRow, int guiRow)
	{
		// Every child gets a new logical control tied to this runtime row, starting from the
		// bounds saved by setCellBounds when there are any. Each is registered in ControlsMap
		// under its control and runtime row. The row starts invalid until rowChanged marks it.
		TableItem item = _tableControl.getItem(guiRow);
		LgList row = new LgList(guiRow);
		for (GuiMgControl child : _children)
		{
			LogicalControl lg = createLogicalControl(child);
			lg._mgRow = mgRow;
			Rect bounds = _cellBounds.get(child);
			if (bounds != null)
				lg.setBounds(bounds);
			row.add(lg);
			controlsMap.add(child, mgRow, lg);
		}
		item.Controls = row;
		item.IsValid = false;
		_tableControl.AddRow(row);
	}

	private LogicalControl createLogicalControl(GuiMgControl child)
	{
		// Buttons and checkboxes share one logical type, and any type not listed is drawn as a
		// label.
		switch (child.getType())
		{
			case CTRL_TYPE_TEXT:
				return new LgText(child, _tableControl);
			case CTRL_TYPE_COMBO:
				return new LgCombo(child, _tableControl);
			case CTRL_TYPE_BUTTON:
			case CTRL_TYPE_CHECKBOX:
				return new LgButtonBase(child, _tableControl);
			case CTRL_TYPE_IMAGE:
				return new LgImage(child, _tableControl);
			default:
				return new LgLabel(child, _tableControl);
		}
	}

	/**
	 * A property of the logical control changed: its row has data and is shown.
	 */
	public void rowChanged(LogicalControl lg)
	{
		// The runtime row is mapped to its GUI row. If that row no longer holds this control it is
		// not marked, but the rows are redrawn anyway.
		TableItem item = _tableControl.getItem(getGuiRowIndex(lg.MgRow()));
		if (item != null && item.Controls != null && item.Controls.contains(lg))
		{
			item.IsValid = true;
			item.Controls.initialized = true;
		}
		_tableControl.refreshRows();
	}

	/**
	 * Keeps the bounds of a cell control for the rows created later.
	 */
	public void setCellBounds(GuiMgControl control, Rect bounds)
	{
		// A copy is stored, so later changes to the caller's Rect do not move the cells.
		_cellBounds.put(control, new Rect(bounds));
	}

	/**
	 * Drops the logical controls of a row; the runtime creates them again when it needs the row.
	 */
	public void cleanItem(TableItem item)
	{
		if (item == null || item.Controls == null)
			return;
		for (LogicalControl lg : item.Controls)
			if (controlsMap.object2Widget(lg.GuiMgControl(), lg.MgRow()) == lg)
				controlsMap.remove(lg.GuiMgControl(), lg.MgRow());
		item.Controls = null;
		item.IsValid = false;
	}

	private void dispose()
	{
		// Rows are cleaned before the columns are removed.
		for (int i = 0; i < _tableControl.getItemsCount(); i++)
			cleanItem(_tableControl.getItem(i));
		for (ColumnManager column : getColumns())
			column.removeColumn();
	}

	/**
	 * @return the view of the row's cell that shows the logical control, or null when its row is
	 *         not on screen
	 */
	public View getCellView(LogicalControl lg)
	{
		// Columns have no cell view.
		if (lg instanceof ColumnManager)
			return null;
		int guiRow = getGuiRowIndex(lg.MgRow());
		TableItem item = _tableControl.getItem(guiRow);
		ListView list = _tableControl.TableItems();
		if (item == null || item.Controls == null || list == null)
			return null;
		// ListView children are only the visible rows, so the GUI row is offset by the first
		// visible position. An off-screen row gives a null child, and the tag check rejects a view
		// that shows a different row.
		View row = list.getChildAt(guiRow - list.getFirstVisiblePosition());
		if (!(row instanceof ViewGroup) || !Integer.valueOf(guiRow).equals(row.getTag()))
			return null;
		// When lg is not in the row, indexOf gives -1 and getChildAt returns null.
		return ((ViewGroup) row).getChildAt(item.Controls.indexOf(lg));
	}

	/**
	 * @return the logical control of this table that has the focus on its form, or null
	 */
	public LogicalControl getLastFocusedLogicalControl()
	{
		View form = GuiUtils.FindForm(_tableControl);
		// The focused control is recorded in the form's TagData; a form without one has no focus
		// to report.
		if (form == null || !(form.getTag() instanceof TagData))
			return null;
		MapData mapData = ((TagData) form.getTag()).LastFocusedMapData();
		if (mapData == null || mapData.getControl() == null)
			return null;
		Object widget = controlsMap.object2Widget(mapData.getControl(), mapData.getIdx());
		// The widget must be a logical control owned by this table. A control of another table, or
		// a plain view, gives null.
		return (widget instanceof LogicalControl && ((LogicalControl) widget).ContainerManager() == this) ? (LogicalControl) widget : null;
	}

	/**
	 * After a scroll gives the focus back to the cell of the focused control, when it is on screen.
	 */
	public void restoreEditorFocus()
	{
		LogicalControl lg = getLastFocusedLogicalControl();
		View cell = (lg != null) ? lg.getEditorControl() : null;
		// Focus is asked for only when the cell is on screen and not already focused.
		if (cell != null && !cell.isFocused())
			cell.requestFocus();
	}
}
