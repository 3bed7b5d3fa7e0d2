/*
 * Narrows the inherited field lookup so callers get the runtime Field type.
 */
package com.torrazo.richclient.data;

/**
 * The fields of a task's data view
 */
public class FieldsTable extends com.torrazo.unipaas.management.data.FieldsTable {

	/**
	 * @return the field at idx as the runtime's Field, null when there is none
	 */
	public Field getFieldAt(int idx) {
		return (Field) getField(idx);
	}
}
