/*
 * Routes a text box's edits, clipboard actions, focus changes and editor actions to the runtime
 * through TextBoxHandler and the EventsManager, so Android does not apply them directly. The
 * TextWatcher records the text before each change. After the change it either runs light
 * validation, or it reverts the buffer and sends the typed characters as KEY_PRESS or a deletion
 * as a backspace KEY_DOWN, leaving the runtime to apply the edit. The ignoreMagicTextProcessing
 * flag is the shared guard: setText raises it so programmatic changes skip this logic, and the
 * watcher raises it around its own reverts. onSelectionChanged caches the selection, which copy
 * and cut then read; the border, corner and background setters rebuild a StateListDrawable through
 * backgroundChanged.
 */
package com.quavatia.custom.views;

import Controls.com.torrazo.support.ForegroundColorDefaultStrategy;
import Controls.com.torrazo.support.IBackground;
import Controls.com.torrazo.support.IBorder;
import Controls.com.torrazo.support.IBorderFocus;
import Controls.com.torrazo.support.ICornerRadius;
import Controls.com.torrazo.support.IEventHandler;
import Controls.com.torrazo.support.IForeground;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.events.EventsManagerEnums;
import com.torrazo.richclient.gui.MgControl;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.low.ControlsMap;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.HandlerBase;
import com.torrazo.unipaas.gui.low.MapData;
import com.torrazo.unipaas.gui.low.TagData;
import com.torrazo.unipaas.gui.low.TextBoxHandler;
import com.torrazo.unipaas.management.gui.FieldValidator;
import com.torrazo.util.Constants;
import com.torrazo.util.Logger;
import com.torrazo.util.StorageAttribute_Class;
import com.torrazo.util.UtilImeJpn;
import com.torrazo.util.UtilStrByteMode;
import com.quavatia.myact.GlobalClass;

import java.util.Calendar;

import junit.framework.Assert;

/**
 * Border, focus border, corner and background values live in fields here and take effect only
 * through backgroundChanged; foreground color calls are passed to ForegroundColorDefaultStrategy.
 */
public class MgTextBox extends EditText implements IBorder, IBorderFocus, ICornerRadius, IBackground , IForeground,IEventHandler    {



	/**
	 * Last input type other than TYPE_NULL passed to setInputType; onFocusChanged restores it when
	 * the control may be edited, and setReadOnly toggles the no-suggestions flag on it.
	 */
	private int m_InputType;	
	/**
	 * Stored as given; setting it also resets the date picker's selected date if a picker manager
	 * already exists.
	 */
	private String pureValue;
	private boolean IgnoreMagicLongClick;

	public int ForeColor;
	/**
	 * ignoreMagicTextProcessing is a flag that indicates if whether the processing of an app event (text
	 * changed/selection changed) should be performed by magic or by Android (built in behaviour)
	 */
	private boolean ignoreMagicTextProcessing;
	/**
	 * initialize sets this true; onSelectionChanged skips caching only while both this flag and
	 * ignoreMagicTextProcessing are true.
	 */
	private boolean ignoreMagicSelectionHandling;
	/**
	 * Determines whether Magic must perform the default behaviour for focus related stuff
	 */
	private boolean ignoreMagicFocusHandling;
	/* caret position of the last typed text, used when sending it to Magic */
	public int g_CursorPos;

	/**
	 * Set by a next or previous editor action; on the next handled focus gain it triggers
	 * CTRL_STEP_IN, and each handled focus change clears it.
	 */
	private boolean nextPressed;

	public int imeMode;

	/**
	 * Applied as bottom padding by SingleLine(false), so it must be set before that call to take
	 * effect.
	 */
	private int multiLinePaddingBottom;

	/** box control -start */
	private Drawable originalBackground;
	/**
	 * With borderFocusWidth left at 0 on a visible border, backgroundChanged draws the focus
	 * border at borderWidth + 1.
	 */
	boolean borderVisible = true;
	MgColor borderColor;
	MgColor borderFocusColor;
	MgColor backgroundColor;
	int cornerRadius = 2;
	int borderFocusWidth = 0;
	int borderWidth = 1;
	/** box control -end */

	// Colors
	public int BackColor;

	/** Color utility - start */
	ForegroundColorDefaultStrategy foregroundColorDefaultStrategy;
	/** Color utility - end */

