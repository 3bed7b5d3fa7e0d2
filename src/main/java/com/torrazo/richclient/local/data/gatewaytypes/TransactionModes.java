/*
 * Chooses between keeping and undoing a local transaction's changes when it ends.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

/**
 * How a local transaction is closed.
 */
public enum TransactionModes
{
	COMMIT,
	ABORT
}
