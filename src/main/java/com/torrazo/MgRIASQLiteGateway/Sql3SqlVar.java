/*
 * Holds one bound or fetched value of a statement, together with the type, affinity, length and
 * null state that decide how the gateway binds or reads it. sql3SqlvarTid turns an existing
 * variable into the table's rowid column.
 */
package com.torrazo.MgRIASQLiteGateway;

import com.torrazo.MgRIASQLiteGateway.SqliteEnums.DateType;
import com.torrazo.MgRIASQLiteGateway.SqliteEnums.Sql3Type;
import com.torrazo.MgRIASQLiteGateway.SqliteEnums.TypeAffinity;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBField;

/**
 * One bind or fetch variable of a statement.
 */
public class Sql3SqlVar
{
	public Object sqlData;
	public Object sqlData1;
	public int sqlLen;
	public Sql3Type sqlType;
	public String sqlName;
	public String dataSourceType = "";
	public TypeAffinity typeAffinity;
	public DateType dateType;
	// 1 marks NULL on the cursor paths, -1 on the others
	public int nullIndicator;
	// -1: no date/time pair, -2: time part of a pair, otherwise the index of the time partner
	public int partOfDateTime = -1;
	public boolean isBlob;
	public boolean isMinRange;
	public DBField fld;

	/**
	 * Makes this sqlvar the rowid (TID) of a table.
	 */
	public void sql3SqlvarTid()
	{
		sqlName = SqliteConstants.SQL3_ROWID_ST_A;
		sqlType = Sql3Type.SQL3TYPE_ROWID;
		dataSourceType = "SQL3TYPE_ROWID";
		typeAffinity = TypeAffinity.TYPE_AFFINITY_INTEGER;
		sqlLen = SqliteConstants.SQL3_ROWID_LEN_EXTERNAL;
		// Resets the null, date/time pair, blob and field state, so a variable reused for the
		// rowid keeps nothing of the field it described before.
		nullIndicator = 0;
		partOfDateTime = -1;
		isBlob = false;
		fld = null;
	}
}
