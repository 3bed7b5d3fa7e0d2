package com.torrazo.richclient.commands.ServerToClient;

import java.util.Map;

import com.torrazo.richclient.rt.IResultValue;
import com.torrazo.richclient.tasks.Task;

/**
 * Closes a task and its form; the server sends it when the task ends
 */
public class AbortCommand extends ClientTargetedCommandBase {

	public AbortCommand(Map<String, String> attributes) {
		super(attributes);
	}

	public void execute(IResultValue res) throws Exception {
		Task task = getTask();
		if (task != null && !task.isAborting())
			task.stop();
	}
}
