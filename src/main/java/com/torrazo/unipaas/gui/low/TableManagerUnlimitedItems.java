package com.torrazo.unipaas.gui.low;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.Events;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.LastFocusedVal;
import com.quavatia.custom.views.TableControl;
import com.quavatia.custom.views.TableItem;

import java.util.ArrayList;

/**
 * GUI row indexes can differ from magic indexes. When the first line is not included, GUI row 0 is
 * a fake row with no data. When the last line is not included, one extra row is added at the end.
 */
public class TableManagerUnlimitedItems extends TableManager {

	protected boolean _includesFirst = true; // does this table include the first line -
												// where we put the fake line

	protected boolean _realIncludesFirst; // only reflects the task's setting and not the real
										// behavior at the moment
										// we need to reflect it in order to know if a value for
										// "IncludesFirst" arrived
										// from a task or just a temporary value because the
										// table control is realy small
										// for not showing -1. example: there is 4 rows to
										// display and the last row is selected, if we get
										// "IncludesFirst" = 'false' during the trasaction, the
										// OnGetRowsData will get 0 on the TopIndex and the
										// task will show that the first
										// row is selected because we send it RowsInPage + 1
	protected boolean _includesLast; // does this table include the last line

	public TableManagerUnlimitedItems(TableControl tableControl, GuiMgControl mgControl,
	        ArrayList<GuiMgControl> children, int columnsCount, int style)
	{
	    super(tableControl, mgControl, children, columnsCount, style);
	    // The field initializer sets _includesFirst to true, but here all three flags start false.
	    // A new table therefore counts a fake top row and an extra bottom row.
	    _includesFirst = false;
	    _realIncludesFirst = false;
	    _includesLast = false;
	}

	public boolean isIncludesFirst() {
	    return _includesFirst;
	}

	/**
	 * A true value takes effect at once. A false value is only recorded in _realIncludesFirst, and
	 * _includesFirst keeps its value until updateIncludeFirst copies it over.
	 */
	public void setIncludesFirst(boolean value) {
	   
	    _realIncludesFirst = value;
	    if (_realIncludesFirst)
	    {
	        _includesFirst = value;
	    }
	}

	/**
	 * called When OnTableValueChanged returns with IncludesTop = false 
	 * we might need to refresh te page
	 *  
	 * @return true if the value of _includesFirst was changed
	 */
	protected boolean updateIncludeFirst()
	{
	    boolean oldIncludesFirst = _includesFirst;
	    
	    // set the new value
	    _includesFirst = _realIncludesFirst;
	    
	    // when _includesFirst changes - from false to true or from true to false, it 
	    // resets the first line in the gui
	    // return if there was a change - for the _includesFirst value
	    return (oldIncludesFirst ^ _includesFirst);
	}
	
	
	public boolean isIncludesLast() {
        return _includesLast;
    }

    public void setIncludesLast(boolean value)
    {
        _includesLast = value;
    }

	public Handler MessageHandler = new Handler()
	{

		  @Override
		  public void dispatchMessage(Message msg)
		  {
		    LastFocusedVal lastVal = null;
		    
		    // 255 is the table scroll message
		    if (msg.what==255 && needToGetRows(msg.arg1))
		    {
			    lastVal = GetLastEditedFocusedVal();
			    GuiEnums.ScrollDirection direction = (GuiEnums.ScrollDirection)msg.obj;
			    
			    int desiredTopIndex;
				    // A forward scroll requests from one past the first visible position. Any
				    // other direction converts arg1 to a magic index.
				    if (direction==GuiEnums.ScrollDirection.SCROLL_FORWARD)
				    	desiredTopIndex = getTable().TableItems().getFirstVisiblePosition()+1;
				    else
				    	desiredTopIndex=getMagicIndex(msg.arg1);
				    	
				    Events.OnGetRowsData(_mgControl,  desiredTopIndex, false, lastVal);
			    
		    }
		    
		  }
		};
	
	 /**
     * Get the value of the last edited control.<br>
     * We hold this value because we need to store it to the local data before we close the transaction, i.e. before we send
     * to the task the OnGetRowData. <br>
     * We do this only on table.
     * @return a representation of the value and the control if we need to, otherwise null
     */
    private LastFocusedVal GetLastEditedFocusedVal()
    {
        LastFocusedVal lastVal = null;
        View form = GuiUtilsBase.FindForm(_tableControl);
        if (form == null)
        {
            return null;
         }
        MapData mapData = ((TagData)form.getTag()).LastFocusedMapData();
        if (mapData == null || mapData.getControl() == null)
        {
            return null;
        }

        LogicalControl lg=null;
        
        //get logical
        Object obj = controlsMap.object2Widget(mapData.getControl(), mapData.getIdx());
        // Returns null unless the last focused control is a LogicalControl owned by this manager.
        // Only text controls yield a value.
        if (obj instanceof LogicalControl)
           lg = (LogicalControl)obj; 
       
        
        // the control must be a logical control managed by this table
        if (lg == null || lg.ContainerManager() != this)
        {
            return null;
        }

        GuiMgControl mgControl = mapData.getControl();
        if (mgControl.isTextControl())
        {
            lastVal = new LastFocusedVal(mgControl, mapData.getIdx(), lg.Text());
        }
        return lastVal;
    }
    
	
	