	// references to the picker managers
	private DateTimePickerManager dateTimePickerManager;
	/**
	 * Created on the first getEditDialogManager call and reused after that.
	 */
	private EditDialogManager editPickerManager;

	public boolean getEditDialogEnabled() {
		return editDialogEnabled;
	}

	public void setEditDialogEnabled(boolean editDialogEnabled) {
		this.editDialogEnabled = editDialogEnabled;
	}
	/**
	 * When true, onCheckIsTextEditor returns false, so the soft keyboard does not open for this
	 * box.
	 */
	private boolean editDialogEnabled;

	/**
	 * Defaults to true; for DATE or TIME data it keeps onCheckIsTextEditor from reporting an
	 * editor.
	 */
	private boolean isUseDateTimePicker;

	/**
	 * Defaults to false, so setInputType calls SingleLine(false) until single-line mode is
	 * switched on.
	 */
	private boolean SingleLine;


	/**
	 * Only the KEY_PRESS path of the watcher assigns this field, because the delete paths declare
	 * locals of the same name; SetFocus sends the last stored event along with GOT_FOCUS.
	 */
	KeyEvent EventToSend = null;
	boolean EventInProgress = false;

	boolean IgnoreSetFocus = false;

	boolean FirstTime = false;
	/**
	 * NewString is the full text after a change and LastString the full text before it;
	 * afterTextChanged compares their lengths to tell an insertion from a deletion.
	 */
	String NewString,LastString; 
	/**
	 * Cached selection, clamped to the text length by onSelectionChanged and used as substring
	 * bounds by copy and cut.
	 */
	private int SelectionStart;
	private int SelectionEnd;
	/**
	 * Hold the cached selection while setText runs, because setText can move the selection and,
	 * with selection handling on, onSelectionChanged would overwrite the cache.
	 */
	int LastSelectionStart,LastSelectionEnd;

	CharSequence LastData;

	/**
	 * Characters taken from the changed buffer and sent to the runtime as one KEY_PRESS.
	 */
	String StringToCheck;
	TextWatcher Wathcer = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			NewString = s.toString();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

