/*
 * Hosts a table made of a header strip and a ListView found by id among this layout's children,
 * with rows supplied by a TableAdapter built over lgArrayList. CreateAdapter has to run before the
 * row methods, because AddRow, RemoveRow and isValidIndex use the Adapter field directly. The
 * scroll listener that CreateAdapter attaches ties scrolling to the form. A touch scroll blocks
 * focus on row editors, pushes a focused text box's value into its logical control and hides the
 * keyboard. The idle state re-enables focus, saves the top row and its offset, and asks the
 * adapter for rows at both ends of the visible range.
 */
package com.quavatia.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.events.EventsManagerEnums;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.gui.low.LgList;
import com.torrazo.unipaas.gui.low.LgText;
import com.torrazo.unipaas.gui.low.LogicalControl;
import com.torrazo.unipaas.gui.low.TagData;
import com.torrazo.unipaas.management.gui.MgControlBase;
import com.torrazo.util.Logger;
import com.quavatia.myact.GlobalClass;
import com.quavatia.myact.R;

import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MyList extends LinearLayout 
{

    /**
     * Set when a touch scroll starts and cleared on the next idle state, so only scrolls begun by
     * touch lead to a row fetch.
     */
    public boolean FetchMoreRows;
    
	final int  AtLastRow = 101;
    final int  AtFirstRow = 102;
    private Object scrollLock;
    private int scrollLockCounter;
	//list of LgList objects backing the adapter rows
	public ArrayList<LgList> lgArrayList;
	protected ArrayList<GuiMgControl> _children;

	public void UpdateTableSize()
    {
		// TableItems() is called first so that the cached field used when applying the params
		// below is already filled.
		LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams)TableItems().getLayoutParams();
		// The height is half of all rows' total height plus the header height; with 10 rows of 40
		// px and a 30 px header, 0.5*10*40+30 gives 230 px.
		parms.height = (int)((0.5 * Adapter().RowCount * Adapter().m_RowHeight) + getTableHeaderLayout().getLayoutParams().height);
		TableItems.setLayoutParams(parms);            	    		
    }

	/*
	Translate the Magic row index to the GUI row index; they are the same for this list.
	*/
	public int getGuiRowIndex(int mgIndex) {
		return mgIndex;	
	}
	
	/**
	 * The scroll executor's thread writes this and the UI thread reads it, hence volatile; it is
	 * true from a touch scroll until 500 ms after the list goes idle.
	 */
	private volatile boolean isScrolling = false;

	public boolean isScrolling() {
		return isScrolling;
	}

	public void AddRow(LgList Item)
	{
		Adapter.add(Item);
	}
	
	public void RemoveRow(LgList Item)
	{
		Adapter.remove(Item);
	}
	
	public void RemoveRow(int Index)
	{
		// Resolves the position to its item and removes that item; callers can check the position
		// first with isValidIndex.
		Adapter.remove(Adapter.getItem(Index));
	}
	
	public void RefreshTable()
	{
	}
	
	protected boolean isValidIndex(int index)
	{
		// Valid positions run from 0 to count-1; with 5 rows, 4 is valid and 5 or -1 are not.
		return (index < Adapter.getCount() && index >= 0);
	}

	/**
	 * Resource ids used to find the header section and the item list among this view's children.
	 */
	static int TitleLocation =  R.id.headersection;
	static int List = R.id.lstItems;
	
	public MyList(Context context) 
    {
    	super(context);
    	initialize();
    }
    public MyList(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	initialize();
    }

	public void setSmoothScrollbarEnabled(boolean value) 
	{
		(( ListView)this.findViewById(List)).setSmoothScrollbarEnabled(value);
	}

	TableHeaderLayout TableHeaderLayout = null;
	public void InsertToTitle(View Item)
	{
		TableHeaderLayout.addView(Item,new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
	}

	ListView TableItems = null;;
	/**
	 * Looks the ListView up once and caches it; later calls return the cached view.
	 */
	public ListView TableItems()
	{
		if (TableItems == null)
			TableItems = (ListView)this.findViewById(List);
		
		return TableItems;
	}
	
    TableAdapter Adapter;
    public TableAdapter Adapter() 
    {
        return Adapter;
    }
    
    public void Adapter(TableAdapter value) 
    {
        Adapter = value;
    }
	
    @Override
	protected void onLayout(boolean changed, int l , int t , int r , int b){
    	super.onLayout(changed,l,t,r,b);
	}
    
	public LinearLayout getTableHeaderLayout()
	{
		// Found lazily like TableItems(); InsertToTitle and onVisibilityChanged read the field
		// directly, so they depend on it having been filled here.
		if (TableHeaderLayout ==null )
			TableHeaderLayout = (TableHeaderLayout)this.findViewById(TitleLocation);
		
		return TableHeaderLayout;
	}
	
	/**
	 * Set by a trackball move or a D-pad down key; the next onScroll selects the first visible row
	 * through MarkRow.
	 */
	boolean TrackBall;
	public void CreateAdapter(TableControl Container , Context context)
	{
		// The adapter is created over lgArrayList and attached to the item list; the scroll
		// listener below is attached only here.
		Adapter = new TableAdapter(getContext(), 0, lgArrayList);
		Adapter. SetContainer(Container);
		TableItems().setAdapter(Adapter);
		TrackBall = false;
        TableItems().setOnScrollListener(new AbsListView.OnScrollListener() 
        {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
            {
                //trackball / key scrolling marks the first visible row
                if (TrackBall)
            	  MarkRow((RelativeLayout)view.getChildAt(0));
            	// Cleared on every scroll callback, so one trackball move marks at most the row
            	// shown first on the next scroll.
            	TrackBall = false;
            }

			public void onScrollStateChanged(AbsListView view, int scrollState) 
            {
                // Focus is allowed again and the scroll position is saved.
                if (scrollState == SCROLL_STATE_IDLE)
                {//idle
                	// The list view's parent is cast to TableControlUnlimitedItems, which holds
                	// the saved top index and the focus manager.
                	TableControlUnlimitedItems tc = ((TableControlUnlimitedItems)(TableItems().getParent()));
    		    	tc.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                	
                	tc.TopIndex(TableItems().getFirstVisiblePosition());
                	// Storing the first visible row's distance from the top lets the exact scroll
                	// offset be restored, not just the row.
                	tc.setTopIndexDistanceFromTop(TableItems().getChildAt(0).getTop());
                	
                	try{
                		tc.Manager.restoreEditorFocus();}
                	catch(Exception e) { e.printStackTrace() ;}
                	
                	// The executor is created lazily on the first idle state and reused
                	// afterwards.
                	if (scrollExecutor == null) {
                		scrollExecutor =  new ScheduledThreadPoolExecutor(1);
                		// its thread ends once idle, so a closed form's list leaves none behind
                		scrollExecutor.setKeepAliveTime(1, TimeUnit.SECONDS);
                		scrollExecutor.allowCoreThreadTimeOut(true);
                	}
                	
                	// isScrolling stays true for 500 ms after the list settles; a touch scroll
                	// within that window cancels this task.
                	schedule = scrollExecutor.schedule(scrollRunnable, 500, TimeUnit.MILLISECONDS);
            		Logger.getInstance().writeDevToLog(String.format("MyList::onScrollStateChanged  SCROLL_STATE_IDLE"));

                	//after a touch scroll, fetch rows around the visible range
                	ListAdapter listAdapter =  TableItems().getAdapter();
                	if( listAdapter instanceof TableAdapter){
                		int StartItemndex = TableItems().getFirstVisiblePosition();
                		int NumberOfItems = TableItems().getChildCount();
                		// Only a touch scroll sets FetchMoreRows. With first visible row 20 and 8
                		// row views, rows 20 and 27 (the first and last visible) are requested.
                		if (FetchMoreRows == true)
                		{
                		   ((TableAdapter)listAdapter).GetMoreRows(StartItemndex);
                		   ((TableAdapter)listAdapter).GetMoreRows(StartItemndex + NumberOfItems - 1);
                		}	
                	}
                	// Reset even when the adapter is not a TableAdapter, so the flag never carries
                	// over into a later idle state.
                	FetchMoreRows = false;
                	
                }

                // Row editors are blocked from focus until the
                // next idle state.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
                {//touch scroll
                	((ViewGroup) (TableItems().getParent())).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                	
                	// If a text box has focus, its typed value is written into the last focused
                	// LgText only when that control belongs to this table, and then the current
                	// form takes focus.
                	if(GlobalClass.GetApp().ActiveWindow.getCurrentFocus() instanceof MgTextBox){
                		String lastValue = ((MgTextBox)GlobalClass.GetApp().ActiveWindow.getCurrentFocus()).getText().toString();
                		TableControlUnlimitedItems tc = ((TableControlUnlimitedItems)(TableItems().getParent()));
				        LogicalControl lgControl = tc.Manager.getLastFocusedLogicalControl();
				        if (lgControl != null && lgControl instanceof LgText && lgControl.ContainerManager().mainControl == tc)
				        {
				        	((LgText)lgControl).Text(lastValue);
				        
				        	//Release the focus from this edittext
				        	GlobalClass.GetApp().g_Forms.get(GlobalClass.GetApp().g_FormNumber).requestFocus();
				        }
                	}
                	// The flag is set before the pending clear is cancelled, so it stays true for
                	// the whole scroll.
                	isScrolling=true;
                	if (schedule != null)
                		schedule.cancel(true);
            		Logger.getInstance().writeDevToLog(String.format("MyList::onScrollStateChanged  SCROLL_STATE_TOUCH_SCROLL"));
            		
                	FetchMoreRows = true;
                	// The soft keyboard is hidden because row editors cannot take focus while the
                	// list scrolls.
                	InputMethodManager imm = (InputMethodManager)GlobalClass.GetApp().getSystemService(Context.INPUT_METHOD_SERVICE);
                	imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
                	
                }                	
            }
        });		
	}
	private ScheduledThreadPoolExecutor scrollExecutor;
    private ScheduledFuture<?> schedule;
    Runnable scrollRunnable = new Runnable() {

        public void run() {
            //Sets scrolling to false after 500 ms
            isScrolling = false;
        }
    };    

	/**
	 * Sends a row-selected event for the given row layout. The row number comes from the layout's
	 * tag and the control from the TagData on its first child. A missing layout, tag or child ends
	 * the call without an event.
	 */
	private void MarkRow(RelativeLayout RowToMark)
	{
        if (RowToMark==null)
        	return;
        Integer Row =(Integer) RowToMark.getTag();
        if (Row == null)
                return;

        View ViewToPress = RowToMark.getChildAt(0);
        if (ViewToPress == null)
                return;

        TagData tag = (TagData) ViewToPress.getTag();
        try
        {
                // The cast expects this instance to be a TableControl, whose Manager maps the row
                // number to a Magic index.
                ClientManager.getInstance().EventsManager().addGuiTriggeredEvent(
                                (MgControlBase) tag.MapData().getControl(), ((TableControl) this).Manager.getMagicIndex(Row.intValue()), EventsManagerEnums.GUI_EVENT_ROW_SELECTED, false);
        }
        catch (Exception e)
        {
                e.printStackTrace();
        }
	}
	

    /**
     * Both constructors call this, so lgArrayList exists before CreateAdapter builds the adapter
     * on it.
     */
    private void initialize() 
    {
    	scrollLock = new Object();
		scrollLockCounter = 0;
		lgArrayList = new ArrayList<LgList>();
    }
   
   public boolean dispatchTrackballEvent(MotionEvent event)
   {
	 // Only trackball moves set the flag; the scroll they cause then marks the top row.
	 if (event.getAction() == android.view.MotionEvent.ACTION_MOVE)
	 {
		 TrackBall = true;
	 }
	 return super.dispatchTrackballEvent(event);
   }
   
   public boolean onKeyDown(int keyCode , KeyEvent event)
   {
       // Only D-pad down sets the flag; other keys leave TrackBall unchanged.
       if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN)
         {
    	 	TrackBall = true;
         }  
       return super.onKeyDown(keyCode, event);
   }

