/*
 * The IME mode codes run from 1 to 8. isValid checks that range, and imeMode2ImeConvMode turns a
 * mode into a set of Android InputType bits.
 */
package com.torrazo.util;

import android.text.InputType;

/**
 * Japanese IME modes of a text control and the Android input types that carry them out.
 */
public class UtilImeJpn
{
	private static final int IME_ON = 1;
	private static final int IME_OFF = 2;
	private static final int IME_DISABLE = 3;
	private static final int IME_HIRAGANA = 4;
	private static final int IME_KATAKANA = 5;
	private static final int IME_KATAKANA_HALF = 6;
	private static final int IME_ALPHA_FULL = 7;
	private static final int IME_ALPHA = 8;

	public static boolean isValid(int imeMode)
	{
		return imeMode >= IME_ON && imeMode <= IME_ALPHA;
	}

	/**
	 * The input type for the mode: the modes that turn the Japanese conversion off ask for a
	 * Latin-only keyboard, the others keep the control's own input type. Multi-line controls keep
	 * the multi-line flag.
	 */
	public static int imeMode2ImeConvMode(int imeMode, boolean multiLine, int inputType)
	{
		// IME_OFF, IME_DISABLE and IME_ALPHA replace the whole input type, dropping the class and
		// flags the control had; every other mode, valid or not, passes inputType through.
		if (imeMode == IME_OFF || imeMode == IME_DISABLE || imeMode == IME_ALPHA)
			inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		// Added after the replacement so that it survives it: IME_OFF on a multi-line control
		// gives TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
		// TYPE_TEXT_FLAG_MULTI_LINE.
		if (multiLine)
			inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		return inputType;
	}
}
