/*
 * Represents one runtime table column as a logical control that is backed by a TableColumn view in
 * the TableControl. The constructor collects the table children that belong to the column, records
 * each child's position within the column on the TableManager, and creates and inserts the
 * TableColumn and its header item. It then links the TableColumn back to the manager through its
 * TagData. Text, alignment, font, width and visibility setters forward to the TableColumn,
 * refreshing the header and adapter where needed. _width holds the current width and _orgWidth the
 * width taken from setBounds, so getDx reports how far the column was resized.
 */
package com.torrazo.unipaas.gui.low;

import com.prirara.java.elemnts.Font;
import com.torrazo.richclient.gui.GuiMgControl;
import com.quavatia.custom.views.TableColumn;
import com.quavatia.custom.views.TableControl;

import java.util.ArrayList;

public class ColumnManager extends LogicalControl
{

	/**
	 * Child controls shown in this column, in the order they appear in the table's children.
	 */
	private ArrayList<GuiMgControl>	_children;
	private TableControl _tableControl;
	private boolean _placement;
	private TableColumn _tableColumn;

	public void SetTableControl(TableControl Table)
    {
        _tableControl = Table;
    }
	private int _width, _orgWidth, _startXPos;
	private int _mgColumnIdx;

	public int MgColumnIdx()
    {
        return _mgColumnIdx;
    }
	
	public boolean RightToLeftLayout()
	{
		return _tableControl.RightToLeftLayout();
	}

	public int GuiColumnIdx()
	{
		// Returns -1 when no TableColumn exists, otherwise the same value as MgColumnIdx.
		return _tableColumn == null?-1:_mgColumnIdx;
	}
	
	public TableColumn TableColumn()
	{
		return _tableColumn;
	}

	public ColumnManager(TableManager tableManager, GuiMgControl columnControl, int mgColumnIdx)
	{
		super(columnControl, tableManager.getTable());

		_mgColumnIdx = mgColumnIdx;
        _children = new ArrayList<GuiMgControl>();

        // create list of the children displayed in this column
        ArrayList<GuiMgControl> tableChildren = tableManager.getChildren();

		for (int i = 0; i < tableChildren.size(); i++)
		{
			GuiMgControl guiMgControl = tableChildren.get(i);
            
			// Layers are one higher than the column index: a child on layer 3 belongs to column
			// index 2.
			if (guiMgControl.getLayer() - 1 == mgColumnIdx)
			{
                _children.add(guiMgControl);
                // Positions follow the order of discovery: the first matching child gets 0, the
                // next 1.
                int indexInColumn = _children.size() - 1;
                tableManager.setIndexIncolumn( guiMgControl , indexInColumn );
            }
		}

		_tableControl = tableManager.getTable();
		
		_placement = true;		//means that placement of this column is allowed according to MG program
	
		
		// Right-to-left tables insert each new column at position 0, so columns created in order
		// end up right to left. Otherwise the column is appended; with two existing columns it
		// lands at index 2.
		int columnIdx = _tableControl.RightToLeftLayout()?0:_tableControl.Columns().Count();
		_tableColumn = new TableColumn();
		_tableControl.Columns().Insert(columnIdx, _tableColumn);
		
		// The TagData lets code holding only the TableColumn find this manager.
		_tableColumn.Tag = new TagData();
		TagData td = (TagData)_tableColumn.Tag;
		_tableControl.InsertToTitle(_tableColumn.getTableHeaderItem());
		td.ColumnManager(this);
	}
	

	@Override
	public String Text()
	{
		return super.Text();
	}

	@Override
	public void Font(Font font)
	{
		_tableColumn.Font(font);			
	}

	@Override
	public void Text(String value)
	{
		super.Text(value);
		if (_tableColumn!=null)
		{
			_tableColumn.Text(Text());		
		}
	} 

	@Override
	public void ContentAlignment(com.prirara.java.elemnts.ContentAlignmentEnum.ContentAlignment value)
	{
		super.ContentAlignment(value);
		if (_tableColumn!=null)
		{
			_tableColumn.ContentAlignment(value);
		}
	}

	public void setVisible(boolean visible)
	{
		super.Visible(visible);
	}
	
	public void setWidth(int width, boolean updateNow)
    {
        setWidth(width, updateNow, false);
    }

	public void setWidth(int width, boolean updateNow, boolean moveEditors)
	{
		
		_width = width;
		// With updateNow false only _width changes, and the view keeps its old width until a later
		// update.
		if (_tableColumn!=null && updateNow)
		{
			_tableColumn.Width(width);
			_tableControl.recalcTableHeader();
			_tableControl.Adapter().notifyDataSetChanged(); //for the visual update
		}
		
		
		if(moveEditors)
		{
			if (_tableControl.RightToLeftLayout())
				_tableControl.MoveColumns(0);
			else
			{
				_tableControl.MoveColumns(_mgColumnIdx);
			}	
		}
	}
	
	/**
	 * The width the runtime gives the column is its original width.
	 */
	@Override
	public void setBounds(android.graphics.Rect rect)
	{
		// The same width becomes both original and current, so getDx returns 0 right after
		// setBounds.
		setOrgWidth(rect.width());
		Width(rect.width());
	}

	public void updateWidth()
	{
		// Overwrites _width with the view's width, which discards a width stored earlier by
		// setWidth with updateNow false.
		_width = _tableColumn.Width();
	}

	@Override
	public int Width()
    {
        return _width;
    }
	
	@Override
	public void Width(int value)
	{
		_width = value;
		_tableColumn.Width(value);
	}

	public void removeColumn()
	{
		ControlsMap controlsMap = ControlsMap.getInstance();
		// Unregisters this column's control from the shared ControlsMap.
		controlsMap.remove(GuiMgControl());
	}

	public boolean placementAllowed()
	{
		return _placement;
	}
	
	public void setPlacement(boolean placement)
	{
		_placement = placement;
	}

	public int getWidth()
	{
		return _width;
	}

	public void setOrgWidth(int orgWidth)
	{
		_orgWidth = orgWidth;
	}

	public int getStartXPos()
	{
		return _startXPos;
	}

	public int getDx()
	{
		// Original width 100 and current 130 give 30; a narrower column gives a negative value.
		return _width - _orgWidth;
	}

	public ArrayList<GuiMgControl> getChildren()
    {
        return _children;
    }

    public boolean IsSortable;
    
	public void SetSortMark(int direction)
	{
	}

	public void clearSortMark()
	{
	}

	public void setStartXPos(int startXPos)
	{
		_startXPos = startXPos;
	}
	
	@Override
	public void Visible(boolean value)
	{
		// The comparison must come before super.Visible, so the header is recalculated and redrawn
		// only when the visibility actually changes.
		if (Visible()!=value)
		{
			setVisible(value);
			_tableControl.recalcTableHeader();
			_tableControl.Adapter().notifyDataSetChanged(); //for the visual update			
		}
		super.Visible(value);
	}
	

}
