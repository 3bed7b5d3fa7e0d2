/*
 * Static helpers that create the app's Android widgets, read and write their values, text, fonts,
 * alignment, colors, images and bounds, and paint text, backgrounds, gradients and borders onto a
 * Canvas. Most per-control state lives in a TagData object stored as the view's plain tag, so many
 * helpers cast getTag() to TagData and need it to be set first, as createButton and
 * createLinkLabelControl do through CreateTagData. Content alignment is stored separately, under
 * the R.id.ContentAlignment tag key, and is split into or rebuilt from vertical and horizontal
 * parts through two tables filled in the static initializer. setBounds is the main placement path:
 * it trims table heights to whole rows, writes layout params and saves the bounds on the tag data.
 * Image helpers record image information on the tag first and then either build a button's state
 * selector or apply a background according to the image style.
 */
package com.torrazo.unipaas.gui.low;

import Controls.com.torrazo.support.IBackground;
import Controls.com.torrazo.support.IForeground;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prirara.java.elemnts.ContentAlignmentEnum.ContentAlignment;
import com.prirara.java.elemnts.DotNetToJavaStringHelper;
import com.prirara.java.elemnts.Font;
import com.prirara.java.elemnts.ImageList;
import com.prirara.java.elemnts.Rectangle;
import com.prirara.java.elemnts.RefObject;
import com.prirara.java.elemnts.Size;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.Events;
import com.torrazo.unipaas.Manager;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.env.MgFont;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.GuiEnums.AlignmentTypeHori;
import com.torrazo.unipaas.gui.GuiEnums.AlignmentTypeVert;
import com.torrazo.unipaas.gui.GuiEnums.BottomPositionInterval;
import com.torrazo.unipaas.gui.GuiEnums.ImageStyle;
import com.torrazo.unipaas.gui.GuiEnums.MgCheckState;
import com.torrazo.unipaas.gui.GuiEnums.MgGradientStyle;
import com.torrazo.unipaas.gui.GuiEnums.ScreenOrientation;
import com.torrazo.unipaas.gui.GuiEnums.Style;
import com.torrazo.unipaas.management.gui.MgFormBase;
import com.torrazo.util.Enums;
import com.torrazo.util.StorageAttribute_Class;
import com.quavatia.custom.views.Control;
import com.quavatia.custom.views.FormBase;
import com.quavatia.custom.views.MgButton;
import com.quavatia.custom.views.MgCheckBox;
import com.quavatia.custom.views.MgComboBox;
import com.quavatia.custom.views.MgGroupBox;
import com.quavatia.custom.views.MgLabel;
import com.quavatia.custom.views.MgLinkLabel;
import com.quavatia.custom.views.MgPictureBox;
import com.quavatia.custom.views.MgTextBox;
import com.quavatia.custom.views.MgWebBrowser;
import com.quavatia.custom.views.MyForm;
import com.quavatia.custom.views.Subform;
import com.quavatia.custom.views.TableControl;
import com.quavatia.custom.views.TableControlUnlimitedItems;
import com.quavatia.myact.GlobalClass;
import com.quavatia.myact.R;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Low-level GUI utility methods
 */
public class GuiUtilsBase {
	public static boolean AccessTest = false;

	private static Hashtable<Typeface, Point> _metricsCache = new Hashtable<Typeface, Point>();
	protected static Character _charPass = null;

	/**
	 * Resolves mgFont through FontsCache and passes its Typeface to GetFontMetricsByFont, so the
	 * result is whatever that method returns for the current language.
	 */
	public static Point GetFontMetrics(View control, MgFont mgFont) {
		Point retPoint = new Point(0, 0);
		Font font = FontsCache.getInstance().get(mgFont);

		retPoint = GetFontMetricsByFont(control, font.typeface());

		return retPoint;
	}

	/**
	 * Returns a fixed character cell size rather than measuring the typeface. Neither the control
	 * nor the font changes the result; only the environment language does.
	 */
	public static Point GetFontMetricsByFont(View control, Typeface font) {
		Point retPoint = new Point(0, 0);
		// Language 'J' gets a 7 by 13 cell; every other language gets 5 by 13.
		if (ClientManager.getInstance().getEnvironment().getLanguage() != 'J')
			retPoint = new Point(5, 13);
		else
			retPoint = new Point(7, 13);
		return retPoint;
	}

	/**
	 * The size comes from the default display of the app's active window, not from the given
	 * control, so every control gets the same value.
	 */
	public static PointF GetResolution(View control) {
		PointF point = new PointF();
		DisplayMetrics metrics = new DisplayMetrics();
		// getMetrics fills the DisplayMetrics object passed in, and its width and height in pixels
		// become x and y.
		GlobalClass.GetApp().ActiveWindow.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		point.x = metrics.widthPixels;
		point.y = metrics.heightPixels;

		return point;
	}
	
	/**
	 * Get the control location, where the origin is the top-left corner of the window or control.
	 */
	public static android.graphics.Rect getBounds(View control) {
		// The parent corner offset is negated and added, which moves the layout-param position
		// into coordinates relative to the parent's corner.
		Point revertParCornerOffset = revertOffset(parentCornerOffset(control));
		android.graphics.Rect controlLocationRect = getRectFromLayoutParams(control);
		controlLocationRect.offset(revertParCornerOffset.x, revertParCornerOffset.y);
		return controlLocationRect;
	}

	/**
	 * Builds a rectangle from the margins and size of the control's layout parameters.
	 */
	public static Rect getRectFromLayoutParams(View control) {
		// Only margin layout params carry a position; with any other params the rectangle starts
		// at 0,0. Width and height are copied raw, so MATCH_PARENT (-1) or WRAP_CONTENT (-2) give
		// a right or bottom edge smaller than left or top.
		Rect rect = new Rect();
		ViewGroup.LayoutParams params = control.getLayoutParams();
		if (params instanceof ViewGroup.MarginLayoutParams) {
			rect.left = ((ViewGroup.MarginLayoutParams) params).leftMargin;
			rect.top = ((ViewGroup.MarginLayoutParams) params).topMargin;
		}
		// Example: leftMargin 10, topMargin 20, width 100 and height 30 give the rectangle (10,
		// 20, 110, 50).
		rect.right = rect.left + params.width;
		rect.bottom = rect.top + params.height;
		return rect;
	}

	public static Point revertOffset(Point offset) {
		return new Point(-offset.x, -offset.y);
	}

	public static Point parentCornerOffset(View control) {
		Point offset = new Point();
		View parent = (View) control.getParent();
		return offset;
	}

	public static void getRectRelatedTo(RefObject<Rectangle> refrect, View parentCtrl, Object relativeCtrlObject) {
		Rectangle rect = refrect.argvalue;
		refrect.argvalue = rect;
	}

	/**
	 * Returns whatever saveBounds last stored on the tag data; a control without a TagData tag
	 * fails on the cast or on the call.
	 */
	public static Rect getSavedBounds(View control) {
		TagData td = (TagData) control.getTag();
		return td.Bounds();
	}

	/**
	 * The stored string is what getValue returns for view-group choice controls whose tag data has
	 * GetSuggestedValueOfChoiceControl set.
	 */
	public static void setSuggestedValueOfChoiceControlOnTagData(View ctrl, String suggestedValue) {
		((TagData) ctrl.getTag()).SuggestedValueOfChoiceControl = suggestedValue;
	}
	
	/**
	 * Dispatches on the runtime type in the order written, so the first matching branch wins;
	 * MgComboBox, for example, is handled before the general ViewGroup branch. A null object or an
	 * unmatched type returns an empty string.
	 */
	public static String getValue(Object obj) {
		String str = "";
		if (obj != null) {
			if (obj instanceof MgComboBox) {
				int val = ((MgComboBox) obj).getSelectedItemPosition();
				// Any negative position is reported as -999999; for example a position of -1
				// becomes the string "-999999".
				if (val < 0)
					val = -999999;
				str = Integer.toString(val);
			} else if (obj instanceof MgCheckBox) {
				str = getCheckBoxValue(((MgCheckBox) obj).isChecked());
			} else if (obj instanceof MgButton) {
				MgButton button = (MgButton) obj;
				// Buttons created with the image style report their image file name from the tag
				// data instead of their caption.
				if (((TagData) button.getTag()).ButtonStyle == GuiEnums.MgButtonStyle.CTRL_BUTTON_IMAGE)
					str = ((TagData) button.getTag()).ImageFileName();
				else
					str = button.getText().toString();
			} else if ((obj instanceof MgLabel) || (obj instanceof MgTextBox) || (obj instanceof MgLinkLabel)) {
				str = ((TextView) obj).getText().toString();
			} else if ((obj instanceof MgWebBrowser)) {
				if (((MgWebBrowser) obj).getUrl() != null)
					str = ((MgWebBrowser) obj).getUrl();
			} else if (obj instanceof ViewGroup) {
				// View groups not matched by an earlier branch start from -999999, which is what
				// they report unless the tag data supplies a suggested value.
				int val = -999999;
				View ctrl = (View) obj;
				TagData tg = (TagData) ctrl.getTag();
				// When the flag is set, the suggested value stored by
				// setSuggestedValueOfChoiceControlOnTagData is returned as is.
				if (tg.GetSuggestedValueOfChoiceControl)
					str = tg.SuggestedValueOfChoiceControl;
				else {
					if (obj instanceof MgComboBox) {
						val = ((MgComboBox) obj).getSelectedItemPosition();
					}
					if (val < 0)
						val = -999999;
					str = Integer.toString(val);
				}
			} else if (obj instanceof MgGroupBox) {
				str = ((MgGroupBox) obj).Text();
			} else if (obj instanceof LogicalControl) {
				str = ((LogicalControl) obj).getValue();
			} else if (obj instanceof View) {
				View ctrl = (View) obj;
				if (!((TagData) ctrl.getTag()).IsDotNetControl)
					assert false;
			} else {
				// With assertions disabled this branch falls through and the method returns "".
				assert false;
			}
		}
		return str;
	}


	/**
	 * @param checkState
	 * @return "1" when checked, "0" otherwise
	 */
	public static String getCheckBoxValue(boolean checkState) {
		String str = "";
		if (checkState == true)
			str = "1";
		else if (checkState == false)
			str = "0";
		return str;
	}
		
	/**
	 * @param control
	 * @return the form containing the control, or null
	 */
	public static View FindForm(View control) {
		// Climbs the parent chain until a MyForm is found. When the chain ends, getParent returns
		// null, the loop stops and null is returned. Each parent is cast to View, so every
		// ancestor below the form must be a View.
		while (!(control == null) && !(control instanceof MyForm)) {
			if (control.getParent() != null) {
				control = (View) control.getParent();
			} else {
				control = (View) control.getParent();
			}
		}
		return control;
	}

	/**
	 * @param obj
	 * @return the object as a form, or null if it is not a form
	 */
	public static View getForm(Object obj) {
		return (obj instanceof MyForm) ? (View) obj : null;
	}

	/**
	 * Create tagData (Used if not created in the xml)
	 * @param control
	 */
	public static void CreateTagData(View control) {
		// A null control is ignored, and a control that already has a tag keeps it, so calling
		// this twice leaves the first TagData in place.
		if (control != null) {
			// Only the plain tag is checked; values stored under keys, such as
			// R.id.ContentAlignment, do not count as a tag here.
			if (control.getTag() == null)
				control.setTag(new TagData());
			// May Not Happen - Control already attached to its tag data
			else {
				// Reached when the view already has a tag; with assertions disabled nothing
				// happens.
				assert false;
			}
		}
	}

	public static View getInnerControl(View control) {
		return control;
	}

	
	/**
	 * Builds a single-line, focusable label and attaches the label listeners; no TagData is
	 * created here.
	 */
	public static View createLabelControl(Context ParentContext) {
		MgLabel label = new MgLabel(ParentContext);
		LabelHandler.getInstance().addHandler(label);
		// Single line is the starting state; setMultiLine can later turn it off.
		label.setSingleLine(true);
		label.setFocusable(true);
		return label;
	}

