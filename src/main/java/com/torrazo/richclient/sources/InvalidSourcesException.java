/*
 * A checked exception carrying a message and the cause of the failed commit.
 */
package com.torrazo.richclient.sources;

/**
 * Thrown when the fetched application sources could not be committed.
 */
public class InvalidSourcesException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidSourcesException(String message, Throwable innerException) {
		super(message, innerException);
	}
}
