package com.torrazo.MgRIASQLiteGateway;

import android.database.sqlite.SQLiteDatabase;

public class Sql3Connection
{
	// connectionHdl: Database connection handle
	public SQLiteDatabase connectionHdl;
	// Boolean InTransaction: True if in transaction
	public Boolean InTransaction;
	
	public Exception exception;
	public int errorCode;
	// pointer to DBName.
	public String dbName;
	/**
	 * InTransaction is set to false here, so the Boolean is not null after construction.
	 */
	public Sql3Connection(String dbName)
	{
		super();
		this.dbName = dbName;
		this.InTransaction = false;		
	}
}
