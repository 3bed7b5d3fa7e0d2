package com.torrazo.richclient.commands.ServerToClient;

import java.util.Map;

import com.torrazo.richclient.gui.MgForm;
import com.torrazo.richclient.rt.IResultValue;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.unipaas.Manager;

/**
 * Starts a task that an earlier &lt;task&gt; element of the response sent, opens its form and
 * shows its current record
 */
public class OpenTaskCommand extends ClientTargetedCommandBase {

	public OpenTaskCommand(Map<String, String> attributes) {
		super(attributes);
	}

	public void execute(IResultValue res) throws Exception {
		Task task = getExistingTask();

		task.start(false, false, null, null, false);
		Manager.openForms(false);
		Manager.CreatedForms().Clear();

		MgForm form = task.getForm();
		if (form != null && !form.getIgnoreFirstRecordCycle()) {
			form.setIgnoreFirstRecordCycle(true);
			task.doFirstRecordCycle();
			form.moveToFirstCtrl(false, true);
		}
	}
}