	 /**
     * This method checks if there still are rows that need to be fetched, from the given top index.
     * It goes as far as there are controls that aren't valid or have no controls.<br>
     * It is used when a scroll occurs to check if there is a need to get rows data from the task.
     * 
     * @return true if there is a need to get rows
     * @param guiTopIndex
     *            The top index to start searching rows from
     */
    public boolean needToGetRows(int guiTopIndex)
    {
        boolean needToGetRows = false;

        // add one more row when there are 0 rows in page
        int rowsInPage = _rowsInPage + (_rowsInPage == 0 ? 2 : 1);
        // we look at all the items in the page in order to see if they are valid and they have TableItems
        int rowIdx = -1;
        
        // we go over the rows in current page (including the row on the top and the bottom)
        // if _includesLast==true, we don't need to go beyond mgcount (number of rows in the magic table)
        
        if (_includesLast)
        	rowIdx = Math.min(_mgCount, guiTopIndex + rowsInPage);
        else
        	rowIdx = guiTopIndex + rowsInPage;
        
        // Scans the half-open range [guiTopIndex, rowIdx). Example: top 95, _rowsInPage 10 (11
        // scanned), _mgCount 100 and _includesLast give min(100, 106) = 100, so rows 95..99 are
        // checked.
        for (int guiRow = guiTopIndex; guiRow < rowIdx; guiRow++)
        {
            if (!isValidIndex(guiRow))
            {
                needToGetRows = true;
                break;
            }
            {
                // check that there is a table item for gui row
                TableItem item = _tableControl.getItem(guiRow);
                // The first row with no item, no controls or an invalid item ends the scan.
                if (item == null || item.Controls == null || !item.IsValid)
                {
                    needToGetRows = true;
                    break;
                }
            }
        }

        return needToGetRows;
    }
    
    

    /**
     * Returns TableControl count
     * 
     * @return count of TableControl items
     */
    public int GetTableControlItemsCount()
    {
        return _tableControl.VirtualItemsCount();
    }

    
   
    /**
     * Sets TableControl count
     * 
     * @param newCount
     *            new rows count
     */
    public void SetTableControlItemsCount(int newCount)
    {
        SetTableVirtualItemsCount(newCount);
    }
    
    
	@Override
	public void SetTableVirtualItemsCount(int newCount)
	{
		_tableControl.VirtualItemsCount(newCount);
	}

	 /**
     * Update the top index of the table.
     */
	@Override
	public void SetGuiTopIndex(int guiTopIndex)
	{
	    _guiTopIndex = guiTopIndex;
	    {
	        _tableControl.SetTopIndex(guiTopIndex, true);
	    }
	}
    
	/**
	 * fix items count & refresh page as needed
	 */
	@Override
	public boolean resize()
	{
	    boolean success = super.resize();
	    if (success)
	    {
	    	// When resizing, we need to take care of:
		    //    1. updating the table height (done in super.resize())
		    //    2. fix the number of items (this method when adding != updating)
		    //    3. add the new rows data (and _inResize to know its not a scroll)
		    _inResize = true;
		    // When the task's setting is true, the two flags already agree. Only a false setting
		    // can leave a temporary value that needs reconciling.
		    if (!_realIncludesFirst)
		    {
		        // _includesFirst can have different value then _realIncludesFirst in order to handle
		        // small table - not ignore the _realIncludesFirst but use _includesFirst for some time
		        boolean includeFirstChanged = updateIncludeFirst();
		        if (includeFirstChanged)
		        {
		            // remove the top row, or add it if it is not included
		            if (_includesFirst && _tableControl.VirtualItemsCount() > 0)
		            {
		                _tableControl.RemoveItem(0);
		            }
		            else if (!_includesFirst)
		            {
		                // add on top
		                _tableControl.InsertItem(0);		               
		             
		                	_prevTopGuiIndex = -1;
		                	SetTopIndex(0);
		                
		            }
		        }
		    }
	       // covers #3
		    Events.OnTableResize(_mgControl, _rowsInPage);
		    // A negative magic index for the top row is sent to the task as 0.
		    int firstRowToUpdate = getMagicIndex(_tableControl.TopIndex());
		    Events.OnGetRowsData(_mgControl, Math.max(firstRowToUpdate,0), true, null);
		    _inResize = false;
	    }

	    return success;
	}
	
