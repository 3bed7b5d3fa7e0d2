/*
 * Wires Android listeners onto button and checkbox views and turns their raw events into runtime
 * events. addHandler attaches click, focus, touch and long-click listeners, and forwards clicks
 * and checked-state changes to the inherited ClickHandler and CheckedStateChangedHandler methods.
 * handleEvent looks up the view's MapData in the shared ControlsMap and dispatches by event type.
 * MOUSE_DOWN sets a click flag on the view's TagData, GOT_FOCUS clears it, and CLICK reads and
 * clears it while raising a selection event. Other event types go to DefaultHandler, and one
 * shared instance is reached through getInstance.
 */
package com.torrazo.unipaas.gui.low;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;

import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.Events;
import com.torrazo.unipaas.Manager;
import com.quavatia.custom.views.MgButton;
import com.quavatia.custom.views.MgCheckBox;
import com.quavatia.myact.GlobalClass;

public class ButtonHandler extends HandlerBase
{
	/**
	 * Lazily created shared instance; getInstance builds it on the first call.
	 */
	private static ButtonHandler _instance;

	public static ButtonHandler getInstance()
	{
		if (_instance == null)
		{
			_instance = new ButtonHandler();
		}
		return _instance;
	}

	private ButtonHandler()
	{
	}

	public void addHandler(View control)
	{
		// Every checkbox gets the same CheckedStateChangedHandler listener object, kept in a
		// field.
		if (control instanceof MgCheckBox)
			((MgCheckBox) control).setOnCheckedChangeListener(CheckedStateChangedHandler);

		// Only MgButton views get the click, focus and touch listeners; the long-click listener
		// below is attached to every view passed in.
		if (control instanceof MgButton)
		{
			((MgButton) control).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						// Exceptions are printed instead of thrown, so a failure does not escape
						// the Android click callback.
						ClickHandler(v, null);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			control.setOnFocusChangeListener(new View.OnFocusChangeListener()
			{

				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					// SetFocus(true) is called on every focus change, including when hasFocus is
					// false.
					if (v instanceof MgCheckBox)
						try
						{
							((MgCheckBox) v).SetFocus(true);
						}
						catch (Exception e1)
						{
							e1.printStackTrace();
						}
					if (v instanceof MgButton)
						try
						{
							((MgButton) v).SetFocus(true);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
				}
			});
			// hide soft input when the button is touched
			control.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						InputMethodManager imm = (InputMethodManager) GlobalClass.GetApp().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					// Returning false leaves the touch unconsumed, so the click listener and the
					// normal pressed handling still run.
					return false;
				}

			});
		}

		control.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// ButtonHandler.this is required because an unqualified onLongClick here would
				// call this listener's own method again.
				return ButtonHandler.this.onLongClick(v);
			}
		});
	}

	CompoundButton.OnCheckedChangeListener	CheckedStateChangedHandler	= new CompoundButton.OnCheckedChangeListener()
														{
															public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
															{
																try
																{
																	CheckedStateChangedHandler(buttonView, null);
																	// After the change is forwarded, focus is returned
																	// to the current form, looked up in g_Forms by
																	// g_FormNumber.
																	GlobalClass.GetApp().g_Forms.get(GlobalClass.GetApp().g_FormNumber).requestFocus();
																}
																catch (Exception e)
																{
																	e.printStackTrace();
																}
															}
														};

	@Override
	public void handleEvent(com.torrazo.unipaas.gui.low.HandlerBase.EventType type, Object sender, Object event)
	{
		ControlsMap controlsMap = ControlsMap.getInstance();

		View ctrl = (View) sender;
		MapData mapData = controlsMap.getMapData(ctrl);

		{
			// Views not registered in ControlsMap give null MapData, and their events are dropped
			// without reaching DefaultHandler.
			if (mapData != null)
			{
				GuiMgControl guiMgControl = mapData.getControl();

				// Tested against the Android Button class, not MgButton.
				boolean isPushButton = (ctrl instanceof Button);
				boolean isCheckBox = (ctrl instanceof MgCheckBox);
				switch (type)
				{
				case MOUSE_DOWN:
					GuiUtils.SetOnClickOnTagData(ctrl, true);

					// Update the button image to show the pressed state
					if (isPushButton)
						GuiUtils.RefreshButtonImage(ctrl);

					// Push buttons stop after recording the click; any other control passes
					// MOUSE_DOWN on to DefaultHandler.
					if (isPushButton)
					{
						// remember the button that was clicked on the mouse down
						GuiUtils.saveLastClickInfo(mapData, (View) sender, (MotionEvent) event);
						break;
					}
					DefaultHandler.getInstance().handleEvent(type, sender, event);
					break;

				case GOT_FOCUS:
					// Clearing the flag on focus means a CLICK that follows without a new
					// MOUSE_DOWN reports isClick as false.
					GuiUtils.SetOnClickOnTagData(ctrl, false);

					if (isPushButton)
					{
						// Update UI states and the control to act as if we clicked on some button.
						{
							GuiUtils.RefreshButtonImage(ctrl);
							UpdateUIstate(ctrl, false);
						}
					}

					// push buttons and check boxes are not passed on to the default handler
					if (isPushButton || isCheckBox)
						break;
					DefaultHandler.getInstance().handleEvent(type, sender, event);
					break;

				case CLICK:
					if (isPushButton)
					{
						// With a touch, MOUSE_DOWN sets the flag and this reads true. A second
						// CLICK after the flag was cleared below reads false.
						boolean isClick = ((TagData) ctrl.getTag()).OnMouseDown; // collect click if it was a mouse click

						// An empty name is recorded when MapData holds no control.
						Manager.LastClickedCtrlName(guiMgControl == null ? "" : guiMgControl.getName());

						Events.OnSelection(GuiUtils.getValue(ctrl), guiMgControl, mapData.getIdx(), isClick); // this will add the OnClick(or OnSelection in case of Table) event action to the event stack.

						GuiUtilsBase.SetOnClickOnTagData(ctrl, false); // "Collect On Selection" event should be sent only once when there is a single ClickEvent

						GuiUtilsBase.RefreshButtonImage(ctrl);
					}
					break;

				default:
					DefaultHandler.getInstance().handleEvent(type, sender, event);
					break;
				}
			}
		}
	}

	private static void UpdateUIstate(View ctrl, boolean set)
	{
	}
}
