/*
 * Drives MgSAXParser with an anonymous handler that records each callback as a string. This shows
 * that starts precede ends, that attributes come with both calls, and that an element's text
 * arrives unescaped with its end. A second test goes through DatabaseDefinitionsSaxParser into a
 * DatabaseDefinitionsManager. It shows that names are stored upper-cased and that a malformed
 * document throws only after the elements before the fault were already added.
 */
package com.torrazo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.prirara.java.elemnts.NameValueCollection;
import com.torrazo.richclient.local.application.Databases.DatabaseDefinitionsManager;
import com.torrazo.richclient.local.application.Databases.DatabaseDefinitionsSaxParser;
import com.torrazo.richclient.util.MgSAXHandler;

/** MgSAXParser feeds each element with its attributes and text to an MgSAXHandler. */
@RunWith(RobolectricTestRunner.class)
public class MgSAXParserTest {
	@Test
	public void handlerGetsEachElementWithItsAttributesAndText() throws Exception {
		// Final so the anonymous handler can append to it.
		final List<String> events = new ArrayList<String>();
		MgSAXParser.parse("<assemblies><assembly path=\"a.dll\" isSpecific=\"1\">text &amp; more</assembly></assemblies>", new MgSAXHandler() {
			@Override
			public void startElement(String elementName, NameValueCollection attributes) {
				events.add("start " + elementName + " " + attributes.size());
			}

			@Override
			public void endElement(String elementName, String value, NameValueCollection attributes) {
				events.add("end " + elementName + " " + attributes.get("path") + " " + value);
			}
		});
		// The outer element ends with no path attribute (null) and empty text, hence the trailing
		// space; "&amp;" reaches the handler as "&".
		assertEquals("[start assemblies 0, start assembly 2, end assembly a.dll text & more, end assemblies null ]", events.toString());
	}

	@Test
	public void databaseDefinitionsAreBuiltFromTheirElementsAndBrokenXmlStopsTheParse() throws Exception {
		DatabaseDefinitionsManager manager = new DatabaseDefinitionsManager();
		new DatabaseDefinitionsSaxParser("<database name=\"local\" location=\"app.db\" dbtype=\"3\"/>".getBytes("UTF-8"), manager);
		// The definition was named "local" and is found under its upper-cased name.
		assertEquals("app.db", manager.getDatabaseDefinitionByName("LOCAL").getLocation());
		assertEquals(3, manager.getDatabaseDefinitionByName("LOCAL").getDatabaseType());

		// a parse error reaches the caller: elements after it are not reported
		assertThrows(RuntimeException.class, () -> new DatabaseDefinitionsSaxParser("<dbs><database name=\"a\"/><database name=\"b\"></dbs>".getBytes("UTF-8"), manager));
		// "a" was added before the unclosed element broke the parse, and it stays in the manager,
		// upper-cased.
		assertEquals("A", manager.getDatabaseDefinitionByName("A").getName());
		assertNull(manager.getDatabaseDefinitionByName("B"));
	}
}
