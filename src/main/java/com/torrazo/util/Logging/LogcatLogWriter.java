/*
 * Every line goes to Log.println under the one fixed tag, with the caller's priority passed
 * through unchanged.
 */
package com.torrazo.util.Logging;

import android.util.Log;

/**
 * Writes the log lines to Logcat.
 */
public class LogcatLogWriter implements ILogWriter
{
	private static final String TAG = "RichClient";

	@Override
	public void writeLine(int priority, String line)
	{
		Log.println(priority, TAG, line);
	}

	/**
	 * Logcat keeps no buffer of ours, so there is nothing to write out.
	 */
	@Override
	public void flush()
	{
	}
}