@Override
protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The TagData tag holds the logical visibility, and the children change only when it
        // agrees with the new state; for example, VISIBLE with the tag saying hidden changes
        // nothing.
        boolean layoutVisible = ((TagData)this.getTag()).Visible();
        
        switch (visibility) { 
        case View.VISIBLE:
        	if (layoutVisible){
            	TableHeaderLayout.setVisibility(View.VISIBLE);
                TableItems().setVisibility(View.VISIBLE);
        	}
            break;

        case View.INVISIBLE: 
        	if (!layoutVisible){
            	TableHeaderLayout.setVisibility(View.INVISIBLE);
                TableItems().setVisibility(View.INVISIBLE);
        	}
            break;

        // GONE changes neither child.
        default: // View.GONE

        }
        
}

@Override
public boolean onInterceptTouchEvent(MotionEvent ev) {
	// When the list sits on a form whose content is wrapped in a vertical scroll, that wrapper is
	// asked not to intercept, so vertical drags scroll the list and not the form.
	if((this.getParent() instanceof FormBase) && 
			(((FormBase)this.getParent()).getContainerView() instanceof MgVerticalScroll))
	((FormBase)this.getParent()).getContainerView().requestDisallowInterceptTouchEvent(true);
	
	return super.onInterceptTouchEvent(ev);
}

}
