package com.torrazo.richclient.local.data.gatewaytypes.data;

/**
 * One segment of a key: the field it sorts on.
 */
public class DBSegment
{
	private DBField field;

	public DBSegment(DBField field)
	{
		this.field = field;
	}

	public DBField getField()
	{
		return field;
	}

	public void setField(DBField field)
	{
		this.field = field;
	}
}
