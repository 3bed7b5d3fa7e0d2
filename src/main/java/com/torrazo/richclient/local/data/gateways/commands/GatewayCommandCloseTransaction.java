/*
 * Ends the gateway's current transaction, committing unless a different mode was set before
 * execute.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.MgRIASQLiteGateway.SQLiteGateway;
import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.local.data.gatewaytypes.TransactionModes;

/**
 * Commits or aborts the local transaction, as its mode says (commit by default).
 */
public class GatewayCommandCloseTransaction extends GatewayCommandBase
{
	private TransactionModes transactionModes = TransactionModes.COMMIT;

	public GatewayCommandCloseTransaction(LocalManager localManager)
	{
		super(localManager);
	}

	public void setTransactionModes(TransactionModes transactionModes)
	{
		this.transactionModes = transactionModes;
	}

	@Override
	protected GatewayErrorCode run(SQLiteGateway gateway)
	{
		// Any mode other than COMMIT passes false, ending the transaction without a commit.
		return gateway.transactionEnd(transactionModes == TransactionModes.COMMIT);
	}
}
