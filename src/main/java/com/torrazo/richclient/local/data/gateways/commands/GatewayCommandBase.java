/*
 * Template for gateway commands. execute gets the local manager's gateway, lets the subclass's run
 * issue one request, and wraps the returned code, so callers get a GatewayResult, not a bare code.
 * Subclasses supply only run.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.MgRIASQLiteGateway.SQLiteGateway;
import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.DatabaseDefinition;

/**
 * Base of the gateway commands: runs one request on the local manager's gateway and turns its
 * code into a GatewayResult.
 */
public abstract class GatewayCommandBase
{
	protected LocalManager localManager;

	protected GatewayCommandBase(LocalManager localManager)
	{
		this.localManager = localManager;
	}

	public GatewayResult execute()
	{
		GatewayErrorCode code = run(localManager.getGateway());
		// The gateway's lastErr is read right after run, and only on failure; a success carries a
		// null description.
		return new GatewayResult(code, code == GatewayErrorCode.SUCCESS ? null : localManager.getGateway().lastErr);
	}

	protected abstract GatewayErrorCode run(SQLiteGateway gateway);

	/**
	 * The database that holds the data source's table, by its (upper-cased) name.
	 */
	protected DatabaseDefinition getDatabaseDefinition(DataSourceDefinition dataSourceDefinition)
	{
		// The name is upper-cased before the lookup: a database name "main" is looked up as
		// "MAIN". Without a name the result is null, and the file commands pass that null on to
		// the gateway.
		String name = dataSourceDefinition.getDatabaseName();
		return name == null ? null
				: localManager.getApplicationDefinitions().getDatabaseDefinitionsManager().getDatabaseDefinitionByName(name.toUpperCase());
	}
}
