/*
 * Asks the application's ConnectivityManager, reached through GlobalClass.GetApp, for the active
 * network.
 */
package com.torrazo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavatia.myact.GlobalClass;

public class NetworkUtil
{
	/**
	 * True when the device has a connected network.
	 */
	public static boolean isNetworkAvailable()
	{
		ConnectivityManager manager = (ConnectivityManager) GlobalClass.GetApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		// A missing manager or no active network both count as no network.
		return info != null && info.isConnected();
	}
}
