/*
 * A checked exception for a failed conversion step; the table name is kept in its own field apart
 * from the formatted message, e.g. table Cust with description x gives "Conversion of table Cust
 * failed: x".
 */
package com.torrazo.richclient.local.application.DataSources.Converter;

/**
 * A conversion step failed on a table.
 */
public class DataSourceConversionFailedException extends Exception {
	private static final long serialVersionUID = 1L;

	private String tableName;

	public DataSourceConversionFailedException(String tableName, String description) {
		super(String.format("Conversion of table %1$s failed: %2$s", tableName, description));
		this.tableName = tableName;
	}

	public String getTableName() {
		return tableName;
	}
}
