/*
 * Hosts one runtime form view (MyForm) inside an Android activity and routes the activity's
 * lifecycle, key, menu and activity-result callbacks to the runtime's handlers and the shared
 * state in GlobalClass. onCreate makes this activity the global ActiveWindow, suspends layout on
 * the previous window's form and wakes a thread waiting on g_CreateFormMutex. attachForm is then
 * expected after setForm: it wires context menus, shows the form and starts placement. Context and
 * options menus are fetched on a HandleMenuData thread while the UI thread waits on Menu_Mutex,
 * then copied into the Android menu; a selection is matched back by menu uid. A global layout
 * listener re-runs placement once both the width and the height of the top layout have changed,
 * and finish and onDestroy undo the global bookkeeping.
 */
package com.quavatia.myact;

import Controls.com.torrazo.support.ResizeObservable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.java.elemnts.Size;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.gui.MgControl;
import com.torrazo.richclient.gui.MgForm;
import com.torrazo.richclient.util.HandleFiles;
import com.torrazo.unipaas.Events;
import com.torrazo.unipaas.gui.GuiMenuEntry;
import com.torrazo.unipaas.gui.MgValue;
import com.torrazo.unipaas.gui.low.ControlsMap;
import com.torrazo.unipaas.gui.low.DefaultHandler;
import com.torrazo.unipaas.gui.low.Filter;
import com.torrazo.unipaas.gui.low.FormHandler;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.HandlerBase;
import com.torrazo.unipaas.gui.low.MapData;
import com.torrazo.unipaas.gui.low.MgMenuHandler;
import com.torrazo.unipaas.gui.low.TagData;
import com.torrazo.unipaas.management.gui.MenuEntry;
import com.torrazo.unipaas.management.gui.MgMenu;
import com.torrazo.util.Logger;
import com.torrazo.util.Misc;
import com.quavatia.custom.views.MgGroupBox;
import com.quavatia.custom.views.MgWebBrowser;
import com.quavatia.custom.views.MyForm;
import com.quavatia.custom.views.Subform;
import com.quavatia.custom.views.TableControl;

import java.util.Iterator;

public class EmptyWindow extends Activity {

	/**
	 * The hosted form; set through setForm, and most methods assume it is non-null once attachForm
	 * has run.
	 */
	MyForm myForm;
    /**
     * Active window captured in onCreate; finish makes it active again when this window holds the
     * top form number.
     */
    public Activity LastActivity;
	
	/**
	 * Control whose context menu was last built; selections are ignored while it is null.
	 */
	View ContextView = null;
	/**
	 * First MgWebBrowser found by findSpecialViews; Back steps through its history before closing
	 * the form.
	 */
	MgWebBrowser webView = null;
	/**
	 * True from onCreate until attachForm, so onStart keeps the window hidden until the form is
	 * attached.
	 */
	boolean isCreating;
	/**
	 * Result of hideSoftInputFromWindow in onPause, true when a shown keyboard was hidden;
	 * onResume shows it again.
	 */
	boolean keyboradVisible;

	/**
	 * Notified through resizeNeeded when the layout listener sees both dimensions change; its
	 * observers are removed in onDestroy.
	 */
	public ResizeObservable resizeObservable = new ResizeObservable();
	/**
	 * Last top-layout size seen by the layout listener; it is empty before the first pass, so that
	 * pass only records the size.
	 */
	Size globalLayoutSize = new Size();
	/**
	 * Set separately across layout passes and reset only after placement runs or in
	 * onConfigurationChanged.
	 */
	boolean formWidthChanged = false, formHeightChanged = false;
	boolean isPaused;
	/**
	 * Configuration orientation saved in onPause and compared in onResume.
	 */
	int orientation;
	

