/*
 * Under AFTER_STARTING_RECORD, LocalDataViewCommandFetchFirstChunk drops a first record found at
 * the start.
 */
package com.torrazo.richclient.local.data.commands;

/**
 * Whether a fetch from a start position includes the record at that position.
 */
public enum StartingPositionType {
	ON_STARTING_RECORD, AFTER_STARTING_RECORD
}
