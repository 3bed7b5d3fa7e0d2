/*
 * Represents one task of the session, built and updated from server XML and then run on the
 * client. fillData reads a <task> element through XmlElement: the first time, attributes set the
 * tag, flags and parent, and then child elements fill properties, fields, sorts, form and records.
 * start copies arguments, loads the first records of an offline task, creates the form and starts
 * the subform tasks of the same MGData. stop works the other way: it stops the children first,
 * closes the form and removes the task from its MGData. Parent links are followed for depth,
 * ancestry and subform checks.
 */
package com.torrazo.richclient.tasks;

import java.util.ArrayList;
import java.util.List;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.commands.ClientToServer.RefreshEventCommand;
import com.torrazo.richclient.data.DataView;
import com.torrazo.richclient.data.Field;
import com.torrazo.richclient.gui.MgForm;
import com.torrazo.richclient.gui.PropTable;
import com.torrazo.richclient.gui.Property;
import com.torrazo.richclient.local.data.DataviewManagerBase;
import com.torrazo.richclient.local.data.LocalDataviewManager;
import com.torrazo.richclient.remote.RemoteDataviewManager;
import com.torrazo.richclient.rt.ArgumentsList;
import com.torrazo.unipaas.Commands;
import com.torrazo.unipaas.management.gui.PropInterface;
import com.torrazo.unipaas.management.tasks.ITask;
import com.torrazo.util.Enums;
import com.torrazo.util.Logger;
import com.torrazo.util.Xml.XmlParser;

/**
 * A task of the session as the server sends it in &lt;task&gt; (docs/protocol.md): properties,
 * fields, form and data view. Starting it opens its form; its records are what the form shows.
 */
public class Task extends com.torrazo.unipaas.management.tasks.Task implements ITask, PropInterface {
	/**
	 * The owning MGData; start, doFirstRecordCycle and stop search its task list for subforms and
	 * children.
	 */
	private MGData _mgData;
	private String _name = "";
	private boolean _isMainPrg;
	private boolean _isOffline;
	private boolean _isSubForm;
	private int _mainDbh;
	/**
	 * -1 means no subform control; start looks this id up on the parent's form.
	 */
	private int _subformCtrlId = -1;
	private boolean _modeAsParent;
	private boolean _refreshOnParentChange = true;
	private boolean _allowEvents = true;
	/**
	 * The mode letters that checkAllowTaskMode accepts.
	 */
	private String _allowedModes = "MCE";
	private PropTable _props = new PropTable();
	private DataView _dataView = new DataView(this);
	private ArgumentsList _argumentsList;
	private Field _returnValField;
	/**
	 * _started keeps start from running twice. _aborting stops stop from re-entering and makes any
	 * later start return null.
	 */
	private boolean _started;
	private boolean _aborting;
	/**
	 * The ClientManager start-program level when start ran, which isCurrentStartProgLevel compares
	 * against.
	 */
	private int _startProgLevel;
	private boolean _doSubformPrefixSuffix;
	private boolean _performParentRecordPrefix = true;
	private List<UserRange> _userRanges;
	private boolean _resetRange;
	/**
	 * fillData only ever appends to this list, one Sort per <sort> element.
	 */
	private ArrayList<Sort> _runtimeSorts = new ArrayList<Sort>();
	/**
	 * Created on first use by getDataviewManager and then kept.
	 */
	private DataviewManagerBase _dataviewManager;
	public LocateQuery locateQuery = new LocateQuery();

	public Task(MGData mgData) {
		_mgData = mgData;
	}

