package com.torrazo.richclient.cache;

/**
 * A failure of the cache manager or of its encryptor.
 */
public class CacheManagerException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CacheManagerException(String message) {
		super(message);
	}
}
