/*
 * Holds a data source's layout and finds its position key by ISN. Fields and keys are public lists
 * filled by whoever builds the definition, and flags are kept as an OR-ed bit mask.
 */
package com.torrazo.richclient.local.data.gatewaytypes.data;

import java.util.ArrayList;

/**
 * A local data source: its table name, database, fields and keys.
 */
public class DataSourceDefinition
{
	public enum DbhMask
	{
		BINARY_TABLE_MASK(0x01);

		private final int value;

		DbhMask(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	public ArrayList<DBField> Fields = new ArrayList<DBField>();
	public ArrayList<DBKey> Keys = new ArrayList<DBKey>();

	private DataSourceId id;
	private String name;
	private String databaseName;
	private int positionIsn;
	private int mask;

	public DataSourceId getId()
	{
		return id;
	}

	public void setId(DataSourceId id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDatabaseName()
	{
		return databaseName;
	}

	public void setDatabaseName(String databaseName)
	{
		this.databaseName = databaseName;
	}

	/**
	 * ISN of the key that identifies a record's position; 0 or less when there is none.
	 */
	public int getPositionIsn()
	{
		return positionIsn;
	}

	public void setPositionIsn(int positionIsn)
	{
		this.positionIsn = positionIsn;
	}

	/**
	 * Searches linearly for the first key whose isn equals positionIsn and returns null when none
	 * matches, which happens for 0 or a negative positionIsn unless some key carries that isn.
	 */
	public DBKey getPositionKey()
	{
		for (DBKey key : Keys)
			if (key.getIsn() == positionIsn)
				return key;
		return null;
	}

	public void setMask(DbhMask dbhMask)
	{
		// Bits are only added here, never cleared.
		mask |= dbhMask.getValue();
	}

	public boolean checkMask(DbhMask dbhMask)
	{
		return (mask & dbhMask.getValue()) != 0;
	}
}
