/*
 * Carries one field's description and buffer to the code that fills its sqlvar. isBlob returns
 * false when no DBField is attached, so it never needs a field to answer.
 */
package com.torrazo.MgRIASQLiteGateway;

import com.torrazo.richclient.local.data.gatewaytypes.GatewayAdapterCursor;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBField;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.util.Enums.FldStorage;

/**
 * Describes the field a sqlvar is filled for (see SQLiteGateway.sqlvarFill).
 */
public class Sql3Field
{
	public String name;
	public Sql3SqlVar sqlVar;
	public DBField fld;
	public GatewayAdapterCursor gatewayAdapterCursor;
	public DataSourceDefinition dataSourceDefinition;
	public boolean allowNull;
	public FldStorage storage;
	public int whole;
	public int dec;
	public int fieldLen;
	public int nullIndicator;
	/**
	 * Starts at -1, the same value Sql3SqlVar uses for a field that is not part of a date/time
	 * pair.
	 */
	public int partOfDateTime = -1;
	public Object buf;

	public boolean isBlob()
	{
		return fld != null && fld.isBlob();
	}
}