	/**
	 * Example: no first, last included, _rowsInPage 10 and 7 rows gives true, since 7 < 11.
	 */
	protected boolean IsSmallerThanScreen(int tableItemsCount)
    {
        // the first line is not included, the last line is included
        // and the rows count is smaller than the rows in page + 1
        return (!_includesFirst && _includesLast && (tableItemsCount <  _rowsInPage + 1));
    }

    
	/**
	 * Convert MG row index to gui row index, according to specific scheme of MG table
	 * 
	 * @param mgIndex
	 * @return gui row index
	 */
	@Override
	public int getGuiRowIndex(int mgIndex)
	{
		return super.getGuiRowIndex(mgIndex);
	}
	
	
	@Override
	public int getMagicIndex(int gui_row_index)
	{
		return super.getMagicIndex(gui_row_index);
	}
	
	
	 /**
     * This method updates the gui with the needed rows, plus the fake one.
     * Adds a virtual row, that does not really exists (and has no data), at first position,
     * if needed. This is added only when the first line isn't included in the table
     * @param tableItemsCount number of rows in the magic table
     */
	@Override
     public void SetTableItemsCount(int tableItemsCount)
	{
        // Any change in the magic row count forces a page refresh.
        if (_mgCount != tableItemsCount){
        	setRefreshPageNeeded(true);
        	
        }
        
        _mgCount=tableItemsCount;
        int initSize = GetTableControlItemsCount();
		boolean updated = false;
        // With zero rows no fake or extra row is added, and the control gets 0 items.
        if (tableItemsCount != 0)
        {
            updated = updateIncludeFirst();
            	
            // Example: 20 magic rows with neither first nor last included gives 22 control items.
            if (!_includesFirst)
            {
            	// idx 0 always belongs to the fake row
            	++tableItemsCount;
            	if (updated)
            	{
	                _prevTopGuiIndex = -1;
	     
	                // Right after the include flag flips, a control holding fewer than 2 items is
	                // resized at once, before the final count is set below.
	                if (_tableControl.VirtualItemsCount()<2)
	                	SetTableControlItemsCount(tableItemsCount);
            			
            	}
            }
                
            if (!_includesLast)
            {
                // increment tableItemsCount by 1 to make sure the OnTableScroll message is fired.
                // Otherwise, if the row count is the same, the table sees that as a 'no-change'
                // and does not fire the event
                ++tableItemsCount;
                    
            }
        }
        
		// A refresh is also needed when the include flag flipped, even if the item count stays the
		// same.
		if ( initSize != tableItemsCount || updated)
			setRefreshPageNeeded(true);
		
		// set the number of items in the table control
		 SetTableControlItemsCount(tableItemsCount);

		if (!_includesFirst )
		{
			// The top index is reset only when the include flag just flipped.
			if (updated)
		{
				// will scroll up by 1 line to remove the top line from the view
				
				SetTopIndex(0);
			}
		}
    }

	
	
	 /**
     * Get index of last row in a page
     */
    @Override
    protected int GetLastRowIdxInPage()
    {
        // the last row in the page is the topindex +
        // _rowsInPage (number of rows) -1 (since it is 0 based)
        return _tableControl.TopIndex() + _rowsInPage - 1;
    }
	
    
    /**
     * Get the number of rows to refresh
     */
    @Override
    protected int GetNumberOfRowsToRefresh()
    {
    	int itemsCount = _tableControl.getItemsCount();
        // when the table is smaller than the screen, refresh all rows plus the fake one
        if (IsSmallerThanScreen(_mgCount))
        	itemsCount = _mgCount + 1;
        
        return itemsCount;
    }
    
	@Override
	public boolean isRowAlternate(int guiRow) {
		boolean ret = false;
		
		if (hasAlternateColor())
		{
			// Parity uses the magic index, so the fake top row does not shift the colors. A
			// negative index gives remainder -1 in Java and is never alternate.
			int mgIndex = getMagicIndex(guiRow);
			if ((mgIndex % 2) == 1)
				ret = true;
		}
		return ret;
	}
	
	@Override
	public boolean isRowSelected(int Row) {
		return super.isRowSelected(Row);
	}
	
	public int GetColorByRow(int Row, boolean IsSelected) {
		return super.getColorbyRow(Row, IsSelected);
	}
	
}
