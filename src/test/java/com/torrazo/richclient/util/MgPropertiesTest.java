/*
 * Reads a properties document of entry elements into MgProperties, checks lookups, the
 * independence of a clone and the order of keys, then writes it with storeToXML and reads that
 * output again, expecting the same keys in the same order with the same values. A second test
 * shows that XML which cannot be read throws IllegalArgumentException and leaves the object empty.
 */
package com.torrazo.richclient.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/** execution properties read from XML, changed, and stored back to XML that reads the same. */
public class MgPropertiesTest {
	/**
	 * Holds escaped characters and an empty entry, both of which the round trip must keep.
	 */
	private static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<properties>\n"
			+ "  <entry key=\"protocol\">http</entry>\n  <entry key=\"server\">127.0.0.1:8080</entry>\n"
			+ "  <entry key=\"prgname\">Orders &amp; &lt;Items&gt;</entry>\n  <entry key=\"password\"></entry>\n</properties>";

	@Test
	public void loadsChangesAndStoresProperties() {
		MgProperties props = new MgProperties();
		props.loadFromXML(XML, "UTF_8");
		assertEquals(4, props.size());
		assertEquals("Orders & <Items>", props.get("prgname"));
		assertEquals("127.0.0.1:8080", props.getProperty("server"));
		assertEquals("", props.get("password"));
		// Keys are case-sensitive: Server finds nothing.
		assertNull(props.get("Server"));

		// The clone keeps its own entries: changing props afterwards leaves copy's server as it
		// was.
		MgProperties copy = props.clone();
		props.set("server", "other");
		props.remove("password");
		// Quotes and slashes in the value must be written so that they read back the same.
		props.set("URL", "http://h/\"q\"");
		assertEquals("127.0.0.1:8080", copy.get("server"));
		// Keys keep insertion order: the removed key is gone and the new URL key comes last.
		assertArrayEquals(new String[] { "protocol", "server", "prgname", "URL" }, props.AllKeys());

		StringBuilder xml = new StringBuilder();
		props.storeToXML(xml);
		MgProperties reloaded = new MgProperties();
		reloaded.loadFromXML(xml.toString(), "UTF_8");
		assertArrayEquals(props.AllKeys(), reloaded.AllKeys());
		for (String key : props.AllKeys())
			assertEquals(props.get(key), reloaded.get(key));
	}

	@Test
	public void xmlThatCannotBeReadIsRejectedAndAddsNothing() {
		MgProperties props = new MgProperties();
		try {
			props.loadFromXML("<html><body>Not found</p></html>", "UTF_8");
			fail("malformed XML accepted");
		} catch (IllegalArgumentException expected) {
		}
		// Nothing from the failed read is kept.
		assertEquals(0, props.size());
	}
}
