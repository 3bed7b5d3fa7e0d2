/*
 * Declares three constants with no fields or methods of their own.
 */
package com.torrazo.util.Logging;

/**
 * When the log is written out: at the end of the session, after each message, or on flush.
 */
public enum LogSyncMode
{
	SESSION, MESSAGE, FLUSH
}
