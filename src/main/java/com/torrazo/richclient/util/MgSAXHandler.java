/*
 * Connects MgSAXParser to a receiver. parse runs a new parser over the bytes with this object as
 * its callback target. startElement is an empty hook for subclasses. endElement hands each
 * finished element, with its text value and attributes, to the wrapped handler when one was given.
 */
package com.torrazo.richclient.util;

import com.prirara.java.elemnts.NameValueCollection;
import com.torrazo.util.MgSAXHandlerInterface;
import com.torrazo.util.MgSAXParser;

/**
 * Receives the elements of a document parsed by MgSAXParser. A subclass overrides the element
 * callbacks; otherwise each element goes at its end to the MgSAXHandlerInterface given.
 */
public class MgSAXHandler implements MgSAXHandlerInterface
{
	/**
	 * Null when the no-argument constructor is used; endElement then drops every element unless a
	 * subclass overrides it.
	 */
	private MgSAXHandlerInterface _handlerInterface;

	public MgSAXHandler()
	{
	}

	public MgSAXHandler(MgSAXHandlerInterface handlerInterface)
	{
		_handlerInterface = handlerInterface;
	}

	/**
	 * Parses the XML synchronously, calling back this handler.
	 */
	public void parse(byte[] xmlContent)
	{
		// A new parser is made for each call, so nothing carries over from one parse to the next.
		new MgSAXParser(this).parse(xmlContent);
	}

	/**
	 * Called at each element's start. Elements are handled at their end unless a subclass wants
	 * them here.
	 */
	public void startElement(String elementName, NameValueCollection attributes)
	{
	}

	@Override
	public void endElement(String elementName, String value, NameValueCollection attributes) throws Exception
	{
		// Exceptions from the wrapped handler are not caught here; they pass on to the parser.
		if (_handlerInterface != null)
			_handlerInterface.endElement(elementName, value, attributes);
	}
}
