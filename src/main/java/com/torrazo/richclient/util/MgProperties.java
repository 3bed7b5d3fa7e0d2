/*
 * Keeps string keys and values in the order they were first set, and moves them to and from a
 * small XML form. loadFromXML parses the text with the DOM parser and passes every entry element
 * through set. storeToXML writes the map back out in key order, escaping keys and values. clone
 * gives a second object whose map can change without affecting the first.
 */
package com.torrazo.richclient.util;

import java.io.StringReader;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.torrazo.util.Logger;
import com.torrazo.util.Xml.XmlParser;

/**
 * The execution properties: keys (case-sensitive) and values in the order they were set. In XML
 * they are written as
 * <pre>&lt;properties&gt;&lt;entry key="server"&gt;host:port&lt;/entry&gt;...&lt;/properties&gt;</pre>
 */
public class MgProperties implements Cloneable
{
	/**
	 * LinkedHashMap keeps keys in the order they were first put; setting a key that already exists
	 * replaces its value but leaves its place unchanged.
	 */
	private LinkedHashMap<String, String> _properties = new LinkedHashMap<String, String>();

	public int size()
	{
		return _properties.size();
	}

	/**
	 * The value of the key, or null when it is not set.
	 */
	public String get(String key)
	{
		return _properties.get(key);
	}

	public String getProperty(String key)
	{
		return get(key);
	}

	public void set(String key, String value)
	{
		_properties.put(key, value);
	}

	public void remove(String key)
	{
		_properties.remove(key);
	}

	public String[] AllKeys()
	{
		return _properties.keySet().toArray(new String[0]);
	}

	/**
	 * Adds the entries of the XML. XML that cannot be read adds nothing; the error is logged.
	 */
	public void loadFromXML(String xml)
	{
		// Every RuntimeException is caught here, including the IllegalArgumentException of the
		// two-argument form. Parsing fails before any entry is set, so unreadable XML leaves the
		// current entries as they were.
		try {
			loadFromXML(xml, "UTF-8");
		} catch (RuntimeException e) {
			Logger.getInstance().writeErrorToLog(e);
		}
	}

	/**
	 * Adds the entries of the XML, which is already text in the given encoding. Throws
	 * IllegalArgumentException for XML that cannot be read.
	 */
	public void loadFromXML(String xml, String encoding)
	{
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Entity references stay as reference nodes in the tree instead of being replaced by
			// their text.
			factory.setExpandEntityReferences(false);
			// Trimming drops whitespace before the XML declaration, which the parser would
			// otherwise reject. Reading from a StringReader hands the parser characters, so no
			// bytes are decoded; a null xml fails on trim and is reported as
			// IllegalArgumentException.
			document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
		} catch (Exception e) {
			throw new IllegalArgumentException("Invalid execution properties XML: " + e.getMessage(), e);
		}
		// Entries are found by tag name anywhere in the document, in document order. A key that
		// appears twice ends with its later value, keeping the position of its first appearance.
		NodeList entries = document.getElementsByTagName("entry");
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			set(entry.getAttribute("key"), entry.getTextContent());
		}
	}

	/**
	 * Appends the properties as XML that loadFromXML reads back.
	 */
	public void storeToXML(StringBuilder xml)
	{
		// Writes one entry per line in key order, so reading the result back restores the same
		// keys in the same order.
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<properties>\n");
		for (String key : _properties.keySet()) {
			String value = _properties.get(key);
			// A null value is written as an empty element, and it reads back as an empty string,
			// not null.
			xml.append("<entry key=\"").append(XmlParser.escape(key)).append("\">").append(value != null ? XmlParser.escape(value) : "").append("</entry>\n");
		}
		xml.append("</properties>\n");
	}

	@Override
	public MgProperties clone()
	{
		MgProperties copy = new MgProperties();
		// After the copy, set or remove on either object does not show in the other; the key and
		// value strings themselves are shared.
		copy._properties.putAll(_properties);
		return copy;
	}
}
