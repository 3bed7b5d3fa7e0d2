/*
 * An HttpException that also carries the client's numeric error code, fixed in the constructor;
 * callers test the code through IsConnectionFailed instead of reading the message.
 */
package com.torrazo.richclient.http.client;

import org.apache.http.HttpException;

/**
 * An HTTP failure with the client's error code: 101 connection failed (or no network),
 * 102 download timeout, 103 inaccessible URL.
 */
public class MgHttpException extends HttpException {
	private static final long serialVersionUID = 1L;

	private final int _errorCode;

	public MgHttpException(String msg, int errorCode) {
		super(msg);
		_errorCode = errorCode;
	}

	/**
	 * @return true if the server could not be reached (error code 101)
	 */
	public final boolean IsConnectionFailed() {
		return _errorCode == 101;
	}
}
