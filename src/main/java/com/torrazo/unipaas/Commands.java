/*
 * Offers two ways of reaching the GUI layer. The addAsync overloads wrap their arguments in a
 * GuiCommand, set only the fields that the command type uses, and append it to the shared
 * GuiCommandQueue. Nothing is executed until beginInvoke asks the queue to run them, so a caller
 * can queue several commands and flush them with one call. The other methods create a new
 * GuiInteractive for each call and return its answer directly, so this class itself keeps no
 * state.
 */
package com.torrazo.unipaas;

import android.location.Location;

import com.prirara.java.elemnts.RefObject;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.unipaas.env.MgFont;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.GuiEnums.CommandType;
import com.torrazo.unipaas.gui.MgPoint;
import com.torrazo.unipaas.gui.MgRectangle;
import com.torrazo.unipaas.gui.low.GuiCommand;
import com.torrazo.unipaas.gui.low.GuiCommandQueue;
import com.torrazo.unipaas.gui.low.GuiInteractive;
import com.torrazo.unipaas.util.DeviceConfiguration;

import java.util.ArrayList;

/**
 * The runtime's access to the GUI layer: GUI commands queued for the GUI thread (addAsync, then
 * beginInvoke), and synchronous calls that wait for their result
 */
public class Commands {

	/**
	 * Every overload ends here; this is the only path into the queue singleton.
	 */
	private static void add(GuiCommand guiCommand) {
		GuiCommandQueue.getInstance().add(guiCommand);
	}

	/**
	 * Only the command type and its target object are set; every other field of the command is
	 * left untouched.
	 */
	public static void addAsync(CommandType commandType, Object obj) {
		add(new GuiCommand(commandType, obj));
	}

	public static void addAsync(CommandType commandType, Object obj, boolean boolVal) {
		addAsync(commandType, obj, 0, boolVal);
	}

	/**
	 * line selects the table row the command is for. boolVal carries a flag: Manager.setFocus, for
	 * example, sends SET_FOCUS with true and the line clamped to 0 or more.
	 */
	public static void addAsync(CommandType commandType, Object obj, int line, boolean boolVal) {
		GuiCommand guiCommand = new GuiCommand(commandType, obj);
		guiCommand.line = line;
		guiCommand.boolVal = boolVal;
		add(guiCommand);
	}

	/**
	 * number carries an integer argument of the command for the given line.
	 */
	public static void addAsync(CommandType commandType, Object obj, int line, int number) {
		GuiCommand guiCommand = new GuiCommand(commandType, obj);
		guiCommand.line = line;
		guiCommand.number = number;
		add(guiCommand);
	}

	public static void addAsync(CommandType commandType, Object obj, int line, String str) {
		GuiCommand guiCommand = new GuiCommand(commandType, obj);
		guiCommand.line = line;
		guiCommand.str = str;
		add(guiCommand);
	}

	/**
	 * e.g. the image file name and image style of SET_IMAGE_FILE_NAME
	 */
	public static void addAsync(CommandType commandType, Object obj, int line, String str, Object value) {
		GuiCommand guiCommand = new GuiCommand(commandType, obj);
		guiCommand.line = line;
		guiCommand.str = str;
		guiCommand.value = value;
		add(guiCommand);
	}

	/**
	 * @param value a colour, font, items list, image style ...
	 */
	public static void addAsync(CommandType commandType, Object obj, int line, Object value) {
		GuiCommand guiCommand = new GuiCommand(commandType, obj);
		guiCommand.line = line;
		guiCommand.value = value;
		add(guiCommand);
	}

	/**
	 * bounds or placement of a form or control
	 */
	public static void addAsync(CommandType commandType, Object obj, int line, int x, int y, int width, int height) {
		// Geometry reaches the GUI layer exactly as given; nothing here checks or adjusts the
		// values.
		GuiCommand guiCommand = new GuiCommand(commandType, obj);
		guiCommand.line = line;
		guiCommand.x = x;
		guiCommand.y = y;
		guiCommand.width = width;
		guiCommand.height = height;
		add(guiCommand);
	}

	/**
	 * creation of a control in its parent (the form or a container control)
	 * 
	 * @param value the storage attribute of a text control or the style of a button, else null
	 */
	public static void addAsync(CommandType commandType, Object parentObject, GuiMgForm form, GuiMgControl ctrl, int line, Object value) {
		// The new control is the command's object, while parentObject and form say where it is
		// placed.
		GuiCommand guiCommand = new GuiCommand(commandType, ctrl);
		guiCommand.parentObject = parentObject;
		guiCommand.form = form;
		guiCommand.line = line;
		guiCommand.value = value;
		add(guiCommand);
	}