	/**
	 * Inflates the text box from R.layout.mgtextbox, then chooses the soft keyboard by storage
	 * kind, attaches the text box listeners and adjusts vertical padding. Storage kinds not listed
	 * in the switch keep the input type from the layout.
	 */
	public static View createTextControl(boolean addDefaultHandlers, GuiEnums.DockingStyle dockingStyle, Context ParentContext, StorageAttribute_Class.StorageAttribute KeyboardType) {
		LayoutInflater inflater = LayoutInflater.from(ParentContext);
		// Inflating with a null root means the returned view has no layout params until it is
		// added to a parent.
		MgTextBox textBox = (MgTextBox) inflater.inflate(R.layout.mgtextbox, null);
		textBox.SingleLine(true);

		// ALPHA and UNICODE both get a plain text keyboard.
		switch (KeyboardType) {
		case ALPHA:
			textBox.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case UNICODE:
			textBox.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		case NUMERIC:
			// Numeric fields accept a sign and a decimal point on the number keyboard.
			textBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			break;
		case DATE:
			// DATE and TIME use TYPE_NULL, so the input method is not given a text or number type
			// for these fields.
			textBox.setInputType(InputType.TYPE_NULL);
			break;
		case TIME:
			textBox.setInputType(InputType.TYPE_NULL);
			break;
		default:
			break;
		}
		
		TextBoxHandler.getInstance().addHandler(textBox);

		// save bottom padding. for proper multiline
		int PadLeft = textBox.getPaddingLeft();
		int PadRight = textBox.getPaddingRight();
		// The bottom padding from the layout is read before setPadding overwrites it, so
		// setMultiLinePaddingBottom receives the layout's value and not 3.
		int PadBottom = textBox.getPaddingBottom();
		textBox.setMultiLinePaddingBottom(PadBottom);

		//	For positions the text to the middle of the editbox
		int margine = 3;	
		// Top and bottom padding become 3 pixels while left and right keep the layout values.
		textBox.setPadding(PadLeft, margine, PadRight, margine);

		return textBox;
	}

	/**
	 * Hypertext buttons are built as link labels; every other style becomes an MgButton with
	 * handlers, centered text and new tag data. Both paths end up with a TagData (the link label
	 * through createLinkLabelControl), which is why the style can be written to the tag for
	 * either, and getValue later reads it.
	 */
	public static View createButton(GuiEnums.MgButtonStyle buttonStyle, Context parentContext) {
		View control;

		// Only the hypertext style takes this path; it returns an MgLinkLabel, not an MgButton.
		if (buttonStyle == GuiEnums.MgButtonStyle.CTRL_BUTTON_HYPERTEXT) {
			control = createLinkLabelControl(parentContext);
			((MgLinkLabel) control).setSingleLine(true);
		} else {
			// The button's TagData is created further down, after the handlers and gravity are
			// set, since neither step reads the tag.
			MgButton button = new MgButton(parentContext);
			button.setSingleLine(true);
			control = button;
			ButtonHandler.getInstance().addHandler(button);

			// Set align to have the text centered
			button.setGravity(Gravity.CENTER);

			// border does not exists - we use the image border
			if (buttonStyle == GuiEnums.MgButtonStyle.CTRL_BUTTON_IMAGE) {
				// Image buttons turn off the control's own border.
				button.BorderVisible( false);
			}

			// create the tag data
			CreateTagData(control);
			
			((MgButton) control).setSingleLine(true);
		}

		((TagData) control.getTag()).ButtonStyle = buttonStyle;
		
		return control;
	}
	/**
	 * Builds a single-line check box and attaches the shared button listeners; no TagData is
	 * created here.
	 */
	public static View createCheckBox(Context ParentContext) {
		MgCheckBox checkBox = new MgCheckBox(ParentContext); 
		checkBox.setSingleLine(true);
		ButtonHandler.getInstance().addHandler(checkBox);
		return checkBox;
	}
	/**
	 * Creates a picture box and attaches the picture box listeners; no tag data is created here.
	 */
	public static View createImageControl(Context ParentContext) {
		MgPictureBox pictureBox = new MgPictureBox(ParentContext);
		PictureBoxHandler.getInstance().addHandler(pictureBox);
		return pictureBox;
	}

	/**
	 * Create a LinkLabel control. 
	 * In Addition, this method set the tag value. 
	 * @param ParentContext
	 * @return
	 */
	public static View createLinkLabelControl(Context ParentContext) {
		// The alignment is stored under the R.id.ContentAlignment key, which is separate from the
		// plain tag, so CreateTagData afterwards still finds no tag and creates one.
		MgLinkLabel linkLabel = new MgLinkLabel(ParentContext);
		LabelHandler.getInstance().addHandler(linkLabel);
		// Link labels start centered both ways.
		setContentAlignment(linkLabel, ContentAlignment.MiddleCenter);
		CreateTagData(linkLabel);
		return linkLabel;
	}

	/**
	 * @param ParentContext
	 * @return
	 */
	public static View createBrowserControl(Context ParentContext) {
		// Creates the browser view and attaches the browser listeners; its text is later treated
		// as a URL by setText.
		MgWebBrowser webBrowser = new MgWebBrowser(ParentContext);
		BrowserHandler.getInstance().addHandler(webBrowser);
		return webBrowser;
	}	

	/**
	 * The combo box is built on the app's active window rather than on ParentContext, so it takes
	 * that activity's context whatever caller passes.
	 */
	public static View createComboBox(Context ParentContext) {
		MgComboBox comboBox = new MgComboBox(GlobalClass.GetApp().ActiveWindow);
		ComboHandler.getInstance().addHandler(comboBox);
		return comboBox;
	}

	/**
	 * Creates a Table Control
	 * 
	 * @param mgControl
	 * @param items
	 * @param columnCount
	 * @param style
	 * @param tableBehaviour
	 * @return
	 */
	public static View createTableControl(GuiMgControl mgControl, ArrayList<GuiMgControl> items, int columnCount, int style, Object tableBehaviour) {
		// Only the UnlimitedItems behaviour builds a table in this method. The table is inflated
		// from R.layout.customtable, initialized, given its items adapter, and then wrapped by a
		// TableManagerUnlimitedItems before the table listeners are attached.
		TableControl tableControl = null;
		// tableBehaviour arrives as Object and is cast to Enums.TableBehaviour, so any other type
		// throws ClassCastException.
		if (((Enums.TableBehaviour) tableBehaviour) == Enums.TableBehaviour.UnlimitedItems) {
			// Create the Android Table Control
			View Obj = GlobalClass.GetApp().ActiveWindow.getLayoutInflater().inflate(R.layout.customtable, null);
			tableControl = (TableControlUnlimitedItems) Obj;

			((TableControlUnlimitedItems) tableControl).Init(); 

			// Set the adapter - for the inner items (exclude the columns header)
			((TableControlUnlimitedItems) tableControl).CreateAdapter((TableControlUnlimitedItems) tableControl, null);
			
			// The manager instance is not kept in a local; it is constructed after the adapter
			// exists.
			new TableManagerUnlimitedItems(tableControl, mgControl, items, columnCount, style);
		} 

		// add the listeners to the real control (the TableControl)
		TableHandler.getInstance().addHandler(tableControl);

		// Divider lines between rows are turned off for the new table.
		tableControl.ShowLineDividers(false);

		return tableControl;
	}

	/**
	 * Every control first records the text as TextToDisplay on its tag data, then the text is
	 * applied according to type. Forms set the activity title, text-like widgets set their text,
	 * and a browser treats the text as a URL. Any other type throws, after the tag data was
	 * already updated.
	 */
	public static void setText(View control, String text) throws Exception {
		if (control instanceof View) {
			((TagData) control.getTag()).TextToDisplay = text;
		}

		// A form's window title only changes when its task is interactive or an open window;
		// otherwise only the tag data keeps the text.
		if (control instanceof MyForm) {
			ControlsMap controlsMap = ControlsMap.getInstance();
			MapData mapData = controlsMap.getMapData(control);
			MgFormBase mgFormBase = (MgFormBase) mapData.getForm();
			if (mgFormBase.getTask().isInteractive() || mgFormBase.getTask().isOpenWin()) {
				((Activity) ((MyForm) control).getContext()).setTitle(text);
			}
		} else if (control instanceof MgGroupBox) {
			((MgGroupBox) control).Text(text);
		} else if (control instanceof MgLinkLabel) {
			((MgLinkLabel) control).setText(text);
		} else if (control instanceof MgLabel) {
			((MgLabel) control).setText(text);
		} else if (control instanceof MgTextBox) {
			// The text box is written only when its displayed text differs. The selection handling
			// flag is cleared around setText and setPureValue and set back to true afterwards.
			if (!(((MgTextBox) control).getText().toString().equals(text))) {
				((MgTextBox) control).setIgnoreMagicSelectionHandling(false);
				((MgTextBox) control).setText(text);
				((MgTextBox) control).setPureValue(text);
				((MgTextBox) control).setIgnoreMagicSelectionHandling(true);
			}
		} else if (control instanceof MgButton) {
			// The comparison uses the raw text while the button shows it without ampersands, so
			// "&Save" never equals the displayed "Save" and is set again on each call.
			if (!(((MgButton) control).getText().toString().equals(text))) {
				((MgButton) control).setText(removeAllAmpercent(text));
			}
		} else if (control instanceof MgCheckBox) {
			if (!(((MgCheckBox) control).getText().toString().equals(text))) {
				((MgCheckBox) control).setText(text);
			}
		} else if (control instanceof MgWebBrowser) {
			// the browser's text is its URL; before its first layout the URL is only kept (onLayout loads it)
			if (control.getWidth() > 0)
				((MgWebBrowser) control).loadUrl(text);
			else
				((MgWebBrowser) control).SetUrl(text);
		} else {
			// The tag data already holds the new TextToDisplay when this exception is thrown.
			throw new Exception("in setText()");
		}
	}

	/**
	 * A null control raises no event. Otherwise the event reports paste as enabled only when
	 * checkClipContent is false; with true it reports disabled.
	 */
	public static void checkPasteEnable(GuiMgControl guiMgCtrl, boolean checkClipContent) {
		boolean enable = false;
		if (guiMgCtrl != null) {
			if (!checkClipContent) {
				enable = true;
			}
			Events.OnEnablePaste(guiMgCtrl, enable);
		}
	}
	
	public static void disablePaste(GuiMgControl ctrl)
	{	
		Events.OnEnablePaste(ctrl, false);
	}

