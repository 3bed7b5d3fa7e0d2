/*
 * Wraps a client record id as a map key; equals and hashCode use only that id, so a new PositionId
 * with the same id finds the same cache entry.
 */
package com.torrazo.richclient.local.data.view;

/**
 * Identifies a fetched record in the position cache by its client record id (0 = none).
 */
public class PositionId {
	private int clientRecordId;

	public PositionId(int clientRecId) {
		clientRecordId = clientRecId;
	}

	public int getClientRecordId() {
		return clientRecordId;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof PositionId && ((PositionId) obj).clientRecordId == clientRecordId;
	}

	@Override
	public int hashCode() {
		return clientRecordId;
	}
}