	/**
	 * creation of a table in its parent, with the controls of its columns
	 */
	public static void addAsync(CommandType commandType, Object parentObject, GuiMgForm form, GuiMgControl table, ArrayList<GuiMgControl> children,
			int columnsCount, int style) {
		// The column controls travel in value and the column count in number; line is not set for
		// this command.
		GuiCommand guiCommand = new GuiCommand(commandType, table);
		guiCommand.parentObject = parentObject;
		guiCommand.form = form;
		guiCommand.value = children;
		guiCommand.number = columnsCount;
		guiCommand.style = style;
		add(guiCommand);
	}

	/**
	 * executes the queued commands on the GUI thread
	 */
	public static void beginInvoke() {
		GuiCommandQueue.getInstance().beginInvoke();
	}

	/**
	 * shows a status-bar message of a form (null: of the active window)
	 */
	public static void setStatusText(GuiMgForm form, String text) {
		// Queuing and then flushing at once makes the text appear without waiting for another
		// beginInvoke; anything queued earlier is flushed along with it.
		addAsync(CommandType.SET_STATUS_BAR_TEXT, form, 0, text);
		beginInvoke();
	}

	// synchronous calls

	public static void createForm(GuiMgForm guiMgForm, boolean isPopup, boolean showTitleBar) {
		// Unlike addAsync, these calls go to a GuiInteractive and run nothing through the queue.
		new GuiInteractive().createForm(guiMgForm, isPopup, showTitleBar);
	}

	/**
	 * @return the button pressed: 1 OK, 2 CANCEL, 3 ABORT, 4 RETRY, 5 IGNORE, 6 YES, 7 NO
	 */
	public static int messageBox(GuiMgForm topMostForm, String title, String msg, int style) {
		return new GuiInteractive().messageBox(topMostForm, title, msg, style);
	}

	public static void getBounds(Object obj, MgRectangle rect) {
		// The method returns nothing; the bounds are written into the rectangle the caller passes.
		new GuiInteractive().getBounds(obj, rect);
	}

	public static String getValue(Object obj, int line) {
		return new GuiInteractive().getValue(obj, line);
	}

	public static Location getLocation() {
		return new GuiInteractive().getLocation(false);
	}

	public static DeviceConfiguration getDeviceConfiguration() {
		return new GuiInteractive().getDeviceConfiguration();
	}

	public static int invokeOS(String osCommand, boolean wait, int show, RefObject<String> errMsg) {
		// errMsg is a holder that the callee can fill with an error text, alongside the returned
		// code.
		return new GuiInteractive().invokeOS(osCommand, wait, show, errMsg);
	}

	public static String openCamera() {
		return new GuiInteractive().openCamera();
	}

	public static String openGallery() {
		return new GuiInteractive().openGallery();
	}

	public static boolean setCursor(GuiEnums.MgCursors shape) {
		return new GuiInteractive().setCursor(shape);
	}

	public static void disposeAllForms() {
		new GuiInteractive().disposeAllForms();
	}

	public static int getRowsInPage(GuiMgControl control) {
		return new GuiInteractive().getRowsInPage(control);
	}

	public static int getTopIndex(GuiMgControl control) {
		return new GuiInteractive().getTopIndex(control);
	}

	public static boolean setEditText(GuiMgControl control, int line, String text) {
		return new GuiInteractive().setEditText(control, line, text);
	}

	public static void setSelection(GuiMgControl control, int line, int start, int end, int caretPos) {
		new GuiInteractive().setSelection(control, line, start, end, caretPos);
	}

	public static void selectionGet(GuiMgControl control, int line, MgPoint point) {
		// point is handed over for the callee to fill, since the method returns nothing.
		new GuiInteractive().selectionGet(control, line, point);
	}

	public static String clipboardRead() {
		return new GuiInteractive().clipboardRead();
	}

	public static void postKeyEvent(GuiMgControl control, int line, String keys, boolean postChar) {
		new GuiInteractive().postKeyEvent(control, line, keys, postChar);
	}

	public static void getFontMetrics(MgFont mgFont, Object obj, MgPoint fontSize) {
		// fontSize is handed over for the callee to fill with the measured size.
		new GuiInteractive().getFontMetrics(mgFont, obj, fontSize);
	}

	public static MgPoint getResolution(Object obj) {
		return new GuiInteractive().getResolution(obj);
	}
}
