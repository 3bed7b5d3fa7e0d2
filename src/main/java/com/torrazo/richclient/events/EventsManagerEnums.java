/*
 * Constants shared by the event code: whether the user may raise events, the kinds of event a
 * RunTimeEvent carries as its type, and int codes for internal events and the keys the runtime
 * handles. The enums hold no state, and the numbers are compared with an event's code.
 */
package com.torrazo.richclient.events;

public class EventsManagerEnums {

	/**
	 * Which events the user may raise now
	 */
	public enum EventsAllowedType {
		NONE, ALL
	}

	/**
	 * The kinds of runtime events the worker thread handles
	 */
	public enum RtEventType {
		FOCUS, // a control got the focus
		SELECTION, // a value was selected in a control (combo, check box, list)
		PRESS, // a click on a button, link, image or the form
		KEYBOARD, // a key the runtime handles (Tab, Enter, Esc)
		CLOSE, // the user closed a form
		DISPOSE, // a form's window was destroyed
		RESIZE, // a form's window changed its size
		ROWS, // a table asks for the values of its rows
		ROW_SELECTED, // a table row was tapped
		MENU, // a menu entry was chosen
		BROWSER, // an external event of a web browser control
		INTERNAL, // an internal event (paste)
		IDLE // the user did nothing for the idle time
	}

	// internal event codes
	public static final int INTERNAL_EVENT_PASTE = 240;
	public static final int INTERNAL_EVENT_RECORD_PREFIX = 1003;
	public static final int INTERNAL_EVENT_RECORD_SUFFIX = 1004;
	public static final int GUI_EVENT_ROW_SELECTED = 2001;

	// runtime key codes
	public static final int KEY_BACKSPACE = 8;
	public static final int KEY_TAB = 9;
	public static final int KEY_ENTER = 13;
	public static final int KEY_ESCAPE = 27;
}
