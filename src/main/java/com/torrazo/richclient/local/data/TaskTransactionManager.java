/*
 * Holds one counter in a static field, so every task and command reads and writes the same value.
 */
package com.torrazo.richclient.local.data;

/**
 * Keeps count of the local transactions that tasks hold open; a command that needs a transaction
 * opens its own only when none is open.
 */
public class TaskTransactionManager {
	public static int LocalOpenedTransactionsCount = 0;
}
