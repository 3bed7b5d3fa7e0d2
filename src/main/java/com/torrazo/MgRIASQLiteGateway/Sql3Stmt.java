package com.torrazo.MgRIASQLiteGateway;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * State of one statement: the SQL text, its compiled handle, the query cursor and the open,
 * prepared and in-use flags.
 */
public class Sql3Stmt
{
	public String stmtWithValues;
	public int idx; /* This statement's idx in DBH->openStmts. */
	public SQLiteStatement sqliteStatement; /* Statement handle. */
	public Cursor cursor;
	public boolean inUse; /* True if this statement is open and in use. */
	public boolean isPrepared;
	public boolean isOpen;
	public String name; /* Statement name or SQL string. */
	public String buf;
}
