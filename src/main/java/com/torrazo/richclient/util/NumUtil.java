/*
 * Converts decimal strings to a hex-led form and back. EncodeDecode applies one direction to an
 * argument list and logs each pair. encode and decode are exact inverses for values up to 127
 * decimal places.
 */
package com.torrazo.richclient.util;

import java.math.BigDecimal;

import com.torrazo.util.Logger;

/**
 * Numeric encode/decode of the /NumericEncode= and /NumericDecode= modes. A decimal number is
 * encoded as hex: one byte holding the sign (0x80) and the count of decimal places, then one
 * hex digit per decimal digit ("-123.45" gives "8212345").
 */
public class NumUtil
{
	public enum NumUtilOperation
	{
		ENCODE, DECODE
	}

	/**
	 * Converts the value after the '=' of the first argument and each further argument, writes
	 * each "value = result" line to the log and returns the results.
	 */
	public static String[] EncodeDecode(String[] args, NumUtilOperation operation)
	{
		String[] results = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			// The first argument carries the mode switch, so only the text after its first '=' is
			// converted. Without an '=', indexOf gives -1 and the whole argument is used.
			String value = (i == 0) ? args[0].substring(args[0].indexOf('=') + 1) : args[i];
			results[i] = (operation == NumUtilOperation.ENCODE) ? encode(value) : decode(value);
			Logger.getInstance().writeToLog(value + " = " + results[i], true);
		}
		return results;
	}

	static String encode(String number)
	{
		BigDecimal value = new BigDecimal(number.trim());
		// A negative scale is raised to 0 so that the digits carry the trailing zeros: "1E+3" has
		// scale -3 and encodes as head 00 with digits 1000.
		int scale = Math.max(value.scale(), 0);
		// Only the head's low seven bits hold the scale, so more than 127 places cannot be
		// encoded.
		if (scale > 0x7f)
			throw new NumberFormatException("Too many decimal places: " + number);
		// For -123.45, abs gives 123.45, and its unscaled value at scale 2 is 12345.
		String digits = value.abs().setScale(scale).unscaledValue().toString();
		// The sign bit is set only for negative values, so zero is never encoded as negative; for
		// -123.45 the head is 2 | 0x80 = 0x82.
		int head = scale | (value.signum() < 0 ? 0x80 : 0);
		return String.format("%02x", head) + digits;
	}

	static String decode(String encoded)
	{
		encoded = encoded.trim();
		// The head is the first two hex digits. For "8212345" it is 0x82: scale 2, sign set,
		// digits 12345, giving -123.45.
		int head = Integer.parseInt(encoded.substring(0, 2), 16);
		BigDecimal value = new BigDecimal(new java.math.BigInteger(encoded.substring(2)), head & 0x7f);
		// toPlainString avoids exponent notation, so "001000" decodes as 1000 and not as 1E+3.
		return ((head & 0x80) != 0 ? value.negate() : value).toPlainString();
	}
}
