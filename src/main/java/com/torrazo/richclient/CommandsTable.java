/*
 * Holds the commands of one server response and runs them in order. fillData pulls tags from the
 * shared parser until initInnerObjects stops at a tag other than "command". Each command either
 * runs at once, if it replaces the window, or is queued in _cmds. execute then reorders the queue,
 * stamps every command with the current frame, and hands the commands after the first blocking one
 * to ClientManager. It then drains the rest through extractCmd, which chooses abort commands
 * first, then verify commands, then any command of the frame. buildXML serializes the queued
 * client-originated commands into an outgoing message and empties the table.
 */
package com.torrazo.richclient;

import com.prirara.java.elemnts.DotNetToJavaOperandHelper;
import com.torrazo.MgArrayList;
import com.torrazo.richclient.commands.ClientToServer.ClientOriginatedCommand;
import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.commands.IClientTargetedCommand;
import com.torrazo.richclient.commands.ServerToClient.AbortCommand;
import com.torrazo.richclient.commands.ServerToClient.ResultCommand;
import com.torrazo.richclient.commands.ServerToClient.VerifyCommand;
import com.torrazo.richclient.commands.ServerToClient.XMLBasedCommandBuilder;
import com.torrazo.richclient.rt.IResultValue;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.richclient.tasks.Task;

public class CommandsTable {
	
	/**
	 * Scan position kept between extractCmd calls, so an abort search resumes where the last one
	 * stopped; it wraps to 0 once it reaches or passes the table size.
	 */
	private int _iterationIdx;
	private MgArrayList _cmds = new MgArrayList();

	public final void fillData() throws Exception {
		boolean continueProcessing;

		do{
			// Each iteration consumes the next tag; the loop ends on the first null or
			// non-"command" tag.
			continueProcessing = initInnerObjects(ClientManager.getInstance().getParser().getNextTag());
		}while (continueProcessing);
	}

	/**
	 * Returns true only for a "command" tag, which is the signal fillData uses to keep reading.
	 */
	private boolean initInnerObjects(String foundTagName) throws Exception {
		IClientCommand clientCommand = null;
		boolean handled = true;

		if (foundTagName == null){
			handled = false;
		}	
		else if (foundTagName.equals("command")) {

			// The builder reads the command's own content from the same shared parser, so the next
			// getNextTag call continues after this command.
			clientCommand = new XMLBasedCommandBuilder().fillData();

			//if the command will replace the current window, execute it immediately.
			//Otherwise, add it as a regular command
			if(clientCommand instanceof IClientTargetedCommand) {
				clientCommand = (IClientTargetedCommand)clientCommand;
			}
			else {
				clientCommand = null;
			}
			
			if (((IClientTargetedCommand)clientCommand).getWillReplaceWindow()) {
				((IClientTargetedCommand)clientCommand).execute(null);
			}
			else {
				_cmds.add(clientCommand);
			}
		}
		else
			handled = false;

		return handled;
	}
	
	//Remove the command from the list
	public void RemoveCommand(int Index) {
		_cmds.remove(Index);
	}

	public void execute(IResultValue res) throws Exception  {
		IClientCommand clientCommand;
		IClientTargetedCommand extractedCmd;
		IClientTargetedCommand cmd;
		// Every command handled in this call gets this frame number, and extractCmd later matches
		// on it; incrementing straight after gives the next response a different frame.
		int currFrame = ClientManager.getInstance().getCmdFrame();
		ClientManager.getInstance().add1toCmdFrame();
		int firstBlocking = -1;
		int i;
		// If there is some blocking commands and the ResultCommand that it was
		// waiting for is not the first, put it first in the table.
		for (i = 0; i < getSize(); i++) {
			clientCommand = getCmd(i);
			if (clientCommand instanceof IClientTargetedCommand) {
				cmd = (IClientTargetedCommand) clientCommand;
			} else {
				cmd = null;
			}
			// Only the first blocking command is remembered; later result commands are moved in
			// front of it. Example: [A, B(blocking), C, R(result)] sets firstBlocking=1; at i=3, R
			// is inserted at 1 giving [A, R, B, C, R]; removing index 4 drops the old copy,
			// leaving [A, R, B, C]; firstBlocking becomes 2.
			if (cmd.getIsBlocking() && firstBlocking == -1)
				firstBlocking = i;
			else
			// Put the result command before the blocking command
			if (clientCommand instanceof ResultCommand
					&& firstBlocking != -1) {
				_cmds.add((firstBlocking), clientCommand);
				// Inserting at firstBlocking shifted the original entry from i to i+1, so that
				// index is the one removed.
				RemoveCommand(i + 1);
				// Keeps firstBlocking on the blocking command, which the insertion pushed one slot
				// right.
				firstBlocking++;
			}
		}
		for (i = 0; i < getSize(); i++) {
			clientCommand = getCmd(i);
			if (clientCommand instanceof IClientTargetedCommand) {
				cmd = (IClientTargetedCommand) clientCommand;
			} else {
				cmd = null;
			}
			cmd.setFrame(currFrame);
			// If a command is executed only when another is replying,
			// all next commands should be handled after the handling
			// of the first command is finished (i.e., the first
			// reply
			// arrived)
			if (cmd.getIsBlocking()) {
				// Commands after the blocking one are handed to ClientManager without a frame, so
				// they are not stamped or run here. In [A, R, B, C], C is handed over and the
				// table is cut to [A, R, B].
				for (int j = i + 1; j < getSize(); j++){
					ClientManager.getInstance().addUnframedCmd(getCmd(j));
				}
				this._cmds.setSize(i + 1);
				break;
			}
		}
		// extractCmd removes what it returns; a null result means no queued command matches the
		// frame, which ends the loop even if entries remain.
		while (getSize() > 0) {
			clientCommand = extractCmd(currFrame);
			if (clientCommand instanceof IClientTargetedCommand) {
				extractedCmd = (IClientTargetedCommand) clientCommand;
			} else {
				extractedCmd = null;
			}
			if (extractedCmd == null) {
				break;
			}
			extractedCmd.execute(res);
		}
	}

