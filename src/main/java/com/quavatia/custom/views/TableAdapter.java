/*
 * Feeds a list-based table where each adapter item is an LgList holding the logical controls of
 * one table row, and getView turns each item into a RelativeLayout row inflated from
 * R.layout.listitem. A row's child views are created once from its logical controls. Each time the
 * row is bound, UpdateData sizes, colours and re-maps those views, and changeBackgroundIfNeeded
 * adjusts single controls for highlighting and alternate colours. getView, add and the row
 * listeners all use the container passed to SetContainer, so it has to be set before rows are
 * added or bound. The touch and click listeners share lastEvent and the position tag stored on
 * each row, and binding the first or last position can ask the container for more rows.
 */
package com.quavatia.custom.views;

import Controls.com.torrazo.support.IBackground;
import Controls.com.torrazo.support.IBorder;
import Controls.com.torrazo.support.ICornerRadius;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.prirara.java.elemnts.Rectangle;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.events.EventsManagerEnums;
import com.torrazo.richclient.gui.MgControl;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.low.ColumnManager;
import com.torrazo.unipaas.gui.low.ControlsMap;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.HandlerBase;
import com.torrazo.unipaas.gui.low.LgCombo;
import com.torrazo.unipaas.gui.low.LgList;
import com.torrazo.unipaas.gui.low.LgText;
import com.torrazo.unipaas.gui.low.LogicalControl;
import com.torrazo.unipaas.gui.low.MapData;
import com.torrazo.unipaas.gui.low.TableCoordinator;
import com.torrazo.unipaas.gui.low.TableHandler;
import com.torrazo.unipaas.gui.low.TableManagerUnlimitedItems;
import com.torrazo.unipaas.gui.low.TagData;
import com.torrazo.unipaas.management.gui.MgControlBase;
import com.torrazo.util.Logger;
import com.quavatia.myact.GlobalClass;
import com.quavatia.myact.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class TableAdapter extends ArrayAdapter<LgList>
{
	/**
	 * Row height in pixels applied to every bound row's layout params; setRowHeight changes it and
	 * rebinds the rows.
	 */
	int m_RowHeight  = 40;
	Context m_Context;
	int RowCount = 0;
 	public Activity RunningThread;
 	/**
 	 * MgRow of the selected row as stored by SetSelectedIndex; stays -1 until that is called.
 	 */
 	public int SelectedItem = -1;
 	public boolean SeekOutMoreRows;
 	TableControl m_Container;
 	/**
 	 * Last touch on any row, stored by RowTouched so RowClicked can hand it on as the mouse-down
 	 * event.
 	 */
 	private MotionEvent lastEvent;
 
	/**
	 * Cached table manager of the container, filled on first use by GetColumnManager.
	 */
	TableManagerUnlimitedItems Manager = null; 
	
	/**
	 * Selects the clicked row while keeping focus in the same column. It finds the position of the
	 * last focused control within its own row and presses the child at that position in the
	 * clicked row.
	 */
	View.OnClickListener RowClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Integer Row = (Integer)v.getTag();
			Logger.getInstance().writeDevToLog(String.format("TableAdapter::onClick  Row=%d", Row));
			if (Row != null)
			{
				TableManagerUnlimitedItems manager = (TableManagerUnlimitedItems)GuiUtils.getTableManager(m_Container);
				// Converts the adapter position into the row number that the row-selected event
				// uses.
				int mgRow = manager.getMagicIndex(Row);

     			View form = GuiUtils.getActiveForm();
     			if (form == null)
    				return;
    			
				View LastFocused = ((TagData) form.getTag()).LastFocusedControl();
				if (LastFocused == null || LastFocused.getTag() == null)
					return;
				MapData LastFocusedMapData = ((TagData) LastFocused.getTag()).MapData();
				if (LastFocusedMapData.getIdx() < 0)
					return;
				ViewGroup LastRow = (ViewGroup) LastFocused.getParent();
				// When the focused control has no parent row, the first child is used.
				int Index = 0;
				if (LastRow != null)
					Index = LastRow.indexOfChild(LastFocused);

				if (Index == -1)
					return;
				// ListView children are only the visible rows, so the position is made relative to
				// the first visible one; for example, row 12 with position 10 first visible is
				// child 2.
				View CurrRow = ((ListView) v.getParent()).getChildAt(Row-((ListView) v.getParent()).getFirstVisiblePosition());
				if (CurrRow == null || (!(CurrRow instanceof RelativeLayout)))
					return;
				View ViewToPress = ((RelativeLayout) CurrRow).getChildAt(Index);
				if (ViewToPress == null)
					return;
				TagData tag = (TagData) ViewToPress.getTag();
				try {
					// Queues a row-selected event for the control in that column, then handles a
					// mouse down on the table using the touch stored by RowTouched.
					ClientManager.getInstance()
							.EventsManager()
							.addGuiTriggeredEvent((MgControlBase) tag.MapData().getControl(), mgRow, EventsManagerEnums.GUI_EVENT_ROW_SELECTED, true);
					TableHandler.handleEventByControlHandler(HandlerBase.EventType.MOUSE_DOWN, m_Container, lastEvent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	View.OnLongClickListener RowLongClicked = new View.OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			// While the table scrolls, the long click is consumed and ignored.
			if (m_Container.isScrolling())
				return true;
			Integer Row;
			// A long click can come from the row itself or from one of its child controls, whose
			// parent row carries the position tag.
			if (v instanceof RelativeLayout)
				Row = (Integer) v.getTag();
			else
			{
				View row = (View) v.getParent();  
				Row = (Integer) row.getTag();
			}
			Logger.getInstance().writeDevToLog(String.format("TableAdapter::onLongClick  Row=%d view=%s", Row, v));
			// long click is propagated to parent as well
			return false;
		}
	};

	View.OnTouchListener RowTouched =  new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Returning false leaves the touch unconsumed, so the click and long-click listeners
			// still fire.
			lastEvent = event;
			return false;
		}
	};
	
	public TableAdapter(Context context, int textViewResourceId, ArrayList<LgList> lgList)
	{
		super(context, textViewResourceId, lgList);
		m_Context = context;
	}
	
	/**
	 * Clamps the position into the adapter's range, so 15 becomes 9 for ten rows, then stores the
	 * MgRow of the first control in that row; at least one row must exist.
	 */
	public void SetSelectedIndex(int Index)
	{
	  if (Index > getCount()-1) Index = getCount()-1;
	  if (Index < 0) Index = 0;
	  SelectedItem = getItem(Index).get(0).MgRow();
	}
	
	@Override
	public void add(LgList object)
	{
    	// Rows go into the container's lgArrayList here, not the adapter's own list. FetchMoreRows
    	// is cleared so binding does not request rows again while new rows arrive.
    	m_Container.FetchMoreRows = false;
		// itemExists tests whether a list position equal to the row's Index exists; if it does,
		// the row is inserted there, otherwise it is appended. For example, with size 5 and Index
		// 3 the row goes in at 3, pushing the old Index 3 row to position 4, where
		// removeDuplicateIndexes drops it.
		if(itemExists(object.Index)) {
			m_Container.lgArrayList.add(object.Index, object);
			AtomicReference<LgList> listObject = new AtomicReference<LgList>(object);
			removeDuplicateIndexes(listObject);
		} else {
			m_Container.lgArrayList.add(object);
			AtomicReference<LgList> listObject = new AtomicReference<LgList>(object);
			// It's possible to ask for the same row twice. check if index already exists for this index and remove the duplicate;
			removeDuplicateIndexes(listObject);
		}
	}

	/**
	 * Compares by reference so the newly added object survives. i is stepped back after a removal
	 * because the next element shifts into position i.
	 */
	private void removeDuplicateIndexes(AtomicReference<LgList> object) {
		int index = object.get().Index;
		for(int i=0; i<m_Container.lgArrayList.size(); i++) {
			LgList currentItem =  m_Container.lgArrayList.get(i);
			if(currentItem.Index == index && currentItem!=object.get()) {
				//should remove this item
				m_Container.lgArrayList.remove(i);
				i--; //need to compute this element again because we are removing it
			}
		} 
	}

	/**
	 * True when index is a valid position in lgArrayList; get throws for an out-of-range position,
	 * and any exception yields false.
	 */
	private boolean itemExists(int index) {
		boolean res = false;
		try {
			m_Container.lgArrayList.get(index);
			res = true;
		} catch(Exception ex) { 
			
		}
		return res;
	}
	
	@Override
	public void remove(LgList object)
	{
		super.remove(object);
	}
	
	@Override
	public int getViewTypeCount()
	{
		// Every row uses the same RelativeLayout, so any row view can be recycled for any
		// position.
		return 1;
	}
  
	public void setRowHeight(int RowHeight)
	{
		m_RowHeight = RowHeight;
		// Rebinding the visible rows makes getView apply the new height.
		notifyDataSetChanged();
	}
 
	public void EnableSeekOutMoreRows(boolean Status)
	{
		SeekOutMoreRows = Status;
	}

	public void add(LgList Item, int Index)
	{
		insert(Item, Index);
	}

	public void RowCount(int Count)
	{
		RowCount = Count;
	}

	public void SetContainer(TableControl Container)
	{
		m_Container = Container;
	}
	
	@SuppressWarnings("null")
	@Override
	public View getView(int position, View convertView, ViewGroup parentView)
	{
		RelativeLayout listRow;

		// Out-of-range positions are clamped to the first or last item.
		if (position < 0)
			position = 0;
		if (position >= getCount())
			position = getCount() - 1;
		Object ItemGot = this.getItem(position);

		listRow = (RelativeLayout) convertView;

		// With no item and no recycled view, an empty row is inflated with its listeners and
		// position tag, but gets no controls and triggers no row fetching.
		if (ItemGot == null && listRow == null)
		{
			listRow = (RelativeLayout) GlobalClass.GetApp().ActiveWindow.getLayoutInflater().inflate(R.layout.listitem, parentView, false);
			GlobalClass.GetApp().ActiveWindow.registerForContextMenu(listRow);
			Integer Row = position;
			listRow.setTag(Row);
			listRow.setOnClickListener( RowClicked );
			listRow.setOnLongClickListener(RowLongClicked);
			listRow.setOnTouchListener(RowTouched);			
		}
		else
		{
			// Recycled rows get the listeners again and the new position tag, which the listeners
			// read.
			if (listRow != null)
			{
				listRow.setOnClickListener( RowClicked );
				listRow.setOnLongClickListener(RowLongClicked);
				listRow.setOnTouchListener(RowTouched);
				Integer Row = position;
				listRow.setTag(Row);
			}

			if (ItemGot instanceof LgList)
			{
				LgList Items = this.getItem(position);

				if (listRow == null)
				{
					listRow = (RelativeLayout) GlobalClass.GetApp().ActiveWindow.getLayoutInflater().inflate(R.layout.listitem, parentView, false);
					GlobalClass.GetApp().ActiveWindow.registerForContextMenu(listRow);
				}
				// The layout params are replaced only when the current height differs from
				// m_RowHeight.
				if (listRow.getHeight() != m_RowHeight)
				{
					AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, m_RowHeight);
					listRow.setLayoutParams(p);
				}

				// Child views are created only for empty rows; recycled rows keep their controls
				// and are refreshed by UpdateData.
				if (listRow.getChildCount() == 0)
				{

					for (int LgIndex = 0; LgIndex < Items.size(); LgIndex++)
					{
						LogicalControl lgItem = Items.get(LgIndex);
						View mgItem = lgItem.ContainerManager().toControl(lgItem.GuiMgControl());
						lgItem.setPasswordToControl(mgItem);
						if (mgItem != null)
						{
							// A view can have only one parent, so it is detached from any earlier
							// row before being added here.
							if (mgItem.getParent() != null)
								((ViewGroup)mgItem.getParent()).removeView(mgItem);
							listRow.addView(mgItem);
						}
					}
				}

				// A row that is not initialized yet is shown empty, and because it then has no
				// children its controls are created again the next time it is bound.
				if(Items.initialized)
					UpdateData(position, listRow, Items);
				else
					listRow.removeAllViews();
			}
			
			// Binding the first or last position while the container allows it requests more rows
			// through GetMoreRows.
			if (m_Container.FetchMoreRows)
			{
				GetMoreRows(position);
			}
		}

		return listRow;
	}
	
	
	
    // Fill in the next row / item in the table
	public void UpdateData(int rowIndex, RelativeLayout row, LgList rowItems)
	{
		if (row.getChildCount() == 0)
			return;
		TableManagerUnlimitedItems manager = GetColumnManager();
		int ChildCount = row.getChildCount();

		// The row colour is looked up by the GUI row, as the manager expects; with no colour set,
		// the table background is used.
		Integer RowColor = manager.GetColorByRow(rowIndex, true);
		
		if (RowColor == null)
			RowColor = GuiUtils.mgColor2Color(m_Container.BackgroundColor(), true);		
		
		// With frame highlighting, the selected row gets the row colour framed in the highlight
		// colour with radius 0 and width 1. Every other case only paints the row colour and leaves
		// per-control colours to changeBackgroundIfNeeded.
		if (manager.RowHighlitingStyle() == GuiEnums.RowHighLightType.HIGHLIGHT_FRAME)
		{
			if (manager.isRowSelected(rowIndex))
				row.setBackgroundDrawable(new CustomBackgroundDrawable(RowColor, manager.HightlightFgColor(), 0, 1, row));
			else
				row.setBackgroundColor(RowColor);			
			
		}
		else
			row.setBackgroundColor(RowColor);
		
		int ChildIndex = 0;
		// Child i is taken as the view of logical control i, the order in which getView added
		// them.
		for (int LgIndex = 0; LgIndex < rowItems.size() && ChildCount > 0; LgIndex++, ChildIndex++)
		{
			View viewItem = row.getChildAt(ChildIndex);
			LogicalControl logicalItem = rowItems.get(LgIndex);

			TableCoordinator TableCoor = ((TableCoordinator)logicalItem.Coordinator());
			int Column = TableCoor.MgColumn();
			ColumnManager columnManager = manager.getColumn(Column);
			
			if (viewItem != null)
			{
				// INVISIBLE keeps a hidden column's space, so the other controls keep their
				// positions.
				if (!columnManager.Visible())
					viewItem.setVisibility(View.INVISIBLE);
				else
					viewItem.setVisibility(View.VISIBLE);
	
				// A recycled view still carries the mapping of the row it showed before, so that
				// mapping is removed and rebuilt for this row's control and MgRow.
				if (viewItem.getTag() != null)
					ControlsMap.getInstance().removeMapData(viewItem);
				ControlsMap.getInstance().setMapData(logicalItem.GuiMgControl(), logicalItem.MgRow(), viewItem);
	
				if (logicalItem instanceof LgCombo)
				{
					((LgCombo) logicalItem).setRefreshItemList(((LgCombo) logicalItem).getItemList() != null);
				}
				if (logicalItem instanceof LgText)
					((MgTextBox) viewItem).setEditDialogEnabled(((LgText) logicalItem).getEditDialogEnabled());
	
	
				// The control's rectangle is applied as width, height and left and top margins
				// inside the row.
				Rectangle ItemRect = logicalItem.getRectangle();
		 
				int Left = ItemRect.X();
				int Top = ItemRect.Y();
				int Width = ItemRect.Width();
				int Height = ItemRect.Height();

				RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) viewItem.getLayoutParams();
				Params.width = Width;
				Params.height = Height;
				Params.leftMargin = Left;
				Params.topMargin = Top;
				viewItem.setLayoutParams(Params);
			
				// Manager was filled by the GetColumnManager call at the start of this method.
				logicalItem.setProperties(viewItem, Manager.isRowSelected(rowIndex));
				
				changeBackgroundIfNeeded(rowIndex, viewItem, logicalItem);
		
				logicalItem.setPasswordToControl(viewItem);
				
			    if (viewItem instanceof MgPictureBox && logicalItem.BackgroundColor()==null)
				{
					MgPictureBox pic = (MgPictureBox)viewItem;
					int color = 0xFFFFFF;
					pic.setBackgroundColor(color);
				}
			}
		}
	}

	private TableManagerUnlimitedItems GetColumnManager()
	{
		if (Manager == null)
			Manager = (TableManagerUnlimitedItems)GuiUtils.getTableManager(m_Container);
		return Manager;
	}
	
	/**
	 * Acts only when the view is mapped to a control. On a selected row, text and label controls
	 * that are not modifiable, not parkable or not the last focused control go transparent under
	 * control highlighting, or get the row colour with their own border under background
	 * highlighting with alternate colours. On other rows with alternate colours, text and labels
	 * go transparent so the row colour shows through.
	 */
	public void changeBackgroundIfNeeded(int Row, View ItemToChangeColor, LogicalControl logicalControl) {
		TableManagerUnlimitedItems manager = GetColumnManager();

		ControlsMap controlsMap = ControlsMap.getInstance();
		MapData mapData = controlsMap.getMapData(ItemToChangeColor);
		MgControl ctrl = null; 
		if (mapData != null)
			ctrl = (MgControl)mapData.getControl();
		
		if (ctrl != null)
		{
			try {
				if (manager.isRowSelected(Row)) {
	
					if (logicalControl.GuiMgControl().isTextControl() || logicalControl.GuiMgControl().isLabel())
						if (!ctrl.isModifiable() || !ctrl.isParkable(false, false) || logicalControl!=manager.getLastFocusedLogicalControl()) 
						{
							if (manager.RowHighlitingStyle()== GuiEnums.RowHighLightType.HIGHLIGHT_BACKGROUND_CONTROLS)
							{
	 							if (ItemToChangeColor instanceof IBackground)
									ItemToChangeColor.setBackgroundDrawable(logicalControl.getBackgroundTransparent());
								else
									ItemToChangeColor.setBackgroundColor(Color.TRANSPARENT);
							}
							else if (manager.RowHighlitingStyle()== GuiEnums.RowHighLightType.HIGHLIGHT_BACKGROUND && manager.hasAlternateColor())
							{
								int cornerRadius = ((ICornerRadius)logicalControl).CornerRadius();
								int borderColor = GuiUtils.mgColor2Color(((IBorder)logicalControl).BorderColor(), true);
								int borderWidth = ((IBorder)logicalControl).BorderWidth();
								ItemToChangeColor.setBackgroundDrawable(new CustomBackgroundDrawable(manager.GetColorByRow(Row, false), borderColor, cornerRadius, borderWidth, ItemToChangeColor));
							}
						}
				}
				else if (manager.hasAlternateColor())
				{
					if (logicalControl.GuiMgControl().isTextControl() || logicalControl.GuiMgControl().isLabel())
					{
 						if (ItemToChangeColor instanceof IBackground)
							ItemToChangeColor.setBackgroundDrawable(logicalControl.getBackgroundTransparent());
						else
							ItemToChangeColor.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
 

	/**
	 * More rows are needed after the current ones unless the manager already holds the last
	 * record.
	 */
	public boolean NeedToGetMoreRowsNext()
	{
		boolean ReturnValue = true;
		TableManagerUnlimitedItems manager = GetColumnManager();
		if (manager.isIncludesLast())
			ReturnValue = false;
		return ReturnValue;
	}
	
	/**
	 * More rows are needed before the current ones unless the manager already holds the first
	 * record.
	 */
	public boolean NeedToGetMoreRowsPrevious()
	{
		boolean ReturnValue = true;
		TableManagerUnlimitedItems manager = GetColumnManager();
		if (manager.isIncludesFirst())
			ReturnValue = false;
		return ReturnValue;
	}
 	
	/**
	 * Builds a drawable that shows BaseColor normally and half of each channel when checked; for
	 * example, red 200, green 100, blue 50 becomes 100, 50, 25 at full alpha.
	 */
	public StateListDrawable CreateSelector(int BaseColor)
	{
		StateListDrawable ButtonColors = new StateListDrawable();		

		int Red = Color.red(BaseColor);
		int Green = Color.green(BaseColor);
		int Blue = Color.blue(BaseColor);
		ButtonColors.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(Color.rgb(Red / 2, Green / 2, Blue / 2)));
		// The empty state set matches every state, so it is added last or it would hide the
		// checked entry.
		ButtonColors.addState(new int[] {}, new ColorDrawable(BaseColor));

		return ButtonColors;

	}

	/**
	 * At the last position, such as 49 of 50, it asks for rows from 50 forward; at position 0 it
	 * asks from -1 backward. FetchMoreRows is cleared first so later binds do not repeat the
	 * request, and a single row counts as both first and last.
	 */
	public void GetMoreRows(int Index)
	{
		if (Index == this.getCount() - 1 && NeedToGetMoreRowsNext() && m_Container instanceof TableControl)
		{
			m_Container.FetchMoreRows = false;
			Logger.getInstance().writeDevToLog(String.format("TableAdapter::GetMoreRows  NEXT, Index+1=%d", (Index + 1)));			
			m_Container.Getmorerows(Index + 1, GuiEnums.ScrollDirection.SCROLL_FORWARD);
		}
		if (Index == 0 && NeedToGetMoreRowsPrevious() && m_Container instanceof TableControl)
		{
			m_Container.FetchMoreRows = false;
			Logger.getInstance().writeDevToLog(String.format("TableAdapter::GetMoreRows  PREVIOUS, Index-1=%d", (Index - 1)));			
			m_Container.Getmorerows(Index - 1, GuiEnums.ScrollDirection.SCROLL_BACKWARD);
		}
	}
	
}
