/*
 * Opens a data source's table with the requested access. The database definition is found from the
 * definition's database name before the call.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.MgRIASQLiteGateway.SQLiteGateway;
import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.util.Enums;

/**
 * Opens a data source's table, creating it from the definition when it does not exist.
 */
public class GatewayCommandFileOpen extends GatewayCommandBase
{
	private String fileName;
	private DataSourceDefinition dataSourceDefinition;
	/**
	 * The access is given only here: MainCursorBuilder leaves it out of the cursor, so the table's
	 * access is set when it is opened.
	 */
	private Enums.Access access;

	public GatewayCommandFileOpen(String fileName, DataSourceDefinition dataSourceDefinition, Enums.Access access, LocalManager localManager)
	{
		super(localManager);
		this.fileName = fileName;
		this.dataSourceDefinition = dataSourceDefinition;
		this.access = access;
	}

	@Override
	protected GatewayErrorCode run(SQLiteGateway gateway)
	{
		return gateway.fileOpen(fileName, dataSourceDefinition, getDatabaseDefinition(dataSourceDefinition), access);
	}
}
