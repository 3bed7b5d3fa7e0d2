/*
 * Wraps a BigDecimal that holds a runtime number. The value can be parsed from text, converted to
 * and from whole numbers, and compared by value, so 1.50 equals 1.5.
 */
package com.torrazo.unipaas.management.data;

import java.math.BigDecimal;

/**
 * A runtime numeric value, kept as a decimal number
 */
public class NUM_TYPE {
	private BigDecimal _value = BigDecimal.ZERO;

	public NUM_TYPE() {
	}

	/**
	 * @param numStr a decimal number with '.' (blank is 0)
	 */
	public NUM_TYPE(String numStr) {
		// Null or blank text gives 0; other text that BigDecimal cannot parse throws
		// NumberFormatException.
		if (numStr != null && numStr.trim().length() > 0)
			_value = new BigDecimal(numStr.trim());
	}

	/**
	 * @return the whole part of the number
	 */
	public int NUM_2_LONG() {
		// intValue drops the fraction and keeps only the low 32 bits when the number is too large.
		return _value.intValue();
	}

	public void NUM_4_LONG(long num) {
		_value = BigDecimal.valueOf(num);
	}

	/**
	 * @return the number that the leading digits of str (with an optional sign) form, 0 when none
	 */
	public long a_2_long(String str) {
		// For example, " -42abc" gives -42, "+7" gives 7 and "-" gives 0. A null str throws, and
		// digits past the range of long throw NumberFormatException.
		String trimmed = str.trim();
		int digitsStart = (trimmed.startsWith("-") || trimmed.startsWith("+")) ? 1 : 0;
		int end = digitsStart;
		while (end < trimmed.length() && Character.isDigit(trimmed.charAt(end)))
			end++;
		return end == digitsStart ? 0 : Long.parseLong(trimmed.substring(0, end).replace("+", ""));
	}

	@Override
	public String toString() {
		// Trailing zeros are stripped without exponent notation: 1.500 prints 1.5 and 100 prints
		// 100.
		return _value.stripTrailingZeros().toPlainString();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NUM_TYPE && _value.compareTo(((NUM_TYPE) obj)._value) == 0;
	}

	@Override
	public int hashCode() {
		// Trailing zeros are stripped so that 2.0 and 2, which are equal under compareTo, hash
		// alike.
		return _value.stripTrailingZeros().hashCode();
	}
}
