/*
 * Carries the settings needed to reach one local database; all three values are plain mutable
 * properties with no checks.
 */
package com.torrazo.richclient.local.data.gatewaytypes.data;

/**
 * A local database: its name, location (the SQLite file) and type.
 */
public class DatabaseDefinition
{
	private String name;
	/**
	 * The database file path as given; it is not checked here.
	 */
	private String location;
	private int databaseType;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getLocation()
	{
		return location;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public int getDatabaseType()
	{
		return databaseType;
	}

	public void setDatabaseType(int databaseType)
	{
		this.databaseType = databaseType;
	}
}
