/*
 * Checks the URL encoding used for values passed in requests: encoded properties XML uses
 * lower-case percent escapes and '+' for a space, and decodes back to the same text. Decoding
 * leaves a lone '%' as it is, and the spaces-only encoder turns each space into %20.
 */
package com.torrazo.richclient.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.util.Xml;

/** properties XML passed URL-encoded as an argument, cache URLs decoded before use. */
public class HttpUtilityTest {
	@Test
	public void encodedPropertiesXmlStartsWithTheLowerCaseMarkerAndDecodesBack() {
		String xml = "<properties><entry key=\"prgname\">Main prog é+1%</entry></properties>";
		String encoded = HttpUtility.UrlEncode(xml, Xml.Encoding.UTF_8);
		// ClientManager.LoadExecutionProps recognises encoded XML by this prefix
		assertTrue(encoded, encoded.startsWith("%3c"));
		// The 'é' becomes its two UTF-8 bytes, %c3%a9, and a literal '+' and '%' are escaped as
		// %2b and %25, so decoding can't read them as a space or as the start of an escape.
		assertTrue(encoded, encoded.contains("Main+prog+%c3%a9%2b1%25"));
		assertEquals(xml, HttpUtility.UrlDecode(encoded, Xml.Encoding.UTF_8));
	}

	@Test
	public void decodingLeavesAStrayPercentAndHandlesSpaces() {
		assertEquals("CACHE=a b|100%", HttpUtility.UrlDecode("CACHE=a+b|100%", Xml.Encoding.UTF_8));
		assertEquals("http://h/my%20app/x", HttpUtility.UrlEncodeSpaces("http://h/my app/x"));
	}
}
