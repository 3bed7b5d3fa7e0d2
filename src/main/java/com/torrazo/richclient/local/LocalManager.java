/*
 * One holder for the local data layer, handed to commands that run locally: the definitions and
 * the SQLite gateway are created with the manager and never replaced, while the data source
 * converter stays null until setDataSourceConverter is called.
 */
package com.torrazo.richclient.local;

import com.torrazo.MgRIASQLiteGateway.SQLiteGateway;
import com.torrazo.richclient.local.application.ApplicationDefinitions;
import com.torrazo.richclient.local.application.DataSources.Converter.DataSourceConverter;

/**
 * The local data of the application: its definitions, the SQLite gateway the local commands run
 * on, and the converter of the current data source repository.
 */
public class LocalManager {
	private ApplicationDefinitions applicationDefinitions = new ApplicationDefinitions();
	private SQLiteGateway gateway = new SQLiteGateway();
	private DataSourceConverter dataSourceConverter;

	public ApplicationDefinitions getApplicationDefinitions() {
		return applicationDefinitions;
	}

	public SQLiteGateway getGateway() {
		return gateway;
	}

	public DataSourceConverter getDataSourceConverter() {
		return dataSourceConverter;
	}

	public void setDataSourceConverter(DataSourceConverter dataSourceConverter) {
		this.dataSourceConverter = dataSourceConverter;
	}
}
