/*
 * Asks the gateway whether a data source's table exists, by file name and the database found
 * through the definition's database name.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.MgRIASQLiteGateway.SQLiteGateway;
import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;

/**
 * Checks that a data source's table exists (FILE_NOT_EXIST when it does not).
 */
public class GatewayCommandFileExist extends GatewayCommandBase
{
	private String fileName;
	private DataSourceDefinition dataSourceDefinition;

	public GatewayCommandFileExist(String fileName, DataSourceDefinition dataSourceDefinition, LocalManager localManager)
	{
		super(localManager);
		this.fileName = fileName;
		this.dataSourceDefinition = dataSourceDefinition;
	}

	@Override
	protected GatewayErrorCode run(SQLiteGateway gateway)
	{
		// A definition without a database name passes null as the database definition.
		return gateway.fileExist(fileName, getDatabaseDefinition(dataSourceDefinition));
	}
}
