/*
 * Static helpers that connect the runtime's controls to Android views and the device. The active
 * window is read from GlobalClass to find its form or a context. Text size, dpi and the device's
 * natural orientation are worked out from the platform, with a custom dpi taking precedence when
 * the main activity has one. A new control goes through createControl, which builds the widget by
 * its type and gives it tag data. It then goes through addToContainer, which adds it to the form's
 * inner view with zero size until its bounds are set.
 */
package com.torrazo.unipaas.gui.low;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.java.elemnts.Size;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.util.StorageAttribute_Class;
import com.quavatia.custom.views.Control;
import com.quavatia.custom.views.FormBase;
import com.quavatia.custom.views.MyForm;
import com.quavatia.custom.views.TableControl;
import com.quavatia.myact.EmptyWindow;
import com.quavatia.myact.GlobalClass;
import com.quavatia.myact.startact;

/**
 * GUI utility methods, adding to GuiUtilsBase the ones that depend on the device and the windows
 */
public class GuiUtils extends GuiUtilsBase {

	/**
	 * @return the form of the active window, or null when the active window holds no form
	 */
	public static View getActiveForm() {
		Activity activeWindow = GlobalClass.GetApp().ActiveWindow;
		// Any activity that is not an EmptyWindow, or a null active window, gives null.
		return (activeWindow instanceof EmptyWindow) ? ((EmptyWindow) activeWindow).getForm() : null;
	}

	/**
	 * @return the size of the text drawn with the font and text size of the text view
	 */
	public static Size getTextExt(Typeface typeface, String text, TextView textView) {
		Paint paint = new Paint();
		paint.setTypeface(typeface);
		paint.setTextSize(textView.getTextSize());
		Rect bounds = new Rect();
		// The width comes from measureText, which includes spacing, rounded up: 12.3 becomes 13.
		// The height comes from the bounds of the glyphs actually drawn, so "ab" is shorter than
		// "Ag".
		paint.getTextBounds(text, 0, text.length(), bounds);
		return new Size((int) Math.ceil(paint.measureText(text)), bounds.height());
	}

	/**
	 * @return the horizontal dpi, taken from the device's custom dpi resource when it has one
	 */
	public static float getXDisplayPixelsPerInch() {
		float customDpi = getCustomDeviceDpi();
		// A custom dpi is used only when it is positive. getCustomDeviceDpi gives -1 when there is
		// no main activity, so the display metrics are used then.
		return (customDpi > 0) ? customDpi : getDisplayMetrics().xdpi;
	}

	/**
	 * @return the vertical dpi, taken from the device's custom dpi resource when it has one
	 */
	public static float getYDisplayPixelsPerInch() {
		float customDpi = getCustomDeviceDpi();
		return (customDpi > 0) ? customDpi : getDisplayMetrics().ydpi;
	}

	private static float getCustomDeviceDpi() {
		startact mainAct = GlobalClass.GetApp().MainAct;
		// -1 is the marker for no custom dpi; getXDisplayPixelsPerInch and
		// getYDisplayPixelsPerInch test for a value above zero.
		return (mainAct != null) ? mainAct.getCustomDeviceDpi() : -1;
	}

	private static DisplayMetrics getDisplayMetrics() {
		return GlobalClass.GetApp().getResources().getDisplayMetrics();
	}

	/**
	 * @return the natural orientation of the device: Configuration.ORIENTATION_LANDSCAPE when it is
	 *         landscape at rotation 0 or 180, else ORIENTATION_PORTRAIT
	 */
	public static int getDeviceDefaultOrientation() {
		Context context = GlobalClass.GetApp().ActiveWindow;
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Configuration config = context.getResources().getConfiguration();
		int rotation = windowManager.getDefaultDisplay().getRotation();

		// The current orientation is compared with the rotation. A tablet held landscape at
		// ROTATION_0 is upright and landscape, so it is natural landscape. A phone turned to
		// ROTATION_90 and showing landscape is not upright and not portrait, so it is natural
		// portrait.
		boolean upright = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
		if ((upright && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| (!upright && config.orientation == Configuration.ORIENTATION_PORTRAIT))
			return Configuration.ORIENTATION_LANDSCAPE;
		return Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * Redraws the rows of the form's tables after the window changed, so they get the new layout
	 */
	public static void updateTableRowDataToAdapterIfNeeded(MyForm form) {
		// The table list is kept in the form's TagData, so a null form or a form without TagData
		// has nothing to refresh.
		if (form == null || !(form.getTag() instanceof TagData))
			return;
		for (TableControl table : ((TagData) form.getTag()).TableControls()) {
			// A table whose adapter is not yet set has no rows to redraw and is skipped.
			if (table.Adapter() != null)
				table.Adapter().notifyDataSetChanged();
		}
	}

	public static void forceRaiseKeyboard(View control) {
		InputMethodManager imm = (InputMethodManager) control.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
		// forceLowerKeyboard.
		imm.showSoftInput(control, InputMethodManager.SHOW_FORCED);
	}

	public static void forceLowerKeyboard(View control) {
		InputMethodManager imm = (InputMethodManager) control.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the window token of the view, with no flags.
		imm.hideSoftInputFromWindow(control.getWindowToken(), 0);
	}

	/**
	 * @return the window background colour of the theme, used for a form with a system colour
	 */
	public static MgColor getDefaultMgBackgroundSystemColor(Context context) {
		// The theme attribute is read through a TypedArray, with white used when the theme does
		// not define it. The array is recycled right after the read.
		TypedArray array = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.colorBackground });
		int color = array.getColor(0, Color.WHITE);
		array.recycle();

		// Only red, green and blue are copied into the MgColor.
		MgColor mgColor = new MgColor();
		mgColor.setRed(Color.red(color));
		mgColor.setGreen(Color.green(color));
		mgColor.setBlue(Color.blue(color));
		return mgColor;
	}

