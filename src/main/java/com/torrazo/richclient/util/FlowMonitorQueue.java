/*
 * Holds one lazily created queue object for the process. Both accessors are synchronized, so a
 * getInstance call never overlaps a resetInstance, and the next getInstance after a reset builds a
 * new queue.
 */
package com.torrazo.richclient.util;

/**
 * The session's flow-monitor messages (one queue per session); GlobalClass drops it when the
 * program exits.
 */
public class FlowMonitorQueue
{
	private static FlowMonitorQueue _instance;

	public static synchronized FlowMonitorQueue getInstance()
	{
		if (_instance == null)
			_instance = new FlowMonitorQueue();
		return _instance;
	}

	public static synchronized void resetInstance()
	{
		_instance = null;
	}
}
