package com.torrazo.richclient.commands.ServerToClient;

import java.util.Map;

import com.torrazo.richclient.commands.IClientTargetedCommand;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.richclient.tasks.Task;

/**
 * A command from the server: the attributes of its &lt;command .../&gt; element, its task and the
 * frame of the response it came in
 */
public abstract class ClientTargetedCommandBase implements IClientTargetedCommand {
	static final String CONTENT = "#content"; // the key of the element's content in the attributes

	private String _taskTag;
	private boolean _isBlocking;
	private int _frame;
	protected Map<String, String> _attributes;

	protected ClientTargetedCommandBase(Map<String, String> attributes) {
		_attributes = attributes;
		_taskTag = attributes.get("taskid");
		_isBlocking = "Y".equalsIgnoreCase(attributes.get("blocking"));
	}

	protected String getAttribute(String name, String defaultValue) {
		String value = _attributes.get(name);
		return value != null ? value : defaultValue;
	}

	/**
	 * @return the command's task, null when the session has no task of that tag
	 */
	protected Task getTask() {
		return _taskTag == null ? null : MGDataCollection.getInstance().GetTaskByID(_taskTag);
	}

	/**
	 * @return the command's task; an error, named by the command's type, when the session has none
	 */
	protected Task getExistingTask() throws Exception {
		Task task = getTask();
		if (task == null)
			throw new Exception(getAttribute("type", "") + ": unknown task " + getTaskTag());
		return task;
	}

	public String getTaskTag() {
		return _taskTag;
	}

	public boolean getWillReplaceWindow() {
		return false;
	}

	public boolean getIsBlocking() {
		return _isBlocking;
	}

	public int getFrame() {
		return _frame;
	}

	public void setFrame(int frame) {
		_frame = frame;
	}
}