	/**
	 * saves the suggested value on the tag data of a choice control (a combo box view)
	 */
	public static void setSuggestedValueOfChoiceControlOnTagData(Control ctrl, String suggestedValue) {
		// The cast to View sends the call to the overload that takes a View.
		setSuggestedValueOfChoiceControlOnTagData((View) ctrl, suggestedValue);
	}

	/**
	 * Creates the widget of a control, with its tag data, by the control's type
	 * 
	 * @param value the storage attribute of a text control or the style of a button, may be null
	 * @return the widget, or null for a type that has no widget of its own
	 */
	public static View createControl(GuiMgControl guiMgControl, Object value, Context context) {
		View control;
		switch (guiMgControl.getType()) {
		case CTRL_TYPE_LABEL:
			control = createLabelControl(context);
			break;
		case CTRL_TYPE_TEXT:
			// A value that is null or not a StorageAttribute makes the text control use ALPHA.
			StorageAttribute_Class.StorageAttribute keyboardType = (value instanceof StorageAttribute_Class.StorageAttribute)
					? (StorageAttribute_Class.StorageAttribute) value : StorageAttribute_Class.StorageAttribute.ALPHA;
			control = createTextControl(true, GuiEnums.DockingStyle.NONE, context, keyboardType);
			break;
		case CTRL_TYPE_BUTTON:
			// Without an explicit style, the control's own flags choose one. An image button gives
			// CTRL_BUTTON_IMAGE, a push button gives CTRL_BUTTON_PUSH, and anything else gives
			// CTRL_BUTTON_HYPERTEXT.
			GuiEnums.MgButtonStyle buttonStyle = (value instanceof GuiEnums.MgButtonStyle) ? (GuiEnums.MgButtonStyle) value
					: (guiMgControl.IsImageButton() ? GuiEnums.MgButtonStyle.CTRL_BUTTON_IMAGE
							: guiMgControl.IsButtonPushButton() ? GuiEnums.MgButtonStyle.CTRL_BUTTON_PUSH : GuiEnums.MgButtonStyle.CTRL_BUTTON_HYPERTEXT);
			control = createButton(buttonStyle, context);
			break;
		case CTRL_TYPE_CHECKBOX:
			control = createCheckBox(context);
			break;
		case CTRL_TYPE_COMBO:
			control = createComboBox(context);
			break;
		case CTRL_TYPE_IMAGE:
			control = createImageControl(context);
			break;
		case CTRL_TYPE_BROWSER:
			control = createBrowserControl(context);
			break;
		default:
			// This return comes before the tag data step, so types without a widget get no tag
			// data.
			return null;
		}
		// Tag data is created only when the creator did not set a tag already, so an existing tag
		// is kept.
		if (control.getTag() == null)
			CreateTagData(control);
		// Buttons also record their count of push button images in the tag data.
		if (guiMgControl.isButton())
			setTagDataPBImagesNumber(guiMgControl.getPBImagesNumber(), control);
		return control;
	}

	/**
	 * Adds a widget to a container (form, subform or group), at the container's origin until its
	 * bounds are set
	 */
	public static void addToContainer(View container, View control) {
		// A FormBase adds children to its inner container view; any other container must itself be
		// a ViewGroup.
		ViewGroup parent = (container instanceof FormBase) ? ((FormBase) container).getContainerView() : (ViewGroup) container;
		// The 0x0 RelativeLayout params keep the widget from taking space until its bounds are
		// applied.
		parent.addView(control, new RelativeLayout.LayoutParams(0, 0));
	}
}
