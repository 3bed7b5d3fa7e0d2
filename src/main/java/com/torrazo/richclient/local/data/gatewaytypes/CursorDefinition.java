/*
 * Describes a gateway cursor and carries per-field flags alongside its field list. The constructor
 * builds two Boolean lists parallel to the fields, so index i in each list refers to the same
 * field. Direction and the start and current positions are mutable, and they are set before the
 * cursor is opened.
 */
package com.torrazo.richclient.local.data.gatewaytypes;

import com.torrazo.richclient.local.data.gatewaytypes.data.DBField;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBKey;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;

import java.util.ArrayList;

/**
 * What the gateway knows of a cursor: its data source, sort key, fields, which fields were updated,
 * its direction and its start and current positions.
 */
public class CursorDefinition
{
	public DataSourceDefinition DataSourceDefinition;
	public DBKey Key;

	private ArrayList<DBField> fieldsDefinition;
	/**
	 * Parallel to fieldsDefinition, and every entry starts false when the definition is built.
	 */
	private ArrayList<Boolean> isFieldUpdated = new ArrayList<Boolean>();
	private ArrayList<Boolean> differentialUpdate = new ArrayList<Boolean>();
	private CursorType cursorType;
	private Order direction = Order.ASC;
	/**
	 * Both positions start as empty buffers rather than null, so isEmpty() is true until a
	 * position is set.
	 */
	private DbPos startPosition = new DbPos(true);
	private DbPos currentPosition = new DbPos(true);

	public CursorDefinition(DataSourceDefinition dataSourceDefinition, DBKey key, ArrayList<DBField> fields, CursorType cursorType)
	{
		DataSourceDefinition = dataSourceDefinition;
		Key = key;
		fieldsDefinition = fields;
		this.cursorType = cursorType;
		// Adding one entry per field keeps both lists the same size as fields; for example,
		// diffUpdate values 'N','Y','N' give differentialUpdate [false,true,false]. A null fields
		// list throws NullPointerException here.
		for (DBField fld : fields)
		{
			isFieldUpdated.add(false);
			differentialUpdate.add(fld.getDiffUpdate() == 'Y');
		}
	}

	public ArrayList<DBField> getFieldsDefinition()
	{
		return fieldsDefinition;
	}

	public ArrayList<Boolean> getIsFieldUpdated()
	{
		return isFieldUpdated;
	}

	public ArrayList<Boolean> getDifferentialUpdate()
	{
		return differentialUpdate;
	}

	public CursorType getCursorType()
	{
		return cursorType;
	}

	public Order getDirection()
	{
		return direction;
	}

	public void setDirection(Order direction)
	{
		this.direction = direction;
	}

	public DbPos getStartPosition()
	{
		return startPosition;
	}

	public void setStartPosition(DbPos startPosition)
	{
		this.startPosition = startPosition;
	}

	public DbPos getCurrentPosition()
	{
		return currentPosition;
	}

	public void setCurrentPosition(DbPos currentPosition)
	{
		this.currentPosition = currentPosition;
	}
}
