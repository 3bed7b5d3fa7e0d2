/*
 * Encodes numbers with NumUtil.EncodeDecode and decodes the result, expecting the original strings
 * back. Only the first element carries the /NumericEncode= or /NumericDecode= prefix; the elements
 * after it are plain values handled in the same mode.
 */
package com.torrazo.richclient.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** the /NumericEncode= and /NumericDecode= modes give back the numbers they were given. */
@RunWith(RobolectricTestRunner.class)
public class NumUtilTest {
	@Test
	public void encodedNumbersDecodeToTheSameNumbers() {
		// The third value has 22 integer digits, more than a long can hold.
		String[] encoded = NumUtil.EncodeDecode(new String[] { "/NumericEncode=" + "-123.45", "0", "1000000000000000000001.5" },
				NumUtil.NumUtilOperation.ENCODE);
		// The encoding of -123.45 is pinned, so any change to the encoding shows here.
		assertEquals("8212345", encoded[0]);
		String[] decoded = NumUtil.EncodeDecode(new String[] { "/NumericDecode=" + encoded[0], encoded[1], encoded[2] },
				NumUtil.NumUtilOperation.DECODE);
		assertArrayEquals(new String[] { "-123.45", "0", "1000000000000000000001.5" }, decoded);
	}

	@Test(expected = NumberFormatException.class)
	public void aValueThatIsNoNumberIsRejected() {
		// A letter inside the number makes encoding throw NumberFormatException.
		NumUtil.EncodeDecode(new String[] { "/NumericEncode=" + "12a" }, NumUtil.NumUtilOperation.ENCODE);
	}
}
