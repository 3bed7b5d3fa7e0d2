/*
 * Base of the session's commands processors. Subclasses start the session, send and run commands,
 * and fetch content; this class keeps the target URL and the request counter and builds the main
 * program's argument list. updateServerUrl(String) sets the URL before the execution properties
 * are read, and the no-argument form sets it from them afterwards. Scramble and UnScramble are a
 * reversible pair of static text transforms.
 */
package com.torrazo.richclient;

import com.torrazo.richclient.rt.ArgumentsList;
import com.torrazo.richclient.rt.IResultValue;

/**
 * Runs the session: sends the tasks' changes and the queued client commands, and runs the
 * commands that come back. The remote processor talks to the server; the local one works
 * offline.
 */
public abstract class CommandsProcessorBase {

	public enum SendingInstruction {
		NO_TASKS_OR_COMMANDS, ONLY_COMMANDS, TASKS_AND_COMMANDS
	}

	public enum SessionStage {
		HANDSHAKE, INITIAL, NORMAL
	}

	protected String _serverUrl;
	/**
	 * Incremented before each request is sent, so the first request gets 1.
	 */
	private long _sessionCounter;

	/**
	 * Starts the session
	 * 
	 * @return false when the session could not start
	 */
	public abstract boolean StartSession() throws Exception;

	/**
	 * Sends what the instruction says and runs the commands of the response
	 * 
	 * @param res
	 *            receives the result the response returns, may be null
	 */
	public abstract void execute(SendingInstruction sendingInstruction, SessionStage sessionStage, IResultValue res) throws Exception;

	/**
	 * Shortcut for the normal stage when no result value is wanted.
	 */
	public final void execute(SendingInstruction sendingInstruction) throws Exception {
		execute(sendingInstruction, SessionStage.NORMAL, null);
	}

	/**
	 * @return the content of the URL (a server file or a cache URL)
	 */
	public abstract byte[] getContent(String url, boolean decrypt) throws Exception;

	/**
	 * @return the arguments of the main program: the execution property "arguments", comma
	 *         separated
	 */
	public ArgumentsList buildArgList() {
		ArgumentsList argList = new ArgumentsList();
		String args = ClientManager.getInstance().getPrgArgs();
		if (args != null && args.length() > 0)
			for (String arg : args.split(","))
				argList.add(arg);
		return argList;
	}

	/**
	 * Sets the server URL from the execution properties
	 */
	public void updateServerUrl() {
		_serverUrl = ClientManager.getInstance().getServerURL().toString();
	}

	/**
	 * Sets the URL the requests go to (the location of the execution properties, until they are
	 * read)
	 */
	public void updateServerUrl(String url) {
		_serverUrl = url;
	}

	public long GetSessionCounter() {
		return _sessionCounter;
	}

	/**
	 * @return the counter of the request about to be sent
	 */
	public long IncrementSessionCounter() {
		return ++_sessionCounter;
	}

	/**
	 * Scrambles a message: a digit k (2..8) and then the characters read column by column, as if
	 * written in rows of k (see docs/protocol.md)
	 */
	public static String Scramble(String message) {
		int length = message.length();
		if (length == 0)
			return message;
		// k depends only on the length and falls between 2 and 8, so a single digit stores it. For
		// example, a length of 10 gives 2 + 3 = 5.
		int k = 2 + length % 7;
		StringBuilder scrambled = new StringBuilder(length + 1);
		scrambled.append((char) ('0' + k));
		// For example, "abcdefg" has length 7, so k is 2: column 0 takes a, c, e, g and column 1
		// takes b, d, f, giving "2acegbdf".
		for (int col = 0; col < k; col++)
			for (int i = col; i < length; i += k)
				scrambled.append(message.charAt(i));
		return scrambled.toString();
	}

	/**
	 * Restores a message made by Scramble
	 */
	public static String UnScramble(String scrambled) {
		if (scrambled.length() == 0)
			return scrambled;
		// The first character must be the digit that Scramble wrote; the same columns are then
		// walked in the same order, so each character read in sequence lands back at its original
		// index.
		int k = scrambled.charAt(0) - '0';
		int length = scrambled.length() - 1;
		char[] message = new char[length];
		// pos starts at 1 to skip the leading digit.
		int pos = 1;
		for (int col = 0; col < k; col++)
			for (int i = col; i < length; i += k)
				message[i] = scrambled.charAt(pos++);
		return new String(message);
	}
}
