/*
 * Attaches touch, key and long-click listeners to label views, plus a click listener for link
 * labels, and routes the resulting events. handleEvent looks the view up in ControlsMap and
 * ignores views without an entry. It handles link-label focus bookkeeping and link clicks itself
 * and passes every other event to DefaultHandler. One shared instance is created on the first
 * getInstance call.
 */
package com.torrazo.unipaas.gui.low;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.Events;
import com.quavatia.custom.views.MgLabel;
import com.quavatia.custom.views.MgLinkLabel;

/**Base handler for labels (a Label and a linked Label are similar)*/
public class LabelHandler extends HandlerBase
{
	private static LabelHandler _instance = null;

	public static LabelHandler getInstance()
	{
		if ( _instance == null )
			_instance = new LabelHandler();
		return _instance;
	}

	private LabelHandler()
	{
	}

	
	public void addHandler(View label)
	{
		// Returning false leaves the touch unconsumed, so the view's own click and long-click
		// handling still run. MOUSE_DOWN is raised when the finger lifts, after the view takes
		// focus.
		label.setOnTouchListener( new View.OnTouchListener()
		{ 
		public boolean onTouch(View v, MotionEvent event) 
		{ 
		     if (event.getAction() == MotionEvent.ACTION_UP )
		     {
		    	 MgLabel mgLabel = null;
		    	 if (v instanceof MgLabel)
		    	 {
		    		 mgLabel = (MgLabel)v;
		    		 mgLabel.ReadSetFocus();
		    	 }		    		 

		    	 v.requestFocus();
			     handleEvent(HandlerBase.EventType.MOUSE_DOWN, v, event);
		     }
		     return false; 
		} 
		});
		
		// a key typed on a label (e.g. a table cell of a query) goes to the runtime; Enter comes through the window
		label.setOnKeyListener( new View.OnKeyListener()
		{
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode != KeyEvent.KEYCODE_ENTER)
				handleEvent(HandlerBase.EventType.KEY_DOWN, v, event);
			return false;
		}
		});

		label.setOnLongClickListener( new View.OnLongClickListener()
		{ 
		public boolean onLongClick(View v)
		{ 
		    // The inherited onLongClick answers, and its result decides whether the press is
		    // consumed.
		    return LabelHandler.this.onLongClick(v);
		}; 
		});		

		if ( label instanceof MgLinkLabel )
		{
			label.setOnClickListener( new View.OnClickListener()
			{ 
			  public void onClick(View v)
			  { 
			      handleEvent(HandlerBase.EventType.LINK_CLICKED, v, null);
			  }; 
			});
		}

	}

	


	@Override
	public void handleEvent(final EventType type, final Object sender, final Object evtArgs)
	{
		ControlsMap controlsMap = ControlsMap.getInstance();
		View ctrl = (View) sender;
		MapData mapData = controlsMap.getMapData( ctrl );
		
		GuiMgControl mgControl;	
		MgLinkLabel linkLabel;
		

		if ( mapData != null )
		{
			mgControl = mapData.getControl();

			if ( ctrl instanceof MgLinkLabel )
				linkLabel = (MgLinkLabel) ctrl;
			else
				linkLabel = null;

			if ( linkLabel != null ) 
			{
				switch ( type )
				{
					// A touch on an unfocused link label records it as its form's focusing
					// control, then falls through to DefaultHandler.
					case MOUSE_DOWN:
						if (! linkLabel.isFocused() ) 
						{
							GuiUtils.saveFocusingControl(GuiUtils.FindForm(linkLabel), mapData);
						}
						break;
					case LINK_CLICKED:
						// Link clicks become a selection event and return early, so DefaultHandler
						// never sees them.
						OnLinkClicked(linkLabel, controlsMap, mapData, mgControl, true);
						return;
				}
			}
			DefaultHandler.getInstance().handleEvent(type, sender, evtArgs);		
		}	
	}
	


	private static void OnLinkClicked(MgLinkLabel linkLabel, ControlsMap controlsMap, MapData mapData, GuiMgControl mgControl, boolean produceClick)
	{ 
		// The label's current value, its control and its map index go to Events.OnSelection, with
		// produceClick passed through.
		Events.OnSelection( GuiUtils.getValue( linkLabel ), mgControl, mapData.getIdx(), produceClick );
	}


}
