/*
 * Routes every GUI event through a single static handler set at startup. Each static method
 * forwards its arguments to the IEventsHandler given to setHandler. The two key events first
 * translate the Android key code with toRuntimeKeyCode, so the handler sees only runtime codes.
 * GetEventTime, refreshTables and Translate give a fixed answer when no handler is set; the other
 * methods call the handler without checking.
 */
package com.torrazo.unipaas;

import android.view.KeyEvent;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.events.EventsManagerEnums;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.GuiMenuEntry;
import com.torrazo.unipaas.gui.LastFocusedVal;
import com.torrazo.util.Logger;

/**
 * Entry of the GUI events into the runtime: the handlers call these methods on the GUI thread,
 * and the registered events handler of the runtime turns each one into a runtime event for the
 * worker thread
 */
public class Events {

	/**
	 * What the runtime does with each GUI event
	 */
	public interface IEventsHandler {
		void OnFocus(GuiMgControl ctrl, int line, boolean onMultiMark);

		void OnMouseDown(GuiMgForm guiMgForm, GuiMgControl ctrl, Object[] dotNetArgs, boolean leftClickWasPressed, int line);

		void OnSelection(String val, GuiMgControl ctrl, int line, boolean produceClick);

		void OnKeyDown(GuiMgForm guiMgForm, GuiMgControl ctrl, GuiEnums.Modifiers modifier, int keyCode, String suggestedValue, boolean comboIsDroppedDown);

		void OnKeyDown(GuiMgForm guiMgForm, GuiMgControl ctrl, GuiEnums.Modifiers modifier, int keyCode, int start, int end, String pressedChar,
				boolean isActChar, String suggestedValue);

		void OnPress(GuiMgForm guiMgForm, GuiMgControl ctrl, int line);

		void OnFormClose(GuiMgForm guiMgForm);

		void OnDispose(GuiMgForm guiMgForm);

		void OnWindowResize(GuiMgForm guiMgForm);

		void OnEnablePaste(GuiMgControl ctrl, boolean enable);

		void OnWide(GuiMgControl ctrl);

		void OnBrowserStatusTxtChange(GuiMgControl browserCtrl, String text);

		void OnBrowserExternalEvent(GuiMgControl browserCtrl, String param);

		void OnGetRowsData(GuiMgControl ctrl, int desiredTopIndex, boolean sendAll, LastFocusedVal lastFocusedVal);

		void OnTableResize(GuiMgControl ctrl, int rowsInPage);

		/** @return the menu (MgMenu) of a form or control */
		Object OnGetContextMenu(Object obj);

		/** the user chose a menu entry (a MenuEntry) of the form's or the control's menu */
		void OnMenuSelection(GuiMenuEntry menuEntry, GuiMgForm guiMgForm, GuiMgControl ctrl, int line);

		/** @return the time the runtime started handling the current event, 0 when idle */
		long GetEventTime();

		boolean CloseTasksOnParentActivate();

		void RefreshTables();

		String Translate(String str);
	}

	/**
	 * Read by every forwarding method and never cleared here. While it is null, an event other
	 * than the three guarded ones throws NullPointerException.
	 */
	private static IEventsHandler _handler;

	public static void setHandler(IEventsHandler handler) {
		// Replacing the handler sends every later event to the new one.
		_handler = handler;
	}

	public static void OnFocus(GuiMgControl ctrl, int line, boolean onMultiMark) {
		_handler.OnFocus(ctrl, line, onMultiMark);
	}

	public static void OnMouseDown(GuiMgForm guiMgForm, GuiMgControl ctrl, Object[] dotNetArgs, boolean leftClickWasPressed, int line) {
		_handler.OnMouseDown(guiMgForm, ctrl, dotNetArgs, leftClickWasPressed, line);
	}

	public static void OnSelection(String val, GuiMgControl ctrl, int line, boolean produceClick) {
		_handler.OnSelection(val, ctrl, line, produceClick);
	}

	/**
	 * a traversal key (keyCode is an Android key code)
	 */
	public static void OnKeyDown(GuiMgForm guiMgForm, GuiMgControl ctrl, GuiEnums.Modifiers modifier, int keyCode, String suggestedValue,
			boolean comboIsDroppedDown) {
		// Only the key code is translated. A key the runtime does not know arrives as 0, and the
		// handler still receives the event.
		_handler.OnKeyDown(guiMgForm, ctrl, modifier, toRuntimeKeyCode(keyCode), suggestedValue, comboIsDroppedDown);
	}

	/**
	 * a key pressed in a control or form (keyCode is an Android key code)
	 */
	public static void OnKeyDown(GuiMgForm guiMgForm, GuiMgControl ctrl, GuiEnums.Modifiers modifier, int keyCode, int start, int end,
			String pressedChar, boolean isActChar, String suggestedValue) {
		// start and end are passed unchanged; only keyCode goes through toRuntimeKeyCode.
		_handler.OnKeyDown(guiMgForm, ctrl, modifier, toRuntimeKeyCode(keyCode), start, end, pressedChar, isActChar, suggestedValue);
	}

	public static void OnPress(GuiMgForm guiMgForm, GuiMgControl ctrl, int line) {
		_handler.OnPress(guiMgForm, ctrl, line);
	}

	public static void OnFormClose(GuiMgForm guiMgForm) {
		_handler.OnFormClose(guiMgForm);
	}

