/*
 * Routes Android view events to the runtime's Events calls, using the MapData that links a view to
 * its control, index and form. handleEvent finds that MapData in ControlsMap unless the caller
 * supplies it, and ignores views that have none. It then switches on the event type. Mouse down
 * and press record the click and may fire focus before their own event. Disposal unregisters the
 * form or control, got-focus records the focusing control, clicks and selection changes report the
 * view's value, and key down goes to handleKeyDown.
 */
package com.torrazo.unipaas.gui.low;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.unipaas.Events;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.util.UtilStrByteMode;
import com.quavatia.custom.views.MgComboBox;
import com.quavatia.myact.GlobalClass;

public class DefaultHandler extends HandlerBase {

	private static DefaultHandler _instance = null;

	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static DefaultHandler getInstance() {
		if (_instance == null)
			_instance = new DefaultHandler();

		return _instance;
	}

	private DefaultHandler() {
	}

	private boolean doTraverse(GuiMgControl ctrl, int keyCode, View control, GuiEnums.Modifiers modifiers) {
		return false;
	}

	/**
	 * Returns the suggested value passed along with a traversal key; currently always -1.
	 */
	private String getNextSuggestedValue(View controlSender, int keyCode, GuiEnums.Modifiers modifiers) {
		int suggestedValue = -1;
		boolean isComboBox = controlSender instanceof MgComboBox;

		return "" + suggestedValue;
	}

	@Override
	public void handleEvent(EventType type, Object sender, Object e) {
		handleEvent(type, sender, e, null);
	}

