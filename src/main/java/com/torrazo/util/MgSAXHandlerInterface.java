/*
 * A single callback per element, given its name, collected text and attributes, allowed to throw
 * anything.
 */
package com.torrazo.util;

import com.prirara.java.elemnts.NameValueCollection;

/**
 * Receives each element of a document parsed by MgSAXHandler, at the element's end.
 */
public interface MgSAXHandlerInterface
{
	void endElement(String localName, String value, NameValueCollection attributes) throws Exception;
}
