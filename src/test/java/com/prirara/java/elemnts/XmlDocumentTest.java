/*
 * Each test builds or loads an XmlDocument and compares the text that Save writes to a byte
 * stream, through the save helper, with an exact expected string. The expected strings fix the
 * format: every element is written with a space before '>', an explicit closing tag and a newline
 * after it, and attribute values are escaped again. Loading the saved text and saving it once more
 * must give the same text, and failed loads and saves must reach the caller as RuntimeException.
 */
package com.prirara.java.elemnts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

import java.io.StringReader;

/** An XmlDocument is loaded from a file, saved, and loaded back unchanged. */
public class XmlDocumentTest {
	/**
	 * Gives each test a fresh directory that is deleted afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void savedDocumentLoadsBackWithItsElementsAndAttributes() throws Exception {
		File file = folder.newFile("doc.xml");
		FileOutputStream out = new FileOutputStream(file);
		// The attribute values hold character references, so the load has to unescape them and the
		// save has to escape them again.
		out.write("<root a=\"1 &amp; 2\"><c1 b=\"&quot;x&lt;\"/><c2/></root>".getBytes("UTF-8"));
		out.close();

		XmlDocument doc = new XmlDocument();
		doc.Load(file.getPath());
		assertEquals("root", doc.DocumentElement.Name);
		// Attribute values are read unescaped: "1 &amp; 2" becomes "1 & 2".
		assertEquals("1 & 2", doc.DocumentElement.values.get("a"));
		// NextElement of the first child leads to its sibling, c2.
		assertEquals("c2", doc.DocumentElement.ChildNodes.get(0).NextElement.Name);

		String saved = save(doc);
		// The self-closing c1 and c2 are written with explicit closing tags, and the quote and '<'
		// are written as references again.
		assertEquals("<root a=\"1 &amp; 2\" >\n<c1 b=\"&quot;x&lt;\" ></c1>\n<c2 ></c2>\n</root>\n", saved);
		XmlDocument reloaded = new XmlDocument();
		reloaded.Load(new InputSource(new StringReader(saved)));
		// Saving the reloaded document must reproduce the first save exactly.
		assertEquals(saved, save(reloaded));
	}

	@Test
	public void builtDocumentIsSavedAfterItsDeclaration() {
		XmlDocument doc = new XmlDocument();
		doc.CreateXmlDeclaration("1.0", "UTF-8");
		doc.DocumentElement = new XmlElement("settings");
		// The declaration is written before the root with no newline between them.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><settings ></settings>\n", save(doc));
		// a missing file leaves the document as it was
		doc.Load(new File(folder.getRoot(), "missing.xml").getPath());
		// The element set before the failed load is still the root.
		assertEquals("settings", doc.DocumentElement.Name);
	}

	@Test
	public void secondLoadReplacesTheTreeAndFailuresReachTheCaller() {
		XmlDocument doc = new XmlDocument();
		doc.Load(new InputSource(new StringReader("<a><b/></a>")));
		doc.Load(new InputSource(new StringReader("<c/>")));
		// Only c is left, so the second load replaced the first tree instead of adding to it.
		assertEquals("<c ></c>\n", save(doc));
		// The closing tag doesn't match the open b, so the parse fails and the caller gets a
		// RuntimeException.
		assertThrows(RuntimeException.class, () -> doc.Load(new InputSource(new StringReader("<a><b></a>"))));
		// The directory "no" doesn't exist, so the file can't be created.
		assertThrows(RuntimeException.class, () -> doc.Save(new File(folder.getRoot(), "no/doc.xml").getPath()));
	}

	private static String save(XmlDocument doc) {
		// Saves into memory so the output can be compared as a string.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.Save(out);
		return out.toString();
	}
}
