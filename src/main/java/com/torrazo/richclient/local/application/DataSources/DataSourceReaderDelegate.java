/*
 * Supplies the raw bytes of a data source file by path; an implementation may throw any exception.
 */
package com.torrazo.richclient.local.application.DataSources;

/**
 * Reads the contents of a data source definition file, given its path (url).
 */
public interface DataSourceReaderDelegate {
	byte[] invoke(String dataSourcePath) throws Exception;
}
