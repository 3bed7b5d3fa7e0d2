/*
 * Groups the enumerations the runtime, GUI layer and local data gateway share.
 */
package com.torrazo.util;

/**
 * Enumerations shared by the runtime, the GUI layer and the local data gateway.
 */
public class Enums
{
	public enum ApplicationExecutionStage
	{
		INITIALIZING, EXECUTING, TERMINATING
	}

	public enum TableBehaviour
	{
		UnlimitedItems
	}

	/**
	 * How a field is stored in a local table. NONE (value 0) is a column kept as is, such as rowid.
	 */
	public enum FldStorage
	{
		/**
		 * getValue and forValue use the ordinal, so these constants must keep their order.
		 */
		NONE, ALPHA_ZSTRING, UNICODE_ZSTRING, NUMERIC_STRING, DATE_STRING, TIME_STRING, BLOB, ANSI_BLOB, UNICODE_BLOB;

		public int getValue()
		{
			return ordinal();
		}

		public static FldStorage forValue(int value)
		{
			return values()[value];
		}
	}

	/**
	 * The content of a BLOB field: 0 unknown, 1 ANSI text, 2 Unicode text, 3 binary. A digit
	 * character ('0'..'3') stands for the same value.
	 */
	public enum BlobContent
	{
		UNKNOWN, ANSI, UNICODE, BINARY;

		public int getValue()
		{
			return ordinal();
		}

		public static BlobContent forValue(int value)
		{
			// A digit character becomes its value: '2' gives 2, UNICODE; plain 0..3 pass through
			// unchanged.
			if (value >= '0' && value <= '9')
				value -= '0';
			return values()[value];
		}
	}

	public enum Access
	{
		READ, WRITE
	}

	/**
	 * How a local table is opened and shared (not set by the gateway).
	 */
	public enum DbOpen
	{
	}

	public enum DbShare
	{
	}

	public enum TableType
	{
		Table,
		View
	}

	/**
	 * Where a verification message is shown.
	 */
	public enum VerifyDisplay
	{
		NONE, BOX, STATUS
	}

	/**
	 * Where a refreshed task view starts.
	 */
	public enum ViewRefreshMode
	{
		CURRENT_LOCATION, USE_TASK_LOCATE, FIRST_RECORD
	}
}
