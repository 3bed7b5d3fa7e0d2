/*
 * Singleton that listens to text boxes and forwards their events to the runtime through Events and
 * DefaultHandler. A lifted finger is sent as MOUSE_DOWN and may then open the box's edit dialog or
 * date/time picker; a long press goes to the inherited onLongClick. handleEvent first resolves the
 * box to its map data and drops events from boxes that have none.
 */
package com.torrazo.unipaas.gui.low;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torrazo.unipaas.Events;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.management.gui.FieldValidator;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;
import com.quavatia.custom.views.MgTextBox;

/**
 * Singleton that turns what the user does in a text box into runtime events: typed characters,
 * deletions, changed values, focus and taps (which also open the edit dialog or the date/time
 * picker when the box uses them).
 */
public class TextBoxHandler extends HandlerBase
{
	private static TextBoxHandler _instance;

	public static TextBoxHandler getInstance()
	{
		if (_instance == null)
			_instance = new TextBoxHandler();
		return _instance;
	}

	private TextBoxHandler()
	{
	}

	public void addHandler(MgTextBox textBox)
	{
		textBox.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					// The tap is reported before any dialog or picker opens.
					handleEvent(EventType.MOUSE_DOWN, v, event);
					openPicker((MgTextBox) v);
				}
				// the touch goes on to the box itself (caret, selection)
				return false;
			}
		});

		textBox.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return TextBoxHandler.this.onLongClick(v);
			}
		});
	}

	/**
	 * A box that edits in the edit dialog, or a date/time box that uses the picker, opens it on a
	 * tap when the runtime lets the user edit it.
	 */
	private void openPicker(MgTextBox textBox)
	{
		// A box with no map data, or a disabled box, opens nothing.
		MapData mapData = ControlsMap.getInstance().getMapData(textBox);
		if (mapData == null || !textBox.isEnabled())
			return;
		try
		{
			StorageAttribute dataType = FieldValidator.getCtrlDataType(textBox);
			// The edit dialog takes precedence over the picker. Only DATE and TIME boxes that
			// enable the picker reach it.
			if (textBox.getEditDialogEnabled())
			{
				// When the map data resolves to an LgText, the dialog manager gets that logical
				// control; otherwise it gets the box itself.
				Object widget = ControlsMap.getInstance().object2Widget(mapData.getControl(), mapData.getIdx());
				textBox.getEditDialogManager(widget instanceof LgText ? widget : textBox).showDialog(dataType);
			}
			else if ((dataType == StorageAttribute.DATE || dataType == StorageAttribute.TIME) && textBox.isUseDateTimePicker())
				textBox.getDateTimePickerManager().show(dataType);
		}
		catch (Exception e)
		{
			// A failure in the dialog or picker is only printed, and the touch listener still
			// returns normally.
			e.printStackTrace();
		}
	}

	@Override
	public void handleEvent(EventType type, Object sender, Object e)
	{
		View control = (View) sender;
		MapData mapData = ControlsMap.getInstance().getMapData(control);
		if (mapData == null)
			return;

		switch (type)
		{
			case KEY_PRESS:
				// the characters typed at the caret; the runtime puts them in the field
				MgTextBox textBox = (MgTextBox) control;
				// e must be a KeyEvent, or the cast fails. Its characters go as text with
				// KEYCODE_UNKNOWN, and start and end are both the caret, so the range is empty.
				Events.OnKeyDown(mapData.getForm(), mapData.getControl(), GuiEnums.Modifiers.MODIFIER_NONE, KeyEvent.KEYCODE_UNKNOWN,
						textBox.g_CursorPos, textBox.g_CursorPos, ((KeyEvent) e).getCharacters(), true, "-1");
				break;

			case CTRL_MODIFY:
				// the value was changed in the box itself (light validation, edit dialog)
				Events.OnSelection(GuiUtils.getValue(control), mapData.getControl(), mapData.getIdx(), false);
				break;

			case CTRL_STEP_IN:
				// the focus came by IME Next/Previous, which the runtime already got as Tab
				DefaultHandler.getInstance().handleEvent(EventType.GOT_FOCUS, sender, e, mapData);
				break;

			default:
				// All other events, including MOUSE_DOWN from the touch listener, go to
				// DefaultHandler with the map data found above.
				DefaultHandler.getInstance().handleEvent(type, sender, e, mapData);
				break;
		}
	}
}
