/*
 * Asks the JVM's default proxy selector which proxies apply to a URL and keeps only the real
 * proxies, dropping DIRECT entries, so a URL reached without a proxy leaves the list empty.
 */
package com.torrazo.richclient.http.client;

import com.torrazo.util.Logger;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * The proxy servers through which a URL is reached.
 */
public class ProxyServers {
	private final ArrayList<Proxy> _proxies = new ArrayList<Proxy>();

	/**
	 * Finds the proxy servers that the system selects for the URL.
	 */
	public final void initialize(String url) {
		// Cleared first, so a malformed URL, which is only logged, leaves an empty list rather
		// than the previous URL's proxies.
		_proxies.clear();
		try {
			for (Proxy proxy : ProxySelector.getDefault().select(new URI(url)))
				if (proxy.type() != Proxy.Type.DIRECT)
					_proxies.add(proxy);
		} catch (URISyntaxException e) {
			Logger.getInstance().writeWarningToLog(e);
		}
	}
}
