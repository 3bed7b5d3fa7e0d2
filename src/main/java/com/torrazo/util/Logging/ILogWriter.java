/*
 * Two calls make a log destination: one line per call, then flush.
 */
package com.torrazo.util.Logging;

/**
 * Where the Logger's lines go.
 */
public interface ILogWriter
{
	/**
	 * Writes one line at an android.util.Log priority.
	 */
	void writeLine(int priority, String line);

	void flush();
}
