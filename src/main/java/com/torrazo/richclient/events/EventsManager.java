/*
 * Runs the worker side of the client: GUI-thread callers build RunTimeEvents and queue them, and
 * runLoop or handleEvents takes them off on the worker. handleEvent drops events for missing or
 * aborting tasks and, while events are blocked, all but row and resize events. It then records the
 * task, event and start time and calls dispatch. Most cases first pull the focused control's typed
 * value into its field through takeFocusedValue and stop if it is refused. Focus, rows and local
 * lookups are handled here; clicks, selections, menus, closes and idle go through send to the
 * commands processor.
 */
package com.torrazo.richclient.events;

import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.CommandsProcessorBase;
import com.torrazo.richclient.CommandsProcessorManager;
import com.torrazo.richclient.GUIManager;
import com.torrazo.richclient.commands.ClientToServer.CommandFactory;
import com.torrazo.richclient.commands.ClientToServer.EventCommand;
import com.torrazo.richclient.commands.ClientToServer.LocateQueryEventCommand;
import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.richclient.gui.MgControl;
import com.torrazo.richclient.gui.MgForm;
import com.torrazo.richclient.tasks.MGData;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.unipaas.Commands;
import com.torrazo.unipaas.Manager;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.management.gui.MgControlBase;
import com.torrazo.util.Enums;
import com.torrazo.util.Logger;
import com.torrazo.util.Misc;

/**
 * The worker thread's loop: the GUI thread queues runtime events (typing, clicks, selections,
 * menus, closing forms, table rows), and the worker takes them one by one: values go into the
 * fields, row and focus changes are handled here, clicks, menus and closing go to the server.
 */
public class EventsManager {
	/**
	 * The loop wakes at least this often to recheck its end conditions, even when no event
	 * arrives.
	 */
	private static final long POLL_MS = 100;

	/**
	 * Shared between the GUI thread, which adds, and the worker, which polls; it is unbounded, so
	 * add never blocks.
	 */
	private LinkedBlockingQueue<RunTimeEvent> _eventsQueue = new LinkedBlockingQueue<RunTimeEvent>();
	private EventsManagerEnums.EventsAllowedType _allowEvents = EventsManagerEnums.EventsAllowedType.ALL;
	/**
	 * These flags are volatile because other threads read or set them while the worker loops.
	 */
	private volatile boolean _stopExecution;
	private volatile boolean _endOfWork;
	/**
	 * Set while an event is handled and reset to 0 in a finally block, so a reader on another
	 * thread can tell how long the current event has taken.
	 */
	private volatile long _eventTime;
	private Task _currTask;
	private RunTimeEvent _lastRtEvent;
	private Stack<Task> _execStacks = new Stack<Task>();
	/**
	 * The row of the last focused control; keyboard, menu and internal events use it when they
	 * have no row of their own, and so does takeFocusedValue.
	 */
	private int _focusedLine;

	/**
	 * Prepares for a new run: no pending events, events allowed
	 */
	public void init() {
		// Events queued during an earlier run are dropped.
		_eventsQueue.clear();
		_endOfWork = false;
		_stopExecution = false;
		_allowEvents = EventsManagerEnums.EventsAllowedType.ALL;
	}

	public boolean getStopExecutionFlag() {
		return _stopExecution;
	}

	public void setStopExecution(boolean stop) {
		_stopExecution = stop;
	}

	public EventsManagerEnums.EventsAllowedType getAllowEvents() {
		return _allowEvents;
	}

	public void setAllowEvents(EventsManagerEnums.EventsAllowedType allowEvents) {
		_allowEvents = allowEvents;
	}

	/**
	 * While a non-interactive task runs, the user's events are taken only when the task allows
	 * them
	 */
	public void setNonInteractiveAllowEvents(boolean allowEvents, Task task) {
		_allowEvents = allowEvents ? EventsManagerEnums.EventsAllowedType.ALL : EventsManagerEnums.EventsAllowedType.NONE;
	}

	public void setEndOfWork(boolean endOfWork) {
		_endOfWork = endOfWork;
	}

	/**
	 * @return the task whose event is being handled
	 */
	public Task getCurrTask() {
		return _currTask;
	}

	public RunTimeEvent getLastRtEvent() {
		return _lastRtEvent;
	}

