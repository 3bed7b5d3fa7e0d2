/*
 * A lazily created singleton that stands in for the server. StartSession replays the encrypted
 * startup response that saveStartupResponse stored, getContent serves source files from the cache,
 * and execute drains each MGData's outgoing command queue and runs the commands on local data. The
 * saved file's existence is the only test for an offline start, so saving must happen during an
 * online session before any offline start can succeed.
 */
package com.torrazo.richclient.local;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.CommandsProcessorBase;
import com.torrazo.richclient.CommandsTable;
import com.torrazo.richclient.cache.CacheUtils;
import com.torrazo.richclient.cache.PersistentOnlyCacheManager;
import com.torrazo.richclient.commands.ClientToServer.ICommandTaskTag;
import com.torrazo.richclient.commands.ClientToServer.EventCommand;
import com.torrazo.richclient.commands.ClientToServer.UnloadCommand;
import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.local.data.gateways.commands.GatewayCommandsFactory;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.richclient.rt.IResultValue;
import com.torrazo.richclient.tasks.MGData;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.util.HandleFiles;
import com.torrazo.util.Logger;

import java.io.File;

/**
 * Runs the session without the server: it starts from the startup response that the last session
 * with the server kept (when its application can run offline), reads the application's sources
 * from the cache, and runs the queued commands on the local data.
 */
public class LocalCommandsProcessor extends CommandsProcessorBase {
	private static final String OFFLINE_STARTUP_FILE_NAME = "OfflineStartup.xml";
	private static LocalCommandsProcessor _instance;

	private LocalCommandsProcessor() {
	}

	public static synchronized LocalCommandsProcessor getInstance() {
		if (_instance == null)
			_instance = new LocalCommandsProcessor();
		return _instance;
	}

	/**
	 * Drops the instance so the next getInstance builds a new one; callers still holding the old
	 * reference keep using it.
	 */
	public static synchronized void resetInstance() {
		_instance = null;
	}

	private static File getOfflineStartupFile() {
		return new File(CacheUtils.getAppCacheFolderName(), OFFLINE_STARTUP_FILE_NAME);
	}

	/**
	 * True when an earlier session with the server kept the startup of an application that runs
	 * offline.
	 */
	public boolean getCanStartWithoutNetwork() {
		return getOfflineStartupFile().exists();
	}

	/**
	 * Keeps (encrypted) the startup response of a session whose application runs offline, so that
	 * the next start can do without the server.
	 */
	public void saveStartupResponse(String response) throws Exception {
		// The response is encoded as UTF-8 before encryption, matching the UTF-8 decoding in
		// StartSession; both sides use the persistent-only cache manager to encrypt and decrypt.
		HandleFiles.writeToFile(getOfflineStartupFile(), PersistentOnlyCacheManager.getInstance().encrypt(response.getBytes("UTF-8")), false, true);
	}

	/**
	 * Starts the offline session from the kept startup response.
	 */
	@Override
	public boolean StartSession() throws Exception {
		byte[] startup = HandleFiles.readToByteArray(getOfflineStartupFile().getPath(), null);
		// A null read gives false without touching the session.
		if (startup == null)
			return false;
		String response = new String(PersistentOnlyCacheManager.getInstance().decrypt(startup), "UTF-8");
		// The decrypted response goes through the same processing as a server response, aimed at
		// the current MGData.
		ClientManager.getInstance().processResponse(response, MGDataCollection.getInstance().getcurrMgdID(), null, null);
		return true;
	}

	/**
	 * Runs the queued commands of every MGData locally: a task's commands by the task's dataview
	 * manager, the unload command by closing the local tables.
	 */
	@Override
	public void execute(SendingInstruction sendingInstruction, SessionStage sessionStage, IResultValue res) throws Exception {
		// Nothing queued means nothing to run, so the MGData scan is skipped.
		if (sendingInstruction == SendingInstruction.NO_TASKS_OR_COMMANDS)
			return;
		MGDataCollection mgDataTab = MGDataCollection.getInstance();
		for (int i = 0; i < mgDataTab.getSize(); i++) {
			MGData mgData = mgDataTab.getMGData(i);
			// Null slots in the collection are skipped.
			if (mgData == null)
				continue;
			CommandsTable commands = mgData.getCmdsToServer();
			// Each pass takes the first command with extractCommand(0), so commands run in queue
			// order; a command that matches no branch below, or whose task is not found, is taken
			// off the queue and dropped.
			while (commands.getSize() > 0) {
				IClientCommand command = commands.extractCommand(0);
				if (command instanceof UnloadCommand)
					closeLocalData();
				else if (command instanceof EventCommand && EventCommand.CLOSE.equals(((EventCommand) command).getEvent())) {
					// Without a server, closing a form ends its task here, as the server's abort would.
					Task task = mgDataTab.GetTaskByID(((EventCommand) command).getTaskTag());
					// A task already aborting is not stopped again.
					if (task != null && !task.isAborting())
						task.stop();
				}
				else if (command instanceof ICommandTaskTag) {
					Task task = mgDataTab.GetTaskByID(((ICommandTaskTag) command).getTaskTag());
					if (task != null)
						task.getDataviewManager().execute(command);
				}
			}
		}
	}

	/**
	 * Ends local data use on unload by running a file close command for each data source in the
	 * application definitions, then writes a support log line.
	 */
	private void closeLocalData() {
		LocalManager localManager = ClientManager.getInstance().getLocalManager();
		for (DataSourceDefinition definition : localManager.getApplicationDefinitions().getDataSourceDefinitionManager().DataSourceDefinitions.values())
			GatewayCommandsFactory.createFileCloseCommand(definition, localManager).execute();
		Logger.getInstance().writeSupportToLog("LocalCommandsProcessor: local session unloaded", true);
	}

	/**
	 * The cached content of the URL (decrypted unless it was cached unencrypted).
	 */
	@Override
	public byte[] getContent(String url, boolean decrypt) throws Exception {
		byte[] content = HandleFiles.readToByteArray(CacheUtils.urlToCachedFileName(url), null);
		// A URL with no cached file has no offline copy; the exception text names the URL.
		if (content == null)
			throw new Exception("Not available offline: " + url);
		// A URL containing ENCRYPTED=N was cached as plain bytes and is returned as read;
		// decrypt=false also skips decryption.
		if (decrypt && url.indexOf("ENCRYPTED=N") == -1)
			content = PersistentOnlyCacheManager.getInstance().decrypt(content);
		return content;
	}
}