	public static void enableDisableEvents(Object control, GuiMgControl editControl) {
		if( control instanceof TextView){
		
		int SelectionLength = ((TextView) control).getSelectionEnd() - ((TextView) control).getSelectionStart();
		
		if (control instanceof TextView && (((TextView) control).getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
		}
		}
	}

	/**
	 * Raises the wide event only when the text box's tag data has CheckAutoWide set and the
	 * measured text is wider than the visible drawing area.
	 */
	public static void checkAutoWide(GuiMgControl editControl, TextView textBox, String text) {
		boolean checkAutoWide = ((TagData) textBox.getTag()).CheckAutoWide();
		if (checkAutoWide) {

			// The text is measured with the text box's current typeface. Example: a 120-pixel text
			// in a 100-pixel drawing rect raises OnWide, while 100 pixels or less does not.
			Size textExt = GuiUtils.getTextExt(textBox.getTypeface(), text, textBox);

			Rect rect = new Rect();
			textBox.getDrawingRect(rect);

			if (textExt.Width() > rect.width()) {
				Events.OnWide(editControl);
			}
		}
	}

	/**
	 * Returns a boolean indicating if control has been disposed.
	 * 
	 * @param control
	 * @return
	 */
	public static boolean isDisposed(View control) {
		// Only a null reference counts as disposed; a detached or hidden view is not.
		return (control == null);
	}

	/**
	 * This is the core method for all locating and sizing requests of a control. The control is placed according to
	 * the bounds given by the Magic core, and the original bounds are saved on the control's tag data.
	 * 
	 * @param control
	 * @param rect
	 * @param setClientSize
	 */
	public static void setBounds(View control, Rect rect, boolean setClientSize) {
		// Places a control at rect and saves rect as its bounds. orgRect refers to the same Rect
		// object, so the row trimming and parent offset applied below are also in what saveBounds
		// stores. Forms skip the layout step but still save bounds; scroll views are laid out but
		// never save bounds.
		Rect orgRect = rect;

		// Tables need a TableManager in their tag data; getTableManager returns null without a
		// tag, and the next line would then fail.
		if (control instanceof TableControl) {
			TableControl tableControl = (TableControl)control;
			TableManager tableManager = getTableManager((TableControl) control);
			// When set to RowHeight, we adjust the current proposed height of the table according its rows
			if(tableManager.BottomPositionInterval() == BottomPositionInterval.RowHeight && tableControl.RowHeight != 0){	
				int HeaderHeight = tableControl.getTableHeaderLayout().getLayoutParams().height;
				// Math.max keeps the row area at zero when the proposed height is smaller than the
				// header.
				int tableHeight = Math.max(0,rect.height()-HeaderHeight);
				int rowsInPage = tableHeight/tableControl.RowHeight;
				rect.bottom = rect.top + HeaderHeight + (tableControl.RowHeight*rowsInPage );
				
				// The table's layout params are cast to RelativeLayout.LayoutParams, so the table
				// must already have params of that type.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((TableControl) control).getLayoutParams();
				params.leftMargin = rect.left;
				params.topMargin = rect.top;
				params.width = rect.width();
				params.height = rect.height();
								
				// The params are pushed back only when the table is attached; a detached table
				// just has its params object changed.
				if(control.getParent() != null)
					((TableControl) control).setLayoutParams(params);
				
				// The item list gets the untrimmed row area, 170 in the example above, not the
				// trimmed 160.
				LinearLayout.LayoutParams Listparams = new android.widget.LinearLayout.LayoutParams(rect.width(), tableHeight);
				Listparams.topMargin = 0;
				Listparams.leftMargin = 0;
				((TableControl) control).TableItems().setLayoutParams(Listparams);										
			}			
		}
		
		// Update the layout parameters structure, so the control will be moved to its location
		if(!(control instanceof MyForm)) {
			
			// The parent corner offset is added to rect before any child layout is computed.
			Point parentOffset = parentCornerOffset(control);
			rect.offset(parentOffset.x, parentOffset.y);
		
		
			if (control instanceof android.view.View) {
				// The rows list and header are positioned at the table's own origin. With the
				// example's 190-pixel table and 30-pixel header, the rows list gets height 160 and
				// the header keeps 30, both as wide as the table.
				if (control instanceof TableControl) {
					TableControl tableControl = (TableControl) control;

					Rect tableItemsRect = new Rect(); 
					int HeaderHeight = tableControl.getTableHeaderLayout().getLayoutParams().height;
					tableItemsRect.right = rect.width();
					// The rows list starts at the table's top, as tableItemsRect's top stays 0.
					tableItemsRect.bottom = rect.height() - HeaderHeight;
					SetLayoutParams(tableControl.TableItems(), tableItemsRect);

					Rect tableHeader = new Rect();
					tableHeader.right = rect.width();
					tableHeader.bottom = HeaderHeight;
					SetLayoutParams(tableControl.getTableHeaderLayout(), tableHeader);
					tableControl.recalcTableHeader();
				}

				// Group boxes get RelativeLayout params set and are measured right away with
				// EXACTLY specs, so their measured size matches the new bounds before the next
				// layout pass. This step runs whether or not the group box has a parent.
				if (control instanceof MgGroupBox) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) control.getLayoutParams();
					params.width = rect.right - rect.left;
					params.height = rect.bottom - rect.top;
					params.topMargin = rect.top;
					params.leftMargin= rect.left;
					((MgGroupBox) control).setLayoutParams(params);
					// An EXACTLY spec with the new width and height fixes the measured size to
					// those values.
					int WidthMeasure = View.MeasureSpec.makeMeasureSpec(params.width, View.MeasureSpec.EXACTLY);
					int HeightMeasure = View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY);
					((MgGroupBox) control).measure(WidthMeasure, HeightMeasure);

				}

				// Detached controls only get their bounds saved; their layout params stay as they
				// were.
				if (control.getParent() != null) {
					SetLayoutParams(control, rect);
				}
			}
		}
		// ScrollView and HorizontalScrollView never record bounds on their tag data, so
		// getSavedBounds returns whatever was stored earlier.
		if (!(control instanceof ScrollView) && !(control instanceof HorizontalScrollView)) {
			saveBounds(control, orgRect);
		}

	}

		
	/**
	 * @param ViewToChange
	 * @param LayoutRect
	 */
	public static void SetLayoutParams(View ViewToChange, Rect LayoutRect) {
		// The view must already have layout params, since they are read and changed in place.
		android.view.ViewGroup.LayoutParams params = ViewToChange.getLayoutParams();
		// Width and height come from the rect's size, and the position from its left and top.
		params.width = LayoutRect.width();
		params.height = LayoutRect.height();

		// Right and bottom margins are cleared so only the left and top margins place the view;
		// layout params without margins only get the size.
		if (params instanceof android.view.ViewGroup.MarginLayoutParams) {
			((android.view.ViewGroup.MarginLayoutParams) params).leftMargin = LayoutRect.left;
			((android.view.ViewGroup.MarginLayoutParams) params).topMargin = LayoutRect.top;
			((android.view.ViewGroup.MarginLayoutParams) params).rightMargin = 0;
			((android.view.ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
		}

		ViewToChange.setLayoutParams(params);
	}

	public static void saveBounds(View control, Rect rect) {
			// Requires a TagData tag; the rect is handed to the tag data as the control's bounds.
			TagData td = (TagData) control.getTag();
			td.Bounds(rect);
	}

	/**
	 * @param control
	 * @return
	 * This method checks wheather the parent of the control is a MgSplitContainer
	 */
	public static boolean isDirectChildOfOutmostMgSplitContainer(View control) {
		// True only when the immediate parent is an MgSplitContainer that itself sits directly in
		// an AbsoluteLayout; a parent that is null or of another type gives false.
		boolean isDirectChild = false;
		ViewParent parent = control.getParent();
		if(parent != null){
			if(isOutmostMgSplitContainer(parent)){
				isDirectChild = true;
			} 
		}
		return isDirectChild;
	}


	/**
	 * @param control
	 * @return
	 */
	public static boolean isOutmostMgSplitContainer(ViewParent control) {
		// Both conditions are needed: a split container nested in another kind of parent is not
		// counted as outmost.
		return 	(control instanceof MgSplitContainer && (control.getParent() instanceof AbsoluteLayout));
	}

	/**
	 * The caller's Point is changed in place through the RefObject, and both axes change by the
	 * same splitter width.
	 */
	static void updateFrameSize(RefObject<Point> pt, boolean decrease) {
		// The splitter width is added or subtracted on both axes. Math.max keeps every changed
		// result at 0 or above.
		int deltaWidth = MgSplitContainer.SPLITTER_WIDTH;
		int deltaHeight = MgSplitContainer.SPLITTER_WIDTH;
		// A size of -999999 is kept as is and not changed by the splitter width.
		pt.argvalue.x = (pt.argvalue.x == -999999) ? pt.argvalue.x : Math.max(0, pt.argvalue.x
				+ (decrease ? -deltaWidth : deltaWidth));
		pt.argvalue.y = (pt.argvalue.y == -999999) ? pt.argvalue.y : Math.max(0, pt.argvalue.y
				+ (decrease ? -deltaHeight : deltaHeight));
	}

	/**
	 * Same as the two-argument form with createIfNeed true, so a MinSizeInfo always exists
	 * afterwards.
	 */
	static MinSizeInfo getMinSizeInfo(View control) {
		return getMinSizeInfo(control, true);
	}
	
	static MinSizeInfo getMinSizeInfo(View control,
			boolean createIfNeed) {
		// The info is cached on the tag data, so repeated calls return the same object once it
		// exists; with createIfNeed false and none stored, null is returned.
		MinSizeInfo msi = ((TagData) control.getTag()).MinSizeInfo();
		if (createIfNeed && msi == null)
			msi = createMinSizeInfo(control);
		return msi;
	}

		/**
		 * Starts from MinSizeInfo(0) and stores it on the tag data before returning, so the next
		 * getMinSizeInfo call finds it.
		 */
		static MinSizeInfo createMinSizeInfo(View control) {
			MinSizeInfo msi = new MinSizeInfo(0);
			((TagData) control.getTag()).MinSizeInfo(msi);
			return msi;
		}

	/**
	 * Receive Rectangle and return exact new Rectangle
	 * 
	 * @param rect
	 *            Rectangle
	 * @return a copy of the given Rectangle
	 */
	public static Rectangle copyRect(Rectangle rect) {
		return new Rectangle(rect.X(), rect.Y(), rect.Width(), rect.Height());
	}


	/**
	 * @param obj:
	 *  a text view, or a logical control whose editor is a text box
	 * @return
	 */
	public static TextView getTextCtrl(Object obj) {
		// Text views are returned as they are, and a logical control yields its editor cast to
		// MgTextBox. Any other type returns null.
		TextView textCtrl = null;
		
		if (obj instanceof TextView) {
			textCtrl = (TextView) obj;
		} else if (obj instanceof LogicalControl) {
			// A logical control whose editor is not an MgTextBox throws ClassCastException here.
			textCtrl = (MgTextBox) ((LogicalControl) obj).getEditorControl();
		}
		return textCtrl;
	}

	/**
	 * @param control
	 * @throws Exception
	 */
	public static void setFocus(View control) throws Exception {

		if (control == null) {
		int i =0;
		i++;
		i=i-1;	
		} else {

			// Controls that already hold focus and FormBase views are left alone.
			if (control.isFocused() || control instanceof FormBase) {
			} else {			
				// Text boxes are prepared with ReadySetFocus before SetFocus(false); the other
				// listed widget types call SetFocus(false) directly.
				if (control instanceof MgTextBox) {	
					((MgTextBox) control).ReadySetFocus();
					((MgTextBox) control).SetFocus(false);
				} else if (control instanceof MgButton) {
					((MgButton) control).SetFocus(false);
				} else if (control instanceof MgComboBox) {
					((MgComboBox) control).SetFocus(false);
				} else if (control instanceof MgCheckBox) {
					((MgCheckBox) control).SetFocus(false);
				} else if (control instanceof MgLinkLabel) {
					((MgLinkLabel) control).SetFocus(false);
				}  				 
				else {
					// Views without their own SetFocus fall back to the standard requestFocus.
					control.requestFocus();
				}
			}
		}
	}

	/**
	 * @param form
	 * @param mapData
	 * @return true if mapData is the control saved as focused on the form
	 */
	public static boolean isFocusingControl(View form, MapData mapData) {
		// Compares mapData with the control saved as focused on the form's tag data using equals.
		// A null form or no saved control gives false.
		if (form == null)
			return false;

		boolean isFocusing = false;

		MapData focusMapData = ((TagData) form.getTag()).InFocusControl();
		if(focusMapData != null){
			isFocusing = focusMapData.equals(mapData);
		}
		
		return isFocusing;
	}
	
	/**
	 * @param form
	 */
	public static void removeFocusingControl(View form) {
			((TagData) form.getTag()).InFocusControl(null);
	}	
	
	/**
	 * @param form
	 * @param mapData
	 */
	public static void saveFocusingControl(View form, MapData mapData) {
			((TagData) form.getTag()).InFocusControl(mapData);
	}	

	/**
	 * Converts a MgColor instance into an Android color value
	 * @param mgColor
	 * @param checkTransparent
	 * @return
	 */
	public static int mgColor2Color(MgColor mgColor, boolean checkTransparent) {
		// Converts a color into a packed ARGB int. A null color and a transparent color (only when
		// checkTransparent is true) both give 0, which is fully transparent black.
		int color;
		if (mgColor == null) {
			// Set to be a transparrent color
			color = Color.argb(0, 0, 0, 0);
		} else {
			// With checkTransparent false, a transparent MgColor falls through and is painted as
			// an opaque color.
			if (mgColor.getIsTransparent() && checkTransparent) {
				color = Color.argb(0, 0, 0, 0);
			} else if (mgColor.getIsSystemColor()) {
				// System colors become opaque white, whatever their red, green and blue values.
				color = 0xFFFFFFFF;
			} else {
				// Color.rgb sets alpha to 255; for example red 255, green 0, blue 0 gives
				// 0xFFFF0000.
				color = Color.rgb(mgColor.getRed(), mgColor.getGreen(), mgColor.getBlue());
			}
		}

		return color;
	}

	/**
	 * @param control
	 * @param backgroundColor
	 */
	public static void setBGColor(View control, int backgroundColor) {
	}

	/**
	 * @param linkLabel
	 * @param NewFGColor
	 * @param NewBGColor
	 */
	private static void setLinkColor(MgLinkLabel linkLabel, Integer NewFGColor, Integer NewBGColor) {
		// A null color leaves that part of the link unchanged, so callers can update only one of
		// the two.
		if (NewFGColor != null)
			linkLabel.setLinkTextColor(NewFGColor);
		if (NewBGColor != null)
			linkLabel.setBackgroundColor(NewBGColor);
	}

	/**
	 * @param linkLabel
	 */
	public static void refreshLinkColor(MgLinkLabel linkLabel) {
		// Chooses the link colors by priority: hovering first, then visited, then the original
		// colors. While hovering, the colors change only when both hovering colors are set; a
		// visited link with either visited color missing falls back to the original colors.
		TagData tagData = (TagData) linkLabel.getTag();

		// Both flags come from the tag data, so setLinkVisitedOnTagData and the hover handling
		// must update the tag before this runs.
		boolean Visited = tagData.LinkVisited;
		boolean Hovering = tagData.OnHovering;
		
		if (Hovering) {
			if (tagData.HoveringFGColor != null && tagData.HoveringBGColor != null)
				setLinkColor(linkLabel, tagData.HoveringFGColor, tagData.HoveringBGColor);
		} else if (Visited && tagData.VisitedFGColor != null && tagData.VisitedBGColor != null)
			setLinkColor(linkLabel, tagData.VisitedFGColor, tagData.VisitedBGColor);
		else
			setLinkColor(linkLabel, tagData.OriginalFGColor, tagData.OriginalBGColor);
	}
	
	
	/**
	 * @param linkLabel
	 * @param HoveringFGColor
	 * @param HoveringBGColor
	 */
	public static void setHoveringColorOnTagData(MgLinkLabel linkLabel, Integer HoveringFGColor, Integer HoveringBGColor) {
		// Only non-null colors are stored, so passing null keeps the color already on the tag
		// data.
		if (HoveringFGColor != null)
			((TagData) linkLabel.getTag()).HoveringFGColor(HoveringFGColor);
		if (HoveringBGColor != null)
			((TagData) linkLabel.getTag()).HoveringBGColor(HoveringBGColor);
	}


	/**
	 * @param linkLabel
	 * @param VisitedFGColor
	 * @param VisitedBGColor
	 */
	public static void setVisitedColorOnTagData(MgLinkLabel linkLabel, Integer VisitedFGColor, Integer VisitedBGColor) {
		if (VisitedFGColor != null)
			((TagData) linkLabel.getTag()).VisitedFGColor(VisitedFGColor);
		if (VisitedBGColor != null)
			((TagData) linkLabel.getTag()).VisitedBGColor(VisitedBGColor);
	}
	
	/*
	 * @param linkLabel
	 * @param Visited
	 */
	public static void setLinkVisitedOnTagData(MgLinkLabel linkLabel, boolean Visited) {
		((TagData) linkLabel.getTag()).LinkVisited(Visited);
		// Recomputes the colors right away so the new visited state shows without waiting for a
		// hover change.
		refreshLinkColor(linkLabel);
	}

	/**
	 * Set font for control
	 * @param control
	 * @param font
	 */
	public static void setFont(View control, Font font) {
		// A null font is ignored. Text views get the typeface and a size in raw pixels, so the
		// size is not scaled by display density; group boxes receive the Font through their own
		// SetFont.
		if (font != null) {
			// A view matching both checks would receive the font twice, once as text and once
			// through SetFont.
			if (control instanceof TextView) {
				((TextView) control).setTypeface(font.typeface());
				((TextView) control).setTextSize(TypedValue.COMPLEX_UNIT_PX, font.TextSize());
			}
			if (control instanceof MgGroupBox) {
				((MgGroupBox) control).SetFont(font); 
			}
		}
	}

	/**
	 * @param obj
	 * @param contentAlignment
	 */
	public static void setContentAlignment(Object obj, ContentAlignment contentAlignment) {
		// Sets text gravity from the alignment and stores the alignment under the
		// R.id.ContentAlignment key so getContentAlignment can read it back. Logical controls keep
		// the alignment themselves, and unlisted types hit the assert and change nothing.
		if (obj instanceof LogicalControl) {
			((LogicalControl) obj).ContentAlignment(contentAlignment);
		} else if (obj instanceof MgTextBox) {
			
			((MgTextBox) obj).setGravity(contentAlignment.ToGravity());
			// Save the alignment in the tag
			((MgTextBox) obj).setTag(R.id.ContentAlignment, contentAlignment);
			
		} else if (obj instanceof MgLabel) {
			((MgLabel) obj).setGravity(contentAlignment.ToGravity());
			((MgLabel) obj).setTag(R.id.ContentAlignment, contentAlignment);
		} else if (obj instanceof MgButton) {
			((MgButton) obj).setGravity(contentAlignment.ToGravity());
			((MgButton) obj).setTag(R.id.ContentAlignment, contentAlignment);
		} else if (obj instanceof MgCheckBox) {
			((MgCheckBox) obj).setGravity(contentAlignment.ToGravity());
			((MgCheckBox) obj).setTag(R.id.ContentAlignment, contentAlignment);
		} else if (obj instanceof MgLinkLabel) {
			((MgLinkLabel) obj).setGravity(contentAlignment.ToGravity());
			((MgLinkLabel) obj).setTag(R.id.ContentAlignment, contentAlignment);
		}else {
			// With assertions disabled an unlisted type is silently left as it was.
			assert false;
		}

	}

	/**
	 * @param obj
	 * @return
	 */
	public static ContentAlignment getContentAlignment(Object obj) {
		// Starts from MiddleCenter, which is also returned when nothing was stored under the
		// alignment key or when the object is neither a logical control nor a view.
		ContentAlignment retContentAlignment = ContentAlignment.MiddleCenter;

		if (obj instanceof LogicalControl) {
			retContentAlignment = ((LogicalControl) obj).ContentAlignment();
		} else if (obj instanceof MgTextBox) {
			retContentAlignment  = (ContentAlignment) ((MgTextBox) obj).getTag(R.id.ContentAlignment);
		} else if (obj instanceof MgLabel) {
			retContentAlignment  = (ContentAlignment) ((MgLabel) obj).getTag(R.id.ContentAlignment);
		} else if (obj instanceof View) {
			// For any View the tagged value is returned. When no value is
			// tagged, the method returns MiddleCenter.
			retContentAlignment  = (ContentAlignment) ((View) obj).getTag(R.id.ContentAlignment);
		} else {
			assert false;
		}
		
		// No alignment saved in the tag
		if(retContentAlignment == null){
			// Views that never had an alignment stored return null from getTag(key) and end up
			// here.
			retContentAlignment = ContentAlignment.MiddleCenter;
		}
		return retContentAlignment;
	}
	
	/**
	 * @param control
	 * @return
	 */
		public static boolean pushButtonSupport6Images(View control) {
			TagData tg = (TagData) control.getTag();
			// True only when exactly six images were recorded with setTagDataPBImagesNumber; any
			// other count, including four, gives false.
			return  tg.PBImagesNumber() == 6;
		 }

		/**
		 * @param list
		 */
		public static StateListDrawable CreateSelector(ImageList list, int backGroundColor) {
      // Builds a StateListDrawable from the button's image list after flattening each image onto
      // the background color. The list is changed in place and must hold BitmapDrawables with at
      // least four entries, since indices 0 to 3 are read by state.
      int index = 0;
			// Each image is drawn over a same-size bitmap filled with the background color, so
			// transparent pixels show that color.
			for (Drawable img : list ) {
				Bitmap image = ((BitmapDrawable)img).getBitmap();
				Bitmap newBitmap = Bitmap.createBitmap(image.getWidth(), 
				    image.getHeight(), 
				    image.getConfig());

				/* 
				 * Create a canvas with our created bitmap. 
				 * All drawing performed on the canvas will be 
				 * stored on the bitmap. 
				 */
				Canvas canvas = new Canvas(newBitmap);
				// The color fill comes first and the original image is drawn over it at 0,0;
				// reversing the two steps would hide the image.
				canvas.drawColor(backGroundColor); 

				// Draw the original bitmap on the canvas to use the 0,0 of our canvas.
				canvas.drawBitmap(image, 0, 0, null);
        // The entry is replaced by the flattened copy, so a later call starts from images that
        // already carry an earlier background color.
        list.set(index, new BitmapDrawable(newBitmap)); 
      	index++;
			}
			
			// States are matched in the order added: pressed uses the SELECTED image (index 1),
			// focused the FOCUS image (0), enabled the NORMAL image (3), and the empty state set,
			// which matches anything, the DISABLE image (2).
			StateListDrawable selector = new StateListDrawable();
			selector.addState(new int[]{android.R.attr.state_pressed}, list.get(ButtonState.SELECTED.getValue()));
			selector.addState(new int[]{android.R.attr.state_focused}, list.get(ButtonState.FOCUS.getValue()));
			selector.addState(new int[]{android.R.attr.state_enabled}, list.get(ButtonState.NORMAL.getValue()));
			// The empty state list must be added last; added earlier, it would match every state
			// before the others are checked.
			selector.addState(new int[]{}, list.get(ButtonState.DISABLE.getValue()));
			return selector;
		}
		
		/**
		 * Sets the button's background from its image list, drawn over the background color.
		 * @param control
		 */
		public static void RefreshButtonImage(View control) {
		if(control instanceof MgButton) {
			MgButton button = (MgButton) control;
				// Non-buttons, and buttons with no images, keep their current background.
				if ((button.ImageList == null) || (button.ImageList.size() == 0)) {
						return;
			}
	
			int backgroundColor = Color.TRANSPARENT;
			// The button is cast to IBackground to read its color; when no color is set the images
			// are flattened onto fully transparent.
			MgColor mgBackgroundColor = ((IBackground) control).BackgroundColor();
			if(mgBackgroundColor != null){
				// supportTransparency returns true for every object, so a transparent MgColor
				// turns into a fully transparent background here.
				backgroundColor = GuiUtils.mgColor2Color(mgBackgroundColor, GuiUtils.supportTransparency(control));
			}
			
			button.setBackgroundDrawable(CreateSelector(button.ImageList, backgroundColor));
		} 
	}

	/**
	 * @param mapData
	 * @param sender
	 * @param mouseEventArgs
	 */
	public static void saveLastClickInfo(MapData mapData, View sender, MotionEvent mouseEventArgs) {
		// Records the last click for the manager, using the control name from the map data, or an
		// empty name when the map data has no control.
		ControlsMap controlsMap = ControlsMap.getInstance();
		Point pt = new Point((int) mouseEventArgs.getX(), (int) mouseEventArgs.getY());
		Point client = new Point(1, 1);

		Point offset = new Point(0, 0);

		GuiMgControl guiMgCtrl = mapData.getControl();

		mapData.getForm();

		if (guiMgCtrl != null && guiMgCtrl.isSubform()) {
		}

		String ctrlName =guiMgCtrl == null ? "" : guiMgCtrl.getName();
		// Radio controls and clicks whose sender is the mapped widget itself keep the raw event
		// coordinates.
		if (guiMgCtrl != null && !(guiMgCtrl.isRadio())) {
			Object newObj = controlsMap.object2Widget(guiMgCtrl, mapData.getIdx());
			// Only when the click came from a different view than the mapped widget is the point
			// run through getRectRelatedTo.
			if (newObj != sender) {
				if (newObj instanceof View) {
					View realControl = (View) newObj;
					Rectangle retRect = new Rectangle(pt.x, pt.y, 0, 0);
					RefObject<Rectangle> refretrect = new RefObject<Rectangle>(retRect);
					getRectRelatedTo(refretrect, sender  ,realControl);
					Rectangle relatedRect = refretrect.argvalue;
					
					pt.x = relatedRect.X();
					pt.y = relatedRect.Y();
				}
			}
		}

		// The click is reported with the client and offset points built above.
		Manager.saveLastClickInfo(ctrlName, client.x, client.y, offset.x, offset.y);
	}

	/**
	 * @param g
	 * @param rectToPrint
	 * @param foreColor
	 * @param printedFont
	 * @param textToWrite
	 * @param MultiLine
	 * @param contentAlignment
	 * @param enabled
	 * @param wordWrap
	 * @param AddNoPrefixFlag
	 * @param AddNoClipping
	 * @param rightToLeft
	 */
	public static void printText(Canvas g, Rect rectToPrint, int foreColor, Typeface printedFont,
			String textToWrite, boolean MultiLine, ContentAlignment contentAlignment, boolean enabled,
			boolean wordWrap, boolean AddNoPrefixFlag, boolean AddNoClipping, boolean rightToLeft) {
		// Same as the full overload with calcVerticalAligmentInMultiLine set to false.
		printText(g, rectToPrint, foreColor, printedFont, textToWrite, MultiLine, contentAlignment, enabled, 
				wordWrap, AddNoPrefixFlag, AddNoClipping, rightToLeft, false);
	}

	/**
	 * Draws text into rectToPrint with a fixed 17-pixel text size, aligned by contentAlignment.
	 * The rect passed in is shrunk in place by inset, and the canvas clip is replaced by it. Null
	 * or empty text draws nothing and leaves both unchanged.
	 */
	public static void printText(Canvas g, Rect rectToPrint, int foreColor, Typeface printedFont,
			String textToWrite, boolean MultiLine, ContentAlignment contentAlignment, boolean enabled,
			boolean wordWrap, boolean AddNoPrefixFlag, boolean AddNoClipping, boolean rightToLeft,
			boolean calcVerticalAligmentInMultiLine) {
																											 
		if (!(DotNetToJavaStringHelper.isNullOrEmpty(textToWrite))) {
			// define the pen
			Paint p = new Paint();
			p.setTypeface(printedFont); // set the font
			p.setColor(foreColor); // set foreground color
			
			// REPLACE discards any earlier clip on the canvas, so the text can be clipped only to
			// this rectangle.
			g.clipRect(rectToPrint, Region.Op.REPLACE);
			rectToPrint.inset(2, 4); // in order not to write on the border

			int left = rectToPrint.left;
			int top = rectToPrint.top;
			// The size is fixed at 17 pixels, whatever size the typeface was created with.
			p.setTextSize(17);
			int StartX = CalcStartX(contentAlignment, rectToPrint, textToWrite, p);
			int StartY = CalcStartY(contentAlignment, rectToPrint, p);
			if (MultiLine) {
				// Multiline text always starts from the top, half a text size down, whatever the
				// vertical alignment.
				StartY = rectToPrint.top + ((int) p.getTextSize() / 2);
				int Width = (int) p.measureText(textToWrite);// Calculate the width in pixels
				// Text that fits on one line is drawn once with the aligned start point computed
				// above.
				if (Width >= rectToPrint.width()) {
					// Words are split on single spaces. Example: three 40-pixel words in a
					// 100-pixel rect put the first two on line one; the third would overflow, so
					// line one is drawn and the third starts a new line one font spacing lower.
					String[] Words = textToWrite.split(" ");
					StringBuilder TextToWrite = new StringBuilder("");
					int WordsIndex = 0;
					while (WordsIndex < Words.length) {
						// check if the next word can be written on the current line
						int CalcSize = (int) p.measureText(TextToWrite.toString())
								+ (int) p.measureText(Words[WordsIndex]);
						// The current line width plus the next word is compared with the rect
						// width; the word that does not fit begins the next line.
						if (CalcSize > rectToPrint.width()) {
							if (TextToWrite.toString().endsWith(" ")) {
								TextToWrite.deleteCharAt(TextToWrite.toString().length() - 1);
							}
							// calculate StartX for every line
							StartX = CalcStartX(contentAlignment, rectToPrint, TextToWrite.toString(), p);
							g.drawText(TextToWrite.toString(), StartX, StartY, p);
							// next line
							StartY = StartY +  (int) p.getFontSpacing();
							TextToWrite = new StringBuilder("");
						} else {
							// Every word after the first on a line is preceded by a space; on the
							// very first line the space also comes before the first word.
							TextToWrite.append(" ");
						}
						TextToWrite.append(Words[WordsIndex]);
						if (StartY > rectToPrint.bottom) {
							break;
						}
						++WordsIndex;
					}

					// print the last line
					if (TextToWrite.toString().length() > 0 && StartY < rectToPrint.bottom) {
						// The leftover line is drawn only if it starts above the bottom, so text
						// past the rect is dropped instead of drawn.
						StartX = CalcStartX(contentAlignment, rectToPrint, TextToWrite.toString(), p);
						g.drawText(TextToWrite.toString(), StartX, StartY, p);
					}
				// In case not need to break to lines 	
				} else {
					g.drawText(textToWrite, StartX, StartY, p);
				} 
			// Not multiline
			} else {
				g.drawText(textToWrite, StartX, StartY, p);
			}
		}
	}

	/**
	 * Returns the x start for drawing. Left alignments start at the left edge, right alignments
	 * end the text at the right edge, and center alignments center it; any other value gives 0.
	 */
	public static int CalcStartX(ContentAlignment contentAlignment, Rect rectToPrint,
			String TextToWrite, Paint p) {
		int StartX = 0;
		if (contentAlignment == ContentAlignment.BottomLeft || contentAlignment == ContentAlignment.MiddleLeft
				|| contentAlignment == ContentAlignment.TopLeft) {
			StartX = rectToPrint.left;
		}
		else if (contentAlignment == ContentAlignment.BottomRight || contentAlignment == ContentAlignment.MiddleRight
				|| contentAlignment == ContentAlignment.TopRight) {
			// Example: with left 10, right 110 and a 40-pixel text, right alignment starts at 70.
			StartX = rectToPrint.right - (int) p.measureText(TextToWrite);
		} else if (contentAlignment == ContentAlignment.BottomCenter || contentAlignment == ContentAlignment.MiddleCenter
				|| contentAlignment == ContentAlignment.TopCenter) {
			// With the same rect and text, the center is 60, so the text starts at 40.
			StartX = rectToPrint.centerX() - ((int) p.measureText(TextToWrite) / 2);
		}
		return StartX;
	}

	/**
	 * Returns the y baseline for drawText, which positions text by its baseline, not its top.
	 * Values outside the nine alignments give 0.
	 */
	public static int CalcStartY(ContentAlignment contentAlignment, Rect rectToPrint, Paint p) {
		int StartY = 0;
		if (contentAlignment == ContentAlignment.TopCenter || contentAlignment == ContentAlignment.TopLeft
				|| contentAlignment == ContentAlignment.TopRight) {
			// With a 17-pixel size, half the size is 8 after integer division; for a rect from 0
			// to 40, top alignment gives 8, middle 28 and bottom 32.
			StartY = rectToPrint.top + ((int) p.getTextSize() / 2);
		}
		else if (contentAlignment == ContentAlignment.BottomCenter || contentAlignment == ContentAlignment.BottomLeft
				|| contentAlignment == ContentAlignment.BottomRight) {
			StartY = rectToPrint.bottom - ((int) p.getTextSize() / 2);
		} else if (contentAlignment == ContentAlignment.MiddleLeft || contentAlignment == ContentAlignment.MiddleCenter
				|| contentAlignment == ContentAlignment.MiddleRight) {
			// Middle alignment puts the baseline half a text size below the center.
			StartY = rectToPrint.centerY() + ((int) p.getTextSize() / 2);
		}
		return StartY;
	}

	/**
	 * Checks whether control "supports" transparency
	 * 
	 * @param obj
	 * @return
	 */
	public static boolean supportTransparency(Object obj) {
		// Returns true for every object, so callers such as RefreshButtonImage always pass
		// checkTransparent as true.
		return true;
	}

	/**
	 * @return
	 */
	public static boolean transparentOnlyInOwnerDraw(GuiMgControl ctrl) {
		// Only text and combo controls count; any other type gives false.
		return ((ctrl.getType() == GuiEnums.ControlType.CTRL_TYPE_TEXT) || (ctrl.getType() == GuiEnums.ControlType.CTRL_TYPE_COMBO));
	}

	/**
	 * @param number
	 * @param control
	 */
	public static void setTagDataPBImagesNumber(int number, View control) {
		((TagData)control.getTag()).PBImagesNumber(number);
	}

	/**
	 * @param obj
	 * @param image
	 * @param fileName
	 * @param imageStyle
	 */
	public static void setImageInfoOnTagData(Object obj, BitmapDrawable image, String fileName, ImageStyle imageStyle) {
		// Records the image, file name and style on the view's tag data. Non-views and views
		// without a tag are ignored.
		TagData td = null;
		View ctrl = null;
		
		if (obj instanceof View) {
			ctrl = (View) obj;
		}

		if (ctrl != null) {
			td =(TagData) ctrl.getTag();
		}
		// A tag that is not a TagData throws ClassCastException on the cast above.
		if (td != null) {
				td.Image(image);
				td.ImageFileName(fileName);
				td.ImageStyle(imageStyle);
		}
	}

	/**
	 * @param control
	 * @param imageList
	 */
	public static void setImageList(View control, ImageList imageList) {
		if (control instanceof MgButton) {
			MgButton button = (MgButton) control;
			// Only MgButtons keep an image list, and the button's background is rebuilt
			// immediately from it.
			button.ImageList = imageList; 
			RefreshButtonImage(button);
		}
	}

	/**
	 * @param obj
	 */
	public static void setBackgroundImage(Object obj) {
		
		// Logical controls set their own image. For a view, the target size comes from its
		// measured size or its layout params, the tag data's image is prepared by getImageByStyle,
		// and it is applied according to the stored style. The view needs a TagData tag, because
		// the style is read from it.
		if (obj instanceof LogicalControl) {
			((LogicalControl) obj).setBackgroundImage();
		} else if (obj instanceof View) {
			
			View ctrl = null;
			if (obj instanceof View) {
				ctrl = (View)obj;
			}
			
		Size size = new Size(); // Pic Size
			Drawable image = null;
			TagData td = null;
			if (ctrl != null) {
				// Before the first layout the measured size is 0, so the width and height from the
				// layout params are used instead.
				size.Width(ctrl.getMeasuredWidth());
				size.Height(ctrl.getMeasuredHeight());
			if (size.Width() == 0)
				size.Width(ctrl.getLayoutParams().width);
			if (size.Height() == 0)
				size.Height(ctrl.getLayoutParams().height);
			td =(TagData) ctrl.getTag();
		}

		ImageStyle imageStyle = td.ImageStyle();
		image = getImageByStyle(td.Image(), imageStyle, size);
			// set the new image
		if (ctrl instanceof FormBase) {
			// Forms show the image on their wallpaper view, while the size above was taken from
			// the form itself, so the image is scaled to the form's size.
			ctrl = ((FormBase) ctrl).getWallpaper();
			
		}
			if (image != null) {
				// Scale types are set only on ImageViews; other views just get the image as a
				// background through setImage.
				if (ctrl instanceof ImageView ) {
				switch (imageStyle) {
				case CTRL_IMAGE_STYLE_TILED: {

						if (image instanceof BitmapDrawable) {
							
							// Tiling uses a new drawable over the image's bitmap, repeated in both
							// directions and set as the background, not as the view's content.
							BitmapDrawable newb = new BitmapDrawable( GlobalClass.GetApp().getResources(), ((BitmapDrawable) image).getBitmap());
							newb.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
							if (ctrl instanceof ImageView) {
							((ImageView) ctrl).setBackgroundDrawable(newb);
							}
						}
					} break;
					// The matrix maps the image's bounds onto the view's bounds with CENTER,
					// keeping the aspect ratio. Example: a 200 by 100 image in a 100 by 100 view
					// is scaled by 0.5 to 100 by 50 and placed 25 pixels down.
					case CTRL_IMAGE_STYLE_SCALE_FIT:{
					((ImageView) ctrl).setScaleType(ImageView.ScaleType.MATRIX);
					   Matrix m = ((ImageView) ctrl).getImageMatrix();
					    RectF drawableRect = new RectF(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
					    RectF viewRect = new RectF(0, 0, size.Width(), size.Height());
					    m.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
					    ((ImageView) ctrl).setImageMatrix(m);
					} break;
					// Fill keeps the aspect ratio and crops the overflow; distorted stretches to
					// the full view size.
					case CTRL_IMAGE_STYLE_SCALE_FILL:
								((ImageView) ctrl).setScaleType(ImageView.ScaleType.CENTER_CROP);
						break;
					case CTRL_IMAGE_STYLE_DISTORTED: {
								((ImageView) ctrl).setScaleType(ImageView.ScaleType.FIT_XY);
					} break;
						default:
								((ImageView) ctrl).setScaleType(ImageView.ScaleType.MATRIX);
						break;
					}
					}

				// Tiled images were already applied as the background; every other style sets the
				// image through setImage.
				if (imageStyle != ImageStyle.CTRL_IMAGE_STYLE_TILED) {
					setImage(ctrl, image);
				}
			} else {
					// Without an image, an ImageView's content is cleared; other views keep their
					// background.
					if (ctrl instanceof ImageView) {

					((ImageView)ctrl).setImageDrawable(null);
					}
			}
		}
	}

	/**
	 * create New BitmapDrawable by given mode
	 * @param srcImage
	 * @param imageStyle
	 * @param size
	 * @return
	 */
	public static Drawable getImageByStyle(BitmapDrawable srcImage, ImageStyle imageStyle, Size size) {

		// Returns the source image unchanged in most cases. SCALE_FILL returns null unless a
		// source and a positive size are both present, and with both present, each of the five
		// styles gets a new BitmapDrawable over the same bitmap. The bitmap is not resized here;
		// scaling is left to the view's scale type.
		Drawable retImage = srcImage;
		
		// For fill, a missing source or zero size ends with null, which leads setBackgroundImage
		// to clear the view.
		if(imageStyle == GuiEnums.ImageStyle.CTRL_IMAGE_STYLE_SCALE_FILL){
			retImage = null;
		}
		
		if ((srcImage != null) && (size.Width()> 0) && (size.Height()> 0)) {
			switch (imageStyle) {
				case CTRL_IMAGE_STYLE_TILED:
				case CTRL_IMAGE_STYLE_COPIED:
				case CTRL_IMAGE_STYLE_SCALE_FIT:
				case CTRL_IMAGE_STYLE_SCALE_FILL:
				case CTRL_IMAGE_STYLE_DISTORTED:
					
					// Each listed style gets a new drawable wrapping the source bitmap, so state
					// set on the returned drawable, such as tile mode, does not affect the source.
					retImage = new BitmapDrawable(srcImage.getBitmap());
						break;
			
			default:
					assert false;
						break;
				}
		}
		return retImage;
	}

	/**
	 * @param obj
	 * @param image
	 */
	private static void setImage(Object obj, Drawable image) {
		// ImageViews receive the image as their content; other views get it as their background.
		if (obj instanceof ImageView) {
			ImageView ctrl = null;
			
			if (obj instanceof ImageView) {
				ctrl = (ImageView)obj;
			}
		
			BitmapDrawable drawable = (BitmapDrawable) ctrl.getDrawable();
			ctrl.setImageDrawable(image);
		} else if (obj instanceof View) {
			View ctrl = null;
			
			if (obj instanceof View) {
				ctrl = (View)obj;
			}
			
			BitmapDrawable background = (BitmapDrawable) ctrl.getBackground();
			ctrl.setBackgroundDrawable(image);
		}
	}

	/**
	 * Calculate the image size according to Image scale mode
	 * @param srcImage
	 * @param imageStyle
	 * @param size - Component Size
	 * @return Image size
	 */
	public static Size ImageSize(Drawable srcImage, ImageStyle imageStyle, Size size) {
		// Returns the size an image takes in a control for the given style. Image sizes are first
		// rescaled from 96 dots per inch to the display density; a control with zero width or
		// height returns a default Size.
		Size newSize = new Size();
		if ((size.Width() != 0) && (size.Height() != 0)) {
			int srcImgWidth = srcImage.getIntrinsicWidth();  
			int srcImgHeight = srcImage.getIntrinsicHeight();  
			// Example: a 96-pixel width on a 192 dpi display becomes 192 pixels.
			srcImgWidth = (int)(srcImgWidth*GuiUtils.getXDisplayPixelsPerInch()/96f);
			srcImgHeight = (int)(srcImgHeight*GuiUtils.getYDisplayPixelsPerInch()/96f);

			switch (imageStyle) {
			case CTRL_IMAGE_STYLE_TILED:
			case CTRL_IMAGE_STYLE_DISTORTED:
				// For tiled and distorted images the control's own Size object is returned, not a
				// copy.
				newSize = size;
				break;

			case CTRL_IMAGE_STYLE_COPIED :
					newSize.Width(srcImgWidth);
					newSize.Height(srcImgHeight);
			break;
			case CTRL_IMAGE_STYLE_SCALE_FIT :
			case CTRL_IMAGE_STYLE_SCALE_FILL :
				{
				// Example: a 300 by 100 control and a 150 by 150 image give ratios 2 and about
				// 0.667; fit uses the smaller and yields 100 by 100, fill uses the larger and
				// yields 300 by 300.
				float px = (float)size.Width() / (float)srcImgWidth;
					float py = (float)size.Height() /(float) srcImgHeight;
					float p;
					if (imageStyle == ImageStyle.CTRL_IMAGE_STYLE_SCALE_FIT)
							p = Math.min(px, py);
						else
							p = Math.max(px, py);
					int dx = Math.round(srcImgWidth * p);
					int dy = Math.round(srcImgHeight * p);
					if (dx != 0 && dy != 0) {
						// Fit results are clamped to the control size to absorb rounding; fill
						// results may exceed it.
						if ( imageStyle == ImageStyle.CTRL_IMAGE_STYLE_SCALE_FIT) {
							dy = Math.min(size.Height(), dy);
							dx = Math.min(size.Width(), dx);
						}
					newSize = new Size(dx, dy);
				}
				break;	
			}
		default:
				break;
		}
	}

		return newSize;
	}

	/**
	 * @param fileName
	 */
	public static BitmapDrawable getImageFromFile(String fileName) {
		// Trims the name before loading, so a null, empty or blank name returns null without
		// calling ImageUtils.
		String trimmedFileName = null;
		if (fileName != null) {
			trimmedFileName = fileName.trim();
		}
		BitmapDrawable image = null;
		if ((trimmedFileName != null) && (trimmedFileName.length() > 0)) {
			image = ImageUtils.getImage(trimmedFileName, false);
		}

		return image;
	}

	/**
	 * @param obj
	 * @param filename
	 */
	public static void setImageList(Object obj, String filename) {
		// Logical buttons load their own list. MgButtons read their image count from the tag data,
		// get the matching list from the cache and apply it through setImageList(View, ImageList),
		// which also redraws the background. Other types are ignored.
		if (obj instanceof LgButtonBase) {
			((LgButtonBase) obj).setImageList();
		} else if (obj instanceof MgButton) {
		{
		View ctrl = null;
			if (obj instanceof View) {
				ctrl = (View) obj;
		}
	
		TagData TagDataCtrl = (TagData)ctrl.getTag(); 
		// The button's tag data must already hold the image count, set through
		// setTagDataPBImagesNumber.
		ImageList imageList = getImageListItemForButtonControl(filename, TagDataCtrl.PBImagesNumber());
        setImageList(ctrl, imageList);
	}
	}
	}
	/**
	 * @param urlString
	 * @param PBImagesNumber
	 * @return the cached image list for the button
	 */
	public static ImageList getImageListItemForButtonControl(String urlString, int PBImagesNumber) {
		// Lists are cached by file name and image count, so the same file loaded for different
		// image counts gives different cache entries.
		ImageListCacheKey imageListCacheKey = new ImageListCacheKey(urlString, PBImagesNumber, false);		
		return ImageListCache.getInstance().get(imageListCacheKey);
	}

	/**
	 * paint gradient if requested, otherwise the background, then paint the border
	 * @param g
	 * @param rectToPrint
	 * @param backGroundColor
	 * @param foreColor
	 * @param controlDimesnion
	 * @param enabled
	 * @param inOwnerDraw
	 * @param fromColor 
	 * @param toColor 
	 * @param gradientStyle 
	 * @return
	 */
	public static Rect FillRectAccordingToGradientStyle(Canvas g,
			Rect rectToPrint, int backGroundColor, int foreColor,
			Style controlDimesnion, Boolean enabled,
			boolean inOwnerDraw, int fromColor, int toColor, MgGradientStyle gradientStyle) {
		// NONE paints a plain background; any other style paints a gradient. The border is drawn
		// afterwards over the same rectangle, and the returned rect is that same object.
		if (gradientStyle == MgGradientStyle.NONE) {
			// paint background
			RefObject<Rect> refrect = new RefObject<Rect>(rectToPrint);
			RefObject<Integer> refbackGroundColor = new RefObject<Integer>(backGroundColor);
			paintBackGround(g, refrect, refbackGroundColor, enabled);
			rectToPrint = refrect.argvalue;
			backGroundColor = refbackGroundColor.argvalue;
		} else {
			 paintBackGroundGradient(g, rectToPrint, backGroundColor, foreColor, controlDimesnion, enabled, inOwnerDraw, fromColor, toColor, gradientStyle);
			}

		// draw border
			paintBorder(g, rectToPrint , foreColor, controlDimesnion, inOwnerDraw);
		

		// paintBorder grows the rect by 2 and shrinks it back by 2, so it holds its original
		// values when returned.
		return rectToPrint;	
	}
	
	/**
	 * paint the gradient on the given rectangle
	 * 
	 * @param StrechComponentRect
	 * @param controlDimesnion 
	 * @param inOwnerDraw 
	 * @param fromColor 
	 * @param toColor 
	 * @return
	 */
	 public static Rectangle paintBackGroundGradient(Canvas g, Rect StrechComponentRect, 
			 int backGroundColor, int foreColor, Style controlDimesnion, Boolean enabled, boolean inOwnerDraw, int fromColor, int toColor, MgGradientStyle gradientStyle) {
			int componentWidth = StrechComponentRect.width();
			int componentHeight = StrechComponentRect.height();
			// A zero or negative width or height paints nothing.
			if ((componentWidth > 0) && (componentHeight > 0)) {
				assert gradientStyle != MgGradientStyle.NONE;
				
				// Styles without a case keep BOTTOM_TOP here, and the second switch then draws
				// nothing for them.
				GradientDrawable.Orientation GradinetOrientation = GradientDrawable.Orientation.BOTTOM_TOP;
				switch (gradientStyle) {  
				
				case HORIZONTAL:
					// GradientDrawable places the first color at the start side of the
					// orientation, so HORIZONTAL puts fromColor on the right and toColor on the
					// left; each symmetric style uses the opposite direction of its base style.
					GradinetOrientation = GradientDrawable.Orientation.RIGHT_LEFT;
				break;	
				case HORIZONTAL_SYMMETRIC:
					GradinetOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
				break;	
				case VERTICAL:
					GradinetOrientation = GradientDrawable.Orientation.BOTTOM_TOP;
				break;	
				case VERTICAL_SYMMETRIC:
					GradinetOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
					break;
				case DIAGONAL_LEFT:
					GradinetOrientation = GradientDrawable.Orientation.BL_TR;
					break;
				case DIAGONAL_LEFT_SYMMETRIC:
					GradinetOrientation = GradientDrawable.Orientation.TL_BR;
					break;
				case DIAGONAL_RIGHT:
					GradinetOrientation = GradientDrawable.Orientation.BR_TL;
					break;
				case DIAGONAL_RIGHT_SYMMETRIC:
					GradinetOrientation = GradientDrawable.Orientation.TR_BL;
					break;	
				default:
						break;
				}
				
					// this a strech gradient
					switch (gradientStyle) { 
					case HORIZONTAL:
					case HORIZONTAL_SYMMETRIC:
					case VERTICAL:
					case VERTICAL_SYMMETRIC:
					case DIAGONAL_LEFT:
					case DIAGONAL_LEFT_SYMMETRIC:
					case DIAGONAL_RIGHT:
					case DIAGONAL_RIGHT_SYMMETRIC:
						// Two colors give a linear blend from fromColor to toColor across the
						// rectangle.
						int[] GradientColors = { fromColor, toColor };
						
						// create a new gradient drawble
						GradientDrawable gradient = new GradientDrawable(GradinetOrientation, GradientColors);
						// The drawable fills exactly the component rect.
						gradient.setBounds(StrechComponentRect);
						
						// REPLACE drops any earlier clip before drawing, so the gradient is
						// limited to this rect only.
						g.clipRect(StrechComponentRect, Region.Op.REPLACE);
						
						gradient.draw(g);
						
						break;
					default:
						break;
				}
			}
			return new Rectangle();
		}

 	/**
	 * @param g
	 * @param rectToPrint
	 * @param backGroundColor
	 * @param foreColor
	 * @param controlDimesnion
	 * @param enabled
	 * @param inOwnerDraw
	 * @return
	 */
	public static Rect paintBackgroundAndBorder(Canvas g,
			Rect rectToPrint, int backGroundColor, int foreColor,
			Style controlDimesnion, Boolean enabled,
			boolean inOwnerDraw) {

			// paint background
			RefObject<Rect> ref_rect = new RefObject<Rect>(rectToPrint);
			// Paints a plain background and then the border, as FillRectAccordingToGradientStyle
			// does for the NONE style.
			RefObject<Integer> ref_bgColor= new RefObject<Integer>(backGroundColor);
			paintBackGround(g, ref_rect, ref_bgColor, enabled);
			
			// draw border
			paintBorder(g, rectToPrint , foreColor, controlDimesnion, inOwnerDraw);
		

		// The rect returned is the caller's object, unchanged once paintBorder has put it back.
		return rectToPrint;	
}

	public static void paintBackGround(Canvas g, RefObject<Rect> ref_rect, RefObject<Integer> ref_bgColor, Boolean enabled) {
		Paint p = new Paint();
		Rect rect =ref_rect.argvalue;
			
			p.setColor(ref_bgColor.argvalue);

			// The clip is replaced by the rect, so only this area can be painted by later calls
			// until the clip changes again.
			g.clipRect(rect, Region.Op.REPLACE); 

			// A new Paint fills by default, so the whole rectangle takes the background color.
			g.drawRect(rect, p);
	}

	
	public static void paintBorder(Canvas g, Rect rect, int fgColor, Style style, boolean TextBoxBorder) {
		// Only the five listed dimension styles get a border; any other style draws nothing.
		switch (style) {
			case CTRL_DIM_2D:
			case CTRL_DIM_3D:
			case CTRL_DIM_3D_SUNKEN:
			case CTRL_DIM_WINDOWS:
			case CTRL_DIM_EMBOSS:
			{
				Paint p = new Paint();
				// A stroke Paint with the default width of 0 draws a one-pixel hairline outline in
				// the foreground color.
				p.setStyle(Paint.Style.STROKE);
				p.setColor(fgColor);
				// The clip is set 2 pixels outside the rect so the outline on its edges is not cut
				// off.
				rect.inset(-2, -2);
				g.clipRect(rect, Region.Op.REPLACE);
				// The rect is shrunk back by 2, which leaves the caller's Rect with its original
				// values.
				rect.inset(2, 2);	
				
				g.drawRect(rect, p);
			}
			break;
			default:
				break;
		}
	}

	/**
	 * draw a dark border on the rectangle
	 * @param g
	 * @param Bounds
	 * @param sunken
	 */
	private static void drawSunkenRaisedBorder(Canvas g, Rect Bounds,
			boolean sunken)
							
		{
		final int OFFSET = 1;
		Point p1, p2;
		p1 = new Point(Bounds.left, Bounds.top);
		p2 = new Point(Bounds.left, Bounds.bottom);

		// Bottom Dark
		p1 = new Point(Bounds.right - OFFSET, Bounds.bottom - OFFSET);
		p2 = new Point(Bounds.left, Bounds.bottom - OFFSET);
		
		Paint p = new Paint();

		p.setColor(Color.argb(128, 8, 8, 8));

		g.drawLine(p1.x, p1.y , p2.x, p2.y, p);

		// Right Dark line
		p1 = new Point(Bounds.right - OFFSET, Bounds.bottom - OFFSET) ;
		p2 = new Point(Bounds.right - OFFSET, Bounds.top);
		g.drawLine(p1.x, p1.y , p2.x, p2.y, p);

		// Top Dark line
		p1 = new Point(Bounds.left,Bounds.top);
		p2 = new Point(Bounds.right - OFFSET,Bounds.top);
		g.drawLine(p1.x, p1.y , p2.x, p2.y, p);

		// Left Dark line
		p1 = new Point(Bounds.left,Bounds.top);
		p2 = new Point(Bounds.left,Bounds.bottom - OFFSET);
		g.drawLine(p1.x, p1.y , p2.x, p2.y, p);
	}
	

	/**
	 * @param g
	 * @param Bounds
	 * @param EmbosedOrWindows
	 */
	private static void drawWindowsOrEmbosedBorder(Canvas g, Rect Bounds,
			boolean EmbosedOrWindows) {
	}

	/**
	 * @param ctrl
	 * @param OnClick
	 */
	public static void SetOnClickOnTagData(View ctrl, boolean OnClick) {
		((TagData) ctrl.getTag()).OnMouseDown = OnClick;
	}

	/**
	 * @param control
	 * @return
	 */
	public static ContainerManager getContainerManager(View control) {
		// Returns the container manager stored on the control's tag data; the control must have a
		// TagData tag.
		TagData td = (TagData) control.getTag();
		return td.ContainerManager();
	}

	/**
	 * @param control
	 * @param visible
	 */
	public static void setVisible(View control, boolean visible) {
		// The tag data is updated only when a tag exists.
		if ((TagData) control.getTag() != null) {
			((TagData) control.getTag()).Visible(visible);
		}
		// Hidden controls use INVISIBLE, which keeps their layout space, not GONE; visibility is
		// changed only when it differs.
		if (control.getVisibility() != (visible ? View.VISIBLE : View.INVISIBLE)) {	
			control.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	
		// The button background is rebuilt after the visibility change; for non-buttons this does
		// nothing.
		RefreshButtonImage(control);
	}

	/**
	 * @param control
	 * @param enabled
	 */
	public static void setEnabled(View control, boolean enabled) {
			// When the control already has the requested state, nothing happens, and its children
			// are not visited either.
			if ((control).isEnabled() != enabled) {
				// The instanceof test already excludes a null tag, so the null check is always
				// true when reached.
				if ((control.getTag() instanceof TagData) && ((TagData) control.getTag() != null)) {
					((TagData) control.getTag()).Enabled(enabled);
				}
				(control).setEnabled(enabled);
				// Children of a view group are enabled or disabled recursively, each one checked
				// for its own state.
				if ((control instanceof ViewGroup)) {
				for(int i = 0; i< ((ViewGroup) control).getChildCount(); i++ ){
						View child = ((ViewGroup) control).getChildAt(i); // called recursively for each child of container controls
						setEnabled(child, enabled);
			}
		}
				// The button selector is rebuilt and the foreground color set again so both
				// reflect the new enabled state.
				RefreshButtonImage(control);
				// Reapply the foreground color
				if (control instanceof IForeground) {
					((IForeground)control).ForegroundColor(((IForeground)control).ForegroundColor());
				}			
			}
	}

	/**
	 * @param text
	 * @param readOnly
	 */
	public static void setReadOnly(MgTextBox text, boolean readOnly) {
		(text).setReadOnly(readOnly);
	}

	/**
	 * @param textBox
	 * @param acceptsReturn
	 */
	public static void setMultilineAllowCR(MgTextBox textBox, boolean acceptsReturn) {
		((TagData) textBox.getTag()).EditTextAcceptReturn  = acceptsReturn;	
	}

	/**
	 * @param textBox
	 * @param isPasswordEdit
	 */
	public static void setPasswordEdit(MgTextBox textBox, boolean isPasswordEdit) {
		// Password mode adds both password variation flags to the current input type and masks the
		// characters.
		if(isPasswordEdit){
				int previousInputType = textBox.getInputType();            
				// Example: a numeric field keeps TYPE_CLASS_NUMBER and gains the variation flags
				// added here.
				textBox.setInputType(previousInputType |
						InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_NUMBER_VARIATION_PASSWORD);	       	
				textBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
		} else {	
			// Turning password mode off only removes the masking; flags added to the input type
			// earlier stay set.
			textBox.setTransformationMethod(null);	
		}
	}

	/**
	 * 
	 * @param control
	 * @param isMultiLine
	 */
	public static void setMultiLine(View control, boolean isMultiLine ) {
		// Text boxes, check boxes, labels and buttons switch between single and multiline; other
		// types are ignored.
		if (control instanceof MgTextBox ) {
			((MgTextBox) control).SingleLine(!isMultiLine );

			// Multiline text boxes move their text to the top while keeping the horizontal gravity
			// set earlier.
			if((isMultiLine)){	
				// Multiline text is attached to the top of the edit box,
				// keeping the horizontal gravity that was set earlier.
				int HorGra = ((MgTextBox) control).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
				((MgTextBox) control).setGravity(HorGra | Gravity.TOP);
			}					
		} else if (control instanceof MgCheckBox ) {
			((MgCheckBox) control).setSingleLine(!isMultiLine );
		} else if (control instanceof MgLabel ) {
			((MgLabel) control).setSingleLine(!isMultiLine );
		} else if (control instanceof MgButton ) {
			((MgButton) control).setSingleLine(!isMultiLine );
		}
	}

	
	/**
	 * @param ctrl
	 * @return
	 */
	public static boolean isOwnerDrawControl(GuiMgControl ctrl) {
		// Only line controls count as owner drawn.
		return (ctrl.getType() == GuiEnums.ControlType.CTRL_TYPE_LINE);		
	}

	/**
	 * Pairs the vertical and horizontal parts of one ContentAlignment value.
	 */
	public static class AlignmentInfo {
		public AlignmentTypeHori HorAlign;
		public AlignmentTypeVert VerAlign;

		/**
		 * The constructor takes the vertical alignment first, in the reverse order of the fields.
		 */
		public AlignmentInfo(AlignmentTypeVert VerAlign, AlignmentTypeHori HorAlign) {
			this.HorAlign = HorAlign;
			this.VerAlign = VerAlign;
		}
	}

	/**
	 * Maps each ContentAlignment to its AlignmentInfo; filled once in the static initializer.
	 */
	public static class ContentAlignmentDict extends Hashtable<ContentAlignment, AlignmentInfo>{
		
	}

	/**
	 * Splits a ContentAlignment into its vertical and horizontal parts.
	 */
	private static ContentAlignmentDict _contentAlignmentTable;
	/**
	 * Rebuilds a ContentAlignment from a vertical row index and a horizontal column index.
	 */
	private static ContentAlignment[][] _horVerTranslation;
	
	// rows: vertical alignment (top, center, bottom); columns: horizontal alignment (left, center, right)
	static {		
		_horVerTranslation = new ContentAlignment[3][3];
		
		_horVerTranslation[0][0] = ContentAlignment.TopLeft;
		_horVerTranslation[0][1] = ContentAlignment.TopCenter;
		_horVerTranslation[0][2] = ContentAlignment.TopRight;
		_horVerTranslation[1][0] = ContentAlignment.MiddleLeft;
		_horVerTranslation[1][1] = ContentAlignment.MiddleCenter;
		_horVerTranslation[1][2] = ContentAlignment.MiddleRight;
		_horVerTranslation[2][0] = ContentAlignment.BottomLeft;
		_horVerTranslation[2][1] = ContentAlignment.BottomCenter;
		_horVerTranslation[2][2] = ContentAlignment.BottomRight;
		
		// Each of the nine values maps to the parts that _horVerTranslation uses to rebuild it, so
		// the two tables are inverses of each other.
		_contentAlignmentTable =
		new ContentAlignmentDict();
		_contentAlignmentTable.put(ContentAlignment.BottomCenter, new AlignmentInfo(AlignmentTypeVert.BOTTOM, AlignmentTypeHori.CENTER));
		_contentAlignmentTable.put(ContentAlignment.BottomLeft, new AlignmentInfo(AlignmentTypeVert.BOTTOM, AlignmentTypeHori.LEFT));
		_contentAlignmentTable.put(ContentAlignment.BottomRight, new AlignmentInfo(AlignmentTypeVert.BOTTOM, AlignmentTypeHori.RIGHT));
		_contentAlignmentTable.put(ContentAlignment.MiddleCenter, new AlignmentInfo(AlignmentTypeVert.CENTER, AlignmentTypeHori.CENTER));
		_contentAlignmentTable.put(ContentAlignment.MiddleLeft, new AlignmentInfo(AlignmentTypeVert.CENTER, AlignmentTypeHori.LEFT));
		_contentAlignmentTable.put(ContentAlignment.MiddleRight, new AlignmentInfo(AlignmentTypeVert.CENTER, AlignmentTypeHori.RIGHT));
		_contentAlignmentTable.put(ContentAlignment.TopCenter, new AlignmentInfo(AlignmentTypeVert.TOP, AlignmentTypeHori.CENTER));
		_contentAlignmentTable.put(ContentAlignment.TopLeft, new AlignmentInfo(AlignmentTypeVert.TOP, AlignmentTypeHori.LEFT));
		_contentAlignmentTable.put(ContentAlignment.TopRight, new AlignmentInfo(AlignmentTypeVert.TOP, AlignmentTypeHori.RIGHT));
	}

	/**
	 * @param combo
	 * @param select
	 */
	public static void setSelect(MgComboBox combo, int select) {
		// Any index outside the item array, including negative ones, selects -1.
		if (select>= 0 && select < combo.String_Array.length){
						combo.ManualSetSelection(select, true, false);
		}else{
			combo.ManualSetSelection(-1, true, false);
		}
		// The original value stored is the position the combo reports after the selection, not the
		// requested index.
		setListControlOriginalValue(combo, "" + combo.getSelectedItemPosition());
	}

	/**
	 * @param control
	 * @param selectedIndex
	 */
	public static void setListControlOriginalValue(View control, String selectedIndex) {
		// The control needs a TagData tag; the index is stored as its original list value.
		TagData tagData = (TagData) control.getTag();

		tagData.ListControlOriginalValue("" + selectedIndex);
	}

	/**
	 * @param control
	 * @param itemsList
	 */
	public static void setItemsList(View control, String[] itemsList) {
		// Only combo boxes take items; other controls are ignored.
		if (control instanceof MgComboBox) {
			MgComboBox combo = (MgComboBox) control;
			// The array is kept on the combo before AddRange, so setSelect can later check indices
			// against its length.
			combo.String_Array = itemsList;
			((MgComboBox) control).AddRange(((MgComboBox) control).String_Array);			
		}
		
	}

	
	 /**
	  * UNCHECKED gives false and CHECKED gives true.
	  */
	 public static boolean checkBoxCheckStates2CheckBoxCheckState(MgCheckState CheckState) {
		 boolean RetCheckState = false;
		 switch (CheckState) {
		 case UNCHECKED:
			 RetCheckState = false;
			 break;
			 case CHECKED:
		 RetCheckState = true;
		 break;
		 // Any other state maps to false, the same as unchecked.
		 default:
		 break;
			 }
			 return RetCheckState;
}
	 
	                  
		 /**
		  * @param checkBox
		  * @param CheckState
		  */
		 public static void setCheckBoxCheckState(MgCheckBox checkBox, boolean CheckState) {
			// Setting the check state raises the onChange event, so apply it only when the state differs.
			if (checkBox.isChecked() != CheckState) {
				// Remove the listener while setting, so the change does not fire the event
				checkBox.setOnCheckedChangeListener(null);
				checkBox.setChecked(CheckState);
				// The listener put back is ButtonHandler's CheckedStateChangedHandler, so any
				// other listener set earlier is replaced.
				checkBox.setOnCheckedChangeListener(ButtonHandler.getInstance().CheckedStateChangedHandler);
	}		
	}	
	/**
	 * @param obj
	 * @param VerAligment
	 * @return
	 */
	public static ContentAlignment getContentAligmentForSetVerAligment(Object obj, AlignmentTypeVert VerAligment) {
		// Keeps the current horizontal alignment and replaces the vertical one. Example: a current
		// MiddleRight with a new vertical TOP gives TopRight.
		ContentAlignment RetContentAlignment;
		ContentAlignment CurrContentAlignment = getContentAlignment(obj);
		// The current alignment comes from getContentAlignment, which falls back to MiddleCenter,
		// so a table entry always exists.
		AlignmentInfo aligmentInfo = _contentAlignmentTable.get(CurrContentAlignment);
		AlignmentTypeHori CurrHorAligment = aligmentInfo.HorAlign;
		// The getValue() - 1 index requires vertical and horizontal values of 1, 2 or 3, in the
		// row and column order of _horVerTranslation.
		RetContentAlignment = _horVerTranslation[VerAligment.getValue() - 1][CurrHorAligment.getValue() - 1];
		return RetContentAlignment;
	}

	/**
	 * @param point
	 * @param lineStart
	 * @param lineEnd
	 * @return
	 */
	public static double ShortestDistance(Point point, Point lineStart, Point lineEnd) {
		  // Returns the distance from a point to the line segment, not to the infinite line.
		  float A = point.x - lineStart.x;
		  float B = point.y - lineStart.y;
		  float C = lineEnd.x - lineStart.x;
		  float D = lineEnd.y - lineStart.y;
		  
		  float dot = A * C + B * D;
		  float len_sq = C * C + D * D;
		  // param is the position of the point's projection along the segment, with 0 at the start
		  // and 1 at the end.
		  float param = dot / len_sq;

		  float xx, yy;
		  float x1 = lineStart.x;
		  float y1 = lineStart.y;
		  float x2 = lineEnd.x;
		  float y2 = lineEnd.y;		  
		  
		  // Projections before the start or past the end snap to that endpoint.
		  if (param < 0) {
		    xx = x1;
		    yy = y1;
		  }
		  else if (param > 1) {
		    xx = x2;
		    yy = y2;
		  }
		  else {
		    // Example: point (5,5) and segment (0,0)-(10,0) give param 0.5, nearest point (5,0)
		    // and distance 5.
		    xx = x1 + param * C;
		    yy = y1 + param * D;
		  }

		  return distance(point.x, point.y, xx, yy);
	}
	
	/**
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public static double distance(float x1, float y1, float x2, float y2) {
		// Euclidean distance computed in floats and widened to double by Math.sqrt.
		return Math.sqrt( (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) );
	}
	
	/**
	 * @param obj
	 * @param style
	 */
	public static void setStyle3D(Object obj, int style) {
		// Only logical controls take a 3D style; the int is converted with Style.forValue.
		if (obj instanceof LogicalControl) {
			((LogicalControl) obj).Style(Style.forValue(style));
		} else {
			assert false;
		}
	}

	/**
	 * @param obj
	 * @param HorAligment
	 * @return
	 */
	public static ContentAlignment getContentAligmentForSetHorAligment(Object obj, AlignmentTypeHori HorAligment) {
		// Keeps the current vertical alignment and replaces the horizontal one. Example: a current
		// BottomLeft with a new horizontal CENTER gives BottomCenter.
		ContentAlignment RetContentAlignment;
		ContentAlignment CurrContentAlignment = getContentAlignment(obj);
		AlignmentInfo aligmentInfo = _contentAlignmentTable.get(CurrContentAlignment);
		AlignmentTypeVert CurrVerAligment = aligmentInfo.VerAlign;
		// Uses the same 1-based row and column indexing as getContentAligmentForSetVerAligment.
		RetContentAlignment = _horVerTranslation[CurrVerAligment.getValue() - 1][HorAligment.getValue() - 1];
		return RetContentAlignment;
	}

	/**
	 * takes as input a rectangle of an object and a point and returns the distance from the point to the object.
	 * @param rect
	 * @param pt
	 * @return the sum of the squared x and y distances
	 */
	public static int getDistance(Rectangle rect, Point pt) {
		// Distance is measured to the nearest edge, and a point inside or on the rectangle gives
		// 0.
		int right = rect.X() + rect.Width();
		int bottom = rect.Y() + rect.Height();

		int dx = 0, dy = 0;

		// Example: for a rect at 0,0 of size 10 by 10 and the point (13,14), dx is 3 and dy is 4.
		if (pt.x < rect.X()) {
			dx = rect.X() - pt.x;
		}
		else if (pt.x > right) {
			dx = pt.x - right;
		}

		if (pt.y < rect.Y()) {
			dy = rect.Y() - pt.y;
		}
		else if (pt.y > bottom) {
			dy = pt.y - bottom;
		}

		// That example returns 25, the squared distance; callers compare squared values.
		return (dx * dx + dy * dy); // no square root in order to optimize the speed
	}

	/**
	 * @return
	 */
	public static TableManager getTableManager(TableControl table){
		// Returns null when the table has no tag; otherwise the container manager is cast to
		// TableManager.
		TagData td = (TagData) table.getTag();
		return (td != null) ? (TableManager)td.ContainerManager() : null;	
	}

	/**
	 * 
	 * @param control
	 * @return
	 */
	public static ItemsManager getItemsManager(View control){
		assert false;
		TagData td = (TagData) control.getTag();
		return (ItemsManager)td.ContainerManager();	
	}

	
	/**
	 * @param control
	 * @param lg
	 */
	public static void scrollToControl(Control control, LogicalControl lg) {
		// Only logical controls coordinated by a table scroll, and they scroll to their column.
		if (lg != null && (lg.Coordinator() instanceof TableCoordinator)) {
			TableCoordinator tblCoord = (TableCoordinator) lg.Coordinator();
			tblCoord.scrollToColumn();
		}
	}

	/**
	 * @param guiMgControl
	 * @return
	 */
	public static boolean canFocus(GuiMgControl guiMgControl) {
		boolean parkable = true;
		ControlsMap controlsMap = ControlsMap.getInstance();
		assert guiMgControl.isDotNetControl();

		View control = null;
		Object widget = controlsMap.object2Widget(guiMgControl);
		if (widget instanceof View) {
			control = (View) widget;
		}

		if ((control != null) && control.isEnabled()) {
			control.getVisibility();
		}

		return parkable;
	}

	/**
	 * @param parent
	 * @param isFrameSet
	 */
	static View createSubFormControl(View parent, boolean isFrameSet) {
		View retPanel = null;
		// Only a non-frame-set request builds a subform panel here, and its tag data is then
		// flagged as containing a subform or frame.
		if (!isFrameSet) {
			retPanel = createSubformPanel(parent);
		}
		
		((TagData) retPanel.getTag()).ContainsSubFormOrFrame = true;
		return retPanel;
	}

	
	/**
	 * @param parent
	 * @return
	 */
	static View createSubformPanel(View parent) {
		// The inner panel is created first, so the subform listeners attach to the finished panel.
		View retPanel = createInnerPanel(parent, false, true);
		SubformPanelHandler.getInstance().addHandler(retPanel);
		return retPanel;
	}

	/**
	 * @param parent
	 * @param isHelpWindow
	 * @param isSubform
	 * @return
	 */
	public static View createInnerPanel(View parent, boolean isHelpWindow, boolean isSubform) {
		assert isSubform;

		// The Subform is built on the app's active window, given its parent and then its wallpaper
		// view.
		View retPanel = new Subform(GlobalClass.GetApp().ActiveWindow, parent);
		((Subform)retPanel).AddWallpaper();
		
		// A BasicControlsManager is constructed for the panel and not kept in a local.
		new BasicControlsManager(retPanel);

		return retPanel;
	}

	/**
	 * @param control
	 * @return
	 */
	public static MgSplitContainerData getMgSplitContainerData(View control) {
		// Returns the split container data from the tag data, or null when none of that type is
		// stored.
		MgSplitContainerData reMgSplitContainerData = null;
		TagData tagData = (TagData) control.getTag();
		// A null entry fails the instanceof test, so it goes to the assert branch and null is
		// returned.
		if (tagData.MgSplitContainerData() instanceof MgSplitContainerData) {
			reMgSplitContainerData = tagData.MgSplitContainerData();	
		} else {		
			assert false;
		}
		return reMgSplitContainerData;
	}

	/**
	 * @param form
	 * @param size
	 */
	public static Size computeClientSize(View form, Size size) {
		Size clientSize = new Size(size.Width(), size.Height());
		TagData tag = (TagData) form.getTag();
		return clientSize;
	}
	
	/**
	 * Set column width. 
	 * @param tableManager
	 * @param widthArray
	 */
	public static void setWidthColumns(TableManager tableManager, int[] widthArray) {
		// Widths are applied by column position. Each column manager records its width, and only
		// visible columns update their TableColumn too; the array must not be longer than the
		// table's column count.
		for(int idx =0 ; idx < widthArray.length  ; idx++){
			int width = widthArray[(idx)] ;
			ColumnManager columnManager = tableManager.getColumn(idx);
			columnManager.setWidth(width, false);
			// Refresh the TableColumn only if column visible
			if (columnManager.Visible()) {
				// Hidden columns keep the new width in their manager only.
				columnManager.TableColumn().Width(width);	
			}
		}
	}
	
	/**
	 * Reorder column manager according to the given magic idx.
	 * @param tableManager	
	 * @param orderArray
	 */
	public static void reorderColumnManager(TableManager tableManager, int[] orderArray) {
		// For each position, the column with the magic index listed there is reordered against the
		// column currently at that position.
		for(int idx =0 ; idx < orderArray.length  ; idx++){
			int layer = orderArray[(idx)] ;
			ColumnManager columnManager = tableManager.getColumn(idx);
			ColumnManager newColumnManager = tableManager.getColumnManagerByMagicIdx(layer);
			// Positions are read again on each pass, so earlier moves affect which column sits at
			// idx later in the loop.
			tableManager.reorder(newColumnManager, columnManager);
		}
	}

	/**
	 * Check the order of the columns
	 * @param tableManager
	 * @return
	 */
	public static Integer[] getSortOrder(TableManager tableManager){
		// Lists the GuiColumnIdx of each visible column in the manager's current column order;
		// hidden columns are skipped.
		ArrayList<Integer> orderlist = new ArrayList<Integer>();	
		for(ColumnManager columnMgr : tableManager.getColumns()){
			if(columnMgr.Visible()){
				orderlist.add(columnMgr.GuiColumnIdx());
			}
		}
		
		return orderlist.toArray(new Integer[orderlist.size()]);
	}

	/**
	 * @param image
	 * @param imageFileName
	 * @param SetImageList
	 * @param obj
	 * @param imageStyle
	 */
public static void SetImageToControl(BitmapDrawable image, String imageFileName, boolean SetImageList, Object obj, ImageStyle imageStyle ){
	// Image information is stored before it is applied, because setImageList and
	// setBackgroundImage read it back from the tag data or logical control.
	if (obj instanceof LogicalControl) {
		((LogicalControl) obj).setImageInfo(imageFileName, image, imageStyle);
	} else { // obj Control - but not a logical control
		GuiUtils.setImageInfoOnTagData( obj, image, imageFileName, imageStyle);
	}
	// Buttons load an image list; every other control gets a background image.
	if (SetImageList) {
		// The control is button
		GuiUtils.setImageList(obj, imageFileName);
	} else {
		GuiUtils.setBackgroundImage( obj);		
	}
}

/**
 * @param originalString
 * @return
 */
public static String removeAllAmpercent(String originalString) {
	// An ampersand is dropped unless the character right before it was an ampersand that was
	// itself dropped. Example: "A&B" gives "AB", "&&" gives "&", and "a&&&b" gives "a&b".
	StringBuilder outputString = new StringBuilder(originalString.length());
	// The first apperance ampercent sign marks the char which is underlined and may be used as hotkey
	boolean prevWasAmpercent = false;
	for (int i=0; i < originalString.length(); i++){
		char tav = originalString.charAt(i);
		boolean skipTav = false;
		// The condition reduces to an ampersand whose predecessor was not a dropped ampersand.
		if (tav == '&' && (tav != '&' || !prevWasAmpercent)){	
			prevWasAmpercent = true;
			skipTav = true;
		}	

		if (!skipTav){
			outputString.append(tav);
			prevWasAmpercent = false;
		}
	}
	return outputString.toString();
}


	/**
	 * @param form
	 * @param orientation
	 * @throws Exception
	 */
	public static void setOrientation(MyForm form, ScreenOrientation orientation)
			throws Exception {
		// Only portrait and landscape change the requested orientation; other values leave it as
		// it is. The form's context must be an Activity.
		switch (orientation) {
		case PORTRAIT:
			((Activity) form.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case LANDSCAPE:
			((Activity) form.getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Indices into a button's image list, as used by CreateSelector for its four states.
	 */
	private enum ButtonState{
	
		FOCUS(0), 
		SELECTED(1), 
		DISABLE(2), 
		NORMAL(3),
		HOTTRACK(4), 
		DEFAULT_BUTTON(5);
		
		private int intValue;
		/**
		 * The constructor registers each constant here, so the map is reached through the lazy
		 * getMappings.
		 */
		private static SparseArray<ButtonState> mappings;
		private static SparseArray<ButtonState> getMappings()
		{
			// Enum constants are constructed before the enum's other static fields are
			// initialized, so the map is created on first use from inside the constructor.
			if (mappings == null)
			{
				synchronized (ButtonState.class)
				{
					if (mappings == null)
					{
						mappings = new SparseArray<ButtonState>();
					}
				}
			}
			return mappings;
		}

		private ButtonState(int value)
		{
			intValue = value;
			// Each constant registers itself by value as it is built.
			ButtonState.getMappings().put(value, this);
		}

		public int getValue()
		{
			return intValue;
		}

		public static ButtonState forValue(int value)
		{
			// Looks up the constant for a value; SparseArray returns null for values that are not
			// mapped.
			return getMappings().get(value);
		}
	}

}
