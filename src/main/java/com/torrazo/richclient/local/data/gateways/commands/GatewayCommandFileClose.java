/*
 * Closes a data source's table on the gateway. Unlike the other file commands, it passes only the
 * definition, with no file name and no database definition.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.MgRIASQLiteGateway.SQLiteGateway;
import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;

public class GatewayCommandFileClose extends GatewayCommandBase
{
	private DataSourceDefinition dataSourceDefinition;

	public GatewayCommandFileClose(DataSourceDefinition dataSourceDefinition, LocalManager localManager)
	{
		super(localManager);
		this.dataSourceDefinition = dataSourceDefinition;
	}

	@Override
	protected GatewayErrorCode run(SQLiteGateway gateway)
	{
		return gateway.fileClose(dataSourceDefinition);
	}
}
