/*
 * Handles SAX start-element events; for an "assembly" element it reads the path, fullname and
 * Content attributes plus two flags, and it ignores every other element.
 */
package com.torrazo.unipaas.util;

import com.prirara.java.elemnts.NameValueCollection;
import com.torrazo.richclient.util.MgSAXHandler;

public class AssembliesSaxHandler extends MgSAXHandler {
	
	@Override
	public void startElement(String elementName, NameValueCollection attributes) {

		if (elementName.equals("assembly")) {
			String path = attributes.get("path");
			String fullName = attributes.get("fullname");

			// A flag is true only for the exact text "1"; a missing attribute or any other value,
			// such as "true", leaves it false.
			boolean hasSpecific = false;
			String specVal = attributes.get("isSpecific");
			if (specVal != null) {
				hasSpecific = (specVal.equals("1") ? true : false);
			}

			String content = attributes.get("Content");

			boolean isGuiThreadExecution = false;
			String isGuiThreadVal = attributes.get("isGuiThreadExecution");
			if (isGuiThreadVal != null) {
				isGuiThreadExecution = (isGuiThreadVal.equals("1") ? true : false);
			}
		} 
	}
}