	public static void OnDispose(GuiMgForm guiMgForm) {
		_handler.OnDispose(guiMgForm);
	}

	public static void OnWindowResize(GuiMgForm guiMgForm) {
		_handler.OnWindowResize(guiMgForm);
	}

	public static void OnEnablePaste(GuiMgControl ctrl, boolean enable) {
		_handler.OnEnablePaste(ctrl, enable);
	}

	public static void OnWide(GuiMgControl ctrl) {
		_handler.OnWide(ctrl);
	}

	public static void OnBrowserStatusTxtChange(GuiMgControl browserCtrl, String text) {
		_handler.OnBrowserStatusTxtChange(browserCtrl, text);
	}

	public static void OnBrowserExternalEvent(GuiMgControl browserCtrl, String param) {
		_handler.OnBrowserExternalEvent(browserCtrl, param);
	}

	public static void OnGetRowsData(GuiMgControl ctrl, int desiredTopIndex, boolean sendAll, LastFocusedVal lastFocusedVal) {
		_handler.OnGetRowsData(ctrl, desiredTopIndex, sendAll, lastFocusedVal);
	}

	public static void OnTableResize(GuiMgControl ctrl, int rowsInPage) {
		_handler.OnTableResize(ctrl, rowsInPage);
	}

	public static Object OnGetContextMenu(Object obj) {
		return _handler.OnGetContextMenu(obj);
	}

	public static void OnMenuSelection(GuiMenuEntry menuEntry, GuiMgForm guiMgForm, GuiMgControl ctrl, int line) {
		_handler.OnMenuSelection(menuEntry, guiMgForm, ctrl, line);
	}

	/**
	 * @return the time the runtime started handling the current event, 0 when it is idle or not
	 *         started yet
	 */
	public static long GetEventTime() {
		// The null check lets GUI code ask for the time before the runtime has registered itself.
		return (_handler == null) ? 0 : _handler.GetEventTime();
	}

	public static boolean CloseTasksOnParentActivate() {
		return _handler.CloseTasksOnParentActivate();
	}

	/**
	 * lets the runtime refresh its tables before a message box hides them
	 */
	public static void refreshTables() {
		// With no handler this does nothing, so a message box can be shown before the runtime is
		// up.
		if (_handler != null)
			_handler.RefreshTables();
	}

	public static String Translate(String str) {
		// With no handler the text comes back untranslated.
		return (_handler == null) ? str : _handler.Translate(str);
	}

	public static void writeErrorToLog(String msg) {
		Logger.getInstance().writeErrorToLog(msg);
	}

	public static byte[] GetContent(String url, boolean decryptResponse) throws Exception {
		// The download is left to the client manager, and its exceptions pass through to the
		// caller.
		return ClientManager.getInstance().getRemoteContent(url, decryptResponse);
	}

	/**
	 * Translates an Android key code into the runtime's key code (the PC virtual key)
	 * 
	 * @return the runtime key code, 0 for a key the runtime does not know
	 */
	static int toRuntimeKeyCode(int keyCode) {
		// The Android codes for A to Z are consecutive, so an offset from KEYCODE_A gives the
		// letter: KEYCODE_C, two past KEYCODE_A, gives 'A' + 2 = 67.
		if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)
			return 'A' + keyCode - KeyEvent.KEYCODE_A;
		// Digits work the same way: KEYCODE_7 gives '0' + 7 = 55.
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
			return '0' + keyCode - KeyEvent.KEYCODE_0;
		// F1 to F12 map to 112 to 123; KEYCODE_F5, four past KEYCODE_F1, gives 116.
		if (keyCode >= KeyEvent.KEYCODE_F1 && keyCode <= KeyEvent.KEYCODE_F12)
			return 112 + keyCode - KeyEvent.KEYCODE_F1;

		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
		// Both Enter keys reach the runtime as the same key.
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
			return EventsManagerEnums.KEY_ENTER;
		case KeyEvent.KEYCODE_TAB:
			return EventsManagerEnums.KEY_TAB;
		case KeyEvent.KEYCODE_DEL:
			return EventsManagerEnums.KEY_BACKSPACE;
		case KeyEvent.KEYCODE_ESCAPE:
		// The device Back key arrives as Escape, so it does whatever Escape does in the runtime.
		case KeyEvent.KEYCODE_BACK:
			return EventsManagerEnums.KEY_ESCAPE;
		// The remaining codes are written out as numbers, one per case; the arrows, for example,
		// give 37 to 40 in the order left, up, right, down.
		case KeyEvent.KEYCODE_SPACE:
			return 32;
		case KeyEvent.KEYCODE_PAGE_UP:
			return 33;
		case KeyEvent.KEYCODE_PAGE_DOWN:
			return 34;
		case KeyEvent.KEYCODE_MOVE_END:
			return 35;
		case KeyEvent.KEYCODE_MOVE_HOME:
			return 36;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return 37;
		case KeyEvent.KEYCODE_DPAD_UP:
			return 38;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return 39;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return 40;
		case KeyEvent.KEYCODE_INSERT:
			return 45;
		// On Android, FORWARD_DEL is the Delete key, while plain KEYCODE_DEL is Backspace and is
		// mapped above.
		case KeyEvent.KEYCODE_FORWARD_DEL:
			return 46;
		// Every other key, including modifier keys such as Shift, gives 0.
		default:
			return 0;
		}
	}
}
