package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.util.Xml.XmlParser;

/**
 * A command the client sends to the server: written into the request as
 * &lt;command type="..." .../&gt; (see docs/protocol.md)
 */
public abstract class ClientOriginatedCommand implements IClientCommand {

	/**
	 * @return the value of the command's type attribute
	 */
	protected abstract String getCommandTypeAttribute();

	/**
	 * Appends the command's own attributes (each with a leading blank)
	 */
	protected void serializeParams(StringBuilder message) {
	}

	/**
	 * Appends the command's content, when it is not an empty element
	 */
	protected String getContent() {
		return null;
	}

	protected static void appendAttribute(StringBuilder message, String name, Object value) {
		if (value != null)
			message.append(' ').append(name).append("=\"").append(XmlParser.escape(value.toString())).append('"');
	}

	/**
	 * @return the command as the request carries it
	 */
	public String serialize() {
		StringBuilder message = new StringBuilder("<command");
		appendAttribute(message, "type", getCommandTypeAttribute());
		serializeParams(message);
		String content = getContent();
		if (content == null)
			message.append("/>");
		else
			message.append("><![CDATA[").append(content).append("]]></command>");
		return message.toString();
	}
}
