/*
 * The parser's state is a string and an index into it. Every instance method reads or moves that
 * index, and a history stack saves pairs of data and index, so that a nested document can be read
 * and the outer one resumed where it stopped. The static helpers work on strings alone: getTokens
 * splits a tag's attribute text into name and value pairs, and escape and unescape convert between
 * text and character references.
 */
package com.torrazo.util.Xml;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Walks an XML string tag by tag, the way the runtime reads the server's responses. The current
 * index is a position in the data; getNextTag moves it to the next '<' and leaves it there, so
 * the caller reads the tag from the current index and then moves past it.
 */
public class XmlParser
{
	/**
	 * Null until setXMLdata runs; getNextTag returns null while it is.
	 */
	private String _xmlData;
	private int _currIndex;
	/**
	 * Each entry is a {String data, Integer index} pair, taken back last in, first out.
	 */
	private Stack<Object[]> _history = new Stack<Object[]>();

	public XmlParser()
	{
	}

	public String getXMLdata()
	{
		return _xmlData;
	}

	/**
	 * Sets the data; the current index is kept.
	 */
	public void setXMLdata(String data)
	{
		_xmlData = data;
	}

	public int getCurrIndex()
	{
		return _currIndex;
	}

	public void setCurrIndex(int index)
	{
		_currIndex = index;
	}

	public void add2CurrIndex(int add)
	{
		_currIndex += add;
	}

	/**
	 * Moves the current index just past the next '>'.
	 */
	public void setCurrIndex2EndOfTag()
	{
		// With no '>' after the index, indexOf gives -1 and the index becomes 0.
		_currIndex = _xmlData.indexOf('>', _currIndex) + 1;
	}

	/**
	 * The data from the current index up to endIdx (exclusive).
	 */
	public String getXMLsubstring(int endIdx)
	{
		// Throws StringIndexOutOfBoundsException when endIdx lies before the current index or past
		// the end.
		return _xmlData.substring(_currIndex, endIdx);
	}

	/**
	 * Moves the current index to the next '<' and returns that tag's name ("/name" for a closing
	 * tag), or null when no tag follows.
	 */
	public String getNextTag()
	{
		// An index outside the data gives null instead of an exception.
		if (_xmlData == null || _currIndex < 0 || _currIndex >= _xmlData.length())
			return null;
		int start = _xmlData.indexOf('<', _currIndex);
		if (start == -1)
			return null;
		// The index stays on '<', so calling again returns the same tag until the caller moves
		// past it, for example with setCurrIndex2EndOfTag.
		_currIndex = start;
		int end = start + 1;
		// The slash of a closing tag is kept in the name: "</row>" gives "/row".
		if (end < _xmlData.length() && _xmlData.charAt(end) == '/')
			end++;
		while (end < _xmlData.length()) {
			char c = _xmlData.charAt(end);
			// The name ends at '>', '/' or whitespace, so "<fld id=" gives "fld" and "<br/>" gives
			// "br"; a tag cut off by the end of the data gives its name up to that end.
			if (c == '>' || c == '/' || Character.isWhitespace(c))
				break;
			end++;
		}
		return _xmlData.substring(start + 1, end);
	}

	/**
	 * Saves the data and the current index, so that another document can be read in between.
	 */
	public void push()
	{
		_history.push(new Object[] { _xmlData, _currIndex });
	}

	/**
	 * Restores the data and index saved by the last push.
	 */
	public void pop()
	{
		// java.util.Stack throws EmptyStackException when pop runs without a matching push.
		Object[] saved = _history.pop();
		_xmlData = (String) saved[0];
		_currIndex = (Integer) saved[1];
	}

	/**
	 * Splits the text at each delimiter character. With '"' as the delimiter the parts alternate
	 * between what lies outside and inside the quotes: the outside parts lose their blanks and '=',
	 * so ' a="1" b="2" /' gives [a, 1, b, 2]; the quoted values stay as they are.
	 */
	public static ArrayList<String> getTokens(String str, String delimiters)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		int start = 0;
		// i runs up to the length itself, so the text after the last delimiter also becomes a
		// token.
		for (int i = 0; i <= str.length(); i++) {
			if (i == str.length() || delimiters.indexOf(str.charAt(i)) != -1) {
				String token = str.substring(start, i);
				// Even positions hold names and are cleaned of '=' and blanks; odd positions hold
				// values and are kept exactly, even when they contain '=' or blanks.
				if (tokens.size() % 2 == 0)
					token = token.replace("=", "").trim();
				tokens.add(token);
				// For an empty string the single token "" makes the count odd and is removed, so
				// the result is empty.
				start = i + 1;
			}
		}
		// what follows the last value (blanks, "/") is no name of a value
		if (tokens.size() % 2 == 1)
			tokens.remove(tokens.size() - 1);
		return tokens;
	}

	/**
	 * Writes the characters that XML text and attribute values can't hold as is (&amp; &lt; &gt;
	 * &quot; &apos;) as character references.
	 */
	public static String escape(String str)
	{
		// Null gives null; '&' is handled like the other characters, so text that is already
		// escaped is escaped again: "&lt;" becomes "&amp;lt;".
		if (str == null)
			return null;
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces the XML character references (&lt; &gt; &quot; &apos; &amp; &#n; &#xn;) with the
	 * characters they stand for.
	 */
	public static String unescape(String str)
	{
		// Text with no '&' is returned as the same object.
		if (str == null || str.indexOf('&') == -1)
			return str;
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			// The ';' is searched from the '&' onward, so "a & b;" tries " b" as a reference,
			// which matches nothing, and the '&' is kept.
			int semi = c == '&' ? str.indexOf(';', i) : -1;
			if (semi == -1) {
				sb.append(c);
				i++;
				continue;
			}
			String entity = str.substring(i + 1, semi);
			// One pass only, so "&amp;lt;" becomes "&lt;" and not "<". "&#x41;" is read as
			// hexadecimal and "&#65;" as decimal, and appendCodePoint writes a value above 0xFFFF
			// as a surrogate pair; digits that don't parse throw NumberFormatException.
			if (entity.equals("lt"))
				sb.append('<');
			else if (entity.equals("gt"))
				sb.append('>');
			else if (entity.equals("quot"))
				sb.append('"');
			else if (entity.equals("apos"))
				sb.append('\'');
			else if (entity.equals("amp"))
				sb.append('&');
			else if (entity.startsWith("#x") || entity.startsWith("#X"))
				sb.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
			else if (entity.startsWith("#"))
				sb.appendCodePoint(Integer.parseInt(entity.substring(1)));
			else {
				// For an unknown name such as "&nbsp;", only the '&' is copied and scanning
				// continues at the next character, so "nbsp;" is copied unchanged.
				sb.append(c);
				i++;
				continue;
			}
			// Skips past the ';' of the reference that was just replaced.
			i = semi + 1;
		}
		return sb.toString();
	}
}
