/*
 * Maps unique ids to cached table objects; putting a table under an existing id replaces the
 * earlier one.
 */
package com.torrazo.richclient.rt;

import java.util.HashMap;

/**
 * Keeps the tables the server sent for caching on the client, by their unique id
 */
public class TableCacheManager {
	private HashMap<String, Object> _tables = new HashMap<String, Object>();

	public void putTable(String uniqueId, Object table) {
		_tables.put(uniqueId, table);
	}

	/**
	 * @return the cached table, null when it is not cached
	 */
	public Object getTable(String uniqueId) {
		return _tables.get(uniqueId);
	}

	/**
	 * Unlike getTable, this tells an id stored with a null table apart from one never stored.
	 */
	public boolean tableExists(String uniqueId) {
		return _tables.containsKey(uniqueId);
	}

	public void clear() {
		_tables.clear();
	}
}
