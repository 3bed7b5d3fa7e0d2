/*
 * Deletes a data source's table by file name. The gateway also gets the database definition found
 * through the data source's database name.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.MgRIASQLiteGateway.SQLiteGateway;
import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;

/**
 * Drops a data source's table (FILE_NOT_EXIST when there is none).
 */
public class GatewayCommandFileDelete extends GatewayCommandBase
{
	private String fileName;
	private DataSourceDefinition dataSourceDefinition;

	public GatewayCommandFileDelete(String fileName, DataSourceDefinition dataSourceDefinition, LocalManager localManager)
	{
		super(localManager);
		this.fileName = fileName;
		this.dataSourceDefinition = dataSourceDefinition;
	}

	@Override
	protected GatewayErrorCode run(SQLiteGateway gateway)
	{
		// A definition without a database name passes null as the database definition.
		return gateway.fileDelete(fileName, getDatabaseDefinition(dataSourceDefinition));
	}
}
