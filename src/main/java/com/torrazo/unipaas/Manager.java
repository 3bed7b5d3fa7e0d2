/*
 * Holds static state shared by the GUI layer and the runtime: the runtime objects stored through
 * setters and read by GUI code, the forms waiting to be shown, display flags and the last mouse
 * click. init and exit drive the GUIMain singleton; exit posts its work instead of calling Exit
 * directly. openForms and setFocus each queue GUI commands through Commands and flush them at
 * once.
 */
package com.torrazo.unipaas;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.torrazo.richclient.env.Environment;
import com.torrazo.richclient.events.EventsManager;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.unipaas.gui.GuiEnums.CommandType;
import com.torrazo.unipaas.gui.low.GUIMainClass;
import com.torrazo.util.Xml.XmlParser;

import java.util.ArrayList;

/**
 * The GUI layer's manager: initialization and exit of the GUI thread, the runtime objects the GUI
 * layer works with, forms opening and the last click
 */
public class Manager {

	/**
	 * the forms created since they were last opened
	 */
	public static class FormsList extends ArrayList<GuiMgForm> {
		public void Clear() {
			clear();
		}
	}

	/**
	 * rebuilds the menus (e.g. when the user rights changed)
	 */
	public interface IMenuManager {
		void destroyAndRebuild();
	}

	private static Environment _environment;
	private static EventsManager _eventsManager;
	private static XmlParser _parser;
	private static MGDataCollection _mgDataTable;
	private static IMenuManager _menuManager;
	private static boolean _useWindowsXPThemes;
	private static boolean _canShowDebugWindow;
	/**
	 * openForms reads this list without emptying it, so a form stays in it until Clear is called
	 * on the list that CreatedForms returns.
	 */
	private static FormsList _createdForms = new FormsList();
	/**
	 * Starts as an empty string rather than null, so a reader gets an empty name before any click
	 * is saved.
	 */
	private static String _lastClickedCtrlName = "";
	private static int _lastClickX, _lastClickY, _lastClickOffsetX, _lastClickOffsetY;

	public static void init() {
		GUIMainClass.GUIMain.getInstance().init();
	}

	public static void init(boolean useWindowsXPThemes) {
		// The flag is stored before init, so it is already set when the GUI starts.
		_useWindowsXPThemes = useWindowsXPThemes;
		init();
	}

	public static boolean isInitialized() {
		return GUIMainClass.GUIMain.getInstance().Initialized();
	}

	/**
	 * ends the program on the GUI thread
	 */
	public static void exit() {
		// Exit is wrapped in a Runnable and posted through beginInvoke instead of being called by
		// the current thread.
		GUIMainClass.GUIMain.getInstance().beginInvoke(new Runnable() {
			@Override
			public void run() {
				GUIMainClass.GUIMain.getInstance().Exit();
			}
		});
	}

	public static void beep() {
		// A new ToneGenerator is made for each beep. startTone returns without waiting and plays
		// the beep tone for 200 ms at full volume on the notification stream.
		ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
		toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
	}

	public static void setFocus(GuiMgControl ctrl, int line) {
		// Negative lines are clamped, so -1 is sent as 0; true is passed in boolVal.
		Commands.addAsync(CommandType.SET_FOCUS, ctrl, Math.max(line, 0), true);
		Commands.beginInvoke();
	}

	/**
	 * Shows the forms created since the last call: each one is laid out and attached to its window
	 */
	public static void openForms(boolean callByDestSubForm) {
		// Each listed form gets one INITIAL_FORM_LAYOUT command, and a single beginInvoke then
		// runs them together. With an empty list only the flush happens.
		for (GuiMgForm form : _createdForms)
			Commands.addAsync(CommandType.INITIAL_FORM_LAYOUT, form);
		Commands.beginInvoke();
	}

	/**
	 * refreshes the tables of the forms just opened for the first time
	 */
	public static void doFirstRefreshTable() {
		// Nothing happens while no events handler is registered.
		Events.refreshTables();
	}

	public static FormsList CreatedForms() {
		return _createdForms;
	}

	public static Environment getEnvironment() {
		return _environment;
	}

	public static void setEnvironment(Environment environment) {
		_environment = environment;
	}

	public static EventsManager getEventsManager() {
		return _eventsManager;
	}

	public static void setEventsManager(EventsManager eventsManager) {
		_eventsManager = eventsManager;
	}

	public static XmlParser getParser() {
		return _parser;
	}

	public static void setParser(XmlParser parser) {
		_parser = parser;
	}

	public static MGDataCollection getMGDataTable() {
		return _mgDataTable;
	}

	public static void setMGDataTable(MGDataCollection mgDataTable) {
		_mgDataTable = mgDataTable;
	}

	public static IMenuManager MenuManager() {
		return _menuManager;
	}

	public static void MenuManager(IMenuManager menuManager) {
		_menuManager = menuManager;
	}

	public static boolean UseWindowsXPThemes() {
		return _useWindowsXPThemes;
	}

	public static void UseWindowsXPThemes(boolean value) {
		_useWindowsXPThemes = value;
	}

	public static boolean CanShowDebugWindow() {
		return _canShowDebugWindow;
	}

	public static void CanShowDebugWindow(boolean value) {
		_canShowDebugWindow = value;
	}

	public static void saveLastClickInfo(String ctrlName, int x, int y, int offsetX, int offsetY) {
		// The five fields are set together so that the name and coordinates describe the same
		// click; LastClickedCtrlName(String) can still change the name on its own.
		_lastClickedCtrlName = ctrlName;
		_lastClickX = x;
		_lastClickY = y;
		_lastClickOffsetX = offsetX;
		_lastClickOffsetY = offsetY;
	}

	public static String LastClickedCtrlName() {
		return _lastClickedCtrlName;
	}

	public static void LastClickedCtrlName(String value) {
		_lastClickedCtrlName = value;
	}

	public static int LastClickX() {
		return _lastClickX;
	}

	public static int LastClickY() {
		return _lastClickY;
	}

	public static int LastClickOffsetX() {
		return _lastClickOffsetX;
	}

	public static int LastClickOffsetY() {
		return _lastClickOffsetY;
	}
}
