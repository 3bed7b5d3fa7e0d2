package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.local.data.DataViewCommandType;

/**
 * Opens or closes the task's transaction
 */
public class SetTransactionStateDataviewCommand extends DataviewCommand {
	private boolean _transactionIsOpen;

	public SetTransactionStateDataviewCommand(String taskTag, boolean transactionIsOpen) {
		super(taskTag, DataViewCommandType.SET_TRANSACTION_STATE);
		_transactionIsOpen = transactionIsOpen;
	}

	public boolean getTransactionIsOpen() {
		return _transactionIsOpen;
	}

	@Override
	protected void serializeParams(StringBuilder message) {
		super.serializeParams(message);
		appendAttribute(message, "transactionIsOpen", _transactionIsOpen ? "Y" : "N");
	}
}
