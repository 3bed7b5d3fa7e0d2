/*
 * Integer parsing that reports failure through its return value, writing the parsed number into a
 * RefObject holder.
 */
package com.torrazo.util;

import com.prirara.java.elemnts.RefObject;

public class IntUtil
{
	/**
	 * Parses a decimal integer into result. On failure result keeps its value and false is
	 * returned.
	 */
	public static boolean TryParse(String str, RefObject<Integer> result)
	{
		try {
			// Surrounding blanks are dropped, so " 42 " gives 42; a null str also gives false,
			// since trim throws.
			result.argvalue = Integer.parseInt(str.trim());
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}
}
