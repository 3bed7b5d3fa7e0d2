/*
 * Looks up an action by key code and modifier through a string key that joins both; the table is
 * filled from a semicolon list of triples.
 */
package com.torrazo.richclient.env;

import java.util.HashMap;

/**
 * Maps keys (with modifiers) to the runtime actions they raise
 */
public class KeyboardMappingTable {
	private HashMap<String, Integer> _mappings = new HashMap<String, Integer>();

	private static String key(int keyCode, int modifier) {
		// The '/' keeps pairs such as 1 and 23 apart from 12 and 3.
		return keyCode + "/" + modifier;
	}

	public void addMapping(int keyCode, int modifier, int action) {
		_mappings.put(key(keyCode, modifier), action);
	}

	/**
	 * Reads mappings "keyCode,modifier,action;..."
	 */
	public void fillKbdMap(String mappings) {
		for (String entry : mappings.split(";")) {
			String[] parts = entry.trim().split(",");
			// Entries without three parts are skipped, and a later entry for the same key and
			// modifier replaces an earlier one; a non-numeric part throws NumberFormatException.
			if (parts.length == 3)
				addMapping(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
		}
	}

	/**
	 * @return the action mapped to the key, 0 when none
	 */
	public int getAction(int keyCode, int modifier) {
		Integer action = _mappings.get(key(keyCode, modifier));
		return action != null ? action : 0;
	}
}
