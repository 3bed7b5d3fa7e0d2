/*
 * Holds compile-time constants shared across the SQLite gateway: range kinds, selectors and
 * shapes, quoting modes, return and error codes, null sentinels, length limits, SQL snippets and a
 * set of API property bit flags. As static final primitives and strings, they are inlined into the
 * code that uses them, so changing a value requires recompiling that code too. Several groups
 * reuse the same numbers, so a value alone does not tell which group it came from.
 */
package com.torrazo.MgRIASQLiteGateway;

public class SqliteConstants
{

	public static final int START_POS_4_BUF = 15;
	public static final int SQL3_MAX_CHAR_LEN = 8000;
	public static final String SQL3_DUP_INDEX_ERR = "not unique";

	/**
	 * These date, time and datetime range kinds are numbered 1 to 3.
	 */
	public static final int DATE_RNG = 1;
	public static final int TIME_RNG = 2;
	public static final int DATETIME_RNG = 3;

	/**
	 * These selectors are numbered 0 to 2, and their values overlap with the range kinds above.
	 */
	public static final int ALL_RANGES_RNG = 0;
	public static final int ONLY_LINKS_RNG = 1;
	public static final int ONLY_MAIN_RNG = 2;

	/**
	 * MIN_AND_MAX_RNG equals MIN_RNG | MAX_RNG (1 | 2 = 3). The values 4 to 8 name the other range
	 * shapes, and -1 marks an invalid range. The constants are not declared in numeric order.
	 */
	public static final int MIN_EQ_MAX_RNG = 4;
	public static final int NULL_RNG = 5;
	public static final int MIN_AND_NULL_RNG = 6;
	public static final int NULL_AND_MAX_RNG = 7;
	public static final int MIN_AND_MAX_RNG = 3;
	public static final int NO_RNG = 8;
	public static final int MIN_RNG = 1;
	public static final int MAX_RNG = 2;
	public static final int INVALID_RANGE = -1;
	public static final int DB_SQL_RANGE_VALUE_IND = 1;

	/**
	 * These quoting modes take the values 1 to 4, and the truncating variants are 3 and 4.
	 */
	public static final int NO_QUOTES = 2;
	public static final int NO_QUOTES_TRUNC = 4;
	public static final int QUOTES_TRUNC = 3;
	public static final int QUOTES = 1;

	public static final int S_False = 1;

	/**
	 * RET_OK, SQLITE_OK and SQL3_OK all share the value 0.
	 */
	public static final int RET_OK = 0;
	public static final int NO_RECORDS_UPDATED = 10;

	public static final int SQLITE_OK = 0;
	/**
	 * SQLITE_DONE has the same value, 101, as SQL3_SQL_NOTFOUND, so a comparison against either
	 * constant matches both.
	 */
	public static final int SQLITE_DONE = 101;

	public static final int UNABLE_TO_OPEN_DATABASE = 14;

	public static final String DBMS_name = "SQLite";

	public static final boolean CREATE_MODE = true;
	public static final boolean REINDEX_CLOSE_MODE = false;
	public static final int REINDEX_OPEN_MODE = 2;

	/**
	 * These error codes run from 9995 to 9999. NULL_STMT, NULL_CURSOR, NULL_INDEX, NULL_LEVEL and
	 * NULL_PRIMARY_KEY all share 9999 as well, so a 9999 cannot be told apart by value alone.
	 */
	public static final int SERVER_NAME_ERROR = 9995;
	public static final int WRONG_USER_PWD = 9996;
	public static final int ALREADY_CONNECTED_TO_A_DATABASE = 9997;
	public static final int NO_DATABASE_NAME_GIVEN = 9998;
	public static final int NULL_STMT = 9999;
	public static final int NULL_IDX = -1;
	public static final int NULL_CURSOR = 9999;
	public static final int NULL_INDEX = 9999;
	public static final int NULL_LEVEL = 9999;
	/**
	 * NULL_CHAR is the char with code 255.
	 */
	public static final char NULL_CHAR = '\u00ff';
	public static final int NULL_ARRAY_SIZE = -1;

	public static final int NORMAL_OF_DATETIME = -1; // Normal field is DATETIME
	public static final int TIME_OF_DATETIME = -2; // Time field is DATETIME

