/*
 * Static factory over the gateway commands. Each method builds one command around the given local
 * manager and returns it without running it; the caller then calls execute and reads the
 * GatewayResult. The cursor methods all build GatewayCommandCursor and differ only in the
 * Operation they set. The file methods take the data source definition, and exist, open and delete
 * also take a file name.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.data.cursor.RuntimeCursor;
import com.torrazo.richclient.local.data.gateways.commands.GatewayCommandCursor.Operation;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.util.Enums;

/**
 * Creates the gateway commands of local data.
 */
public class GatewayCommandsFactory
{
	/**
	 * Creating a command does not touch the gateway; nothing happens until execute.
	 */
	public static GatewayCommandFileExist createFileExistCommand(String fileName, DataSourceDefinition dataSourceDefinition, LocalManager localManager)
	{
		return new GatewayCommandFileExist(fileName, dataSourceDefinition, localManager);
	}

	public static GatewayCommandFileOpen createFileOpenCommand(String fileName, DataSourceDefinition dataSourceDefinition, Enums.Access access,
			LocalManager localManager)
	{
		return new GatewayCommandFileOpen(fileName, dataSourceDefinition, access, localManager);
	}

	public static GatewayCommandFileClose createFileCloseCommand(DataSourceDefinition dataSourceDefinition, LocalManager localManager)
	{
		return new GatewayCommandFileClose(dataSourceDefinition, localManager);
	}

	public static GatewayCommandFileDelete createFileDeleteCommand(String fileName, DataSourceDefinition dataSourceDefinition, LocalManager localManager)
	{
		return new GatewayCommandFileDelete(fileName, dataSourceDefinition, localManager);
	}

	public static GatewayCommandFileRename createFileRenameCommand(DataSourceDefinition from, DataSourceDefinition to, LocalManager localManager)
	{
		return new GatewayCommandFileRename(from, to, localManager);
	}

	/**
	 * Cursor commands read the runtime cursor's definition and data when they are created, so the
	 * cursor must be fully built, as MainCursorBuilder builds it, before these methods are called.
	 */
	public static GatewayCommandCursor createCursorPrepareCommand(RuntimeCursor runtimeCursor, LocalManager localManager)
	{
		return new GatewayCommandCursor(Operation.PREPARE, runtimeCursor, localManager);
	}

	public static GatewayCommandCursor createCursorOpenCommand(RuntimeCursor runtimeCursor, LocalManager localManager)
	{
		return new GatewayCommandCursor(Operation.OPEN, runtimeCursor, localManager);
	}

	public static GatewayCommandCursor createCursorFetchCommand(RuntimeCursor runtimeCursor, LocalManager localManager)
	{
		return new GatewayCommandCursor(Operation.FETCH, runtimeCursor, localManager);
	}

	public static GatewayCommandCursor createCursorInsertCommand(RuntimeCursor runtimeCursor, LocalManager localManager)
	{
		return new GatewayCommandCursor(Operation.INSERT, runtimeCursor, localManager);
	}

	/**
	 * Named unlike its siblings, but it builds the UPDATE operation in the same way.
	 */
	public static GatewayCommandCursor createGatewayCommandCursorUpdateRecord(RuntimeCursor runtimeCursor, LocalManager localManager)
	{
		return new GatewayCommandCursor(Operation.UPDATE, runtimeCursor, localManager);
	}

	public static GatewayCommandCursor createCursorDeleteCommand(RuntimeCursor runtimeCursor, LocalManager localManager)
	{
		return new GatewayCommandCursor(Operation.DELETE, runtimeCursor, localManager);
	}

	public static GatewayCommandCursor createCursorCloseCommand(RuntimeCursor runtimeCursor, LocalManager localManager)
	{
		return new GatewayCommandCursor(Operation.CLOSE, runtimeCursor, localManager);
	}

	/**
	 * Release is the default branch of GatewayCommandCursor.run, so it is also what an unhandled
	 * operation does.
	 */
	public static GatewayCommandCursor createCursorReleaseCommand(RuntimeCursor runtimeCursor, LocalManager localManager)
	{
		return new GatewayCommandCursor(Operation.RELEASE, runtimeCursor, localManager);
	}

	public static GatewayCommandOpenTransaction createGatewayCommandOpenTransaction(LocalManager localManager)
	{
		return new GatewayCommandOpenTransaction(localManager);
	}

	/**
	 * The command commits by default; call setTransactionModes on it before execute to end the
	 * transaction without a commit.
	 */
	public static GatewayCommandCloseTransaction createGatewayCommandCloseTransaction(LocalManager localManager)
	{
		return new GatewayCommandCloseTransaction(localManager);
	}
}
