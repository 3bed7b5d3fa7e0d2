/*
 * Abstract data view that exposes only its fields table.
 */
package com.torrazo.unipaas.management.data;

/**
 * The part of a task's data view that the GUI layer reads: its fields
 */
public abstract class DataViewBase {
	public abstract FieldsTable getFieldsTab();
}
