/*
 * Asks the gateway to rename the table of one data source definition to the table of another.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.MgRIASQLiteGateway.SQLiteGateway;
import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;

/**
 * Renames the table of one definition to the table name of another.
 */
public class GatewayCommandFileRename extends GatewayCommandBase
{
	private DataSourceDefinition from;
	private DataSourceDefinition to;

	public GatewayCommandFileRename(DataSourceDefinition from, DataSourceDefinition to, LocalManager localManager)
	{
		super(localManager);
		this.from = from;
		this.to = to;
	}

	@Override
	protected GatewayErrorCode run(SQLiteGateway gateway)
	{
		// The database definition passed is the one found for the target definition to, not for
		// from.
		return gateway.fileRename(from, to, getDatabaseDefinition(to));
	}
}