	/**
	 * The sender is cast to View, so it must be a view. Passing mapData skips the ControlsMap
	 * lookup.
	 */
	public void handleEvent(EventType type, Object sender, Object evtArgs, MapData mapData) {
		ControlsMap controlsMap = ControlsMap.getInstance();
		View control;

		control = (View) sender;

		if (mapData == null)
			mapData = controlsMap.getMapData(control);

		if (mapData != null) {
			boolean focusProcessed = false;
			GuiMgControl mgControl = mapData.getControl();
			GuiMgForm guiMgForm = mapData.getForm();

			// in case another event occurs - stop display delay
			checkAndStopDelay(type);

			switch (type) {
			case MOUSE_DOWN: {
				Object[] dotNetArgs = null;
				boolean leftClickWasPressed = true;

				// Subform handles mouse down and focus events on its own.
				if (leftClickWasPressed && mgControl != null && !mgControl.isSubform()) {
					if (!mgControl.isSubform())
						GuiUtils.saveLastClickInfo(mapData, (View) sender, ((MotionEvent) evtArgs));
					if (leftClickWasPressed && !mgControl.isDotNetControl()) {
						View invokeOnCtrl = null;
						String val = GuiUtils.getValue(invokeOnCtrl);
						if (false)
						{
							// Call OnSelection to update the control value with the
							// value at mouse position
							Events.OnSelection(val, mgControl, mapData.getIdx(), false);
							focusProcessed = true;
						}
					}

					// Focus is sent when this control is the one saved by an earlier GOT_FOCUS on
					// the same form, or for tree, image, .NET or label controls. Removing the
					// saved entry afterwards keeps a later click from sending focus again.
					if ((GuiUtils.isFocusingControl(GuiUtils.FindForm(control), mapData)) || (mgControl.isTreeControl()) || mgControl.isImageControl()
							|| mgControl.isDotNetControl() || mgControl.isLabel()) {
						try {
							// Exceptions are only printed, so OnMouseDown is still raised.
							Events.OnFocus(mgControl, mapData.getIdx(), leftClickWasPressed);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						// remove the next control to focus
						GuiUtils.removeFocusingControl(GuiUtils.FindForm(control));
						focusProcessed = true;
					}

					if (leftClickWasPressed) {
						// A .NET control gets the raw sender and event so the runtime can tell
						// which part was clicked.
						if (mgControl.isDotNetControl()) {// Get the information to determine what is clicked in a
							// .net control.
							dotNetArgs = new Object[] { sender, evtArgs };
						} else
							dotNetArgs = null;
					}
				}
				// This is reached even when mgControl is null, in which case dotNetArgs stays
				// null.
				Events.OnMouseDown(guiMgForm, mgControl, dotNetArgs, leftClickWasPressed, mapData.getIdx());

				// in case the form Static was clicked, and the control was not set
				// to focus, the the active form is the form being clicked
				if (mgControl != null && !mgControl.isSubform() && !focusProcessed && mgControl.isStatic() && Events.CloseTasksOnParentActivate()) {
					try {
						Events.OnFocus(mgControl, 0, false);

					} catch (Exception ex) {

						ex.printStackTrace();
					}
				}
			}
				break;
			case DISPOSED:
				if (guiMgForm != null) // remove the form object from the ControlsMap
					controlsMap.remove(guiMgForm);
				else {
					if (control != null) {
						// The tag must be a TagData or the cast throws. Editor views keep their
						// tag and their ControlsMap entry.
						if (!((TagData) control.getTag()).IsEditor) {
							control.setTag(null);
							controlsMap.remove(mgControl, mapData.getIdx());
						}
					}
				}
				break;

			case GOT_FOCUS:
				if (mgControl != null) {
					ViewGroup form;

					// The form is looked up from the application's current form number, not from
					// the view hierarchy. MOUSE_DOWN and PRESS later check this entry through
					// FindForm(control).
					form = GlobalClass.GetApp().g_Forms.get(GlobalClass.GetApp().g_FormNumber);

					GuiUtils.saveFocusingControl(form, mapData);
				}
				break;

			case KEY_DOWN:
				handleKeyDown(control, mgControl, guiMgForm, (KeyEvent) evtArgs);
				break;

			case CLICK:
			case SELECTED_INDEX_CHANGED:
			case CHECK_STATE_CHANGED:
				if (mgControl != null) {
					// For choice controls, the new value is first stored on the view's TagData as
					// the suggested value. OnSelection then reports it, and the click flag on the
					// tag is cleared.
					if (type == EventType.SELECTED_INDEX_CHANGED)
						GuiUtils.setSuggestedValueOfChoiceControlOnTagData(control, GuiUtils.getValue(control));
					Events.OnSelection(GuiUtils.getValue(control), mgControl, mapData.getIdx(), true);
					GuiUtils.SetOnClickOnTagData(control, false);
				}
				break;

			case PRESS:
				if (mgControl != null) {
					// A press has no MotionEvent, so a synthetic ACTION_DOWN at (0,0), stamped
					// with the current uptime, stands in for saveLastClickInfo.
					if (!mgControl.isSubform())
						GuiUtils.saveLastClickInfo(mapData, (View) sender,
								MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
				}
				if (mgControl != null) {

					if ((GuiUtils.isFocusingControl(GuiUtils.FindForm(control), mapData)) || (mgControl.isTreeControl())) {
						try {
							// The saved focusing control is removed only if OnFocus returns
							// normally. Exceptions are swallowed silently, and OnPress is raised
							// either way.
							Events.OnFocus(mgControl, mapData.getIdx(), true);

							GuiUtils.removeFocusingControl(GuiUtils.FindForm(control));
						} catch (Exception ex) {
						}

					}
				}
				Events.OnPress(guiMgForm, mgControl, mapData.getIdx());
				break;

			default:
				break;
			}
		}
	}

	/**
	 * If the view's TagData has IgnoreKeyDown set, clearing the flag consumes exactly one key
	 * down, and nothing is sent. Traversal keys report a suggested value. Other keys report the
	 * text selection and the typed character.
	 */
	private void handleKeyDown(View control, GuiMgControl mgControl, GuiMgForm guiMgForm, KeyEvent keyEventArgs) {
		boolean ignoreKeyDown;

		ignoreKeyDown = (control.getTag() instanceof TagData) && ((TagData) control.getTag()).IgnoreKeyDown;
		if (ignoreKeyDown)
			((TagData) control.getTag()).IgnoreKeyDown = false;
		else {
			// Modifiers are always MODIFIER_NONE here, so the shift check below never applies.
			GuiEnums.Modifiers modifiers = GuiEnums.Modifiers.MODIFIER_NONE;

			if (doTraverse(mgControl, keyEventArgs.getKeyCode(), control, modifiers)) {
				String suggestedValue = "-1";
				boolean comboIsDroppedDown = false;
				
				if (!(mgControl != null && mgControl.isDotNetControl())) {
						suggestedValue = getNextSuggestedValue(control, keyEventArgs.getKeyCode(), modifiers);
						comboIsDroppedDown = false;
				}

				Events.OnKeyDown(null, mgControl, modifiers, keyEventArgs.getKeyCode(), suggestedValue, comboIsDroppedDown);
				suppressKeyPress(keyEventArgs, control);
			} else {
				int start = 0;
				int end = 0;
				boolean isActChar = false;
				String pressedChar = null;
				// Only keys that isControlChar reports as printable carry a character. For
				// example, ENTER leaves pressedChar null and isActChar false.
				if (!isControlChar(keyEventArgs)) {
					pressedChar = String.valueOf((char) keyEventArgs.getUnicodeChar());
					isActChar = true;
				}

				if (!(mgControl != null && mgControl.isDotNetControl()) && (control instanceof TextView)) {
					TextView textCtrl;

					textCtrl = (TextView) control;

					if (modifiers != GuiEnums.Modifiers.MODIFIER_NONE) {
						GuiEnums.Modifiers shiftModifier = GuiEnums.Modifiers.MODIFIER_SHIFT;
					}
					// For TextViews, the current selection range is sent with the key. Other views
					// send 0 and 0.
					start = textCtrl.getSelectionStart();
					end = textCtrl.getSelectionEnd();
				}
				if (shouldSuppressKeyPress(keyEventArgs))
					suppressKeyPress(keyEventArgs, control);
				Events.OnKeyDown(guiMgForm, mgControl, modifiers, keyEventArgs.getKeyCode(), start, end, pressedChar, isActChar, "-1");
			}
		}
	}

	/**
	 * Returns false for printable keys: digits, star, letters A to Z, comma, period, space and
	 * slash. Minus and plus are printable only in a non-Japanese default locale. Every other key
	 * code returns true.
	 */
	private static boolean isControlChar(KeyEvent keyEventArgs) {
		boolean ret = true;

		switch (keyEventArgs.getKeyCode()) {
		case KeyEvent.KEYCODE_0:
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
		case KeyEvent.KEYCODE_STAR:

		case KeyEvent.KEYCODE_A:
		case KeyEvent.KEYCODE_B:
		case KeyEvent.KEYCODE_C:
		case KeyEvent.KEYCODE_D:
		case KeyEvent.KEYCODE_E:
		case KeyEvent.KEYCODE_F:
		case KeyEvent.KEYCODE_G:
		case KeyEvent.KEYCODE_H:
		case KeyEvent.KEYCODE_I:
		case KeyEvent.KEYCODE_J:
		case KeyEvent.KEYCODE_K:
		case KeyEvent.KEYCODE_L:
		case KeyEvent.KEYCODE_M:
		case KeyEvent.KEYCODE_N:
		case KeyEvent.KEYCODE_O:
		case KeyEvent.KEYCODE_P:
		case KeyEvent.KEYCODE_Q:
		case KeyEvent.KEYCODE_R:
		case KeyEvent.KEYCODE_S:
		case KeyEvent.KEYCODE_T:
		case KeyEvent.KEYCODE_U:
		case KeyEvent.KEYCODE_V:
		case KeyEvent.KEYCODE_W:
		case KeyEvent.KEYCODE_X:
		case KeyEvent.KEYCODE_Y:
		case KeyEvent.KEYCODE_Z:

		case KeyEvent.KEYCODE_COMMA:
		case KeyEvent.KEYCODE_PERIOD:
		case KeyEvent.KEYCODE_SPACE:
		case KeyEvent.KEYCODE_SLASH:

			ret = false;
			break;

		// printable only when the default locale language is not Japanese
		case KeyEvent.KEYCODE_MINUS:
		case KeyEvent.KEYCODE_PLUS:
			if (!UtilStrByteMode.isLocaleDefLangJPN())
				ret = false;
			break;

		default:
			ret = true;
		}
		return ret;
	}

	public static void suppressKeyPress(KeyEvent keyEventArgs, View control) {
	}

	private static boolean shouldSuppressKeyPress(KeyEvent keyEventArgs) {
		return false;
	}

	/**
	 * check and stop the delay to handle the events when present values for request events args
	 * 
	 * @param type the event type
	 */
	private void checkAndStopDelay(EventType type) {
		switch (type) {
		default:
			break;
		}
	}
}
