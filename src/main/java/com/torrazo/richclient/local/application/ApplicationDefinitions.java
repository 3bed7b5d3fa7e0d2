/*
 * Groups the database and data source definition managers, both created with the object, and
 * routes runtime XML elements to them by tag name.
 */
package com.torrazo.richclient.local.application;

import com.torrazo.richclient.local.application.DataSources.DataSourceDefinitionManager;
import com.torrazo.richclient.local.application.Databases.DatabaseDefinitionsManager;

/**
 * The application's local definitions: its databases and its data sources, filled from the
 * runtime XML.
 */
public class ApplicationDefinitions {
	private DatabaseDefinitionsManager databaseDefinitionsManager = new DatabaseDefinitionsManager();
	private DataSourceDefinitionManager dataSourceDefinitionManager = new DataSourceDefinitionManager();

	public DatabaseDefinitionsManager getDatabaseDefinitionsManager() {
		return databaseDefinitionsManager;
	}

	public DataSourceDefinitionManager getDataSourceDefinitionManager() {
		return dataSourceDefinitionManager;
	}

	/**
	 * Reads the definitions element the runtime parser stands on: <Databases>, <databaseUrl/> or
	 * <DBHS> (which may hold <dbhDataIdsUrl/>). Returns false for any other tag, leaving the parser
	 * as it is.
	 */
	public boolean fillData(String foundTagName) throws Exception {
		// Tag names are matched exactly and case-sensitively; Databases and databaseUrl both go to
		// the database manager, and DBHS goes to the data source manager.
		if (foundTagName.equals("Databases"))
			databaseDefinitionsManager.fillData();
		else if (foundTagName.equals("databaseUrl"))
			databaseDefinitionsManager.fillUrl();
		else if (foundTagName.equals("DBHS"))
			dataSourceDefinitionManager.fillData();
		else
			return false;
		// True tells the caller that one of the managers read the element.
		return true;
	}
}
