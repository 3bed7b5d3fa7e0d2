/*
 * Minimal record contract: a record is identified only by its integer id.
 */
package com.torrazo.unipaas.management.data;

/**
 * A record of a data view, known by its id
 */
public interface IRecord {
	int getId();
}
