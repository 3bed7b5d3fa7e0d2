/*
 * Gives the client an identifier for the device. It is taken from the platform's secure settings,
 * with a fallback to the network host name.
 */
package com.torrazo.richclient.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import android.provider.Settings;

import com.quavatia.myact.GlobalClass;

public class UniqueIDUtils
{
	/**
	 * The device's Android id; where the device has none, the host name.
	 */
	public static String getUniqueMachineID() throws UnknownHostException
	{
		String id = Settings.Secure.getString(GlobalClass.GetApp().getContentResolver(), Settings.Secure.ANDROID_ID);
		// The host-name lookup runs only when no Android id is set, and only then can
		// UnknownHostException be thrown.
		return id != null ? id : InetAddress.getLocalHost().getHostName();
	}
}
