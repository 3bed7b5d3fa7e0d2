package com.torrazo.richclient.commands.ServerToClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.util.Xml.XmlParser;

/**
 * Builds the command of the &lt;command .../&gt; element at the parser's current index, and moves
 * the parser past it
 */
public class XMLBasedCommandBuilder {

	public IClientCommand fillData() throws Exception {
		XmlParser parser = ClientManager.getInstance().getParser();
		String data = parser.getXMLdata();
		int endIdx = data.indexOf('>', parser.getCurrIndex());
		if (endIdx == -1)
			throw new Exception("command element not terminated");

		int attrStart = parser.getCurrIndex() + "<command".length();
		int attrEnd = data.charAt(endIdx - 1) == '/' ? endIdx - 1 : endIdx;
		Map<String, String> attributes = new HashMap<String, String>();
		String attrText = data.substring(attrStart, attrEnd);
		if (attrText.indexOf('"') != -1) {
			ArrayList<String> tokens = XmlParser.getTokens(attrText, "\"");
			for (int i = 0; i + 1 < tokens.size(); i += 2)
				attributes.put(tokens.get(i), XmlParser.unescape(tokens.get(i + 1)));
		}
		parser.setCurrIndex(endIdx + 1);
		if (attrEnd == endIdx) { // not an empty element: its content (text or CDATA) up to its end tag
			int closeIdx = data.indexOf("</command>", parser.getCurrIndex());
			if (closeIdx == -1)
				throw new Exception("command element not terminated");
			String content = data.substring(parser.getCurrIndex(), closeIdx).trim();
			if (content.startsWith("<![CDATA[") && content.endsWith("]]>"))
				content = content.substring("<![CDATA[".length(), content.length() - "]]>".length());
			attributes.put(ClientTargetedCommandBase.CONTENT, content);
			parser.setCurrIndex(closeIdx + "</command>".length());
		}

		String type = attributes.get("type");
		if ("open".equals(type))
			return new OpenTaskCommand(attributes);
		if ("verify".equals(type))
			return new VerifyCommand(attributes);
		if ("result".equals(type))
			return new ResultCommand(attributes);
		if ("abort".equals(type))
			return new AbortCommand(attributes);
		if ("dataviewToDataSource".equals(type))
			return new DataViewToDataSourceCommand(attributes);
		if ("device".equals(type))
			return new DeviceCommand(attributes);
		if ("dataview".equals(type))
			return new com.torrazo.richclient.local.data.LocalDataviewRequestCommand(attributes);
		throw new Exception("unknown command type " + type);
	}
}
