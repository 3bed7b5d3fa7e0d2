/*
 * Keeps the session's MGData in a list indexed by id, behind a lazily created singleton that
 * resetInstance drops. Two ids point into the list: the startup one, which addMGData sets, and the
 * current one, which getCurrMGData, buildXML and appendHeaderXML read. Tasks are found by
 * searching every MGData in id order. A cursor lets callers walk all tasks with
 * startTasksIteration and then repeated getNextTask calls. processRecovery stops the tasks of
 * aborting MGData and frees their slots.
 */
package com.torrazo.richclient.tasks;

import java.util.ArrayList;

import com.torrazo.richclient.ClientManager;
import com.torrazo.util.Xml.XmlParser;

/**
 * The MGData of the session by id; one of them is current (the one a response goes to)
 */
public class MGDataCollection {
	/**
	 * Null until getInstance first runs, and again after resetInstance, so the next getInstance
	 * starts with an empty table.
	 */
	private static MGDataCollection _instance;
	/**
	 * The index is the MGData id; slots that were never filled, or were deleted, hold null, so
	 * every reader checks for null.
	 */
	private ArrayList<MGData> _mgDataTab = new ArrayList<MGData>();
	private int _currMgdID;
	/**
	 * Both ids start at 0, and the startup id stays 0 unless an MGData is added with isStartup.
	 */
	private int _startupMgdID;
	/**
	 * The getNextTask cursor: the MGData index and the task index within that MGData.
	 */
	private int _iterMgdIdx;
	private int _iterTaskIdx;

	public static MGDataCollection getInstance() {
		if (_instance == null)
			_instance = new MGDataCollection();
		return _instance;
	}

	public static void resetInstance() {
		_instance = null;
	}

	/**
	 * Puts mgd at index idx
	 * 
	 * @param isStartup mgd is the startup MGData (of the main programs)
	 */
	public void addMGData(MGData mgd, int idx, boolean isStartup) {
		// Pads with nulls up to idx so that set can succeed; e.g. with size 1 and idx 3, three
		// nulls are added, giving size 4.
		while (_mgDataTab.size() <= idx)
			_mgDataTab.add(null);
		_mgDataTab.set(idx, mgd);
		if (isStartup)
			_startupMgdID = idx;
	}

	public void deleteMGData(int idx) {
		// The slot is cleared rather than removed, so the other ids keep their indexes; an
		// out-of-range idx is ignored.
		if (idx >= 0 && idx < _mgDataTab.size())
			_mgDataTab.set(idx, null);
	}

	public MGData getMGData(int idx) {
		return (idx >= 0 && idx < _mgDataTab.size()) ? _mgDataTab.get(idx) : null;
	}

	public int getSize() {
		return _mgDataTab.size();
	}

	public MGData StartupMgData() {
		return getMGData(_startupMgdID);
	}

	public int getcurrMgdID() {
		return _currMgdID;
	}

	public void setcurrMgdID(int id) {
		_currMgdID = id;
	}

	public MGData getCurrMGData() {
		return getMGData(_currMgdID);
	}

	/**
	 * @return the task with that tag in any MGData, null when there is none
	 */
	public Task GetTaskByID(String taskTag) {
		// Null slots are skipped, and the first MGData in id order that holds the tag wins.
		for (MGData mgd : _mgDataTab)
			if (mgd != null && mgd.getTask(taskTag) != null)
				return mgd.getTask(taskTag);
		return null;
	}

	/**
	 * @return the main program of component ctlIdx (0 = the application's), null when there is none
	 */
	public Task GetMainProgByCtlIdx(int ctlIdx) {
		MGData startup = StartupMgData();
		if (startup != null)
			for (int i = 0; i < startup.getTasksCount(); i++) {
				Task task = startup.getTask(i);
				if (task.isMainProg() && task.getCtlIdx() == ctlIdx)
					return task;
			}
		return null;
	}

	/**
	 * Starts going over all the tasks of all MGData with getNextTask()
	 */
	public void startTasksIteration() {
		_iterMgdIdx = 0;
		_iterTaskIdx = 0;
	}

	/**
	 * @return the next task of the iteration, null after the last
	 */
	public Task getNextTask() {
		// Null slots and exhausted MGData move the cursor to the next index with the task index
		// reset. E.g. MGData 0 has two tasks and slot 1 is null: the calls return task 0, then
		// task 1, then step past slot 1.
		while (_iterMgdIdx < _mgDataTab.size()) {
			MGData mgd = _mgDataTab.get(_iterMgdIdx);
			if (mgd != null && _iterTaskIdx < mgd.getTasksCount())
				return mgd.getTask(_iterTaskIdx++);
			_iterMgdIdx++;
			_iterTaskIdx = 0;
		}
		return null;
	}

	/**
	 * Writes the request body (docs/protocol.md): with serializeTasks the records changed in the
	 * current MGData, then its commands to the server in &lt;commands&gt;
	 */
	public void buildXML(StringBuilder message, boolean serializeTasks) {
		// The current MGData is used without a null check, so it must exist before a request is
		// built.
		MGData mgd = getCurrMGData();
		if (serializeTasks)
			mgd.buildXML(message);
		message.append("<commands>");
		mgd.getCmdsToServer().buildXML(message);
		message.append("</commands>");
	}

	/**
	 * Writes &lt;header mgdid task/&gt;: the current MGData and the task last focused in it
	 */
	public void appendHeaderXML(StringBuilder message) {
		// The tag is escaped because it is a server string placed inside an attribute; id 2 with
		// tag T1 writes <header mgdid="2" task="T1"/>.
		Task focused = ClientManager.getInstance().getLastFocusedTask(_currMgdID);
		message.append("<header mgdid=\"").append(_currMgdID).append("\"");
		if (focused != null)
			message.append(" task=\"").append(XmlParser.escape(focused.getTaskTag())).append("\"");
		message.append("/>");
	}

	/**
	 * Ends the tasks of the aborting MGData (besides the startup one) and frees those MGData
	 */
	public void processRecovery() throws Exception {
		// Starts at index 1, so slot 0 is never stopped or freed here.
		for (int i = 1; i < _mgDataTab.size(); i++) {
			MGData mgd = _mgDataTab.get(i);
			if (mgd != null && mgd.getIsAborting()) {
				// Counts down because stop removes the task from its MGData, which would shift the
				// later indexes under an upward loop.
				for (int t = mgd.getTasksCount() - 1; t >= 0; t--)
					mgd.getTask(t).stop();
				deleteMGData(i);
			}
		}
	}
}
