/*
 * Walks a small server response with XmlParser the way the runtime does. getNextTag names the next
 * tag but leaves the index on its '<', setCurrIndex2EndOfTag moves past it, and the caller cuts
 * out the attribute text itself and splits it on quotes. Another document is pushed before the
 * walk and popped after it, which shows that push and pop save and restore both the data and the
 * index. The second test covers escape and unescape of the predefined entities and of numeric
 * references.
 */
package com.torrazo.util.Xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/** The runtime walks a server response tag by tag and reads attributes by quote tokens. */
public class XmlParserTest {
	private static final String RESPONSE = "<xml id=\"MGDATA\"><globalparams val=\"a &amp; b\"/>\n<taskURL value=\"CACHE=t.xml|1\" refList=\"\"/><task id=\"1\"></task></xml>";

	@Test
	public void walksTagsAndReadsTheirAttributesWhileAnotherDocumentIsPushed() {
		XmlParser parser = new XmlParser();
		parser.setXMLdata("<outer/>");
		// Index 3 on the outer document is checked again after pop.
		parser.setCurrIndex(3);
		parser.push();
		parser.setXMLdata(RESPONSE);
		parser.setCurrIndex(0);

		assertEquals("xml", parser.getNextTag());
		parser.setCurrIndex2EndOfTag();
		assertEquals("globalparams", parser.getNextTag());
		// the index stays on the '<' so the caller can read the whole tag, as ClientManager.fillGlobalParams does
		int end = parser.getXMLdata().indexOf("/>", parser.getCurrIndex());
		String tag = parser.getXMLsubstring(end);
		assertEquals("<globalparams val=\"a &amp; b\"", tag);
		// tag.indexOf("globalparams") is 1, plus 12 gives 13, which moves the index just past the
		// name so the substring starts at the attributes.
		parser.add2CurrIndex(tag.indexOf("globalparams") + "globalparams".length());
		// Splitting on quotes gives name and value in turn; the value keeps its escaping until
		// unescape is called.
		assertEquals(Arrays.asList("val", "a &amp; b"), XmlParser.getTokens(parser.getXMLsubstring(end), "\""));
		assertEquals("a & b", XmlParser.unescape("a &amp; b"));
		parser.setCurrIndex2EndOfTag();

		assertEquals("taskURL", parser.getNextTag());
		int taskUrlEnd = parser.getXMLdata().indexOf(">", parser.getCurrIndex());
		// 7 + 1 = 8 skips the '<' and the tag name.
		parser.add2CurrIndex("taskURL".length() + 1);
		// an empty value keeps its place, so value i is always token 2i+1
		assertEquals(Arrays.asList("value", "CACHE=t.xml|1", "refList", ""), XmlParser.getTokens(parser.getXMLsubstring(taskUrlEnd), "\""));
		parser.setCurrIndex2EndOfTag();

		assertEquals("task", parser.getNextTag());
		parser.setCurrIndex2EndOfTag();
		assertEquals("/task", parser.getNextTag());
		parser.setCurrIndex2EndOfTag();
		assertEquals("/xml", parser.getNextTag());
		parser.setCurrIndex2EndOfTag();
		// Past the last tag there is nothing left to name.
		assertNull(parser.getNextTag());

		parser.pop();
		assertEquals("<outer/>", parser.getXMLdata());
		assertEquals(3, parser.getCurrIndex());
	}

	@Test
	public void escapeAndUnescapeAreInverseAndUnknownReferencesStay() {
		String text = "<a href=\"x\">Tom's & Jerry's</a>";
		assertEquals("&lt;a href=&quot;x&quot;&gt;Tom&apos;s &amp; Jerry&apos;s&lt;/a&gt;", XmlParser.escape(text));
		assertEquals(text, XmlParser.unescape(XmlParser.escape(text)));
		// Decimal 233 and hex 41 are decoded, while &nbsp; and a lone & are left as they are.
		assertEquals("\u00e9A &nbsp; &", XmlParser.unescape("&#233;&#x41; &nbsp; &"));
	}
}
