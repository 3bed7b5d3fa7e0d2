/*
 * Holds the user ID in a lazily created single instance; resetInstance drops it, so the next
 * getInstance starts with an empty ID.
 */
package com.torrazo.richclient.security;

/**
 * The logged-in user of the session
 */
public class UserDetails {
	private static UserDetails _instance;
	private String _userId = "";

	public static UserDetails getInstance() {
		if (_instance == null)
			_instance = new UserDetails();
		return _instance;
	}

	public static void resetInstance() {
		_instance = null;
	}

	public String getUserID() {
		return _userId;
	}

	public void setUserID(String userId) {
		_userId = userId;
	}
}
