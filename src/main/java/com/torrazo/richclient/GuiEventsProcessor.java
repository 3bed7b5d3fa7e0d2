/*
 * Bridges the GUI and the runtime: the constructor registers this object as the Events handler.
 * Each callback either turns a GUI event into a RunTimeEvent queued on the client's EventsManager
 * or handles it directly when only GUI state is involved. Controls and forms arrive as GUI types
 * and are used only when they are the runtime's MgControl or MgForm. Page sizes reported by
 * OnTableResize are kept per control and decide how many rows OnGetRowsData asks for.
 */
package com.torrazo.richclient;

import java.util.HashMap;

import com.torrazo.richclient.events.EventsManager;
import com.torrazo.richclient.events.EventsManagerEnums.RtEventType;
import com.torrazo.richclient.events.RunTimeEvent;
import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.richclient.gui.MgControl;
import com.torrazo.richclient.gui.MgForm;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.unipaas.Events;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.GuiMenuEntry;
import com.torrazo.unipaas.gui.LastFocusedVal;
import com.torrazo.util.Logger;

/**
 * Receives the GUI's events (Events, on the GUI thread) and turns each one into a runtime event
 * for the worker thread's EventsManager
 */
public class GuiEventsProcessor implements Events.IEventsHandler {
	/**
	 * Rows per page of each table control, as last reported by OnTableResize; read by
	 * OnGetRowsData.
	 */
	private HashMap<GuiMgControl, Integer> _rowsInPage = new HashMap<GuiMgControl, Integer>();

	public GuiEventsProcessor() {
		Events.setHandler(this);
	}

	private static EventsManager eventsManager() {
		return ClientManager.getInstance().EventsManager();
	}

	/**
	 * The control takes priority: the event is tied to the form only when the control isn't an
	 * MgControl, and it is dropped when neither is a runtime object.
	 */
	private static void add(RtEventType type, GuiMgForm form, GuiMgControl ctrl, int line) {
		if (ctrl instanceof MgControl)
			eventsManager().addEvent(new RunTimeEvent(type, (MgControl) ctrl, line));
		else if (form instanceof MgForm)
			eventsManager().addEvent(new RunTimeEvent(type, (MgForm) form, line));
	}

	/**
	 * Opens the wide view of a control, or closes the wide view open on its form
	 */
	public void processWide(MgControl ctrl) {
		MgForm form = ctrl.getTopMostForm();
		// Toggles: if any wide view is open on the top form, it closes whichever control asked;
		// otherwise this control's wide view opens.
		form.setWideControl(form.wideIsOpen() ? null : ctrl);
	}

	public void OnFocus(GuiMgControl ctrl, int line, boolean onMultiMark) {
		add(RtEventType.FOCUS, null, ctrl, line);
	}

	/**
	 * A tap on a row of a table moves the task to that row's record
	 */
	public void OnMouseDown(GuiMgForm guiMgForm, GuiMgControl ctrl, Object[] dotNetArgs, boolean leftClickWasPressed, int line) {
		if (ctrl instanceof MgControl && ((MgControl) ctrl).isTableChild() && line >= 0)
			add(RtEventType.ROW_SELECTED, null, ctrl, line);
	}

	public void OnSelection(String val, GuiMgControl ctrl, int line, boolean produceClick) {
		if (!(ctrl instanceof MgControl))
			return;
		RunTimeEvent evt = new RunTimeEvent(RtEventType.SELECTION, (MgControl) ctrl, line);
		evt.setValue(val);
		evt.setProduceClick(produceClick);
		eventsManager().addEvent(evt);
	}

	public void OnKeyDown(GuiMgForm guiMgForm, GuiMgControl ctrl, GuiEnums.Modifiers modifier, int keyCode, String suggestedValue,
			boolean comboIsDroppedDown) {
		// Same call as the overload below, but with no selection range, no pressed character and
		// isActChar false.
		eventsManager().AddKeyboardEvent(guiMgForm, ctrl instanceof MgControl ? (MgControl) ctrl : null, modifier, keyCode, 0, 0, null, null,
				false, suggestedValue, 0);
	}

	public void OnKeyDown(GuiMgForm guiMgForm, GuiMgControl ctrl, GuiEnums.Modifiers modifier, int keyCode, int start, int end,
			String pressedChar, boolean isActChar, String suggestedValue) {
		eventsManager().AddKeyboardEvent(guiMgForm, ctrl instanceof MgControl ? (MgControl) ctrl : null, modifier, keyCode, start, end,
				pressedChar, null, isActChar, suggestedValue, 0);
	}

	public void OnPress(GuiMgForm guiMgForm, GuiMgControl ctrl, int line) {
		add(RtEventType.PRESS, guiMgForm, ctrl, line);
	}

	public void OnFormClose(GuiMgForm guiMgForm) {
		add(RtEventType.CLOSE, guiMgForm, null, 0);
	}