	/**
	 * Reads the task's element, whose start tag elem was read: a new task takes its attributes,
	 * then the properties, fields, form and data view it holds replace or update its own
	 * 
	 * @param details the task that asked for the response, parent of a new task that names none
	 */
	public void fillData(XmlElement elem, OpeningTaskDetails details) throws Exception {
		XmlParser parser = ClientManager.getInstance().getParser();
		// A null tag marks a task not yet filled, so attributes are read only once; later elements
		// for the same task only update it.
		if (_taskTag == null)
			initAttributes(elem, details);
		// The mode attribute is stored as both the value and the studio value of the mode
		// property.
		if (elem.has("mode"))
			_props.setProp(PROP_TYPE_TASK_MODE, elem.get("mode"), elem.get("mode"));
		// A self-closed <task/> has no children and no end tag to consume.
		if (elem.isEmpty())
			return;

		boolean fieldsRead = false;
		String tag;
		// Reads child start tags until the next tag is an end tag or the data ends; readEnd after
		// the loop then requires that tag to be </task>.
		while ((tag = XmlElement.nextTag(parser)) != null && !tag.startsWith("/")) {
			if (tag.equals("prop")) {
				XmlElement prop = XmlElement.read(parser);
				_props.fillProp(prop);
				// Only a non-empty element has an end tag to consume; fld and sort follow the same
				// pattern.
				if (!prop.isEmpty())
					XmlElement.readEnd(parser, "prop");
			} else if (tag.equals("fld")) {
				// The first <fld> in this element replaces the whole field list and drops the
				// current records; the later <fld> elements in the same pass append.
				if (!fieldsRead) {
					_dataView.getFieldsTab().clear();
					_dataView.clear(); // records of other fields
				}
				fieldsRead = true;
				XmlElement fldElem = XmlElement.read(parser);
				// Each field gets the next index, so field indexes follow document order from 0.
				Field fld = new Field(_dataView, _dataView.getFieldsTab().getSize());
				fld.fillData(fldElem);
				_dataView.getFieldsTab().add(fld);
				if (!fldElem.isEmpty())
					XmlElement.readEnd(parser, "fld");
			} else if (tag.equals("sort")) {
				XmlElement sort = XmlElement.read(parser);
				// A missing fld attribute means field 0; only dir="D" is descending, and any other
				// or missing value is ascending.
				_runtimeSorts.add(new Sort(sort.getInt("fld", 0), !"D".equals(sort.get("dir"))));
				if (!sort.isEmpty())
					XmlElement.readEnd(parser, "sort");
			} else if (tag.equals("form")) {
				// The form is created once and refilled by later <form> elements.
				if (_form == null)
					_form = new MgForm(this);
				getForm().fillData(XmlElement.read(parser));
			} else if (tag.equals("dataview")) {
				_dataView.fillData();
				// For a task already started, the form is refreshed at once so that it shows the
				// new records.
				if (_started)
					RefreshDisplay();
			} else {
				// Unknown children are logged and skipped together with their content, so the loop
				// resumes at the next sibling.
				Logger.getInstance().writeErrorToLog("unknown element <" + tag + "> in task " + _taskTag);
				XmlElement.skip(parser);
			}
		}
		XmlElement.readEnd(parser, "task");
	}

	private void initAttributes(XmlElement elem, OpeningTaskDetails details) throws Exception {
		_taskTag = elem.get("taskid");
		// GetTaskByID and later responses find the task by this tag, so a task without one is
		// rejected.
		if (_taskTag == null || _taskTag.length() == 0)
			throw new Exception("task without taskid");
		_ctlIdx = elem.getInt("ctl_idx", 0);
		_isMainPrg = elem.getBool("mainprg", false);
		_name = elem.get("name", "");
		_interactive = elem.getBool("interactive", true);
		_openWin = elem.getBool("OpenWin", true);
		_isOffline = elem.getBool("IsOffline", false);
		_isSubForm = elem.getBool("isSubForm", false);
		_mainDbh = elem.getInt("dbh", 0);
		_subformCtrlId = elem.getInt("subformCtrl", -1);
		_modeAsParent = elem.getBool("modeAsParent", false);
		_refreshOnParentChange = elem.getBool("refreshOnParentChange", true);
		_allowEvents = elem.getBool("allowEvents", true);
		_allowedModes = elem.get("allowedModes", "MCE");
		// An explicit parent tag must resolve to a task already present in some MGData, so a
		// parent must come before its children. Without a tag, the calling task in details becomes
		// the parent, if there is one.
		String parentTag = elem.get("parent");
		if (parentTag != null && parentTag.length() > 0) {
			_parentTask = MGDataCollection.getInstance().GetTaskByID(parentTag);
			if (_parentTask == null)
				throw new Exception("unknown parent task " + parentTag + " of task " + _taskTag);
		} else if (details != null)
			_parentTask = details.getCallingTask();
		// start takes a subform's control from its parent's form, so a subform without a parent is
		// rejected.
		if (_isSubForm && _parentTask == null)
			throw new Exception("subform task " + _taskTag + " without parent");
	}

