/*
 * Groups the enumerations the gateway shares: SQLite result codes with their numeric values, the
 * data types a sqlvar can hold, column affinities, date storage modes and the kinds of schema
 * object a drop can target. Only the result codes carry explicit values; the other enums are used
 * by name.
 */
package com.torrazo.MgRIASQLiteGateway;

/**
 * Enumerations of the SQLite gateway: result codes, sqlvar types, column affinities, date
 * conversions and droppable objects.
 */
public class SqliteEnums
{
	/**
	 * SQLite result codes, numbered as SQLite numbers them (SQLITE_OK 0 ... SQLITE_DONE 101).
	 */
	public enum SQLiteErrorCode
	{
		/**
		 * Some numbers are skipped (2, 5, 9, 12 and others), so a result with one of those values
		 * has no matching constant here.
		 */
		Ok(0),
		Error(1),
		Perm(3),
		Abort(4),
		Locked(6),
		NoMem(7),
		ReadOnly(8),
		IOErr(10),
		Corrupt(11),
		Full(13),
		CantOpen(14),
		TooBig(18),
		Constraint(19),
		Misuse(21),
		Range(25),
		Done(101);

		/**
		 * The numeric code SQLite returns; getValue exposes it so a native result can be compared
		 * with a constant.
		 */
		private final int value;

		SQLiteErrorCode(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}

	/**
	 * Type of the data held by a sqlvar.
	 */
	public enum Sql3Type
	{
		SQL3TYPE_I2,
		SQL3TYPE_I4,
		SQL3TYPE_I8,
		SQL3TYPE_UI1,
		SQL3TYPE_R4,
		SQL3TYPE_R8,
		SQL3TYPE_BOOL,
		SQL3TYPE_BYTES,
		SQL3TYPE_STR,
		SQL3TYPE_WSTR,
		SQL3TYPE_BSTR,
		SQL3TYPE_DATE,
		SQL3TYPE_ROWID,
		SQL3TYPE_DBTIMESTAMP,
		SQL3TYPE_DBDATE,
		SQL3TYPE_DBTIME,
		SQL3TYPE_NUMERIC,
		SQL3TYPE_DECIMAL
	}

	/**
	 * SQLite column affinity, which decides how a value is bound.
	 */
	public enum TypeAffinity
	{
		TYPE_AFFINITY_INTEGER,
		TYPE_AFFINITY_NUMERIC,
		TYPE_AFFINITY_REAL,
		TYPE_AFFINITY_TEXT,
		TYPE_AFFINITY_NONE
	}

	/**
	 * How a date or time field is kept in its column: as the runtime's own characters
	 * (DATE_TO_SQLCHAR) or converted to an SQL date/time text.
	 */
	public enum DateType
	{
		DATE_TO_SQLCHAR,
		DATE_TO_DATE,
		DATETIME_TO_CHAR,
		DATETIME4_TO_CHAR
	}

	/**
	 * The kind of schema object that a drop statement removes.
	 */
	public enum DropObject
	{
		SQL3_DROP_TABLE,
		SQL3_DROP_VIEW,
		SQL3_DROP_INDEX,
		SQL3_DROP_PRMKEY
	}
}
