/*
 * Keeps the runtime side of GUI state in a lazily created singleton. A static map from MGData id
 * to that MGData's last focused control is shared by all callers, and one daemon timer runs the
 * idle task of every MGData. resetInstance cancels the timer and clears the map; abort cancels the
 * timer and disposes all forms. showContent reduces an HTML page to plain text for an error
 * message box.
 */
package com.torrazo.richclient;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import android.text.Html;

import com.torrazo.richclient.gui.MgControl;
import com.torrazo.richclient.tasks.MGData;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.unipaas.Commands;
import com.torrazo.util.Misc;
import com.torrazo.util.MsgInterface;

/**
 * The runtime's side of the GUI: the last focused control of each MGData, the idle timer, showing
 * a server page and closing all forms after a fatal error
 */
public class GUIManager {
	private static GUIManager _instance;
	/**
	 * Static, so it outlives any single instance; only resetInstance clears it.
	 */
	private static HashMap<Integer, MgControl> _lastFocusedControls = new HashMap<Integer, MgControl>();

	private Timer _idleTimer;

	public static synchronized GUIManager Instance() {
		if (_instance == null)
			_instance = new GUIManager();
		return _instance;
	}

	public static synchronized void resetInstance() {
		// Cancelling the timer drops every idle task scheduled on it.
		if (_instance != null && _instance._idleTimer != null)
			_instance._idleTimer.cancel();
		_instance = null;
		_lastFocusedControls.clear();
	}

	/**
	 * @return the last focused control of the current MGData
	 */
	public static MgControl getLastFocusedControl() {
		return getLastFocusedControl(MGDataCollection.getInstance().getcurrMgdID());
	}

	public static synchronized MgControl getLastFocusedControl(int mgdId) {
		return _lastFocusedControls.get(mgdId);
	}

	public static synchronized void setLastFocusedControl(Task task, MgControl ctrl) {
		// Keyed by the task's MGData id, so a later control of any task in the same MGData
		// replaces the earlier one.
		_lastFocusedControls.put(task.getMgdID(), ctrl);
	}

	public static synchronized void deleteLastFocusedControlAt(int mgdId) {
		_lastFocusedControls.remove(mgdId);
	}

	/**
	 * Starts the idle timer of the MGData: after each idleSeconds without a user action the
	 * focused task gets an idle event
	 */
	public void startTimer(final MGData mgd, final int idleSeconds, boolean isIdleTimer) {
		// Only an idle timer with a positive period is scheduled; otherwise the call does nothing.
		if (!isIdleTimer || idleSeconds <= 0)
			return;
		if (_idleTimer == null)
			_idleTimer = new Timer("IdleTimer", true);
		// Long multiplication, so a large idleSeconds can't overflow int; for example, 30 seconds
		// gives a first delay and a period of 30000 ms.
		final long idleMs = idleSeconds * 1000L;
		_idleTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				ClientManager clientManager = ClientManager.getInstance();
				// The check runs every idleMs but fires only when the last user action is at least
				// idleMs old. Resetting the last action time after firing makes the next idle
				// event wait a full period again.
				if (Misc.getSystemMilliseconds() - clientManager.getLastActionTime() >= idleMs && !mgd.getIsAborting()) {
					clientManager.setLastActionTime(Misc.getSystemMilliseconds());
					clientManager.EventsManager().addIdleEvent(mgd.GetId());
				}
			}
		}, idleMs, idleMs);
	}

	/**
	 * Closes every form and stops the timers, after a fatal error
	 */
	public void abort() {
		if (_idleTimer != null) {
			_idleTimer.cancel();
			_idleTimer = null;
		}
		Commands.disposeAllForms();
	}

	/**
	 * Shows an HTML page of the server (an error page) as the text of a message box
	 */
	public void showContent(String htmlContent) {
		String title = ClientManager.getInstance().getMessageString(MsgInterface.BRKTAB_STR_ERROR);
		// Html.fromHtml strips the markup so that only the page's text reaches the message box.
		Commands.messageBox(null, title, Html.fromHtml(htmlContent).toString().trim(), 16);
	}
}
