/*
 * Delegates to the basic encoder of java.util.Base64, which returns a new byte array.
 */
package com.torrazo.richclient.util;

/**
 * Standard Base64 (RFC 4648, with padding, no line breaks).
 */
public class Base64
{
	public static byte[] encode(byte[] data)
	{
		return java.util.Base64.getEncoder().encode(data);
	}
}
