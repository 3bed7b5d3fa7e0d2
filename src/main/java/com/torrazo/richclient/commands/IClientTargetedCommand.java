package com.torrazo.richclient.commands;

import com.torrazo.richclient.rt.IResultValue;

/**
 * A command sent by the server for the client to run (see CommandsTable.execute)
 */
public interface IClientTargetedCommand extends IClientCommand {
	/**
	 * @return true when the command replaces the current window, so it runs as soon as it is read
	 */
	boolean getWillReplaceWindow();

	/**
	 * @return true when the commands after it must wait for the next response
	 */
	boolean getIsBlocking();

	int getFrame();

	void setFrame(int frame);

	String getTaskTag();

	void execute(IResultValue res) throws Exception;
}
