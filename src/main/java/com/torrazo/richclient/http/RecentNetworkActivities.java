/*
 * Keeps a bounded log of the last ten server requests as formatted lines. Append and toString are
 * synchronized, so lines may be added from any thread while another thread reads them.
 */
package com.torrazo.richclient.http;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * The last requests that went to the server, one line each, for display.
 */
public class RecentNetworkActivities {
	private static final int MAX_ACTIVITIES = 10;

	private final LinkedList<String> _activities = new LinkedList<String>();

	/**
	 * Adds a request, dropping the oldest one when the list is full.
	 */
	public synchronized void Append(String url, int elapsedTime, int uploadedBytes, int downloadedBytes) {
		String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
		// Locale.US keeps the digits and clock format fixed whatever the device locale.
		_activities.addLast(String.format(Locale.US, "%s %s: %d ms, %d bytes up, %d bytes down", time, url, elapsedTime,
				uploadedBytes, downloadedBytes));
		// Adding before trimming means the eleventh request pushes out the first.
		if (_activities.size() > MAX_ACTIVITIES)
			_activities.removeFirst();
	}

	@Override
	public synchronized String toString() {
		StringBuilder text = new StringBuilder();
		for (String activity : _activities)
			text.append(activity).append('\n');
		return text.toString();
	}
}
