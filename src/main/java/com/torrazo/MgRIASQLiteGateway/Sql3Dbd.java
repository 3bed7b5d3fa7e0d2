package com.torrazo.MgRIASQLiteGateway;

import com.torrazo.richclient.local.data.gatewaytypes.data.DBField;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.util.Enums;

/**
 * Table definition together with its open mode, sharing, naming and lock flags.
 */
public class Sql3Dbd    /* SDB: DB-section; DBD: Database definition */
{
	public DataSourceDefinition DataSourceDefinition;

	public Enums.DbOpen mode;
	public Enums.DbShare share;
	public boolean isUnique;	
	public int flds; /* Number of cols in table */
	
	//btrieve dependent fields
	public int posLen; /* BTI_SIZE, in bytes */
	
	/* Auxiliary info */
	public String fullName; /* In case of Oracle:  OWNER.TABLENAME */	
	public String  tableName; /* Table name */
	public String databaseName;	
	/*flags*/
	public boolean isView;
	public boolean isPhysicalLock; /* Mark if the table was open with lock */
	/* by the Physical lock                 */
		
	public Enums.Access access; /* Access by this process: Read or write */ 
	public int arrayBufferSize;
	public DBField identityFld;
	public DBField magicFld;
		
	/**
	 * appends the table name to the full name
	 */
	public void setFullName()
	{

		// fullName must already hold its prefix. For example, "main." plus "orders" gives
		// "main.orders", but a null fullName gives "nullorders".
		fullName = fullName + tableName;

	}

	public boolean isLoaclTempTable()
	{
		// True for "#" or "#tmp" and false for "##tmp". An empty tableName throws at charAt(0).
		if (tableName.charAt(0) == '#' && (tableName.length() == 1 || tableName.charAt(1) != '#'))
			return true;
		else
			return false;
	}
}