	/**
	 * Picks and removes the next command of the given frame, or returns null when the table is
	 * empty or nothing matches.
	 */
	public IClientCommand extractCmd(int frame) {
		int i, j, size;
		IClientCommand retVal = null;

		size = getSize();
		if (size == 0) {
			return retVal;
		}

		if (_iterationIdx >= size) {
			_iterationIdx = 0;
		}

		i = _iterationIdx;
		//search for an abort command of this frame
		for (; _iterationIdx < size; _iterationIdx++) {
			IClientTargetedCommand abortCmd = DotNetToJavaOperandHelper.as(AbortCommand.class, getCmd(_iterationIdx));
			if (abortCmd != null) {

				// Task tags starting with "-" are skipped as abort targets.
				if (!abortCmd.getTaskTag().startsWith("-") && abortCmd.getFrame() == frame) {
					// search in previous commands if there is a Verify command
					// that belongs to a descendant of Abort task
					retVal = null;
					// Only entries before the abort are searched, so a verify queued after it is
					// not chosen here.
					for (j = 0; j < _iterationIdx; j++) {
						VerifyCommand verifyCmd = DotNetToJavaOperandHelper.as(VerifyCommand.class, getCmd(j));
						if (verifyCmd != null && verifyCmd.getFrame() == frame) {
							Task verifyTask = MGDataCollection.getInstance().GetTaskByID(verifyCmd.getTaskTag());
							Task abortTask = MGDataCollection.getInstance().GetTaskByID(abortCmd.getTaskTag());

							if (verifyTask != null  && verifyTask.isDescendentOf(abortTask)) {
								// remove the verify from the list and set it as result
								retVal = verifyCmd;
								RemoveCommand(j);
								// The removed verify sat before _iterationIdx, so stepping back
								// keeps the index on the same abort for the next call.
								_iterationIdx--;
								return retVal; 
							}
						}
					}// for
					// if verify was not found above, take the result to be the
					// abort command
					retVal = abortCmd;
					// remove the abort command, and the first command whose task tag
					// (without its first char) is the abort's task tag
					RemoveCommand(_iterationIdx);

					// The abort was removed before this scan, so sizes and indices are recounted.
					// A command whose tag is any one character followed by the abort's tag (for
					// abort tag "12", e.g. "-12") is removed along with it.
					size = getSize();
					for (i = 0; i < size; i++) {
						String tid = ((IClientTargetedCommand) getCmd(i)).getTaskTag();
						if (tid != null && tid.substring(1).equals(abortCmd.getTaskTag())) {
							RemoveCommand(i);
							break;
						}
					}// for
					return retVal;
				}
			}
		}

		// if no abort was found at the end of the table, search for verify and extract
		// it, so we will continue with the rest of the commands that are
		// after the verify.
		for (i = 0; i < size; i++) {
			// Reached when no eligible abort lies at or after the resume point. A verify is taken
			// only if its task still exists in MGDataCollection.
			VerifyCommand verifyCmd = DotNetToJavaOperandHelper.as(VerifyCommand.class, getCmd(i));
			if (verifyCmd != null && verifyCmd.getFrame() == frame &&
				MGDataCollection.getInstance().GetTaskByID(verifyCmd.getTaskTag()) != null) {
				retVal = verifyCmd;
				RemoveCommand(i);
				return retVal;
			}
		}

		// if no abort or verify were found, search for a command with the
		// correct frame
		for (_iterationIdx = 0; _iterationIdx < size; _iterationIdx++) {
			IClientTargetedCommand iCmd = null;

			iCmd = DotNetToJavaOperandHelper.as(IClientTargetedCommand.class, getCmd(_iterationIdx));
			if (iCmd.getFrame() == frame) {
				retVal = iCmd;
				RemoveCommand(_iterationIdx);
				return retVal;
			}
		}
		return retVal;
	}

	public IClientCommand getCmd(int idx) {
		return (IClientCommand)_cmds.get(idx);
	}

	/**
	 * Writes all client commands to the message that will be sent to the server,
	 * then clears the table.
	 */
	public final void buildXML(StringBuilder message) {
		ClientOriginatedCommand cmd;

		for (int i = 0; i < _cmds.size(); i++) {
			// Every queued entry must be a ClientOriginatedCommand here; entries are written in
			// table order.
			cmd = (ClientOriginatedCommand)_cmds.get(i);
			message.append(cmd.serialize());
		}
		clear();
	}
	
	public final void add(IClientCommand cmd) {
		_cmds.add(cmd);
	}

	/**
	 * Removes and returns the entry at commandIndex; later entries shift one place left.
	 */
	public IClientCommand extractCommand(int commandIndex) {
		IClientCommand command= getCmd(commandIndex);
		_cmds.remove(commandIndex);
		
		return command;
	}

	public void clear() {
		_cmds.clear();
	}

	public final int getSize() {
		return _cmds.size();
	}
}