	public void OnDispose(GuiMgForm guiMgForm) {
		add(RtEventType.DISPOSE, guiMgForm, null, 0);
	}

	public void OnWindowResize(GuiMgForm guiMgForm) {
		add(RtEventType.RESIZE, guiMgForm, null, 0);
	}

	public void OnEnablePaste(GuiMgControl ctrl, boolean enable) {
		// Paste availability is only logged; no runtime event is queued.
		Logger.getInstance().writeGuiToLog("paste " + (enable ? "enabled" : "disabled") + " on " + (ctrl != null ? ctrl.getName() : ""));
	}

	public void OnWide(GuiMgControl ctrl) {
		if (ctrl instanceof MgControl)
			processWide((MgControl) ctrl);
	}

	public void OnBrowserStatusTxtChange(GuiMgControl browserCtrl, String text) {
		// The browser's status text goes straight to the task's status bar, without an event.
		if (browserCtrl instanceof MgControl)
			((MgControl) browserCtrl).getTask().displayMessageToStatusBar(text);
	}

	public void OnBrowserExternalEvent(GuiMgControl browserCtrl, String param) {
		if (!(browserCtrl instanceof MgControl))
			return;
		RunTimeEvent evt = new RunTimeEvent(RtEventType.BROWSER, (MgControl) browserCtrl, 0);
		evt.setValue(param);
		eventsManager().addEvent(evt);
	}

	/**
	 * A table asks for its rows from desiredTopIndex: a page of them, or all with sendAll. The
	 * value edited in the table's focused row goes into its field first.
	 */
	public void OnGetRowsData(GuiMgControl ctrl, int desiredTopIndex, boolean sendAll, LastFocusedVal lastFocusedVal) {
		if (!(ctrl instanceof MgControl))
			return;
		// The focused row's pending value is queued as a selection first, so it reaches its field
		// before the rows are read.
		if (lastFocusedVal != null && lastFocusedVal.guiMgControl != null)
			OnSelection(lastFocusedVal.Val, lastFocusedVal.guiMgControl, lastFocusedVal.Line, false);
		Integer rowsInPage = _rowsInPage.get(ctrl);
		RunTimeEvent evt = new RunTimeEvent(RtEventType.ROWS, (MgControl) ctrl, desiredTopIndex);
		// With sendAll, or before the table has reported its page size, the count is
		// Integer.MAX_VALUE - desiredTopIndex, which asks for every row from the top index without
		// the sum overflowing. Otherwise the count is one row more than a page, so 10 rows per
		// page gives 11.
		evt.setCode(sendAll || rowsInPage == null ? Integer.MAX_VALUE - desiredTopIndex : rowsInPage + 1);
		eventsManager().addEvent(evt);
	}

	public void OnTableResize(GuiMgControl ctrl, int rowsInPage) {
		_rowsInPage.put(ctrl, rowsInPage);
	}

	/**
	 * @return the menu of a control (else of its form) or of a form, null when there is none
	 */
	public Object OnGetContextMenu(Object obj) {
		if (obj instanceof MgControl) {
			MgControl ctrl = (MgControl) obj;
			// A control with no menu of its own falls back to its form's menu.
			return ctrl.getContextMenu() != null ? ctrl.getContextMenu() : ctrl.getForm().getContextMenu();
		}
		if (obj instanceof MgForm)
			return ((MgForm) obj).getContextMenu();
		return null;
	}

	public void OnMenuSelection(GuiMenuEntry menuEntry, GuiMgForm guiMgForm, GuiMgControl ctrl, int line) {
		// The event carries only the entry's uid; line is not used.
		eventsManager().addMenuEvent(guiMgForm, ctrl instanceof MgControl ? (MgControl) ctrl : null, menuEntry.menuUid());
	}

	public long GetEventTime() {
		return eventsManager().GetEventTime();
	}

	/**
	 * @return true: a click on a static control of a parent's form activates that form
	 */
	public boolean CloseTasksOnParentActivate() {
		return true;
	}

	/**
	 * Shows the current rows of the tables of the open forms
	 */
	public void RefreshTables() {
		MGDataCollection mgDataTab = MGDataCollection.getInstance();
		Task task;
		// startTasksIteration must come before getNextTask, which returns null after the last
		// task.
		mgDataTab.startTasksIteration();
		while ((task = mgDataTab.getNextTask()) != null) {
			MgForm form = task.getForm();
			// Only opened forms that have a table are refreshed, from row 0 across the whole data
			// view.
			if (form != null && form.getOpened() && form.getTableCtrl() != null)
				form.refreshTableRows(form.getTableCtrl(), 0, task.DataView().getSize());
		}
	}

	public String Translate(String str) {
		return ClientManager.getInstance().getEnvParamsTable().translate(str);
	}
}
