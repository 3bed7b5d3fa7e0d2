/*
 * Keeps the session-wide number separators and language, which default to '.', ',' and 'E' until
 * the server sends them, and a map of idle time for each component.
 */
package com.torrazo.richclient.env;

import java.util.HashMap;

import com.torrazo.richclient.tasks.XmlElement;

/**
 * The session's environment settings: number separators, language and the idle time of each
 * component, as the server's &lt;environment&gt; elements set them
 */
public class Environment {
	private char _decimal = '.';
	private char _thousands = ',';
	private char _language = 'E';
	private HashMap<Integer, Integer> _idleTimes = new HashMap<Integer, Integer>();

	public char GetDecimal() {
		return _decimal;
	}

	public char GetThousands() {
		return _thousands;
	}

	public char getLanguage() {
		return _language;
	}

	/**
	 * @return the idle time (seconds, 0 = none) of component ctlIdx
	 */
	public int getIdleTime(int ctlIdx) {
		Integer idle = _idleTimes.get(ctlIdx);
		return idle != null ? idle : 0;
	}

	/**
	 * Takes the attributes of a read &lt;environment ctl_idx decimal thousands language idletime/&gt;
	 */
	public void fillData(XmlElement elem) throws Exception {
		if (elem.has("decimal"))
			_decimal = elem.get("decimal").charAt(0);
		if (elem.has("thousands"))
			_thousands = elem.get("thousands").charAt(0);
		if (elem.has("language"))
			_language = elem.get("language").charAt(0);
		if (elem.has("idletime"))
			_idleTimes.put(elem.getInt("ctl_idx", 0), elem.getInt("idletime", 0));
	}
}
