/*
 * Checks DateTimeUtils.Parse with both its strict pattern and its fallback that splits on
 * separators. It also checks ToString with a standard pattern and with the tenths-of-a-second form
 * that only the fallback writes.
 */
package com.torrazo.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/** Server times are parsed and dates formatted, also through the hand-made fallbacks. */
public class DateTimeUtilsTest {
	@SuppressWarnings("deprecation")
	@Test
	public void parsesStrictAndFallbackFormsAndFormatsThem() {
		// The deprecated constructor counts years from 1900 and months from zero, hence the 1900
		// offset and the 11.
		Date expected = new Date(2020 - 1900, 11, 25, 10, 30, 5);
		assertEquals(expected, DateTimeUtils.Parse("25/12/2020 10:30:05"));
		// not the strict pattern: the fallback splits on / - : and blank
		assertEquals(expected, DateTimeUtils.Parse("25-12-2020 10:30:05"));
		assertEquals("25/12/2020 10:30:05", DateTimeUtils.ToString(expected, "dd/MM/yyyy HH:mm:ss"));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void logTimeFormatGivesTenthsOfASecond() {
		// "HH:mm:ss.f" (the Logger's format) is not a SimpleDateFormat pattern, so the fallback writes it
		Date date = new Date(new Date(2020 - 1900, 0, 2, 3, 4, 5).getTime() + 999);
		// 5 seconds and 999 ms give the digit 9, so the tenths are cut off rather than rounded;
		// rounding would carry into the seconds.
		assertEquals("03:04:05.9", DateTimeUtils.ToString(date, "HH:mm:ss.f"));
		// A pattern the fallback doesn't know gives the empty string, not an exception.
		assertEquals("", DateTimeUtils.ToString(date, "unknown.f"));
	}
}
