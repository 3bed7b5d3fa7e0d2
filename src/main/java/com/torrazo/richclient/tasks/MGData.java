/*
 * Represents one window level of the session. It owns the tasks opened at that level and two
 * command queues, one for commands received from the server and one for commands to send. fillData
 * reads a server response element by element from ClientManager's shared parser. It creates or
 * updates tasks and hands session-wide elements to ClientManager and other managers. buildXML
 * writes the changed tasks back for the next request. Commands read from a response are only
 * queued in cmdsToClient here, and running them is left to the caller.
 */
package com.torrazo.richclient.tasks;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.CommandsTable;
import com.torrazo.unipaas.Manager;
import com.torrazo.unipaas.management.gui.MenusTable;
import com.torrazo.util.Logger;
import com.torrazo.util.Xml.XmlParser;

/**
 * The data of a window level of the session: its tasks and the commands to and from the server
 */
public class MGData {
	private int _id;
	private MGData _parent;
	private boolean _isModal;
	/**
	 * Tasks are kept in the order added, so getFirstTask returns the earliest one added.
	 */
	private TasksTable _taskTab = new TasksTable();
	private CommandsTable _cmdsToClient = new CommandsTable();
	private CommandsTable _cmdsToServer = new CommandsTable();
	private boolean _aborting;

	public MGData(int id, MGData parent, boolean isModal) {
		_id = id;
		_parent = parent;
		_isModal = isModal;
	}

	public int GetId() {
		return _id;
	}

	public MGData getParentMGdata() {
		return _parent;
	}

	public boolean getIsModal() {
		return _isModal;
	}

	public CommandsTable getCmdsToClient() {
		return _cmdsToClient;
	}

	public CommandsTable getCmdsToServer() {
		return _cmdsToServer;
	}

	public boolean getIsAborting() {
		return _aborting;
	}

	public void setAborting(boolean aborting) {
		_aborting = aborting;
	}

	public int getTasksCount() {
		return _taskTab.getSize();
	}

	public Task getTask(int idx) {
		return _taskTab.getTask(idx);
	}

	public Task getTask(String taskTag) {
		return _taskTab.getTask(taskTag);
	}

	/**
	 * @return the first task (the main program of a startup MGData), null when there is none
	 */
	public Task getFirstTask() {
		return _taskTab.getTask(0);
	}

	public void addTask(Task task) {
		_taskTab.addTask(task);
	}

	public void removeTask(Task task) {
		_taskTab.removeTask(task);
	}

