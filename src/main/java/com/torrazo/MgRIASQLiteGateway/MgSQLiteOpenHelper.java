/*
 * SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when the given version is
 * above the stored one; both are empty here, so opening only creates the file and records the
 * version.
 */
package com.torrazo.MgRIASQLiteGateway;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens (creating when absent) the local database file. The tables are created by the gateway
 * from the data source definitions, so there is no schema to create or upgrade here.
 */
public class MgSQLiteOpenHelper extends SQLiteOpenHelper
{
	public MgSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