	/**
	 * Returns false unless this activity built a context menu; otherwise it stores the matching
	 * entry, raises the selection event and defers to super.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		if (ContextView == null)
			return false;
		else
		{
			HandleSelection(item, ContextView);
			return super.onContextItemSelected(item);
		}
	}
	
 
	
	/**
	 * Lock shared with HandleMenuData; each request assigns a new object, which the worker thread
	 * reads from this field when it runs.
	 */
	Object Menu_Mutex;
	/**
	 * Fetches the runtime menu for Control on a worker thread, stores the entry whose menuUid
	 * equals the item id in the control's TagData (null if none matches) and raises
	 * MENU_ITEM_SELECTED. Any exception is printed and swallowed.
	 */
	public void HandleSelection(MenuItem ItemSelected, View Control)
	{
		try{
	    	Iterator<MenuEntry> MenuIt;
	    	MenuEntry Entry;
	    	MgMenu MgMenu = null;
	    	boolean LockThread = false;

    		Menu_Mutex = new Object();
    		// The UI thread holds the lock while starting the worker, so the worker's synchronized
    		// block cannot run until wait() releases it; the worker's notify lets this thread
    		// resume.
    		synchronized (Menu_Mutex) {
    			HandleMenuData HandleData = new HandleMenuData(MgMenu, Control);
    			HandleData.start();
    			if (!LockThread)
    				Menu_Mutex.wait(); 
    			MgMenu = HandleData.GetMenu();
    		}
   			
	    	MenuIt = MgMenu.iterator();
	    	((TagData)(Control.getTag())).guiMenuEntry(null);
	    	while (MenuIt.hasNext())
	    	{
	    		Entry = MenuIt.next();
	    		if (Entry.menuUid() == ItemSelected.getItemId())
	    		{
	    			((TagData)(Control.getTag())).guiMenuEntry(Entry);
	    			break;
	    		}
	    	}
	    	// Raised only after the tag holds the matched entry or null.
	    	MgMenuHandler.getInstance().handleEvent(HandlerBase.EventType.MENU_ITEM_SELECTED, Control, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Adds only entries that are visible and enabled and are neither separators nor submenu
	 * headers, each with group 0, id equal to its menuUid and ampersands stripped from the text. A
	 * null MgMenu leaves the menu unchanged. Example: entries A (enabled), a separator, B
	 * (disabled) and C (enabled) give items A and C.
	 */
	public void FillMenu(Menu MenuToFill, MgMenu MgMenu)
	{
		Iterator<MenuEntry> MenuIt;
    	MenuEntry Entry;  
    	int ItemOrder = 0;
    	String ItemText;
    	int ItemIndex;
    	if (MgMenu != null)
    	{
	    	MenuIt = MgMenu.iterator();
	    	while (MenuIt.hasNext())
	    	{
	    		Entry = MenuIt.next();
	    		
	    		ItemText = Entry.TextMLS();
	    		ItemIndex = Entry.menuUid();
	    		if (Entry.getVisible() && Entry.menuType() != GuiMenuEntry.MenuType.SEPARATOR && Entry.menuType() != GuiMenuEntry.MenuType.MENU)
	    		{
	    			if (Entry.getEnabled())
	    			{
		    			MenuToFill.add(0,ItemIndex, 0, GuiUtils.removeAllAmpercent(ItemText));
		    			// ItemOrder counts the items added here and serves as the index passed to
		    			// getItem.
		    			MenuToFill.getItem(ItemOrder).setEnabled(Entry.getEnabled());
		    			ItemOrder++;
	    			}
	    		}
	    	}
    	}
	}
	
	/**
	 * Treats a press on the form's wallpaper image as a press on the form. Stops with no runtime
	 * items for unmapped views and subforms, and for plain controls clears the menu when the
	 * control is not modifiable or not parkable. Otherwise it raises MENU_OPENING, fetches the
	 * menu, fills it and remembers the control.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		View ControolweWillWorkOn = v;
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		if (v instanceof ImageView && myForm.getWallpaper() == v)
			ControolweWillWorkOn = myForm;
		
		ControlsMap controlsMap = ControlsMap.getInstance(); 
		MapData mapData = controlsMap.getMapData(ControolweWillWorkOn);
		
		// A view without map data is not a runtime control.
		if (mapData == null || ControolweWillWorkOn instanceof Subform)
			return;
		
		
		if (!(ControolweWillWorkOn instanceof TableControl) && !(ControolweWillWorkOn instanceof MgGroupBox)){	
	    	// Tables and group boxes skip this check; other mapped views are cast to MgControl.
	    	MgControl ctrl= (MgControl)mapData.getControl();

	    	try 
	    	{
		    	boolean AllowParking = false;
	    		// The form itself always counts as parkable.
	    		if ((ctrl.isParkable(false, false))|| (ControolweWillWorkOn instanceof MyForm))
	    			AllowParking = true;
	    	              	

				if (!ctrl.isModifiable() || !AllowParking)	  
		    		{
		    			menu.clear();
		    			return;
		    		}
			} 
	    	catch (Exception e1) 
		    {
		    	// If the check throws, the menu is still built.
		    	e1.printStackTrace();
		    }
		}


		
		try
		{			
			MgMenuHandler.getInstance().handleEvent(HandlerBase.EventType.MENU_OPENING, ControolweWillWorkOn, null);
			
			Menu_Mutex = new Object();
			
			MgMenu MgMenu = null;
			boolean LockThread = false;
			// Same handshake as in HandleSelection: the worker cannot enter its block until wait()
			// releases the lock.
			synchronized (Menu_Mutex) {
  			HandleMenuData HandleData = new HandleMenuData(MgMenu, ControolweWillWorkOn);
  			HandleData.start();
  			if (!LockThread)
  				Menu_Mutex.wait(); 
  			MgMenu = HandleData.GetMenu();
  		}  			
			FillMenu(menu, MgMenu);			
			// Set only after the menu is filled; an exception leaves the previous value.
			ContextView = ControolweWillWorkOn;
		}			
		catch (Exception e)
		{
			e.printStackTrace();
		}
				
	}
	
	      
	   /**
	    * Options-menu selections are always resolved against the form.
	    */
	   @Override 
	    public boolean onOptionsItemSelected(MenuItem item) { 
	            // Handle item selection
		   
		   HandleSelection(item, myForm);
		   
		      return super.onOptionsItemSelected(item);  
	      }
	   
	   /**
	    * Builds the options menu like the context menu, but with a null control, so the worker
	    * asks for the form's menu. It returns super's result whether or not items were added.
	    */
	   @Override
	   public boolean onCreateOptionsMenu(Menu menu) {
	
			      boolean ReturnValue = super.onCreateOptionsMenu(menu);
			
			          try
			          {			        	  
			      			MgMenuHandler.getInstance().handleEvent(HandlerBase.EventType.MENU_OPENING, myForm, null);
			      			
			      			MgMenu MgMenu = null;

			      			boolean LockThread = false;

			      			Menu_Mutex = new Object();
			      			synchronized (Menu_Mutex) {
					  			HandleMenuData HandleData = new HandleMenuData(MgMenu, null);
					  			HandleData.start();
					  			if (!LockThread)
					  				Menu_Mutex.wait(); 
					  			MgMenu = HandleData.GetMenu();
					  		}  				      			
			      			FillMenu(menu, MgMenu);

			          }
			          catch (Exception e)
			          {
			          	e.printStackTrace();
			          }
			return ReturnValue;
		    
		    }

		  /**
		   * Worker that resolves a menu through Events.OnGetContextMenu. A null control or a
		   * MyForm gets the form's menu; any other view gets the menu of the control held in its
		   * tag's map data. The menu passed to the constructor is replaced in run.
		   */
		  private class HandleMenuData extends Thread 
		   { 
		       MgMenu m_MgMenu;
		       View m_Control;
		       
		       public HandleMenuData(MgMenu MgMenu, View Control) 
		       {
		    	   m_MgMenu = MgMenu;
		    	   m_Control = Control;
		       }       
		       
		       public MgMenu GetMenu()
		       {
		    	   return m_MgMenu; 
		       }
		       
		       public void run() 
		       { 
		           // Synchronizes on the object Menu_Mutex holds when run starts, which is the one
		           // the requesting thread waits on.
		           synchronized (Menu_Mutex) {

		    	   if (m_Control == null)
		    	   {
		    		  
		    		   m_MgMenu = (MgMenu)Events.OnGetContextMenu(GetMgForm());
		    	   }
		    	   else
		    	   {
			    	   if (m_Control instanceof MyForm)
			    		   m_MgMenu = (MgMenu)Events.OnGetContextMenu(GetMgForm());	 
			    	   else		    	   
		    		   m_MgMenu = (MgMenu) Events.OnGetContextMenu(((TagData)m_Control.getTag()).MapData().getControl());
		    	   }

		    // Move to notified state.
		            Menu_Mutex.notify();
		          }
		       } 
		   } 
		  
		/**
		 * Pushes pending table row data to the adapter, runs the resize-end handler only when this
		 * is the active window, then clears the size flags so the layout listener starts counting
		 * afresh.
		 */
		public void onConfigurationChanged(Configuration newConfig) 
		{			
			GuiUtils.updateTableRowDataToAdapterIfNeeded(getForm());
			
			if( this == GlobalClass.GetApp().ActiveWindow )
				try
				{
					FormHandler.getInstance().ResizeEndHandler(myForm, null);
				}
				catch (Exception e)		            
				{
					e.printStackTrace();
				}
		  				
			formHeightChanged = formWidthChanged = false;
															
		    super.onConfigurationChanged(newConfig);
		}		  
	/**
	 * First TableControl found by findSpecialViews; attachForm hands it to the form.
	 */
	TableControl Table = null;
				
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
    	// The previous window's form has its layout suspended before this activity becomes the
    	// active window.
    	LastActivity = GlobalClass.GetApp().ActiveWindow;
    	if (LastActivity instanceof EmptyWindow)
    	{
    		((EmptyWindow)(LastActivity)).myForm.layoutSuspended = true;
    	}
    	GlobalClass.GetApp().ActiveWindow = this;
        
        Intent intent = getIntent();

        // Extras default to a non-popup window with a title bar.
        boolean isPopup = intent.getBooleanExtra("isPopup", false);
        boolean showTitleBar = intent.getBooleanExtra("showTitleBar", true);
        
        // The window feature and theme are applied before super.onCreate; popups keep their
        // existing theme.
        if (!showTitleBar)
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
 
        if (!isPopup) setTheme(R.style.AppTheme);
        		
		super.onCreate(savedInstanceState);

		// Throwaway widgets read the platform's default text colours for text boxes and labels and
		// store them globally.
		EditText editText = new EditText(this);
		GlobalClass.GetApp().setDefaultTextBoxColor(editText.getTextColors().getDefaultColor());
		TextView textView = new TextView(this);
		GlobalClass.GetApp().setDefaultLabelColor(textView.getTextColors().getDefaultColor());

		isCreating = true;
        // Lets one thread waiting on g_CreateFormMutex continue now that the activity exists.
        synchronized (GlobalClass.GetApp().g_CreateFormMutex)
		{
		    GlobalClass.GetApp().g_CreateFormMutex.notify();
		}    		
	}
    
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Enter is forwarded to the default handler on key release as a KEY_DOWN.
        // The original event still goes through normal dispatch.
        if ((event.getAction() ==KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
        {
           
            // The new event keeps the UP action and is raised as KEY_DOWN on the focused view,
            // which may be null.
            KeyEvent newEvent = new KeyEvent( event.getAction(),KeyEvent.KEYCODE_ENTER);
            DefaultHandler.getInstance().handleEvent(HandlerBase.EventType.KEY_DOWN, getCurrentFocus(), newEvent);

        }

        return super.dispatchKeyEvent(event);
    }
	    
    /**
     * Keeps the window hidden between creation and attachForm.
     */
    protected void onStart() 
	{ 
    	super.onStart(); 
    	if (isCreating)
    		this.setVisible(false);
    }  
    
    /**
     * Records the form index only when the intent has none yet. Example: no extra and index 3
     * stores 3; a later call with 5 keeps 3.
     */
    public void updateFormNumber(int OpenFormIndex)
    {
    	int CurrForm = getIntent().getIntExtra("FormNumber", -1);
    	if (CurrForm == -1)
    	{
    		CurrForm = OpenFormIndex;
    		getIntent().putExtra("FormNumber", CurrForm);
    	}
    }
    
    /**
     * Adds this window to g_Windows once, registers context menus, finds the browser and table,
     * shows the window unless the form was aborted, stretches the form to its parent, adds the
     * layout listener and starts placement.
     */
    public void attachForm()
    {
    	
    	if (!GlobalClass.GetApp().g_Windows.contains(this))
			GlobalClass.GetApp().g_Windows.add(this);
    			
    	RegisterAllViewsForContextMenu(myForm);
    	findSpecialViews(myForm);
    	myForm.Table(Table);
    	
    	// An aborted form stays hidden, but isCreating is still cleared.
    	if(!myForm.isAborted)
    		setVisible(true);
    	
    	isCreating = false;
    	    	
        ViewGroup.LayoutParams layoutParams = myForm.getLayoutParams();
        
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        
		myForm.setLayoutParams(layoutParams);
		
		addGlobalLayoutListener();
		
		myForm.startPlacement();
    }
    
    /**
     * Finds the form's web browser (Back steps through its history) and table.
     */
    private void findSpecialViews(ViewGroup group)
    {
    	// Recurses only into group boxes and subforms, not tables; the first browser and table
    	// found are kept.
    	for (int i = 0; i < group.getChildCount(); i++)
    	{
    		View child = group.getChildAt(i);
    		if (child instanceof MgWebBrowser && webView == null)
    			webView = (MgWebBrowser) child;
    		else if (child instanceof TableControl && Table == null)
    			Table = (TableControl) child;
    		else if (child instanceof MgGroupBox || child instanceof Subform)
    			findSpecialViews((ViewGroup) child);
    	}
    }

    /**
     * Registers each direct child and the immediate children of child ViewGroups; deeper views are
     * not registered.
     */
    private void RegisterAllViewsForContextMenu(MyForm Form)
    {    	
    	for (int ChildIndex = 0; ChildIndex < Form.getChildCount(); ChildIndex++)
    	{
    		if (Form.getChildAt(ChildIndex) instanceof ViewGroup)
    		{
	    		for (int _ChildIndex = 0; _ChildIndex < ((ViewGroup)(Form.getChildAt(ChildIndex))).getChildCount(); _ChildIndex++)
	    			registerForContextMenu( ((ViewGroup)(Form.getChildAt(ChildIndex))).getChildAt(_ChildIndex)); 
    		}	    			
    		registerForContextMenu(Form.getChildAt(ChildIndex));      			
		}    
    }
    
    /**
     * Every key updates the last action time. Tab and Back are consumed; other keys go to super.
     * With no browser history, Back raises CLOSING only when this window holds the top form number
     * and g_Forms has that index. Example: FormNumber 2, g_FormNumber 2 and three forms close
     * g_Forms.get(2); a window with FormNumber 1 below it does nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {    	    	
    	ClientManager.getInstance().setLastActionTime(Misc.getSystemMilliseconds());
    	boolean ByPass = true;
    	// Tab goes to Magic, which moves the focus (as Enter and IME Next do).
    	if (keyCode == KeyEvent.KEYCODE_TAB)
    	{
    		ByPass = false;
    		DefaultHandler.getInstance().handleEvent(HandlerBase.EventType.KEY_DOWN, getCurrentFocus(), event);
    	}

	    if ((keyCode == KeyEvent.KEYCODE_BACK)) 
	    {
	    	ByPass = false;
	        
	    	if ((webView != null) && (webView.canGoBack()))
	            webView.goBack();
	        else  
	        {
	        	int CurrForm = getIntent().getIntExtra("FormNumber", -1);
	        	if ((CurrForm == GlobalClass.GetApp().g_FormNumber) && GlobalClass.GetApp().g_Forms.size() > CurrForm)
	        	{
	        		MyForm layout = GlobalClass.GetApp().g_Forms.get(GlobalClass.GetApp().g_FormNumber);
        			FormHandler.getInstance().handleEvent(HandlerBase.EventType.CLOSING, layout, null);
	        	}
	        } 
	    }
	    
	    if (ByPass)
	    {	    	
	    	return super.onKeyDown(keyCode, event);
	    }	    	
	    else
	    	return true;
    }

	
	/**
	 * Returns null without a form; otherwise returns the form held in the tag's map data.
	 */
	public MgForm GetMgForm() {
		
		  MgForm mgform = null;
		  
		  if (myForm != null)
		  {
			  mgform = (MgForm) ((TagData) myForm.getTag()).MapData().getForm();
		  } 
		  return mgform;
		  	  
   }   
  
  
  public MyForm getForm() {
	  return myForm;
  }
  
  public void setForm(MyForm value) {
	  myForm = value;
  }  
  
  /**
   * Disposes the form, raises DISPOSED and strips its views, removes this window from g_Windows,
   * requests garbage collection and drops resize observers before super.
   */
  @Override
  protected void onDestroy() {
	  if(myForm != null){
		  myForm.dispose();
		  FormHandler.getInstance().handleEvent(HandlerBase.EventType.DISPOSED, myForm, null); 
		  removeAllViews(myForm);
	  }
	  
	  if (GlobalClass.GetApp().g_Windows.contains(this))
			GlobalClass.GetApp().g_Windows.remove(this);
			
	   	Runtime rt = Runtime.getRuntime();
	   	rt.gc();
    
       resizeObservable.deleteObservers();

       super.onDestroy();
   }
  
  
  
  /**
   * Only the window holding the top form number decrements the counters and restores LastActivity
   * as active. Example: FormNumber 4 with g_FormNumber 4 leaves g_FormNumber at 3. The form is
   * removed from g_Forms in every case.
   */
  @Override
  public void finish() {
	  	
	  int CurrForm = getIntent().getIntExtra("FormNumber", -1);
  
       
      if (CurrForm == GlobalClass.GetApp().g_FormNumber.intValue())
      {
        	GlobalClass.GetApp().g_openForms--;
        	GlobalClass.GetApp().g_FormNumber--;
        	GlobalClass.GetApp().ActiveWindow = LastActivity;
      }
		
		
		if (myForm != null)
			GlobalClass.GetApp().g_Forms.remove(myForm);		 
        
        super.finish();
    }
  
  			  		
  	/**
  	 * Always takes child 0 until the group is empty. Group boxes, subforms and tables are emptied
  	 * before they get DISPOSED themselves. Each child then loses its map data and tag, is detached
  	 * and has its drawable callbacks cleared.
  	 */
  	public void removeAllViews(ViewGroup viewGroup){
  		
  		View Child;
	  while (viewGroup.getChildCount() > 0)
	  {
		  Child = viewGroup.getChildAt(0);
		  
		  if (Child instanceof MgGroupBox || Child instanceof Subform || Child instanceof TableControl)
		  {
		  removeAllViews((ViewGroup)Child);
		  }
		  HandlerBase.handleEventByControlHandler(HandlerBase.EventType.DISPOSED, Child, null);
		  
		  if (Child.getTag() != null){
			  
			  ControlsMap controlsMap = ControlsMap.getInstance();
			  controlsMap.removeMapData(Child);
			  	  
			  Child.setTag(null);
		  }

		  viewGroup.removeView(Child);
	  	  RemoveImageFromView(Child);
  	}

  }
  
  /**
   * Clears the callbacks of an ImageView's drawable and of the view's background.
   */
  private void RemoveImageFromView(View v)
  {
	  Drawable d = null;
	  
	  if (v instanceof ImageView)
	  {
		  d = ((ImageView)v).getDrawable();
		  if (d instanceof BitmapDrawable)
		  {
		  }
	  }
	  
	  if (d != null)
	  {
		  d.setCallback(null);
		  // Reset here so the check below only sees the background.
		  d = null;
	  }
	  
	  
	
	  if (v.getBackground() != null)
	  {
		  d = v.getBackground();
		  if (d instanceof BitmapDrawable)
		  {
		  }
	  }

	  if (d != null)
	  {
		  d.setCallback(null);
	  }
  }
  
  
  /**
   * remove the map data of all the form's child views (will remove all the references to those views.)
   * @param Form
   */
  public void RemoveAllViewsFromMapData(MyForm Form)
  {
   View Child;
	  // Covers only direct children and leaves them attached, unlike removeAllViews.
	  for (int ViewIndex = 0; ViewIndex < Form.getChildCount(); ViewIndex++)
	  {
	      Child = Form.getChildAt(ViewIndex);
	      
        if (Child.getTag() != null){
            ControlsMap.getInstance().removeMapData(Child);
        }


   	  }
  
  }
  
  public String getPath(Uri uri) {
      // Returns an empty string when the query yields no cursor, no _data column or no row.
      String path = "";
      String[] projection = { "_data" };
      // managedQuery leaves the cursor's lifecycle to the activity.
      Cursor cursor = managedQuery(uri, projection, null, null, null);
      if (cursor != null) {
          int column_index = cursor
                  .getColumnIndex("_data");
          if (column_index >= 0 && cursor.moveToFirst())
              path = cursor.getString(column_index);
      }
      return path;
  }

  /**
   * Request 0 runs under g_CameraMutex and request 1 under g_GalleryMutex. Each writes a path or
   * an empty string into the shared g_mg_value, then wakes one waiting thread. Other request codes
   * are ignored.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  if (requestCode==0) {
          synchronized (GlobalClass.GetApp().g_CameraMutex) {
   	        MgValue mgValue;
   	    	mgValue = GlobalClass.GetApp().g_mg_value;
   	    	// Example: cache dir "cache" and app name "App" give "cache/App/camera.jpg".
   	    	String cacheFolder = GlobalClass.GetApp().getBaseContext().getExternalCacheDir().toString();
   	    	String ProgDir = ClientManager.getInstance().getAppName();
   	    	String fileName = cacheFolder + "/" + ProgDir + "/camera.jpg";
   	    	
   	    	if (resultCode == RESULT_OK)
   	    		mgValue.str = fileName;
   	    	else
   	    	{
   	    		HandleFiles.deleteFile(fileName);
   	    		mgValue.str = "";
   	    	}
	 	        
	 	    GlobalClass.GetApp().g_CameraMutex.notify();
	       }
   	   }
       else
       if (requestCode == 1)
       {
    	   synchronized (GlobalClass.GetApp().g_GalleryMutex)
 	      	{
    		   	MgValue mgValue;
    		   	String fileName;
    	    	mgValue = GlobalClass.GetApp().g_mg_value;
 	    	    if (resultCode == RESULT_OK) {  
 	    	        Uri selectedImageUri = data.getData();
 	    	    	// The selected URI is turned into a file path through getPath and may be
 	    	    	// empty.
 	    	    	fileName = getPath(selectedImageUri);
 	    	        mgValue.str = fileName;
 	    	    }
 	    	    else
 	    	    	mgValue.str = "";
 	    	    
	        	GlobalClass.GetApp().g_GalleryMutex.notify();
 	      	}
    	   
       }
  }
  
  /**
   * Lifts UI-blocking suspension. After a pause with a form, it re-runs resize-end handling if the
   * orientation differs from the one saved in onPause, shows the keyboard again if it had been
   * hidden, and makes the form visible.
   */
  @Override  
  protected void onResume() 
  { 
	  super.onResume();

	  Filter uiBlockingManager = GlobalClass.GetApp().getFilter();
	  if(uiBlockingManager != null)
		  uiBlockingManager.setUIBlockingSuspended(false);
	  
		  boolean IsOrientationChanged = false;
		  if (orientation != this.getResources().getConfiguration().orientation)
		  {
			  IsOrientationChanged = true;
			  
		  }	 
	  
	  if (isPaused && myForm != null)
	  {
		  if (IsOrientationChanged)
		  {
			  // Updated only here and in onPause.
			  orientation = this.getResources().getConfiguration().orientation;
			  try
			  {
				  FormHandler.getInstance().ResizeEndHandler(myForm, null);
			  }
			  catch (Exception e)		            
			  {
				  e.printStackTrace();
			  }
		  }
			
		  isPaused = false;
		  if (keyboradVisible)
		  {
			  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			  imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
		  }		  
		  
		  myForm.setVisibility(View.VISIBLE);
	      
	  }        
	}
  
  /**
   * Saves the orientation, hides the keyboard while noting whether it was shown, and
   * force-dismisses the filter's dialog.
   */
  @Override  
  protected void onPause() 
  { 
	  super.onPause();
	  isPaused = true;
	  orientation = this.getResources().getConfiguration().orientation;
	  View currentFocusedView = getCurrentFocus();
	  if(currentFocusedView != null)
	  {
		  InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	      keyboradVisible = imm.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
	  }
	  
	  Filter uiBlockingManager = GlobalClass.GetApp().getFilter();
	  if(uiBlockingManager != null)
		  uiBlockingManager.forceDismissDialog();
  }      
  
  
  
  /**
   * Fixes the requested orientation to the current one by mapping the display rotation against the
   * device's natural orientation. Example: natural portrait at ROTATION_90 gives LANDSCAPE;
   * natural landscape at ROTATION_90 gives REVERSE_PORTRAIT.
   */
  public void lockOrientation()
	  {
	  
	  	
	  
		  // This local holds the natural orientation and hides the field of the same name.
		  int orientation = GuiUtils.getDeviceDefaultOrientation();

		  int savedRequest = this.getRequestedOrientation();
		  int rotation = ((WindowManager) this.getSystemService(this.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		  int mRequestedOrientation;
		  // if the device's natural orientation is portrait:
		  if ( orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			
		    switch(rotation) {
		        case Surface.ROTATION_0:
		            mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		            break;
		        case Surface.ROTATION_90:
		            mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		            break;
		        case Surface.ROTATION_180:
		            mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT; 
		            break;
		        case Surface.ROTATION_270:
		        	mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		            break;
		        default:
		        	mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;              
		            break;  
		    }   
		}
		      else
		      {      
		    switch(rotation) {
		    
	        case Surface.ROTATION_0:
	        	mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	            break;
	        case Surface.ROTATION_90:
	        	mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
	            break;
	        case Surface.ROTATION_180:
	        	mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE; 
	            break;
	        case Surface.ROTATION_270:
          mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
	        default:
          mRequestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;  
		 }
		      }
          this.setRequestedOrientation(mRequestedOrientation);
	      
	  }     
  
  

  @Override
  public void onUserInteraction() {
	  // Any touch or key interaction refreshes the last action time, as onKeyDown does.
	  ClientManager.getInstance().setLastActionTime(Misc.getSystemMilliseconds());
	  super.onUserInteraction();

  }
  
  /**
   * On each layout pass, copies the form background onto the top layout and compares its size with
   * the previous pass. Once both width and height have changed since the last reset, even in
   * different passes, it stretches the form, resets the flags, notifies resizeObservable and
   * restarts placement. Example: 800x1200 then 1200x800 triggers at once; a change in width alone
   * waits for a later change in height.
   */
  ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	    @Override
	    public void onGlobalLayout() {
      		View activityRootView = myForm.getTopLayout();
      		myForm.getTopLayout().setBackgroundDrawable(myForm.getBackground());
	        Size newSize = new Size(activityRootView.getWidth(), activityRootView.getHeight());
	        
	        Logger.getInstance().writeDevToLog(String.format("EmptyWidnow::OnGlobalLayoutListener  globalLayoutSize(%d,%d) newSize(%d,%d) this=%s",
	        		globalLayoutSize.Width(), globalLayoutSize.Height(), newSize.Width(),newSize.Height(), myForm.getContext()));
	        
	        if (!globalLayoutSize.isEmpty()){
	        	if(globalLayoutSize.Width() != newSize.Width())
	        		formWidthChanged =  true;
	        	
	        	if(globalLayoutSize.Height() !=  newSize.Height())
	        		formHeightChanged =  true;
	        }
        	if (!globalLayoutSize.isEmpty() && formWidthChanged && formHeightChanged){
        		Logger.getInstance().writeDevToLog(String.format("EmptyWidnow::OnGlobalLayoutListener  ready for placement, this=%s", myForm.getContext()));

    			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) myForm.getLayoutParams();
    			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    	        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    			myForm.setLayoutParams(layoutParams);
    			
    	        formWidthChanged = formHeightChanged = false;
	        
    	        resizeObservable.resizeNeeded();
    	        
    	        myForm.startPlacement();	        
        	}

	        // Recorded after the check so the next pass compares against this one.
	        globalLayoutSize.Width(activityRootView.getWidth());
	        globalLayoutSize.Height(activityRootView.getHeight());
	    }
	};
	
	/**
	 * Registers the listener only when the form has a top layout.
	 */
	private void addGlobalLayoutListener(){
		View activityRootView = myForm.getTopLayout();
		if (activityRootView != null){
			ViewTreeObserver observer = activityRootView.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(globalLayoutListener);
		}
	}

}
