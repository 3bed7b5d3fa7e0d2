/*
 * Adapts SAX parsing to MgSAXHandler callbacks by keeping two stacks that always have the same
 * depth, one entry per open element: its attributes and a buffer for its text. startElement pushes
 * onto both and reports the start, characters appends only to the innermost buffer, and endElement
 * pops both and reports the end. Because only the innermost buffer collects characters, a parent's
 * value leaves out its children's text: for <a>x<b>y</b>z</a>, b gets "y" and a gets "xz".
 */
package com.torrazo.util;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.prirara.java.elemnts.NameValueCollection;
import com.torrazo.richclient.util.MgSAXHandler;

/**
 * Passes the SAX events of a parse to an MgSAXHandler: each element's start with its attributes,
 * and its end with its attributes and the text directly inside it.
 */
public class ExampleHandler extends DefaultHandler
{
	private MgSAXHandler _handler;
	private ArrayList<NameValueCollection> _attributesStack = new ArrayList<NameValueCollection>();
	private ArrayList<StringBuilder> _valuesStack = new ArrayList<StringBuilder>();

	public ExampleHandler(MgSAXHandler handler)
	{
		_handler = handler;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		NameValueCollection attrs = new NameValueCollection();
		// Attributes are keyed by qualified name, so a prefixed attribute keeps its prefix.
		for (int i = 0; i < attributes.getLength(); i++)
			attrs.add(attributes.getQName(i), attributes.getValue(i));
		_attributesStack.add(attrs);
		_valuesStack.add(new StringBuilder());
		_handler.startElement(qName, attrs);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Characters outside the root element have no open buffer and are dropped.
		if (!_valuesStack.isEmpty())
			_valuesStack.get(_valuesStack.size() - 1).append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		// SAX pairs every end with a start, so both stacks are non-empty here.
		NameValueCollection attrs = _attributesStack.remove(_attributesStack.size() - 1);
		String value = _valuesStack.remove(_valuesStack.size() - 1).toString();
		try {
			_handler.endElement(qName, value, attrs);
		} catch (SAXException e) {
			// A SAXException passes through unchanged; any other exception is wrapped, because
			// endElement may only throw SAXException.
			throw e;
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}
}