	public String getName() {
		return _name;
	}

	public boolean isMainProg() {
		return _isMainPrg;
	}

	public boolean getIsOffline() {
		return _isOffline;
	}

	/**
	 * @return the real index of the task's main data source (0 = none)
	 */
	public int getMainDbh() {
		return _mainDbh;
	}

	public boolean IsSubForm() {
		return _isSubForm;
	}

	public Task parentTask() {
		return (Task) _parentTask;
	}

	@Override
	public MgForm getForm() {
		return (MgForm) _form;
	}

	@Override
	public DataView DataView() {
		return _dataView;
	}

	public MGData getMGData() {
		return _mgData;
	}

	public int getMgdID() {
		return _mgData.GetId();
	}

	public Property getProp(int id) {
		return _props.getProp(id);
	}

	public PropTable getPropTable() {
		return _props;
	}

	/**
	 * @return the task mode: M modify, C create, Q query
	 */
	public char getMode() {
		Property mode = getProp(PROP_TYPE_TASK_MODE);
		// An unset or empty mode property counts as M; otherwise only the first character is used,
		// e.g. "Q" gives Q.
		return mode.isSet() && mode.getValue().length() > 0 ? mode.getValue().charAt(0) : 'M';
	}

	public void setMode(char mode) {
		// Keeps the property's studio value and replaces only the runtime value.
		_props.setProp(PROP_TYPE_TASK_MODE, String.valueOf(mode), getProp(PROP_TYPE_TASK_MODE).getStudioValue());
	}

	/**
	 * @return true when the task may run in that mode
	 */
	public boolean checkAllowTaskMode(char mode) {
		// Tests a single letter; e.g. with the default "MCE", 'Q' gives false.
		return _allowedModes.indexOf(mode) != -1;
	}

	/**
	 * @return true for a subform that takes its mode from its parent
	 */
	public boolean getModeAsParent() {
		return _modeAsParent;
	}

	/**
	 * @return true when subTask, a subform of this task, is refreshed when this task's record
	 *         changes
	 */
	public boolean shouldRefreshSubformTask(Task subTask) {
		// All three must hold, and only the direct parent counts, not a grandparent.
		return subTask.parentTask() == this && subTask.IsSubForm() && subTask._refreshOnParentChange;
	}

	public ArgumentsList getArgumentsList() {
		return _argumentsList;
	}

	public void setArgumentsList(ArgumentsList args) {
		_argumentsList = args;
	}

	public Field getReturnValField() {
		return _returnValField;
	}

	public TaskServiceBase getTaskService() {
		return (TaskServiceBase) ClientManager.getInstance().getService(TaskServiceBase.class);
	}

	/**
	 * @return the manager that runs the task's data view commands: local for an offline task,
	 *         else remote
	 */
	public DataviewManagerBase getDataviewManager() {
		// Which manager is created depends on _isOffline at the first call, and it is not changed
		// later.
		if (_dataviewManager == null)
			_dataviewManager = _isOffline ? new LocalDataviewManager(this) : new RemoteDataviewManager(this);
		return _dataviewManager;
	}

	public ArrayList<Sort> getRuntimeSorts() {
		return _runtimeSorts;
	}

