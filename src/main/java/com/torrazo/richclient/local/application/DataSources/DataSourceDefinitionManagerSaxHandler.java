/*
 * Parsing runs inside the constructor, so each dbhDataId entry is built from its path by the
 * manager's builder and stored in the manager before the constructor returns; the manager field is
 * set first because endElement uses it.
 */
package com.torrazo.richclient.local.application.DataSources;

import com.prirara.java.elemnts.NameValueCollection;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.richclient.util.MgSAXHandler;
import com.torrazo.util.MgSAXHandlerInterface;

/**
 * Parses a data source repository (<dbhDataId ctl_idx isn name database path/> entries) in its
 * constructor; each entry's definition file is built by the manager's builder and added to the
 * manager.
 */
public class DataSourceDefinitionManagerSaxHandler implements MgSAXHandlerInterface {
	private DataSourceDefinitionManager dataSourceDefinitionManager;

	public DataSourceDefinitionManagerSaxHandler(byte[] xml, DataSourceDefinitionManager dataSourceDefinitionManager) {
		this.dataSourceDefinitionManager = dataSourceDefinitionManager;
		new MgSAXHandler(this).parse(xml);
	}

	@Override
	public void endElement(String localName, String value, NameValueCollection attributes) throws Exception {
		if (localName.equals("dbhDataId")) {
			DataSourceDefinition dataSource = dataSourceDefinitionManager.DataSourceBuilder().Build(attributes.get("path"));
			// Definitions are keyed by their built id; a repeated id replaces the earlier
			// definition.
			dataSourceDefinitionManager.DataSourceDefinitions.put(dataSource.getId(), dataSource);
		}
	}
}
