/*
 * String helpers: one fits a wildcard pattern to a fixed length for a range bound, and the other
 * splits a string at delimiter characters.
 */
package com.torrazo.util;

import java.util.StringTokenizer;

public class StrUtil
{
	/**
	 * Fits the string to len characters for a range bound. A '*' wildcard and the rest of the
	 * string after it become filler up to len, and each '?' becomes one filler. A string without
	 * wildcards is returned unchanged.
	 */
	public static String searchAndReplaceWildChars(String str, int len, char filler)
	{
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '*') {
				// If the text before '*' already has len characters, nothing is added and the
				// result ends there; "AB*" with len 5 and filler 'Z' gives "ABZZZ".
				while (sb.length() < len)
					sb.append(filler);
				return sb.toString();
			}
			// "A?C" with filler '0' becomes "A0C"; without '*' the result keeps its length and is
			// not padded.
			sb.append(c == '?' ? filler : c);
		}
		return sb.toString();
	}

	/**
	 * The parts of the string between the delimiter characters, without empty parts.
	 */
	public static String[] tokenize(String str, String delimiters)
	{
		// Consecutive delimiters yield no empty token: "a,,b" with "," gives [a, b].
		StringTokenizer tokenizer = new StringTokenizer(str, delimiters);
		String[] tokens = new String[tokenizer.countTokens()];
		for (int i = 0; i < tokens.length; i++)
			tokens[i] = tokenizer.nextToken();
		return tokens;
	}
}
