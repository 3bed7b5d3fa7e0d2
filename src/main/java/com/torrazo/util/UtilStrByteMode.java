/*
 * Compares only the default locale's language code, so every Japanese country variant counts.
 */
package com.torrazo.util;

import java.util.Locale;

public class UtilStrByteMode
{
	/**
	 * True when the default locale's language is Japanese.
	 */
	public static boolean isLocaleDefLangJPN()
	{
		return Locale.getDefault().getLanguage().equals(Locale.JAPANESE.getLanguage());
	}
}
