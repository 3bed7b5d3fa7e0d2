/*
 * Begins a transaction on the local manager's gateway; GatewayCommandCloseTransaction ends it with
 * a commit or an abort.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.MgRIASQLiteGateway.SQLiteGateway;
import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;

public class GatewayCommandOpenTransaction extends GatewayCommandBase
{
	public GatewayCommandOpenTransaction(LocalManager localManager)
	{
		super(localManager);
	}

	@Override
	protected GatewayErrorCode run(SQLiteGateway gateway)
	{
		return gateway.transactionBegin();
	}
}