	/**
	 * @return the time the handling of the current event started, 0 when idle
	 */
	public long GetEventTime() {
		return _eventTime;
	}

	/**
	 * Saves the current execution context before a nested handling
	 */
	public void pushNewExecStacks() {
		// Saves only the current task; each push must be paired with popNewExecStacks.
		_execStacks.push(_currTask);
	}

	/**
	 * Restores the execution context saved by pushNewExecStacks
	 */
	public void popNewExecStacks() {
		// A pop on an empty stack leaves the current task unchanged.
		if (!_execStacks.isEmpty())
			_currTask = _execStacks.pop();
	}

	// ---------- events from the GUI thread ----------

	public void addEvent(RunTimeEvent evt) {
		// Callable from any thread; the event is handled later on the worker, in queue order.
		_eventsQueue.add(evt);
	}

	/**
	 * A GUI event of a control: a table row selected (2001)
	 */
	public void addGuiTriggeredEvent(MgControlBase ctrl, int line, int code, boolean produceClick) {
		RunTimeEvent evt = new RunTimeEvent(EventsManagerEnums.RtEventType.ROW_SELECTED, (MgControl) ctrl, line);
		evt.setCode(code);
		evt.setProduceClick(produceClick);
		addEvent(evt);
	}

	/**
	 * An internal event of a control (240 = paste)
	 */
	public void addInternalEvent(MgControlBase ctrl, int code) {
		RunTimeEvent evt = new RunTimeEvent(EventsManagerEnums.RtEventType.INTERNAL, (MgControl) ctrl, _focusedLine);
		evt.setCode(code);
		addEvent(evt);
	}

	/**
	 * A key pressed in a control or form
	 */
	public void AddKeyboardEvent(GuiMgForm form, MgControl ctrl, GuiEnums.Modifiers modifier, int keyCode, int start, int end,
			String text, String im, boolean isActChar, String suggestedValue, int code) {
		// Without a control, the event belongs to the form, at row 0.
		RunTimeEvent evt = ctrl != null ? new RunTimeEvent(EventsManagerEnums.RtEventType.KEYBOARD, ctrl, _focusedLine)
				: new RunTimeEvent(EventsManagerEnums.RtEventType.KEYBOARD, (MgForm) form, 0);
		evt.setCode(keyCode);
		evt.setValue(text);
		if (modifier != null)
			evt.setModifier(modifier);
		addEvent(evt);
	}

	/**
	 * A menu entry chosen on a form or on a control
	 */
	public void addMenuEvent(GuiMgForm form, MgControl ctrl, int menuUid) {
		RunTimeEvent evt = ctrl != null ? new RunTimeEvent(EventsManagerEnums.RtEventType.MENU, ctrl, _focusedLine)
				: new RunTimeEvent(EventsManagerEnums.RtEventType.MENU, (MgForm) form, 0);
		evt.setCode(menuUid);
		addEvent(evt);
	}

	/**
	 * The user did nothing for the idle time in an MGData's window
	 */
	public void addIdleEvent(int mgdId) {
		// The event carries only the MGData id; handleEvent finds its task as the last focused
		// task of that MGData.
		addEvent(new RunTimeEvent(EventsManagerEnums.RtEventType.IDLE, mgdId));
	}

	// ---------- the worker's loops ----------

	/**
	 * Handles the user's events until the MGData ends. When the startup MGData ends (its main
	 * program closed), the session ends.
	 */
	public void EventsLoop(MGData mgData) throws Exception {
		runLoop(mgData, null);
		// The session closes only when the startup MGData itself ended by aborting; any other
		// MGData just returns to its caller.
		if (mgData == MGDataCollection.getInstance().StartupMgData() && mgData.getIsAborting())
			closeSession();
	}

	/**
	 * Handles the events while a non-interactive task runs, until it ends
	 */
	public void NonInteractiveEventsLoop(MGData mgData, Task task) throws Exception {
		runLoop(mgData, task);
		if (mgData == MGDataCollection.getInstance().StartupMgData() && mgData.getIsAborting())
			closeSession();
	}

