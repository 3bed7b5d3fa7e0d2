/*
 * Encodes and decodes query values as bytes in a chosen android.util.Xml encoding, with helpers
 * that only swap spaces and %20 in URLs. Strings are turned into bytes first, so each non-ASCII
 * character is escaped byte by byte.
 */
package com.torrazo.richclient.http.client;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import android.util.Xml;

/**
 * URL encoding of query values: letters, digits and "-_.!*()" stay, a space becomes '+', any
 * other byte becomes %xx in lower-case hex (so encoded XML starts with "%3c").
 */
public class HttpUtility
{
	private static final String HEX = "0123456789abcdef";

	public static String UrlEncode(String str, Xml.Encoding encoding)
	{
		return UrlEncode(str.getBytes(toCharset(encoding)));
	}

	public static String UrlEncode(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 3);
		for (byte b : bytes) {
			// Masking with 0xff turns negative bytes into 128..255, so c >> 4 stays within the hex
			// table: 0xE9 gives "%e9" and '<' gives "%3c".
			char c = (char) (b & 0xff);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.!*()".indexOf(c) != -1)
				sb.append(c);
			else if (c == ' ')
				sb.append('+');
			else
				sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0xf));
		}
		return sb.toString();
	}

	/**
	 * Turns '+' into a space and each %xx into its byte, reading the bytes in the encoding. A '%'
	 * that is not followed by two hex digits stays as it is.
	 */
	public static String UrlDecode(String str, Xml.Encoding encoding)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(str.length());
		byte[] raw = str.getBytes(toCharset(encoding));
		for (int i = 0; i < raw.length; i++) {
			byte b = raw[i];
			if (b == '+')
				bytes.write(' ');
			else if (b == '%' && i + 2 < raw.length && hexValue(raw[i + 1]) >= 0 && hexValue(raw[i + 2]) >= 0) {
				bytes.write(hexValue(raw[i + 1]) * 16 + hexValue(raw[i + 2]));
				i += 2;
			} else
				bytes.write(b);
		}
		return new String(bytes.toByteArray(), toCharset(encoding));
	}

	public static String UrlEncodeSpaces(String url)
	{
		// Only spaces are touched; every other character keeps its form.
		return url.replace(" ", "%20");
	}

	public static String urlDecodeSpaces(String url)
	{
		return url.replace("%20", " ");
	}

	private static int hexValue(byte b)
	{
		return Character.digit((char) b, 16);
	}

	/**
	 * The Java charset of an android.util.Xml encoding (its name with '-' for '_').
	 */
	private static Charset toCharset(Xml.Encoding encoding)
	{
		// UTF_8 maps to "UTF-8" and ISO_8859_1 to "ISO-8859-1".
		return Charset.forName(encoding.name().replace('_', '-'));
	}
}
