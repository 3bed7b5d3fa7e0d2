/*
 * A mutable record for one queued GUI operation. The constructor sets the command type and target,
 * and the remaining fields carry values whose meaning depends on the command.
 */
package com.torrazo.unipaas.gui.low;

import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.unipaas.gui.GuiEnums.CommandType;

/**
 * A GUI command queued by the runtime and executed on the GUI thread
 */
public class GuiCommand {
	public CommandType commandType;
	public Object obj; // the form or control the command is for
	public Object parentObject; // create commands: the form or container control
	public GuiMgForm form; // create commands: the form of the control
	/**
	 * The row of the target control; 0 addresses the object's single widget that is not tied to a
	 * row.
	 */
	public int line;
	public boolean boolVal;
	public int number;
	public int style;
	public String str;
	public Object value;
	public int x;
	public int y;
	public int width;
	public int height;

	public GuiCommand(CommandType commandType, Object obj) {
		this.commandType = commandType;
		this.obj = obj;
	}
}
