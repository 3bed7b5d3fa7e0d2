/*
 * Decides whether the remote or the local commands processor handles the session, a task or an
 * operation. startSession tries the server first and falls back to the local processor only when
 * the connection fails and offline start is allowed. The resulting static status is shared by
 * every caller and routes getCommandsProcessor and getContent. Offline tasks and local operations
 * always go to the local processor, whatever the status.
 */
package com.torrazo.richclient;

import com.torrazo.richclient.commands.ClientToServer.ExecOperCommand;
import com.torrazo.richclient.http.client.MgHttpException;
import com.torrazo.richclient.local.LocalCommandsProcessor;
import com.torrazo.richclient.remote.RemoteCommandsProcessor;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.util.Logger;

/**
 * Chooses the commands processor of the session: the server's, or the local one when the
 * application starts offline
 */
public class CommandsProcessorManager {

	public enum SessionStatusEnum {
		UNINITIALIZED, REMOTE, LOCAL
	}

	/**
	 * Stays UNINITIALIZED until startSession runs; in that state getCommandsProcessor returns the
	 * remote processor.
	 */
	private static SessionStatusEnum _sessionStatus = SessionStatusEnum.UNINITIALIZED;

	/**
	 * Opens the session with the server; when the server can't be reached and the application
	 * can start without network, starts it offline
	 * 
	 * @return false when the session could not start
	 */
	public static boolean startSession() throws Exception {
		try {
			// Set before the attempt, so calls made while the remote session starts are routed to
			// the server.
			_sessionStatus = SessionStatusEnum.REMOTE;
			return RemoteCommandsProcessor.getInstance().StartSession();
		} catch (MgHttpException e) {
			// Any other HTTP failure, or a connection failure when offline start isn't allowed, is
			// rethrown and the status stays REMOTE.
			if (!e.IsConnectionFailed() || !LocalCommandsProcessor.getInstance().getCanStartWithoutNetwork())
				throw e;
			Logger.getInstance().writeWarningToLog("The server can't be reached, starting offline: " + e.getMessage());
			_sessionStatus = SessionStatusEnum.LOCAL;
			return LocalCommandsProcessor.getInstance().StartSession();
		}
	}

	public static SessionStatusEnum getSessionStatus() {
		return _sessionStatus;
	}

	/**
	 * @return the processor of the session
	 */
	public static CommandsProcessorBase getCommandsProcessor() {
		if (_sessionStatus == SessionStatusEnum.LOCAL)
			return LocalCommandsProcessor.getInstance();
		return RemoteCommandsProcessor.getInstance();
	}

	/**
	 * @return the processor that runs the operation: the local one for a local operation
	 */
	public static CommandsProcessorBase getCommandsProcessor(ExecOperCommand.Operation operation) {
		if (operation.getIsLocal())
			return LocalCommandsProcessor.getInstance();
		return getCommandsProcessor();
	}

	/**
	 * @return the processor of the task: the local one for an offline task
	 */
	public static CommandsProcessorBase getCommandsProcessor(Task task) {
		if (task != null && task.getIsOffline())
			return LocalCommandsProcessor.getInstance();
		return getCommandsProcessor();
	}

	public static byte[] getContent(String url, boolean decrypt) throws Exception {
		return getCommandsProcessor().getContent(url, decrypt);
	}
}
