package com.torrazo.richclient.cache;

/**
 * A store of server files, each kept with the remote time it had when it was downloaded.
 */
public interface ICacheManager {
	/**
	 * Stores the content of a URL together with its remote time.
	 */
	void putFile(String url, byte[] content, String remoteTime);

	/**
	 * @return the stored content of the URL if it was stored with the same remote time; otherwise null
	 */
	byte[] getFile(String url, String remoteTime);

	/**
	 * @return the stored content of the URL, whatever its time
	 */
	byte[] getFile(String url);
}
