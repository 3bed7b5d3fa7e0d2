/*
 * Parses a semicolon-separated list of four-number entries into a lookup from a component and real
 * index pair to a DataSourceId, then answers lookups by that pair through the same comma-joined
 * key.
 */
package com.torrazo.richclient.data;

import java.util.HashMap;

import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceId;

/**
 * Maps a data source's real index in a component to the data source's id, as the server's
 * &lt;dbhRealIdxs val/&gt; sends it
 */
public class DbhRealIdxInfo {
	private HashMap<String, DataSourceId> _map = new HashMap<String, DataSourceId>();

	/**
	 * Replaces the map with "taskCtlIdx,realIdx,dataSourceCtlIdx,dataSourceIsn;..."
	 */
	public void fillDbhRealIdxs(String data) {
		// Each fill replaces the whole map, so entries from an earlier list do not linger.
		_map.clear();
		for (String entry : data.split(";")) {
			String[] parts = entry.trim().split(",");
			// Entries without exactly four parts, such as the empty one after a trailing ';', are
			// skipped; a part that is not an integer throws NumberFormatException. Example:
			// "1,3,2,40" maps key "1,3" to DataSourceId(2, 40).
			if (parts.length == 4)
				_map.put(key(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())),
						new DataSourceId(Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim())));
		}
	}

	private static String key(int taskCtlIdx, int realIdx) {
		return taskCtlIdx + "," + realIdx;
	}

	/**
	 * @return the data source of realIdx in component taskCtlIdx, null when unknown
	 */
	public DataSourceId getDataSourceId(int taskCtlIdx, int realIdx) {
		return _map.get(key(taskCtlIdx, realIdx));
	}
}