	/**
	 * Starts the task: takes the arguments, fetches the first records of an offline task and, for
	 * an interactive task, opens its form (and starts its subform tasks). Manager.openForms then
	 * shows the forms created.
	 * 
	 * @return the task when it is not interactive (the caller runs it), else null; null also
	 *         when it was started already
	 */
	public Task start(boolean moveToFirstControl, boolean callByDestSubForm, ArgumentsList argList, Field returnValField,
			boolean isBecomingVisible) throws Exception {
		// A second call, or a call after stop has begun, does nothing and returns null.
		if (_started || _aborting)
			return null;
		_started = true;
		_startProgLevel = ClientManager.getInstance().StartProgLevel();
		_returnValField = returnValField;
		// Arguments are copied first, so the parameter fields already hold them when records are
		// fetched and the form is built.
		if (argList != null && getTaskService() != null)
			getTaskService().copyArguments(this, argList);
		if (_isOffline)
			getDataviewManager().execute(new RefreshEventCommand(_taskTag, Enums.ViewRefreshMode.FIRST_RECORD, 0, 0, false));
		// A non-interactive task returns itself before any form or subform work, leaving the run
		// to the caller.
		if (!isInteractive())
			return this;
		// A form is built only when the task has one and either opens a window or is a subform.
		if (getForm() != null && (isOpenWin() || _isSubForm)) {
			if (_isSubForm) {
				// Throws when the parent has no form or no control with _subformCtrlId, before
				// createForm runs.
				if (parentTask().getForm() == null || parentTask().getForm().getCtrlById(_subformCtrlId) == null)
					throw new Exception("subform task " + _taskTag + ": no subform control " + _subformCtrlId);
				getForm().setSubformCtrl(parentTask().getForm().getCtrlById(_subformCtrlId));
			}
			getForm().createForm();
			getForm().setMovedToFirstControl(moveToFirstControl);
		}
		// Direct subforms are started recursively after this form exists, without arguments or a
		// return field, and with moveToFirstControl false.
		for (int i = 0; i < _mgData.getTasksCount(); i++) {
			Task sub = _mgData.getTask(i);
			if (sub.parentTask() == this && sub.IsSubForm())
				sub.start(false, callByDestSubForm, null, null, isBecomingVisible);
		}
		return null;
	}

	public boolean isStarted() {
		return _started;
	}

	/**
	 * @return true when the task was started by the current startProgram
	 */
	public boolean isCurrentStartProgLevel() {
		// A task that was never started gives false even if its level happens to match.
		return _started && _startProgLevel == ClientManager.getInstance().StartProgLevel();
	}

	/**
	 * The first record cycle: the form, and the forms of its subforms, show the current record
	 */
	public void doFirstRecordCycle() throws Exception {
		// Refreshes the parent first, then each direct subform recursively.
		RefreshDisplay();
		for (int i = 0; i < _mgData.getTasksCount(); i++)
			if (_mgData.getTask(i).parentTask() == this && _mgData.getTask(i).IsSubForm())
				_mgData.getTask(i).doFirstRecordCycle();
	}

	/**
	 * Shows the current record (and the table's rows) in the form
	 */
	public void RefreshDisplay() {
		// Field values are taken from the current record even when the form is closed; only an
		// opened form is redrawn.
		_dataView.takeFldValsFromCurrRec();
		if (getForm() != null && getForm().getOpened()) {
			getForm().refreshDisplay();
			Commands.beginInvoke();
		}
	}

	/**
	 * Ends the task: stops its subtasks, closes its form and removes it from its MGData; ending
	 * the first task of an MGData (the main program of the startup one) makes it abort
	 */
	public void stop() throws Exception {
		// Marking the task aborting first makes re-entrant calls return at once and keeps start
		// from running the task again.
		if (_aborting)
			return;
		_aborting = true;
		// Counts down because each child's stop removes it from the MGData; every child is
		// stopped, subform or not.
		for (int i = _mgData.getTasksCount() - 1; i >= 0; i--) {
			Task sub = _mgData.getTask(i);
			if (sub != null && sub.parentTask() == this)
				sub.stop();
		}
		if (getForm() != null)
			getForm().closeForm();
		// Checked before removeTask, while the task is still in the MGData.
		if (_mgData.getFirstTask() == this)
			_mgData.setAborting(true);
		_mgData.removeTask(this);
	}

