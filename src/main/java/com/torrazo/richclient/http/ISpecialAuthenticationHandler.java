/*
 * Declares what the HTTP client needs from a handler of its own authentication scheme: whether a
 * response concerns it, whether the user grants permission, and the permission information kept
 * for later requests.
 */
package com.torrazo.richclient.http;

/**
 * A handler that watches the server's responses for an authentication scheme of its own (e.g. RSA
 * cookies). The HTTP client consults each handler on every response.
 */
public interface ISpecialAuthenticationHandler {
	/**
	 * @param response the HTTP response
	 * @return true if the handler must intercept the response
	 */
	boolean ShouldHandle(Object response);

	/**
	 * @param browserObject the object through which the user grants the permission
	 * @return true if the permission was granted
	 */
	boolean IsPermissionGranted(Object browserObject);

	void ResetAuthenticationStatus();

	boolean getWasPermissionGranted();

	boolean getWasPermissionInfoUpdated();

	/**
	 * @return the information (e.g. cookies) to be sent with the following requests
	 */
	Object getPermissionInfo();

	void setPermissionInfo(Object value);
}
