package com.torrazo.richclient.rt;

import java.util.ArrayList;

import com.torrazo.richclient.tasks.XmlElement;

/**
 * The arguments a task is called with
 */
public class ArgumentsList {
	private ArrayList<String> _args = new ArrayList<String>();

	public ArgumentsList() {
	}

	public ArgumentsList(ArgumentsList other) {
		if (other != null)
			_args.addAll(other._args);
	}

	public void add(String arg) {
		_args.add(arg);
	}

	public int getSize() {
		return _args.size();
	}

	public String getArg(int idx) {
		return _args.get(idx);
	}

	/**
	 * Writes the arguments as &lt;arg val="..."/&gt; elements
	 */
	public void buildXML(StringBuilder message) {
		for (String arg : _args)
			message.append("<arg val=\"").append(XmlElement.escape(arg)).append("\"/>");
	}
}
