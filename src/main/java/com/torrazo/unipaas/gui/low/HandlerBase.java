/*
 * Defines the event types the GUI layer dispatches, and a base class whose small handler methods
 * each forward to the abstract handleEvent with a fixed EventType. onLongClick turns a long click
 * into a PRESS event unless the view has its ignore flag set. handleEventByControlHandler routes
 * an event to the table handler singleton when the sender is a TableControl, and to the default
 * handler singleton otherwise.
 */
package com.torrazo.unipaas.gui.low;

import Controls.com.torrazo.support.IEventHandler;

import android.os.Message;
import android.view.View;

import com.quavatia.custom.views.TableControl;
import com.quavatia.custom.views.TableItemDisposeArgs;

import junit.framework.Assert;

public abstract class HandlerBase
{
	public enum EventType 	{
		NONE,					// uninitialized value
		MOUSE_DOWN,
		MOUSE_UP,
		CLOSING,			// window closing event
		CLOSED,
		DISPOSED,			
		GOT_FOCUS,
		LOST_FOCUS,
		MOUSE_MOVE,
		MOUSE_ENTER,
		MOUSE_HOVER,
		MOUSE_LEAVE,
		MOUSE_WHEEL,
		MOUSE_DBLCLICK,
		RESIZE,				// Form or control is resized
		KEY_DOWN,
		KEY_PRESS,
		KEY_UP,
		CLICK,
		PREVIEW_KEY_DOWN,
		ACTIVATED,
		MDI_CHILD_ACTIVATED,
		PAINT,
		SPLITTER_MOVING,
		SPLITTER_MOVED,

		// Table control specific events:
		DISPOSE_ITEM,
		PAINT_ITEM,
		DROP_DOWN_CLOSED,
		ERASE_ITEM,
		AFTER_COLUMN_TRACK,
		SCROLL,

		// Placement Layout
		PLACEMENT_LAYOUT,
		SELECTED_INDEX_CHANGED,
		CHECK_STATE_CHANGED,
		MOVE,
		STATUS_TEXT_CHANGED,
		BEFOR_EXPAND, 			// tree control event
		BEFOR_COLLAPSE, 		// tree control event
		LABEL_EDIT, 			// tree control event
		BEFORE_SELECT, 			// tree control event
		SELECT, 				// tree control event
		COLUMN_CLICK,
		MENU_OPENING,
		MENU_ITEM_SELECTED,
		NODE_MOUSE_HOVER,		// tree control event
		REORDER_STARTED,
		REORDER_ENDED,
		LOAD,
    	LINK_CLICKED,
    	EXTERNAL_EVENT,
    	ENABLED_CHANGED,
    	SIZING,
    	SELECTING,
    	DRAG_DROP,
    	DRAG_OVER,
    	IME_EVENT,
    	RESIZE_BEGIN,
    	RESIZE_END,
    	GIVE_FEEDBACK,
    	BEFORE_REORDER,
    	NCMOUSE_DOWN,
    	PRESS, CTRL_MODIFY, CTRL_STEP_IN; // a long click is handled as PRESS
    	
    	/**
    	 * The numeric value is the declaration position, so inserting or reordering constants
    	 * changes the value of every later one.
    	 */
    	public int getValue() { return this.ordinal(); }
        
        /**
         * Inverse of getValue: forValue(0) is NONE and forValue(1) is MOUSE_DOWN; a value outside
         * the ordinal range throws ArrayIndexOutOfBoundsException.
         */
        public static EventType forValue(int value) { return values()[value]; }
	}
	
	abstract public void handleEvent(EventType eventType, Object sender, Object e) throws Exception;
	
	public void CheckedStateChangedHandler(Object sender, Object e) throws Exception {
		handleEvent(EventType.CHECK_STATE_CHANGED, sender, e);
	}
	
	public void ClickHandler(Object sender, Object e) throws Exception {
		handleEvent(EventType.CLICK, sender, e);
	}
	
	public void PressHandler(Object sender, Object e) throws Exception {
		handleEvent(EventType.PRESS, sender, e);
	}
	
	public void ResizeEndHandler(Object sender, Object e) throws Exception {
		handleEvent(EventType.RESIZE_END, sender, e);
	}
	
	public void GotFocusHandler(Object sender, Object e) throws Exception {
		handleEvent(EventType.GOT_FOCUS, sender, e);
	}
	
	public void DisposedItemHandler(Object sender, TableItemDisposeArgs e) throws Exception {
		handleEvent(EventType.DISPOSE_ITEM, sender, e);
	}
		
	public void LayoutHandler(Message Msg) throws Exception {
		// The message's obj becomes the sender and its data Bundle becomes the event argument.
		handleEvent(EventType.PLACEMENT_LAYOUT, Msg.obj, Msg.getData());
	}
	
	// A long click raises a press event, unless the view asked to ignore it once
	public boolean onLongClick(View v) {
		// The view must implement IEventHandler; any other view makes this cast throw
		// ClassCastException.
		IEventHandler evHdl = (IEventHandler)v;
		boolean ignore = evHdl.IgnoreMagicLongClick();
		boolean rc = false;
		if (!ignore) {
			try {
				PressHandler(v, null);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			// Returning true tells Android the long click was consumed, even when the press
			// handler threw and only its stack trace was printed.
			rc=true;
		} else
			evHdl.IgnoreMagicLongClick(false);
		return rc;
	}

	public static void handleEventByControlHandler(EventType eventType, Object sender, Object e) {
		try {
			if (sender instanceof TableControl)
				TableHandler.getInstance().handleEvent(eventType, sender, e);
			else
				DefaultHandler.getInstance().handleEvent(eventType, sender, e);
			
		} catch (Exception ex) {
			ex.printStackTrace();
			// Assert.fail throws an AssertionFailedError, so a handler exception still reaches the
			// caller after its stack trace is printed.
			Assert.fail("Unexpected exception occurred.");
		}
	}
}
