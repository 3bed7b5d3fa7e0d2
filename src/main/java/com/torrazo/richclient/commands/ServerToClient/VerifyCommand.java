package com.torrazo.richclient.commands.ServerToClient;

import java.util.Map;

import com.torrazo.richclient.gui.MgForm;
import com.torrazo.richclient.rt.IResultValue;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.unipaas.Commands;

/**
 * A message of the server: shown in a message box, or in the status bar
 */
public class VerifyCommand extends ClientTargetedCommandBase {
	private static final String IMAGES = "EQWI"; // error 16, question 32, warning 48, info 64

	public VerifyCommand(Map<String, String> attributes) {
		super(attributes);
	}

	/**
	 * @return the message box style of the command's image
	 */
	int getStyle() {
		int idx = IMAGES.indexOf(getAttribute("image", "I").toUpperCase());
		return idx == -1 ? 0 : 16 * (idx + 1);
	}

	public void execute(IResultValue res) throws Exception {
		Task task = getTask();
		String text = getAttribute("text", "");

		if ("S".equalsIgnoreCase(getAttribute("display", "B")) && task != null)
			task.displayMessageToStatusBar(text);
		else {
			MgForm form = task != null ? task.getForm() : null;
			Commands.messageBox(form, getAttribute("title", ""), text, getStyle());
		}
	}
}