	/**
	 * Reads a server response from the runtime parser (docs/protocol.md): tasks, the session
	 * elements that ClientManager reads and the commands to run
	 * 
	 * @param details the task whose request the response answers
	 */
	public void fillData(OpeningTaskDetails details) throws Exception {
		ClientManager clientManager = ClientManager.getInstance();
		XmlParser parser = clientManager.getParser();
		// Installs the menus table as the menu manager once, before any menus element could need
		// it.
		if (Manager.MenuManager() == null)
			Manager.MenuManager(MenusTable.getInstance());
		String tag;
		// Each element is consumed by its handler or skipped, and the loop ends when nextTag finds
		// no more tags; a closing tag reaching the loop matches no open element, so reading stops
		// with an exception.
		while ((tag = XmlElement.nextTag(parser)) != null) {
			// The XML declaration, processing instructions, comments and the xml wrapper tags
			// carry no data, so the parser just moves past the next '>'.
			if (tag.equals("xml") || tag.startsWith("?") || tag.startsWith("!") || tag.equals("/xml"))
				parser.setCurrIndex(parser.getXMLdata().indexOf('>', parser.getCurrIndex()) + 1);
			else if (tag.equals("task")) {
				XmlElement elem = XmlElement.read(parser);
				// Looks the task up across all MGData, so a task opened at another level is
				// updated where it lives instead of being added here a second time.
				Task task = MGDataCollection.getInstance().GetTaskByID(elem.get("taskid", ""));
				if (task == null) {
					// A new task belongs to this MGData and is added only after its fillData has
					// read it.
					task = new Task(this);
					task.fillData(elem, details);
					addTask(task);
				} else
					task.fillData(elem, details);
			} else if (tag.equals("userRightsHashCode"))
				clientManager.fillRightsKeyData();
			else if (tag.equals("userRights"))
				clientManager.fillUserRights();
			else if (tag.equals("dbhRealIdxs"))
				clientManager.fillDbhRealIdxs();
			else if (tag.equals("globalparams")) {
				clientManager.fillGlobalParams();
				clientManager.getGlobalParamsTable().fillData(clientManager.getGlobalParams());
			} else if (tag.equals("cachedFile"))
				clientManager.fillCacheFilesMap();
			else if (tag.equals("taskURL"))
				clientManager.processTaskURL();
			else if (tag.equals("environment")) {
				XmlElement elem = XmlElement.read(parser);
				clientManager.getEnvironment().fillData(elem);
				// An element written with a body needs its end tag consumed here, otherwise the
				// next loop step would meet it as an unexpected closing tag.
				if (!elem.isEmpty())
					XmlElement.readEnd(parser, "environment");
			} else if (tag.equals("kbdmap")) {
				XmlElement elem = XmlElement.read(parser);
				clientManager.getKbdMap().fillKbdMap(elem.get("val", ""));
				if (!elem.isEmpty())
					XmlElement.readEnd(parser, "kbdmap");
			} else if (tag.equals("Databases") || tag.equals("databaseUrl") || tag.equals("DBHS")) {
				// When the application definitions do not take the element, its whole subtree is
				// skipped.
				if (!clientManager.getLocalManager().getApplicationDefinitions().fillData(tag))
					XmlElement.skip(parser);
			} else if (tag.equals("envvars")) {
				XmlElement elem = XmlElement.read(parser);
				clientManager.getEnvParamsTable().fillData(elem.get("val", ""));
				if (!elem.isEmpty())
					XmlElement.readEnd(parser, "envvars");
			} else if (tag.equals("menus"))
				MenusTable.getInstance().fillData();
			else if (tag.equals("constMessages"))
				fillConstMessages(parser);
			else if (tag.equals("commands")) {
				// An empty commands element queues nothing; with a body, the commands are added to
				// cmdsToClient but not executed.
				if (!XmlElement.read(parser).isEmpty()) {
					_cmdsToClient.fillData();
					XmlElement.readEnd(parser, "commands");
				}
			} else if (tag.startsWith("/"))
				throw new Exception("malformed XML: unexpected <" + tag + ">");
			else {
				// Unknown elements are logged and skipped, so one unrecognized element does not
				// stop the rest of the response.
				Logger.getInstance().writeErrorToLog("unknown element <" + tag + "> in the server's response");
				XmlElement.skip(parser);
			}
		}
	}

	/**
	 * Reads &lt;constMessages&gt;&lt;msg id val/&gt;...&lt;/constMessages&gt;: texts of the client's messages
	 */
	private void fillConstMessages(XmlParser parser) throws Exception {
		if (XmlElement.read(parser).isEmpty())
			return;
		// Reads msg elements until the next tag is something else, which must then be the
		// constMessages end tag.
		while ("msg".equals(XmlElement.nextTag(parser))) {
			XmlElement msg = XmlElement.read(parser);
			ClientManager.getInstance().getLanguageData().setConstMessage(msg.get("id", ""), msg.get("val", ""));
			if (!msg.isEmpty())
				XmlElement.readEnd(parser, "msg");
		}
		XmlElement.readEnd(parser, "constMessages");
	}

	/**
	 * Writes the tasks whose records changed: &lt;task taskid&gt;&lt;dataview&gt;...&lt;/dataview&gt;&lt;/task&gt;
	 */
	public void buildXML(StringBuilder message) {
		for (int i = 0; i < getTasksCount(); i++) {
			Task task = getTask(i);
			StringBuilder dataview = new StringBuilder();
			// A task is written only when its dataview returns true from buildXML; its tag is
			// escaped so that quotes or '<' keep the attribute valid.
			if (task.DataView().buildXML(dataview))
				message.append("<task taskid=\"").append(XmlParser.escape(task.getTaskTag())).append("\">").append(dataview)
						.append("</task>");
		}
	}
}
