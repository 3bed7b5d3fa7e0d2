/*
 * Records source URLs in an insertion-ordered set, so a URL collected twice is kept once, at its
 * first position.
 */
package com.torrazo.richclient.local;

import java.util.LinkedHashSet;

/**
 * The URLs of the application sources (metadata) that the application read, which it needs to
 * run offline.
 */
public class OfflineRequiredMetadataCollection {
	private final LinkedHashSet<String> _urls = new LinkedHashSet<String>();

	/**
	 * Notes that the source at the URL is required.
	 */
	public void collect(String url) {
		_urls.add(url);
	}
}