			// Captured only while processing is on, so nested callbacks from the watcher's own
			// reverts leave the pre-edit text in place.
			if (!ignoreMagicTextProcessing)
				LastString = s.toString();

		}
		@Override
		public void afterTextChanged(Editable s) {

			// A box with no tag gets no processing, and Android's change stands.
			if (getTag() != null) {
				// Types that allow light validation skip key forwarding: an invalid entry is
				// reverted, and only a real change is reported.
				if (!ignoreMagicTextProcessing
						&& FieldValidator.controlIsValidForLightValidation(FieldValidator
								.getCtrlDataType(MgTextBox.this))) {
					boolean isValid = FieldValidator.lightFieldValidation(MgTextBox.this, s.toString());
					if (!isValid) {
						// The flag is raised around replace so the nested watcher callbacks leave
						// LastString alone and skip this validation branch.
						setIgnoreMagicTextProcessing(true);
						s.replace(0, s.toString().length(), LastString); // revert the value
						setIgnoreMagicTextProcessing(false);
					}
					//When user enter the valid data then CTRL_MODIFY event is fire
					if (LastString != null && !s.toString().equals(LastString)) {
						TextBoxHandler.getInstance().handleEvent(HandlerBase.EventType.CTRL_MODIFY, GetSelf(), null);
					}
				}
				else {
					// Empty text set by the code only resets the cached selection; the user deleting
					// the last character goes on as any other deletion.
					if (s.toString().length() <= 0 && ignoreMagicTextProcessing) {
						SelectionStart = 0;
						SelectionEnd = 0;
					}
					else {
						if(getSelectionStart() == 0 )
							SelectionStart = 0;
						// With IgnoreKeyDown on the tag, any change is reported as one backspace
						// KEY_DOWN, the buffer is not reverted, and LastString is cleared.
						if(((TagData) getTag()).IgnoreKeyDown())  {

							// the backspace key (the runtime's key code 8)
							KeyEvent EventToSend = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
							TextBoxHandler.getInstance().handleEvent(HandlerBase.EventType.KEY_DOWN, GetSelf(), EventToSend);
							setIgnoreMagicTextProcessing(false);
							LastString = "";
						}
						else  if (!ignoreMagicTextProcessing && NewString.length() > LastString.length()) {

							setIgnoreMagicTextProcessing(true);
							g_CursorPos = getSelectionStart(); 
							int AmountSelected = getSelectionEnd() - getSelectionStart();
							if (AmountSelected == 0)   AmountSelected++;
							if (g_CursorPos > 0)  g_CursorPos--;

							// The range taken is the selection if there is one, otherwise the
							// single character just before the caret.
							StringToCheck = s.toString().substring(g_CursorPos,g_CursorPos +AmountSelected);

							//check for paste or any other key press
							if (Math.abs(s.toString().length() - LastString.length()) > 0) {
								//Check that we have something in the textbox
								if (s.toString().length() > 0) {
									//Restore the previous text, Magic applies the typed text itself
									if (m_InputType == InputType.TYPE_CLASS_TEXT) {//if field is plain text, reset buffer completely
										s.replace(0, s.toString().length(), LastString);
									}
									else {
										LastSelectionStart = SelectionStart;
										LastSelectionEnd = SelectionEnd;

										setText(LastString);

										SelectionStart = LastSelectionStart;
										SelectionEnd = LastSelectionEnd;

										setSelection(SelectionStart, SelectionEnd);
									}//else
								}

								// Processing is switched back on before the event is sent, so it
								// is active while the handler runs.
								setIgnoreMagicTextProcessing(false);

								if (StringToCheck.length() > 0) {
									// This KeyEvent constructor builds an ACTION_MULTIPLE event
									// that carries the character string; it is also kept in the
									// field for SetFocus.
									EventToSend = new KeyEvent(Calendar.getInstance()
											.getTimeInMillis(), StringToCheck,
											1, 0);
									TextBoxHandler.getInstance().handleEvent(HandlerBase.EventType.KEY_PRESS, GetSelf(), EventToSend);

								}
								else {
									setIgnoreMagicTextProcessing(false);
									LastString = "";
								}
							}
							else {
								setIgnoreMagicTextProcessing(false);
								LastString = "";
							}

						}

						else if (!ignoreMagicTextProcessing && NewString.length() < LastString.length()) {

							setIgnoreMagicTextProcessing(true);
							if (LastString != null && s.toString() != null) {
								//Restore the previous text, Magic applies the deletion itself
								if (m_InputType == InputType.TYPE_CLASS_TEXT) {//if field is plain text, reset buffer completely
									s.replace(0, s.toString().length(), LastString);
								}
								else {
									LastSelectionStart = SelectionStart;
									LastSelectionEnd = SelectionEnd;

									setText(LastString);

									SelectionStart = LastSelectionStart;
									SelectionEnd = LastSelectionEnd;

									setSelection(SelectionStart, SelectionEnd);
								}
							}

							setIgnoreMagicTextProcessing(false);
							LastString = "";
							// the backspace key (the runtime's key code 8)
							KeyEvent EventToSend = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
							TextBoxHandler.getInstance().handleEvent(HandlerBase.EventType.KEY_DOWN, GetSelf(), EventToSend);
						}
					}
				}
			}
		}

	};	

	/**
	 * Inserts no clipboard text itself; it only queues the runtime's internal paste event when the
	 * control is not modifiable or is parkable, and does nothing otherwise.
	 */
	private void DoMyPaste() {
		ControlsMap controlsMap = ControlsMap.getInstance();
		MapData mapData = controlsMap.getMapData(this);
		MgControl ctrl = (MgControl)mapData.getControl();
		try {
			//For none modifiable just do a paste event.
			if (!ctrl.isModifiable() || ctrl.IsParkable(false)) 
			{
				// The runtime receives only the paste event and performs the paste itself.
				ClientManager.getInstance().EventsManager().addInternalEvent(ctrl, EventsManagerEnums.INTERNAL_EVENT_PASTE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies the cached selection through the android.text ClipboardManager under the same
	 * modifiable-or-parkable condition; bad bounds make substring throw, and the catch prints the
	 * trace.
	 */
	private void DoMyCopy() {

		ControlsMap controlsMap = ControlsMap.getInstance();
		MapData mapData = controlsMap.getMapData(this);
		MgControl ctrl = (MgControl)mapData.getControl();

		try {
			GlobalClass gc = GlobalClass.GetApp();
			ClipboardManager clipboard = (ClipboardManager) gc.getSystemService(GlobalClass.GetApp().CLIPBOARD_SERVICE); 
			if (!ctrl.isModifiable() || ctrl.IsParkable(false)) 
			{
				String TextToTake =  getText().toString().substring(SelectionStart, SelectionEnd);
				clipboard.setText(TextToTake);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Cut example: text "hello" with a cached selection of 1..3 puts "el" on the clipboard, then
	 * sets "h" + "lo" = "hlo" and reports CTRL_MODIFY.
	 */
	private void DoMyCut() {
		ControlsMap controlsMap = ControlsMap.getInstance();
		MapData mapData = controlsMap.getMapData(this);
		MgControl ctrl = (MgControl)mapData.getControl();

		try {
			GlobalClass gc = GlobalClass.GetApp();
			ClipboardManager clipboard = (ClipboardManager) gc.getSystemService(GlobalClass.GetApp().CLIPBOARD_SERVICE); 
			if (!ctrl.isModifiable() || ctrl.IsParkable(false)) 
			{
				String TextToTake =  getText().toString().substring(SelectionStart, SelectionEnd);
				clipboard.setText(TextToTake);

				// The removed range is rebuilt from the cached selection; the new value goes to Magic.
				// A control the user may not modify only copies.
				if (ctrl.isModifiable()) {
					String TextToPut =  getText().toString().substring(0, SelectionStart) + getText().toString().substring(SelectionEnd) ;
					// setText raises the ignore flag itself, so the watcher does not forward this
					// change as keystrokes.
					setText(TextToPut);
					TextBoxHandler.getInstance().handleEvent(HandlerBase.EventType.CTRL_MODIFY, this, null);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Copy, cut and paste are handled here and always return true, which keeps TextView's own
	 * clipboard handling from running; every other menu id goes to super.
	 */
	@Override
	public boolean onTextContextMenuItem(int id) {
		boolean result = true;
		if (id == android.R.id.paste) {
			DoMyPaste();
		}
		else if (id == android.R.id.copy) {
			DoMyCopy();
		}
		else if (id == android.R.id.cut) {
			DoMyCut();
		}
		else {
			result = super.onTextContextMenuItem(id);
		}
		return result;
	}

	public int GetHashCode() {
		return hashCode();
	}
	public MgTextBox GetSelf() {
		return this;
	}

	/**
	 * super.setInputType can change the single-line state, so a multi-line box reapplies
	 * SingleLine(false) after each call; TYPE_NULL is not stored, so m_InputType keeps the
	 * editable type.
	 */
	@Override
	public void setInputType(int type) {

		super.setInputType(type);
		if (!SingleLine)
		{
			SingleLine(false);
		}
		if (type != InputType.TYPE_NULL) 
			m_InputType = type;

	}	

	public int GetInputType()
	{ 
		return m_InputType;
	}


	public void SelStart( int value) {
		SelectionStart = value;
	}

	public int SelStart()
	{	return SelectionStart; }

	public int SelEnd()
	{	return SelectionEnd; }

	public void SelEnd(int value)
	{ SelectionEnd = value; }


	/**
	 * Indices are clamped to the current length so that later substring calls in copy and cut stay
	 * in range after the text shrinks.
	 */
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) { 
		super.onSelectionChanged(selStart, selEnd); 
		if (!ignoreMagicTextProcessing || !ignoreMagicSelectionHandling) {

			SelectionStart = Math.min(selStart, length());
			SelectionEnd = Math.min(selEnd, length());
		}
	} 


	/**
	 * TextView's other setText overloads route here, so every programmatic set bypasses the
	 * watcher logic; the flag is always false on return, whatever it was before.
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// ignore the text watcher while the text is set
		setIgnoreMagicTextProcessing(true);
		super.setText(text, type);
		// resume text processing
		setIgnoreMagicTextProcessing(false); 
	}

	public String getPureValue() {
		return pureValue;
	}

	public void setPureValue(String fieldValue) {
		pureValue = fieldValue;

		if (dateTimePickerManager != null) {
			dateTimePickerManager.resetSelectedDate();
		}
	}

	/**
	 * The manager is created on first use and bound to this box.
	 */
	public DateTimePickerManager getDateTimePickerManager() {
		if(dateTimePickerManager == null) {
			dateTimePickerManager = new DateTimePickerManager(this);
		}
		return dateTimePickerManager;
	}

	/**
	 * Turning the picker off for DATE or TIME data switches to TYPE_CLASS_DATETIME, so the soft
	 * keyboard is shown in place of the picker.
	 */
	public void setUseDateTimePicker(boolean isUseDateTimePicker) {
		this.isUseDateTimePicker = isUseDateTimePicker;
		if (!isUseDateTimePicker) {
			StorageAttribute_Class.StorageAttribute dataType = FieldValidator.getCtrlDataType(this);
			if (isDateOrTime(dataType)) {
				setInputType(InputType.TYPE_CLASS_DATETIME); // set other input type to show keyboard instead of dateTimePicker
			}
		}
	}

	/**
	 * returns the edit dialog manager and sets a new reference to the CTRL
	 * @param referenceControl the new CTRL
	 */
	public EditDialogManager getEditDialogManager(Object referenceControl) {
		// Only one manager is kept; later calls just retarget it. A null reference fails the junit
		// assertion, which throws.
		Assert.assertTrue("MgTextBox::getEditDialogManager  called with referenceControl == null", referenceControl != null);

		if (editPickerManager == null) {
			editPickerManager = new EditDialogManager(referenceControl);
		} else {
			editPickerManager.setReferenceTextCtrl(referenceControl);
		}

		return editPickerManager;
	}

	public boolean isUseDateTimePicker() {
		return isUseDateTimePicker;
	}

	/**
	 * Called by every constructor. The watcher is attached here, and the original background is
	 * captured before any border setter replaces it. The caret stays hidden until focus arrives,
	 * and the original text colors are saved for the foreground strategy.
	 */
	private void initialize() {
		setEditDialogEnabled(false);
		addTextChangedListener(Wathcer);
		setIgnoreMagicTextProcessing(false);
		setIgnoreMagicSelectionHandling(true);

		isUseDateTimePicker = true;

		/** box control -start */
		originalBackground = getBackground();
		/** box control -end */

		setCursorVisible(false);
		imeMode = 0;

		// The custom selection action mode callback needs API level 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setSelectionActionModeCallback();
		}

		foregroundColorDefaultStrategy = new ForegroundColorDefaultStrategy(this, null);
		// save the original foreground color
		OriginalForgroundColor(getTextColors());

	}
	public MgTextBox(Context context) {
		super(context);
		initialize();
	}

	public MgTextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public MgTextBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public boolean getNextPressed()
	{
		return this.nextPressed;
	}

	public void setNextPressed(boolean nextPressed)
	{
		this.nextPressed = nextPressed;
	}


	/**
	 * Re-arms focus handling so that the next onFocusChanged runs the runtime setup again.
	 */
	public void ReadySetFocus() {
		ignoreMagicFocusHandling = false;

	}


	/**
	 * Next and previous both send a Tab key to the runtime and mark nextPressed; Done goes to
	 * TextView, and other actions are ignored.
	 */
	@Override
	public void onEditorAction(int actionCode) {
		if(actionCode == EditorInfo.IME_ACTION_NEXT || actionCode == EditorInfo.IME_ACTION_PREVIOUS)
		{
			nextPressed = true;
			ControlsMap controlsMap = ControlsMap.getInstance();
			MapData mapData = controlsMap.getMapData(this);
			MgControl ctrl = (MgControl)mapData.getControl();
			try 
			{
				// send the Tab key (code 9) to Magic
				ClientManager.getInstance().EventsManager().AddKeyboardEvent(null, ctrl, GuiEnums.Modifiers.MODIFIER_NONE,
						EventsManagerEnums.KEY_TAB,
						0,0,null,null,false,"-1", 2003);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if(actionCode == EditorInfo.IME_ACTION_DONE)
			super.onEditorAction(actionCode);
	}

	/**
	 * The runtime setup runs for one focus change and then turns focus handling off until
	 * ReadySetFocus switches it back on; a box missing from ControlsMap also turns it off.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		Logger.getInstance().writeDevToLog(String.format("MgTextBox::onFocusChanged  focused=%b text=%s", focused, getText()));

		setCursorVisible(focused);

		if (!ignoreMagicFocusHandling) {
			ControlsMap controlsMap = ControlsMap.getInstance();
			MapData mapData = controlsMap.getMapData(this);
			if (null == mapData) {
				if (!ignoreMagicFocusHandling) {
					ignoreMagicFocusHandling = true;
				}
			} else {
				try {

					MgControl ctrl = (MgControl)mapData.getControl();
					boolean ControlIsModifiable = ctrl.isModifiable();
					boolean ParkableEvenIfReadOnly = ctrl.isParkable(false, true, true);

					
					if (!ignoreMagicFocusHandling) {
						ignoreMagicFocusHandling = true;

						// It stays TYPE_NULL unless the control is both modifiable and
						// parkable, which keeps the soft keyboard from opening on read-only or
						// non-parkable boxes.
						int inputType = InputType.TYPE_NULL;
						// It stays TYPE_NULL unless the control is both modifiable and parkable;
						// in that case the stored type, or a Japanese IME conversion mode, is
						// applied.
						if (ControlIsModifiable && ParkableEvenIfReadOnly) // focused control must be edit control and caret displayed
						{	
							// Use the Japanese IME conversion mode if the text box has a valid IME mode
							if (imeMode != 0 &&
									UtilStrByteMode.isLocaleDefLangJPN() &&
									UtilImeJpn.isValid(imeMode)) {

								// The conversion mode depends on whether the box is multi-line and
								// on its stored input type.
								inputType = UtilImeJpn.imeMode2ImeConvMode(imeMode, !SingleLine(), GetInputType());
							}
							else {
								inputType = GetInputType();
							}

							// On focus gain the caret moves to the end of the text.
							if (focused)
								setSelection(length());
						}
						
						
						// The type is set only when it differs, which avoids repeating
						// setInputType side effects such as the SingleLine(false) padding.
						if (getInputType() != inputType) {
							setInputType(inputType);
						}
						
						if (focused) {
							// SetFocus(true) sends GOT_FOCUS and turns focus handling off before
							// requesting focus, so the resulting callback does not repeat this
							// setup.
							SetFocus(true);				
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}


			// Runs even when the box is missing from ControlsMap, as long as focus handling was on
			// at entry.
			if (nextPressed && focused) {
				TextBoxHandler.getInstance().handleEvent(HandlerBase.EventType.CTRL_STEP_IN, GetSelf(), null);
			}

			nextPressed = false;
		}
	}


	/**
	 * The tag must be a TagData. Enter is consumed and not passed on when the box does not accept
	 * a return.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Do not forward KEYCODE_ENTER to Android unless the text box accepts a return.
		if (keyCode == KeyEvent.KEYCODE_ENTER && ! ((TagData) getTag()).EditTextAcceptReturn)
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean BorderVisible() {
		return this.borderVisible;
	}

	@Override
	public void BorderVisible(boolean value) {
		this.borderVisible = value;
		// Hiding the border zeroes both widths, and showing it again does not restore them.
		if (!value) {
			BorderWidth(0);
			BorderFocusWidth(0);
		}
		backgroundChanged();
	}

	@Override
	public MgColor BorderFocusColor() {
		return this.borderFocusColor;
	}

	@Override
	public void BorderFocusColor(MgColor value) {
		this.borderFocusColor = value;
		backgroundChanged();
	}

	@Override
	public int BorderFocusWidth() {
		return this.borderFocusWidth;
	}


	@Override
	public void BorderFocusWidth(int value) {
		this.borderFocusWidth = value;
		backgroundChanged();
	}

	@Override
	public int CornerRadius() {
		return this.cornerRadius;
	}

	@Override
	public void CornerRadius(int value) {
		this.cornerRadius = value;
		backgroundChanged();

	}

	@Override
	public MgColor BorderColor() {
		// Falls back to Constants.DEFAULT_BORDER_COLOR the first time it is read while unset.
		if (borderColor == null) {
			borderColor = new MgColor(Constants.DEFAULT_BORDER_COLOR);
		}
		return this.borderColor;
	}

	@Override
	public void BorderColor(MgColor value) {
		borderColor = value;
		backgroundChanged();
	}

	@Override
	public int BorderWidth() {
		// Reports 0 while the border is hidden, whatever value is stored.
		return !BorderVisible() ? 0 : borderWidth;
	}

	@Override
	public void BorderWidth(int value) {
		borderWidth = value;
		backgroundChanged();
	}

	@Override
	public MgColor BackgroundColor() {
		return backgroundColor;
	}


	@Override
	public void BackgroundColor(MgColor value) {

		// Null and system colors are ignored, which keeps the previous color and background.
		if(value!=null && !value.getIsSystemColor()){
			backgroundColor = value;
			backgroundChanged();	
		}
	}

	@Override
	public void backgroundChanged() {
		// Until a background color is set, border and corner setters only store their values.
		if(BackgroundColor()==null )
			return;

		//------background
		int backgroundColor = GuiUtils.mgColor2Color(BackgroundColor(), GuiUtils.supportTransparency(this));
		int borderColor = GuiUtils.mgColor2Color(BorderColor(), GuiUtils.supportTransparency(this));
		MgColor mgBorderFocusColor = BorderFocusColor();
		int borderFocusColor;
		if(mgBorderFocusColor!=null){
			// The focus color is built from RGB only, dropping alpha, while the other colors go
			// through mgColor2Color with the view's transparency support.
			borderFocusColor = Color.rgb(mgBorderFocusColor.getRed(), mgBorderFocusColor.getGreen(), mgBorderFocusColor.getBlue());
		}
		else{
			borderFocusColor = borderColor;
		}
		int borderFocusWidth = BorderFocusWidth();

		// Example: borderWidth 1 with focus width 0 on a visible border gives a 2-pixel focus
		// border.
		if (borderFocusWidth == 0 && BorderVisible()) {
			// Make the focus border one pixel wider than the regular one
			borderFocusWidth = borderWidth + 1;
		}

		// StateListDrawable picks the first state that matches, so pressed and focused come first
		// and the empty default state last.
		StateListDrawable backgroundDrawable = new StateListDrawable();

		backgroundDrawable.addState(new int[] { android.R.attr.state_pressed }, new CustomBackgroundDrawable(backgroundColor, borderFocusColor, CornerRadius(), borderFocusWidth, this)); // state_pressed
		backgroundDrawable.addState(new int[] { android.R.attr.state_focused }, new CustomBackgroundDrawable(backgroundColor, borderFocusColor, CornerRadius(), borderFocusWidth, this)); // state_focused
		backgroundDrawable.addState(new int[] {}, new CustomBackgroundDrawable(backgroundColor, borderColor, CornerRadius(), BorderWidth(), this)); // default. It must be last and with no states 
		setBackgroundDrawable(backgroundDrawable);
	}


	// ************************** Start IForeground implementation ****************************//

	/**
	 * {@link IForeground#ForegroundColor()}
	 */
	public MgColor ForegroundColor() {
		return foregroundColorDefaultStrategy.ForegroundColor();
	}


	/**
	 * {@link IForeground#ForegroundColor(MgColor)}
	 */
	public void ForegroundColor(MgColor value) {
		foregroundColorDefaultStrategy.ForegroundColor(value);
	}

	/**
	 * {@link IForeground#OriginalForgroundColor()}
	 */
	public ColorStateList  OriginalForgroundColor() {
		return foregroundColorDefaultStrategy.OriginalForgroundColor();
	}


	/**
	 * {@link IForeground#OriginalForgroundColor(ColorStateList)}
	 */
	public void OriginalForgroundColor(ColorStateList  originalForgroundColor) {
		foregroundColorDefaultStrategy.OriginalForgroundColor(originalForgroundColor);
	}

	// ************************** End IForeground implementation ****************************//


	/**
	 * Sets the padding that will be applied in the bottom part if multi line is used
	 * @param paddingBottom
	 */
	public void setMultiLinePaddingBottom(int paddingBottom) {
		multiLinePaddingBottom = paddingBottom;
	}

	public boolean IgnoreMagicLongClick()
	{
		return IgnoreMagicLongClick;
	}

	public void IgnoreMagicLongClick( boolean value)
	{
		IgnoreMagicLongClick = value; }

	/**
	 * Callers that change the text directly, as the watcher does, raise this flag first and lower
	 * it after.
	 */
	public void setIgnoreMagicTextProcessing(boolean Value)
	{
		ignoreMagicTextProcessing = Value;  
	}


	public void setIgnoreMagicSelectionHandling(boolean newSkipSelection) {
		ignoreMagicSelectionHandling = newSkipSelection;

	}
	public boolean getIgnoreMagicTextProcessing()
	{
		return ignoreMagicTextProcessing;
	}

	/**
	 * With NotifyMagic, GOT_FOCUS is sent with the last stored key event and focus handling is
	 * turned off before super.requestFocus; without it, a plain requestFocus leaves onFocusChanged
	 * to act on the current flag.
	 */
	public void SetFocus(boolean NotifyMagic) 
	{

		if (NotifyMagic)
		{
			TextBoxHandler.getInstance().handleEvent(HandlerBase.EventType.GOT_FOCUS, GetSelf(), EventToSend);
			ignoreMagicFocusHandling = true;
			super.requestFocus();
		}
		else
		{
			requestFocus();
		}
	}

	@Override
	public Drawable OriginalBackground() {
		return originalBackground;
	}


	public boolean SingleLine() {
		return SingleLine;
	}
	/**
	 * Multi-line mode keeps the left and right padding and sets the top to 3 and the bottom to
	 * multiLinePaddingBottom.
	 */
	public void SingleLine(boolean value) 
	{
		SingleLine = value;
		setSingleLine(SingleLine);
		if (!value) {
			int left = getPaddingLeft();
			int right = getPaddingRight();
			setPadding(left, 3, right, multiLinePaddingBottom) ;
		}
	}

	/**
	 * Only the no-suggestions flag changes; the result goes through setInputType, which stores it
	 * unless it is TYPE_NULL.
	 */
	public void setReadOnly(boolean isReadOnly){
		if(isReadOnly){
			setInputType(m_InputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
		else{
			setInputType(m_InputType & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		}
	}

	/**
	 * The checks run in order: the date/time picker rule, then the edit dialog, then the control's
	 * modifiable state. A box missing from ControlsMap, or one whose check throws, counts as an
	 * editor.
	 */
	@Override
	public boolean onCheckIsTextEditor()
	{
		//Dont allow automatic keyboard for DateTime.
		if(isDateOrTime(FieldValidator.getCtrlDataType(this)) && isUseDateTimePicker())
			return false;
		if (getEditDialogEnabled())
			return false;
		boolean ControlIsModifiable = true;
		ControlsMap controlsMap = ControlsMap.getInstance();
		MapData mapData = controlsMap.getMapData(this);
		if (mapData != null)
		{
			MgControl ctrl = (MgControl)mapData.getControl();
			try {
				ControlIsModifiable = ctrl.isModifiable();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ControlIsModifiable;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void removeActionMode() {
		((ActionMode) actionMode).finish();
	}

	/**
	 * onCreateActionMode keeps the mode in actionMode and returns true so the mode starts;
	 * onActionItemClicked returns false, so item clicks reach onTextContextMenuItem.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setSelectionActionModeCallback() {

		setCustomSelectionActionModeCallback(new ActionMode.Callback() {
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				actionMode = mode;
				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}
		});
	}

	/**
	 * Only TIME and DATE give true; a null type throws NullPointerException in the switch.
	 */
	public static boolean isDateOrTime(StorageAttribute_Class.StorageAttribute dataType){

		boolean isDateOrTime = false;

		switch(dataType) {
		case TIME:
		case DATE:
			isDateOrTime = true;
			break;
		}

		return isDateOrTime;
	}
	/**
	 * Set by the selection action mode callback and cast back to ActionMode in removeActionMode.
	 */
	public Object actionMode;


	@Override
	public boolean onTouchEvent(MotionEvent event){
		// TextView's touch handling, which may give the box focus, runs first; focus is then
		// cleared if the control cannot be parked.
		boolean result = super.onTouchEvent(event);
		ControlsMap controlsMap = ControlsMap.getInstance();
		MapData mapData = controlsMap.getMapData(this);
		MgControl control = (MgControl)mapData.getControl();
		try {
			boolean isParkable = control.isParkable(false, true, true);
			if(!isParkable)
				clearFocus();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
	public boolean requestRectangleOnScreen(Rect rectangle) {			
		// Boxes tagged as editors return false and do not scroll themselves into view.
		if (((TagData)getTag()).IsEditor()) 
		{
			return false;
		}

		return super.requestRectangleOnScreen(rectangle);
	}
}
