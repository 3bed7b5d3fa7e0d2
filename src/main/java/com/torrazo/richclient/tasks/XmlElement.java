/*
 * Gives fillData a forward-only reader over the runtime parser's text. nextTag peeks at the next
 * tag and moves the index to its '<'. read consumes a start tag with its attributes, readEnd
 * consumes the matching end tag, and skip consumes a whole subtree. The only state they share is
 * the parser's current index, so callers must call nextTag and then read or readEnd in document
 * order. Attribute values are unescaped when stored.
 */
package com.torrazo.richclient.tasks;

import java.util.LinkedHashMap;

import com.torrazo.util.Xml.XmlParser;

/**
 * A start tag of the server XML, read at the runtime parser's current index: its name and
 * attributes (unescaped). Also moves the parser over end tags and whole elements.
 */
public class XmlElement {
	private String _name;
	/**
	 * Keeps attributes in source order; a repeated name keeps its last value.
	 */
	private LinkedHashMap<String, String> _attrs = new LinkedHashMap<String, String>();
	private boolean _empty; // written as <x .../>

	/**
	 * Moves the parser to the next tag
	 * 
	 * @return the tag's name ("/x" for an end tag), null at the end of the data
	 */
	public static String nextTag(XmlParser parser) {
		String data = parser.getXMLdata();
		// Text between tags is passed over, because the search jumps to the next '<'.
		int i = data == null ? -1 : data.indexOf('<', parser.getCurrIndex());
		if (i == -1)
			return null;
		parser.setCurrIndex(i);
		int end = i + 1;
		// An end tag keeps its slash, so "</task>" gives "/task"; the name stops at whitespace,
		// '/' or '>', so "<prop id="1"/>" gives "prop".
		if (end < data.length() && data.charAt(end) == '/')
			end++;
		while (end < data.length() && " \t\r\n/>".indexOf(data.charAt(end)) == -1)
			end++;
		return data.substring(i + 1, end);
	}

	/**
	 * Reads the start tag at the parser's current index and moves the parser past it
	 * 
	 * @throws Exception for a malformed tag
	 */
	public static XmlElement read(XmlParser parser) throws Exception {
		String data = parser.getXMLdata();
		int i = parser.getCurrIndex();
		if (data == null || i >= data.length() || data.charAt(i) != '<')
			throw new Exception("malformed XML: no tag at " + i);
		XmlElement elem = new XmlElement();
		int p = i + 1;
		while (p < data.length() && " \t\r\n/>".indexOf(data.charAt(p)) == -1)
			p++;
		elem._name = data.substring(i + 1, p);
		// The name must begin with a letter, so a '<' followed by '!', '?' or a space fails here.
		if (elem._name.length() == 0 || !Character.isLetter(elem._name.charAt(0)))
			throw new Exception("malformed tag at " + i);
		while (true) {
			while (p < data.length() && Character.isWhitespace(data.charAt(p)))
				p++;
			if (p >= data.length())
				throw new Exception("malformed tag <" + elem._name + ">: no end");
			char c = data.charAt(p);
			if (c == '>')
				break;
			if (c == '/') {
				if (p + 1 >= data.length() || data.charAt(p + 1) != '>')
					throw new Exception("malformed tag <" + elem._name + "> at " + p);
				elem._empty = true;
				p++;
				break;
			}
			// Everything up to the next '=' is taken as the name, which is then checked against
			// word characters, colon, dot and dash.
			int eq = data.indexOf('=', p);
			if (eq == -1)
				throw new Exception("malformed attribute in <" + elem._name + "> at " + p);
			String attr = data.substring(p, eq).trim();
			int q = eq + 1;
			while (q < data.length() && Character.isWhitespace(data.charAt(q)))
				q++;
			if (!attr.matches("[\\w:.-]+") || q >= data.length() || (data.charAt(q) != '"' && data.charAt(q) != '\''))
				throw new Exception("malformed attribute in <" + elem._name + "> at " + p);
			// The value ends at the next quote of the same kind, so a value in double quotes may
			// contain single quotes and the reverse.
			int endQuote = data.indexOf(data.charAt(q), q + 1);
			if (endQuote == -1)
				throw new Exception("malformed attribute " + attr + " in <" + elem._name + ">");
			elem._attrs.put(attr, XmlParser.unescape(data.substring(q + 1, endQuote)));
			p = endQuote + 1;
		}
		// The loop leaves p on '>', even for a self-closed tag, where the '/' case advanced it, so
		// the index lands just past the tag.
		parser.setCurrIndex(p + 1);
		return elem;
	}

	/**
	 * Moves the parser past the end tag of name, which must be the next tag
	 */
	public static void readEnd(XmlParser parser, String name) throws Exception {
		String tag = nextTag(parser);
		if (!("/" + name).equals(tag))
			throw new Exception("malformed XML: </" + name + "> expected, found " + (tag == null ? "the end" : "<" + tag + ">"));
		// nextTag left the index on '<', so this moves it to just after the next '>'.
		parser.setCurrIndex(parser.getXMLdata().indexOf('>', parser.getCurrIndex()) + 1);
	}

	/**
	 * Moves the parser past the element at its current index, with all that it holds
	 */
	public static void skip(XmlParser parser) throws Exception {
		// Nested children are skipped recursively, one level of recursion per level of nesting.
		XmlElement elem = read(parser);
		if (!elem._empty) {
			String tag;
			while ((tag = nextTag(parser)) != null && !tag.startsWith("/"))
				skip(parser);
			readEnd(parser, elem._name);
		}
	}

	public String getName() {
		return _name;
	}

	/**
	 * @return true when the element has no content (&lt;x .../&gt;)
	 */
	public boolean isEmpty() {
		return _empty;
	}

	public boolean has(String attr) {
		return _attrs.containsKey(attr);
	}

	public String get(String attr) {
		return _attrs.get(attr);
	}

	public String get(String attr, String defaultValue) {
		String val = _attrs.get(attr);
		return val != null ? val : defaultValue;
	}

	public int getInt(String attr, int defaultValue) throws Exception {
		String val = _attrs.get(attr);
		if (val == null || val.length() == 0)
			return defaultValue;
		try {
			// Surrounding spaces are allowed, so " 12 " gives 12, while "1.5" throws.
			return Integer.parseInt(val.trim());
		} catch (NumberFormatException e) {
			throw new Exception("bad number in <" + _name + " " + attr + "=\"" + val + "\">");
		}
	}

	/**
	 * @return true for Y/1/true, false for other values, defaultValue when absent
	 */
	public boolean getBool(String attr, boolean defaultValue) {
		String val = _attrs.get(attr);
		if (val == null || val.length() == 0)
			return defaultValue;
		// Only the "true" test ignores case: "TRUE" gives true, but "y" gives false.
		return val.equals("Y") || val.equals("1") || val.equalsIgnoreCase("true");
	}
}