	public boolean isAborting() {
		return _aborting;
	}

	public boolean isAllowEvents() {
		return _allowEvents;
	}

	/**
	 * @return the number of ancestors of the task
	 */
	public int getTaskDepth(boolean byParents) {
		int depth = 0;
		// Counts parent links up to the root; e.g. a subform of a subform of a main program gives
		// 2.
		for (Task t = parentTask(); t != null; t = t.parentTask())
			depth++;
		return depth;
	}

	/**
	 * @return true when task is an ancestor of this task
	 */
	public boolean isDescendentOf(Task task) {
		// Only proper ancestors count, so a task is not a descendant of itself.
		for (Task t = parentTask(); t != null; t = t.parentTask())
			if (t == task)
				return true;
		return false;
	}

	/**
	 * @return the task in whose context the task's events run: itself
	 */
	public Task GetContextTask() {
		return this;
	}

	public boolean DoSubformPrefixSuffix() {
		return _doSubformPrefixSuffix;
	}

	public void DoSubformPrefixSuffix(boolean value) {
		_doSubformPrefixSuffix = value;
	}

	public boolean getPerformParentRecordPrefix() {
		return _performParentRecordPrefix;
	}

	public void setPerformParentRecordPrefix(boolean value) {
		_performParentRecordPrefix = value;
	}

	public List<UserRange> getUserRngs() {
		return _userRanges;
	}

	public void UserRngs(List<UserRange> value) {
		_userRanges = value;
	}

	/**
	 * Adds a range the user asked for (it applies from the next view refresh)
	 */
	public void addUserRange(UserRange range) {
		// The list is created with the first range, so getUserRngs returns null until then.
		if (_userRanges == null)
			_userRanges = new ArrayList<UserRange>();
		_userRanges.add(range);
	}

	public boolean ResetRange() {
		return _resetRange;
	}

	public void ResetRange(boolean value) {
		_resetRange = value;
	}

	/**
	 * Shows an error in a message box over the task's form
	 */
	public void showError(String msg) {
		// The title is the client's error message string; with no form, null is passed in its
		// place.
		Commands.messageBox(getForm() != null ? getForm().getTopMostForm() : null,
				ClientManager.getInstance().getMessageString(com.torrazo.util.MsgInterface.BRKTAB_STR_ERROR), msg, 16);
	}

	/**
	 * Shows a message in the status bar of the task's window
	 */
	public void displayMessageToStatusBar(String msg) {
		// The message is written to the log as well as to the status bar.
		Logger.getInstance().writeToLog(msg, false);
		Commands.setStatusText(getForm() != null ? getForm().getTopMostForm() : null, msg);
	}

	/**
	 * A range on a field the user asked for at runtime
	 */
	public static class UserRange {
		private int _veeIdx;
		private String _min;
		private String _max;
		private boolean _nullMin;
		private boolean _nullMax;
		private boolean _discardMin;
		private boolean _discardMax;

		/**
		 * Each bound has its own null flag and discard flag, so the two sides are set
		 * independently.
		 */
		public UserRange(int veeIdx, String min, String max, boolean nullMin, boolean nullMax, boolean discardMin, boolean discardMax) {
			_veeIdx = veeIdx;
			_min = min;
			_max = max;
			_nullMin = nullMin;
			_nullMax = nullMax;
			_discardMin = discardMin;
			_discardMax = discardMax;
		}

		/**
		 * @return the index of the field (from 1)
		 */
		public int veeIdx() {
			return _veeIdx;
		}

		public String min() {
			return _min;
		}

		public String max() {
			return _max;
		}

		public boolean nullMin() {
			return _nullMin;
		}

		public boolean nullMax() {
			return _nullMax;
		}

		public boolean discardMin() {
			return _discardMin;
		}

		public boolean discardMax() {
			return _discardMax;
		}
	}
}
