/*
 * Turns a data source definition into a RuntimeCursor ready for gateway commands, taking its sort
 * key from an optional view.
 */
package com.torrazo.richclient.local.data.cursor;

import com.torrazo.richclient.local.data.gatewaytypes.CursorDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.CursorType;
import com.torrazo.richclient.local.data.gatewaytypes.RuntimeCursorData;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBKey;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.richclient.local.data.view.RuntimeReadOnlyView;
import com.torrazo.util.Enums;

/**
 * Builds the main cursor of a data source: all of its fields, ordered by the view's sort key
 * (without a view, or when the view has none, by the data source's position key). Reading and
 * writing cursors are built alike: the access is given to the file when it is opened.
 */
public class MainCursorBuilder {
	private RuntimeReadOnlyView view;

	public MainCursorBuilder(RuntimeReadOnlyView view) {
		this.view = view;
	}

	public RuntimeCursor build(DataSourceDefinition dataSourceDefinition, Enums.Access access) {
		// A null view is allowed and gives the position key; so does a view whose getSortKey
		// returns null.
		DBKey key = (view != null && view.getSortKey() != null) ? view.getSortKey() : dataSourceDefinition.getPositionKey();
		// The cursor's fields are the definition's own field list, and the runtime data gets one
		// slot per field, so the two sizes match.
		CursorDefinition cursorDefinition = new CursorDefinition(dataSourceDefinition, key, dataSourceDefinition.Fields, CursorType.REGULAR);
		return new RuntimeCursor(cursorDefinition, new RuntimeCursorData(dataSourceDefinition.Fields.size()));
	}
}
