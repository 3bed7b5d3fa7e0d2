/*
 * Static helpers for clock time, thread identity, and formatting collections and stack traces.
 * isGuiThread and isWorkThread compare the current thread with the threads recorded by
 * markGuiThread and markWorkThread, so each mark must first run on its own thread; until then both
 * checks return false.
 */
package com.torrazo.util;

import java.io.PrintStream;
import java.util.Collection;

public class Misc
{
	/**
	 * Static and shared by all callers; each mark call replaces the thread recorded before it.
	 */
	private static Thread _guiThread;
	private static Thread _workThread;

	public static long getSystemMilliseconds()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Remembers the calling thread as the GUI thread.
	 */
	public static void markGuiThread()
	{
		_guiThread = Thread.currentThread();
	}

	/**
	 * Remembers the calling thread as the worker thread.
	 */
	public static void markWorkThread()
	{
		_workThread = Thread.currentThread();
	}

	public static boolean isGuiThread()
	{
		return Thread.currentThread() == _guiThread;
	}

	public static boolean isWorkThread()
	{
		return Thread.currentThread() == _workThread;
	}

	/**
	 * The items separated by ", ".
	 */
	public static String CollectionToString(Collection<?> collection)
	{
		// An empty collection gives "".
		StringBuilder sb = new StringBuilder();
		for (Object item : collection) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(item);
		}
		return sb.toString();
	}

	public static void WriteStackTrace(Throwable throwable, PrintStream stream)
	{
		throwable.printStackTrace(stream);
	}
}
