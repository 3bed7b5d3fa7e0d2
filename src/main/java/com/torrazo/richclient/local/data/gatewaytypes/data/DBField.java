/*
 * Describes one column and derives values from it. The column name falls back to the field name,
 * the SQL type is never null, and storageFldSize gives a byte size from the storage kind and
 * attribute. Equality combines isn and name, while hashCode uses isn alone; this stays consistent
 * because equal fields share an isn. GatewayAdapterCursor.getFieldIndex relies on this equality to
 * find a field in a list.
 */
package com.torrazo.richclient.local.data.gatewaytypes.data;

import com.torrazo.util.Enums.FldStorage;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

/**
 * A column of a data source: its names, SQL type, storage, attribute and sizes.
 */
public class DBField
{
	private int isn;
	private String name;
	private String dbName;
	/**
	 * Empty by default, and setDbType turns null into empty, so getDbType never returns null.
	 */
	private String dbType = "";
	private FldStorage storage;
	private char attr;
	private int length;
	private int whole;
	private int dec;
	private boolean allowNull;
	private int partOfDateTime;
	/**
	 * Defaults to 'N', and CursorDefinition treats only 'Y' as differential.
	 */
	private char diffUpdate = 'N';
	private int indexInRecord;
	private String picture;
	private String dbInfo;

	public int getIsn()
	{
		return isn;
	}

	public void setIsn(int isn)
	{
		this.isn = isn;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * The column name; the field's name when none was given.
	 */
	public String getDbName()
	{
		return dbName != null ? dbName : name;
	}

	public void setDbName(String dbName)
	{
		this.dbName = dbName;
	}

	public String getDbType()
	{
		return dbType;
	}

	public void setDbType(String dbType)
	{
		this.dbType = dbType == null ? "" : dbType;
	}

	public FldStorage getStorage()
	{
		return storage;
	}

	public void setStorage(FldStorage storage)
	{
		this.storage = storage;
	}

	public char getAttr()
	{
		return attr;
	}

	public void setAttr(char attr)
	{
		this.attr = attr;
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public int getWhole()
	{
		return whole;
	}

	public void setWhole(int whole)
	{
		this.whole = whole;
	}

	public int getDec()
	{
		return dec;
	}

	public void setDec(int dec)
	{
		this.dec = dec;
	}

	public boolean isAllowNull()
	{
		return allowNull;
	}

	public void setAllowNull(boolean allowNull)
	{
		this.allowNull = allowNull;
	}

	/**
	 * ISN of the partner field of a date/time pair, 0 when the field is not paired.
	 */
	public int getPartOfDateTime()
	{
		return partOfDateTime;
	}

	public void setPartOfDateTime(int partOfDateTime)
	{
		this.partOfDateTime = partOfDateTime;
	}

	/**
	 * 'Y' when the field is updated differentially (by the difference from its old value).
	 */
	public char getDiffUpdate()
	{
		return diffUpdate;
	}

	public void setDiffUpdate(char diffUpdate)
	{
		this.diffUpdate = diffUpdate;
	}

	public int getIndexInRecord()
	{
		return indexInRecord;
	}

	public void setIndexInRecord(int indexInRecord)
	{
		this.indexInRecord = indexInRecord;
	}

	public String getPicture()
	{
		return picture;
	}

	public void setPicture(String picture)
	{
		this.picture = picture;
	}

	/**
	 * The field's database information: flags such as "MAGICKEY".
	 */
	public String getDbInfo()
	{
		return dbInfo;
	}

	public void setDbInfo(String dbInfo)
	{
		this.dbInfo = dbInfo;
	}

	public boolean isBlob()
	{
		// True for both blob attributes; the attribute char is compared with each storage
		// attribute's value cast to char.
		return attr == (char) StorageAttribute.BLOB.getValue() || attr == (char) StorageAttribute.BLOB_VECTOR.getValue();
	}

	public boolean isUnicode()
	{
		return attr == (char) StorageAttribute.UNICODE.getValue();
	}

	/**
	 * Size of the field in its storage: zero-terminated strings count their terminator (one byte,
	 * or two for unicode), unicode takes two bytes per character.
	 */
	public int storageFldSize()
	{
		// For length 10, ALPHA_ZSTRING gives 11, UNICODE_ZSTRING gives 22, any other storage with
		// the unicode attribute gives 20, and everything else gives 10. Storage is checked before
		// the attribute, so a zero-terminated unicode field always takes the 22 branch.
		if (storage == FldStorage.ALPHA_ZSTRING)
			return length + 1;
		if (storage == FldStorage.UNICODE_ZSTRING)
			return length * 2 + 2;
		if (isUnicode())
			return length * 2;
		return length;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof DBField))
			return false;
		DBField other = (DBField) obj;
		// Names compare null-safely, so two nameless fields with the same isn are equal.
		return other.isn == isn && (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode()
	{
		return isn;
	}
}
