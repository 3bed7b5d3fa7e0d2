/*
 * Static string helpers with their null and edge cases spelled out; none keeps state, and each
 * works only on its arguments.
 */
package com.prirara.java.elemnts;

public final class DotNetToJavaStringHelper
{
	public static boolean isNullOrEmpty(String string)
	{
		return string == null || string.length() == 0;
	}

	/**
	 * False when either string is null.
	 */
	public static boolean StartWithIgnoreCase(String string, String prefix)
	{
		if (string == null || prefix == null)
			return false;
		// Compares the first prefix.length() characters ignoring case; a prefix longer than the
		// string gives false, an empty prefix true.
		return string.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/**
	 * Compares by character codes; a null string sorts before any other.
	 */
	public static int CompareOrdinal(String strA, String strB)
	{
		if (strA == null)
			return strB == null ? 0 : -1;
		if (strB == null)
			return 1;
		// compareTo returns the difference of the first differing char codes, or of the lengths
		// when one string starts the other: "ab" against "abc" gives -1.
		return strA.compareTo(strB);
	}

	public static String insert(String string, int index, String value)
	{
		// index must lie in 0..length or substring throws; insert("abc", 1, "X") gives "aXbc".
		return string.substring(0, index) + value + string.substring(index);
	}

	/**
	 * Removes from the end every character that is one of trimChars.
	 */
	public static String trimEnd(String string, Character[] trimChars)
	{
		int end = string.length();
		// Stops at the first character not in trimChars, so only the trailing run goes: "a..b.."
		// trimmed of '.' gives "a..b".
		while (end > 0 && contains(trimChars, string.charAt(end - 1)))
			end--;
		return string.substring(0, end);
	}

	private static boolean contains(Character[] chars, char c)
	{
		for (Character ch : chars)
			if (ch.charValue() == c)
				return true;
		return false;
	}

	/**
	 * Left-aligns the string in totalWidth characters, filling the right with paddingChar.
	 */
	public static String padRight(String string, int totalWidth, char paddingChar)
	{
		StringBuilder sb = new StringBuilder(string);
		// A string already totalWidth long or longer comes back unchanged.
		while (sb.length() < totalWidth)
			sb.append(paddingChar);
		return sb.toString();
	}

	/**
	 * Parses the digits in the given base; up to 32 bits, so "FFFFFFFF" in base 16 gives -1.
	 */
	public static int ConvertStringToNumberByBase(String value, int fromBase)
	{
		// Parsing as long accepts unsigned 32-bit values; the cast keeps the low 32 bits. Invalid
		// digits throw NumberFormatException.
		return (int) Long.parseLong(value.trim(), fromBase);
	}
}