	private void runLoop(MGData mgData, Task task) throws Exception {
		// Stops when work ends or the MGData aborts, and also when the given non-interactive task
		// aborts; with task null, only the first two apply.
		while (!_endOfWork && !mgData.getIsAborting() && (task == null || !task.isAborting())) {
			RunTimeEvent evt;
			try {
				// A poll with a timeout, not take, so the conditions above are rechecked every
				// POLL_MS even while the queue stays empty.
				evt = _eventsQueue.poll(POLL_MS, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// the worker thread is aborted (ClientManager.Exit)
				mgData.setAborting(true);
				break;
			}
			if (evt != null)
				handleEvent(evt);
		}
	}

	/**
	 * Handles the pending events of the MGData now
	 * 
	 * @param eventsToHandleCnt
	 *            the most events to handle, 0 for all that are pending
	 */
	public void handleEvents(MGData mgData, long eventsToHandleCnt) throws Exception {
		// Handles only what is already queued and never waits. Example: with 5 pending and a count
		// of 2, 3 stay queued; a count of 0 drains all 5.
		for (long handled = 0; (eventsToHandleCnt == 0 || handled < eventsToHandleCnt) && !mgData.getIsAborting(); handled++) {
			RunTimeEvent evt = _eventsQueue.poll();
			if (evt == null)
				break;
			handleEvent(evt);
		}
	}

	/**
	 * A task whose form has no control that can get the focus: the task itself is focused
	 */
	public void handleNonParkableControls(Task task) {
		ClientManager.getInstance().setLastFocusedTask(task);
	}

	public void handleInternalEvent(Task task, int eventCode) throws Exception {
		handleInternalEvent(task, eventCode, false);
	}

	/**
	 * Record prefix (1003) shows the task's current record; record suffix (1004) takes the value
	 * of the task's focused control into the record
	 */
	public void handleInternalEvent(Task task, int eventCode, boolean subformRecordCycle) throws Exception {
		if (eventCode == EventsManagerEnums.INTERNAL_EVENT_RECORD_PREFIX)
			task.RefreshDisplay();
		else if (eventCode == EventsManagerEnums.INTERNAL_EVENT_RECORD_SUFFIX)
			takeFocusedValue(task);
	}

	private void handleEvent(RunTimeEvent evt) throws Exception {
		Task task = evt.getTask();
		// Idle events have no task of their own, so they go to the task last focused in their
		// MGData.
		if (task == null && evt.getType() == EventsManagerEnums.RtEventType.IDLE)
			task = ClientManager.getInstance().getLastFocusedTask(evt.getMgdId());
		if (task == null || task.isAborting())
			return;
		// While events are blocked, only table-row requests and resizes still run, so the display
		// keeps up during a non-interactive task.
		if (_allowEvents == EventsManagerEnums.EventsAllowedType.NONE && evt.getType() != EventsManagerEnums.RtEventType.ROWS
				&& evt.getType() != EventsManagerEnums.RtEventType.RESIZE)
			return;

		_lastRtEvent = evt;
		_currTask = task;
		// The context is set before dispatch, so the code it calls sees this event and task.
		_eventTime = Misc.getSystemMilliseconds();
		// Each event starts with the stop flag cleared, so a refusal in an earlier event does not
		// block this one.
		_stopExecution = false;
		MGDataCollection.getInstance().setcurrMgdID(task.getMgdID());
		try {
			dispatch(evt, task);
		} finally {
			// Reset even when dispatch throws, so GetEventTime reports idle again.
			_eventTime = 0;
		}
	}

	private void dispatch(RunTimeEvent evt, Task task) throws Exception {
		MgControl ctrl = evt.getCtrl();
		MgForm form = evt.getForm();

		switch (evt.getType()) {
		case FOCUS:
			// The value typed into the control being left is saved before the focus moves.
			takeFocusedValue(task);
			if (ctrl != null) {
				_focusedLine = evt.getLine();
				ClientManager.getInstance().setLastFocusedTask(task);
				ClientManager.getInstance().setLastFocusedCtrl(ctrl);
			}
			break;

		case SELECTION:
			// the value goes into the control's field (a combo's is the chosen item's text); a
			// button's selection is its click
			if (ctrl.isComboBox())
				evt.setValue(comboItem(ctrl, evt.getValue()));
			// A refused value sets the stop flag and ends the handling before any click or select
			// is sent.
			if (ctrl.getField() != null && ctrl.isModifiable() && !ctrl.setValueFromGui(evt.getValue(), evt.getLine())) {
				setStopExecution(true);
				break;
			}
			// The focused control's value must be accepted first; if it is refused, nothing goes
			// to the server.
			if ((ctrl.isButton() || evt.getProduceClick()) && takeFocusedValue(task)) {
				if (ctrl.isButton() || ctrl.isLabel())
					sendEvent(task, EventCommand.CLICK, ctrl, evt.getLine(), null);
				else
					sendEvent(task, EventCommand.SELECT, ctrl, evt.getLine(), evt.getValue());
			}
			break;

		case PRESS:
			// a long press on a control (or form) with a context menu opens the menu
			if ((ctrl != null ? ctrl.getContextMenu() : form.getContextMenu()) != null) {
				// Queued as an asynchronous GUI command and flushed by beginInvoke.
				Commands.addAsync(GuiEnums.CommandType.OPEN_CONTEXT_MENU, ctrl != null ? ctrl : form, evt.getLine(), (Object) null);
				Commands.beginInvoke();
			} else if (takeFocusedValue(task))
				sendEvent(task, EventCommand.CLICK, ctrl, evt.getLine(), null);
			break;

		case KEYBOARD:
			// Escape sends a close of the task to the server.
			if (evt.getCode() == EventsManagerEnums.KEY_ESCAPE)
				sendEvent(task, EventCommand.CLOSE, null, 0, null);
			else if (ctrl != null && (evt.getCode() == EventsManagerEnums.KEY_TAB || evt.getCode() == EventsManagerEnums.KEY_ENTER)) {
				// Tab and Enter move to the next control, Shift+Tab to the previous one
				if (takeFocusedValue(task)) {
					// Shift moves backward; any other modifier, or none, moves forward.
					MgControl next = form.getNextTabCtrl(ctrl, evt.getModifier() != GuiEnums.Modifiers.MODIFIER_SHIFT);
					if (next != null)
						Manager.setFocus(next, next.isTableChild() ? task.DataView().getCurrRecIdx() : 0);
				}
			} else if (ctrl != null && task.getIsOffline() && task.getMode() == com.torrazo.util.Constants.TASK_MODE_QUERY && ctrl.isTableChild() && ctrl.getField() != null
					&& (evt.getValue() != null || evt.getCode() == EventsManagerEnums.KEY_BACKSPACE)) {
				// typing on a table of a local query locates the first record that starts with the
				// typed text (0xFF = backspace)
				String typed = evt.getValue() != null ? evt.getValue() : "\u00FF";
				// The locate runs through the task's local data view manager, and the display is
				// then refreshed to show the record found.
				task.getDataviewManager().execute(new LocateQueryEventCommand(task.getTaskTag(), ctrl.getField().getId(), typed, false));
				task.RefreshDisplay();
			}
			break;

		case CLOSE:
		case DISPOSE:
			// A close waits for the focused value to be accepted; a dispose is sent regardless.
			if (takeFocusedValue(task) || evt.getType() == EventsManagerEnums.RtEventType.DISPOSE)
				sendEvent(task, EventCommand.CLOSE, null, 0, null);
			break;

		case RESIZE:
			task.RefreshDisplay();
			break;

		case ROWS:
			// The event's row and code are passed on to the form as they are.
			form.refreshTableRows(ctrl, evt.getLine(), evt.getCode());
			break;

		case ROW_SELECTED:
			// The select goes out only when the value was accepted, the form moved to the row, and
			// the event asked for a click.
			if (takeFocusedValue(task) && form.setCurrRow(evt.getLine()) && evt.getProduceClick())
				sendEvent(task, EventCommand.SELECT, ctrl, evt.getLine(), null);
			break;

		case MENU:
			if (takeFocusedValue(task)) {
				EventCommand cmd = CommandFactory.createEventCommand(task.getTaskTag(), EventCommand.MENU, ctrl != null ? ctrl.getName() : null,
						evt.getLine());
				// The menu's uid travels in the event code and is passed on as the command's menu
				// uid.
				cmd.setMenuUid(evt.getCode());
				send(task, cmd);
			}
			break;

		case BROWSER:
			sendEvent(task, EventCommand.BROWSER, ctrl, 0, evt.getValue());
			break;

		case INTERNAL:
			// The clipboard text goes through the same validation as typed input, and the control
			// is redrawn only when the text is accepted.
			if (evt.getCode() == EventsManagerEnums.INTERNAL_EVENT_PASTE && ctrl.isModifiable()) {
				String text = Commands.clipboardRead();
				if (text != null && ctrl.setValueFromGui(text, evt.getLine()))
					ctrl.refreshDisplay();
				Commands.beginInvoke();
			}
			break;

		case IDLE:
			sendEvent(task, EventCommand.IDLE, null, 0, null);
			break;
		}
	}

	/**
	 * @return the text of the combo's item at the index the GUI gives (the value as it is when
	 *         it is no item index)
	 */
	private static String comboItem(MgControl combo, String index) {
		String[] items = combo.getItems();
		try {
			// Example: with items a, b, c, the index "1" gives "b", while "7" or "x" come back
			// unchanged.
			int idx = Integer.parseInt(index.trim());
			return idx >= 0 && idx < items.length ? items[idx] : index;
		} catch (NumberFormatException e) {
			return index;
		}
	}

	/**
	 * Takes the value of the task's focused text control from the GUI into its field
	 * 
	 * @return false when the value was refused (execution stops)
	 */
	private boolean takeFocusedValue(Task task) throws Exception {
		// The control is the last focused one in the task's MGData, which may belong to another
		// task there, so its own task is used from here on.
		MgControl ctrl = GUIManager.getLastFocusedControl(task.getMgdID());
		// A missing, non-text or read-only control, or one whose task is aborting, has nothing to
		// take, so this counts as accepted.
		if (ctrl == null || ctrl.getTask().isAborting() || !ctrl.isTextControl() || !ctrl.isModifiable())
			return true;
		String value = Commands.getValue(ctrl, _focusedLine);
		// Text equal to what the control already shows for the current record is not set again.
		if (value == null || value.equals(ctrl.getDisplayValue(ctrl.getTask().DataView().getCurrRec())))
			return true;
		// A refusal stops execution, so the caller sends no command.
		if (!ctrl.setValueFromGui(value, _focusedLine)) {
			setStopExecution(true);
			return false;
		}
		return true;
	}

	private void sendEvent(Task task, String event, MgControl ctrl, int line, String value) throws Exception {
		// Form-level events carry no control name, only the row and an optional value.
		EventCommand cmd = CommandFactory.createEventCommand(task.getTaskTag(), event, ctrl != null ? ctrl.getName() : null, line);
		cmd.setValue(value);
		send(task, cmd);
	}

	/**
	 * Sends a command of the task with the changed records to the session's processor (the
	 * server, or the local one offline), and runs the commands of the response
	 */
	private void send(Task task, EventCommand cmd) throws Exception {
		// The command is queued on the task's own MGData, so it goes out with that MGData's other
		// pending commands.
		task.getMGData().getCmdsToServer().add(cmd);
		CommandsProcessorManager.getCommandsProcessor().execute(CommandsProcessorBase.SendingInstruction.TASKS_AND_COMMANDS);
	}

	/**
	 * The main program closed: ends the session on the server (unload)
	 */
	private void closeSession() {
		ClientManager clientManager = ClientManager.getInstance();
		// The stage is set to terminating before anything is sent.
		clientManager.setApplicationExecutionStage(Enums.ApplicationExecutionStage.TERMINATING);
		try {
			// An application hosting offline programs closes them locally; with no server context
			// (-1), nothing is sent.
			if (clientManager.getHostsOfflineApplication())
				clientManager.closeMainProgramsForOfflineApplication();
			else if (clientManager.getContextID() != -1) {
				MGDataCollection mgDataTab = MGDataCollection.getInstance();
				mgDataTab.setcurrMgdID(0);
				// The unload goes through the startup MGData, made current as id 0, and is sent
				// with ONLY_COMMANDS.
				mgDataTab.StartupMgData().getCmdsToServer().add(CommandFactory.createUnloadCommand());
				CommandsProcessorManager.getCommandsProcessor().execute(CommandsProcessorBase.SendingInstruction.ONLY_COMMANDS);
			}
		} catch (Exception e) {
			// Failures while closing are logged, not thrown, so the events loop still returns to
			// its caller.
			Logger.getInstance().writeErrorToLog(e);
		}
	}
}
