/*
 * Maps client record ids to positions in insertion order, so lookups work both ways: by id through
 * tryGetValue, and by position through a backward scan in getKeyOfValue.
 */
package com.torrazo.richclient.local.data.view;

import com.prirara.java.elemnts.RefObject;
import com.torrazo.richclient.local.data.gatewaytypes.DbPos;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The gateway position of each fetched record, by its client record id, in fetch order.
 */
public class PositionCache {
	private LinkedHashMap<PositionId, DbPos> positions = new LinkedHashMap<PositionId, DbPos>();

	public void put(PositionId positionId, DbPos position) {
		// Putting an existing id replaces its position but keeps the entry's original place in the
		// order.
		positions.put(positionId, position);
	}

	/**
	 * Sets the position of the id into refPosition and returns true; leaves it as is and returns
	 * false when the id has none.
	 */
	public boolean tryGetValue(PositionId positionId, RefObject<DbPos> refPosition) {
		DbPos position = positions.get(positionId);
		if (position == null)
			return false;
		refPosition.argvalue = position;
		return true;
	}

	public boolean containsValue(DbPos position) {
		return positions.containsValue(position);
	}

	/**
	 * The id of a position, searching back from the entry at fromIndex (negative counts from the
	 * end: -1 is the latest fetch); PositionId(0) when the position is not cached there.
	 */
	public PositionId getKeyOfValue(DbPos position, int fromIndex) {
		ArrayList<Map.Entry<PositionId, DbPos>> entries = new ArrayList<Map.Entry<PositionId, DbPos>>(positions.entrySet());
		// With three entries, a fromIndex of -1 starts at index 2 and a fromIndex of 1 starts at
		// index 1. The scan runs down to 0 and returns the newest match at or before the start. A
		// start at or past the size throws.
		for (int i = fromIndex < 0 ? entries.size() + fromIndex : fromIndex; i >= 0; i--)
			if (entries.get(i).getValue().equals(position))
				return entries.get(i).getKey();
		return new PositionId(0);
	}

	public void remove(PositionId positionId) {
		positions.remove(positionId);
	}

	public void clear() {
		positions.clear();
	}
}