	public static final char DB_INFO_SEP = '=';
	public static final char DB_SHARE_NONE = 'N';
	/**
	 * These literals wrap a single "?" parameter marker inside SQLite's date and time functions.
	 */
	public static final String DATE_LITERAL = "DATE(?)";
	public static final String DATETIME_LITERAL = "DATETIME(?)";
	public static final String TIME_LITERAL = "TIME(?)";
	public static final String IDENTITY_STR = "INTEGER PRIMARY KEY";

	public static final String DB_STR_FORKEY = "FKY";

	// ////////////////////////////
	// SQLite specific API props //
	// ////////////////////////////

	public static final long SQL_NO_AUTOCOMMIT = 0x0001;

	/**
	 * Together with SQL_NO_AUTOCOMMIT, each flag is a distinct single bit from 0x0001 to 0x1000,
	 * so flags combine with | and are tested with &. Note that 0x0800 is declared after 0x1000.
	 */
	public static final long SQL_NO_INSERT_IN_DSQL = 0x0002;
	public static final long SQL_NO_DB_PREFIX_IN_DSQL = 0x0004;
	public static final long SQL_NO_GW_SORT = 0x0008;
	public static final long SQL_NO_CHG_RNG = 0x0010;
	public static final long SQL_NO_LIMIT_TO = 0x0020;
	public static final long SQL_OPEN_FILE_IN_TRAN = 0x0040;
	public static final long SQL_NO_ROW_LEVEL_LOCKING = 0x0080;
	public static final long SQL_NO_UPDATE_WITH_ORDER_BY = 0x0100;
	public static final long SQL_NO_UPDATE_WITH_JOIN = 0x0200;
	public static final long SQL_NO_ROW_ID = 0x0400;
	public static final long SQL_SUPPORT_UNICODE = 0x1000;
	public static final long SQL_CAN_SORT_OUTER_JOIN = 0x0800;

	// ///////////////////
	// SQL3 return codes//
	// ///////////////////
	public static final int SQL3_OK = 0;
	/**
	 * These gateway codes are negative, so they cannot collide with the non-negative SQLite codes
	 * above.
	 */
	public static final int SQL3_REOPEN = -2;
	public static final int SQL3_TRANS_ERROR = -4;
	public static final int SQL3_SQL_NOTFOUND = 101;

	// ////////////////////////////////////
	// Type sizes and length indicators //
	// ////////////////////////////////////
	public static final String SQL3_PHYSICAL_LOCK = "SQL_PHYSICAL_LOCKING";

	public static final int MAX_FIELD_NAME_LEN = 255;
	public static final int SQL3_MAX_OBJECTNAME = 260;

	public static final int SQL3_TIME_LEN = 16; // length of Time-part
	public static final int SQL3_DATETIME_LEN = 40;

	public static final int SQL3_MAX_NCHAR_LEN = 4000;
	public static final int SQL3_MAX_BINARY_LEN = 8000;
	public static final int SQL3_ROWID_LEN_EXTERNAL = 4;

	public static final String SQL3_ROWID_ST_A = "rowid";

	/**
	 * SQL3_MAX_READ_BUFFER is 65534, one below the largest unsigned 16-bit value.
	 */
	public static final int SQL3_MAX_READ_BUFFER = 65534;
	public static final int SQL3_BUF_PER_FIELD = 128;

	public static final boolean NO_PREFIX = false;

	public static final String FM_TMP_MARK = "TMP";
	public static final String FM_SRT_MARK = "SRT";

	public static final String NO_DEFAULT_STR = "NO DEFAULT";

	/**
	 * NULL_SHRT is held as an int equal to 65535. A Java short of -1 widens to -1 and does not
	 * compare equal to it unless it is first masked with 0xFFFF.
	 */
	public static final int NULL_SHRT = 0xFFFF;

	public static final int NULL_PRIMARY_KEY = 9999;
	public static final String TIME_FORMAT = "HH:MM:SS:000";

	/**
	 * The pattern holds two positional placeholders, {0} and {1}, that are filled in to build a
	 * TIME(...) expression.
	 */
	public static final String TIME_NAME = "TIME({0}{1})";

}
