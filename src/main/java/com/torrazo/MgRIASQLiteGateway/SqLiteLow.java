/*
 * Wraps the Android SQLite API for the gateway. It opens and closes the database through
 * MgSQLiteOpenHelper, runs selects with rawQuery into a cursor kept on the Sql3Stmt, and copies
 * one row per libFetch into the output sqlvar list. It also prepares, binds and executes compiled
 * statements for inserts and updates, and queries sqlite_master for table existence and type. Each
 * operation catches exceptions, turns them into an SQLiteErrorCode value through
 * getErrorCodeFromException, and stores code and exception on the Sql3Connection. Many failures
 * are also passed to libErrorhandler, which copies them into the gateway's last-error fields. The
 * expected order is libConnect first, then libPrepare before binding or executing,
 * libSelectExecute before libFetch, and libClose or libReleaseStmt afterwards.
 */
package com.torrazo.MgRIASQLiteGateway;

import android.database.sqlite.SQLiteAbortException;
import android.database.sqlite.SQLiteAccessPermException;
import android.database.sqlite.SQLiteBindOrColumnIndexOutOfRangeException;
import android.database.sqlite.SQLiteBlobTooBigException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteMisuseException;
import android.database.sqlite.SQLiteOutOfMemoryException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.database.sqlite.SQLiteStatement;
import android.database.sqlite.SQLiteTableLockedException;
import android.os.Build;

import com.prirara.java.elemnts.DotNetToJavaStringHelper;
import com.prirara.java.elemnts.RefObject;
import com.torrazo.MgRIASQLiteGateway.SqliteEnums.SQLiteErrorCode;
import com.torrazo.util.Enums;
import com.torrazo.util.Logger;
import com.torrazo.util.Logger.LogLevels;
import com.quavatia.myact.GlobalClass;

public class SqLiteLow {
	/**
	 * Owning gateway: gives the statement table that libFetch and libFillData index by the
	 * cursor's stmtIdx, the shared statement text used by LibDrop and libFilExist, and the
	 * last-error fields written by libErrorhandler.
	 */
	private SQLiteGateway sqliteGateway;

	/*
	 * 
	 * Title : SqLiteLow Class Constructor Summary : main constructor
	 * 
	 * 
	 * @Parameters : SQLiteGateway object
	 * 
	 * @ReturnType : no return type
	 */

	public SqLiteLow(SQLiteGateway sqliteGateway) {
		// Only stores the gateway; no database is opened until libConnect is called.
		this.sqliteGateway = sqliteGateway;
	}

	/*
	 * Title : libConnect Summary : This method is used Connection to SQLite DB
	 * by
	 * 
	 * 
	 * @Parameters : Sql3Connection(pointer to connection structure)
	 * 
	 * @ReturnType : integer
	 */

	public int libConnect(Sql3Connection pConnection) {
		int retcode = 0; // return code

		// A new helper is built on each call, with the app's active window as context, the
		// connection's dbName, a null third argument and 1 as the fourth.
		MgSQLiteOpenHelper mgSqlLiteOpenHlpr = new MgSQLiteOpenHelper(GlobalClass.GetApp().ActiveWindow, pConnection.dbName, null, 1);

		try {
			// getWritableDatabase opens or creates the file; if it throws, connectionHdl keeps its
			// previous value and the mapped code plus the exception go onto the connection.
			pConnection.connectionHdl = mgSqlLiteOpenHlpr.getWritableDatabase();
		} catch (Exception ex) {
			retcode = getErrorCodeFromException(ex);
			pConnection.errorCode = retcode;
			pConnection.exception = ex;
		}

		// libErrorhandler reads pConnection.exception, which the catch above has just set, so it
		// must only run on this failure path.
		if (retcode != 0)
			libErrorhandler(pConnection);

		return retcode;
	}

	/*
	 * Title : libDisconnect Summary : This method is used to close the
	 * connection to the SQLite DB
	 * 
	 * 
	 * @Parameters : Sql3Connection(pointer to connection structure)
	 * 
	 * @ReturnType : integer
	 */

	public int libDisconnect(Sql3Connection pConnection) {
		int retcode = 0;
		try {
			// A null handle throws NullPointerException out of this method, since only
			// SQLiteException is caught.
			pConnection.connectionHdl.close();
			pConnection.connectionHdl = null;

		} catch (SQLiteException e) {
			// On failure the handle stays non-null and only the exception is stored; errorCode is
			// not written and libErrorhandler is not called, so the caller acts on the returned
			// code.
			retcode = getErrorCodeFromException(e);
			pConnection.exception = e;
			return retcode;
		}

		return retcode;
	}

	/*
	 * Title : libSelectExecute Summary : This method is used to execute select
	 * statement and getting the cursor populated.
	 * 
	 * 
	 * @Parameters : Sql3Connection(pointer to connection structure), Sql3Cursor
	 * 
	 * @ReturnType : int
	 */

	public int libSelectExecute(Sql3Connection pConnection, Sql3Stmt pSQL3stmt, Sql3Cursor pCursor) {

		int retcode = 0;
		boolean inputParams;

		// Selection arguments are built only when the cursor carries an input sqlda with a nonzero
		// sqld; otherwise rawQuery gets null and the SQL must contain no placeholders.
		if (pCursor != null && pCursor.inputSqlda != null && pCursor.inputSqlda.sqld != 0)
			inputParams = true;
		else
			inputParams = false;

		// The DEVELOPMENT trace is written only when the level equals DEVELOPMENT, while the
		// SUPPORT check below uses >= 0 and so also fires for levels ordered after SUPPORT.
		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog(String.format("LibPrepareAndExecute(): >>>>> stmt name = %1$s", pSQL3stmt.name));

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.SUPPORT) >= 0) {
			Logger.getInstance().writeSupportToLog(String.format(" \n\tSTMT: = %1$s", pSQL3stmt.buf), true);
		}

		if (retcode == 0) {		
			try {
				String[] selectionArg = null;
				if (inputParams) {
					// Each non-time-part sqlvar becomes one string, matched in order to the ?
					// placeholders of pSQL3stmt.buf.
					selectionArg = libSelectionArg(pCursor.inputSqlda, pSQL3stmt);// bind
				}
				if (retcode == 0) {
					// The cursor is stored on the statement so that libFetch and libFillData can
					// find it later through the gateway's stmtTbl; moveToFirst places it on row
					// one, and on an empty result getCount is 0, which libFetch reports as
					// SQLITE_DONE.
					pSQL3stmt.cursor = pConnection.connectionHdl.rawQuery(pSQL3stmt.buf, selectionArg);
					pSQL3stmt.cursor.moveToFirst();
				}

			} catch (Exception ex) {
				retcode = getErrorCodeFromException(ex);
				pConnection.errorCode = retcode;
				pConnection.exception = ex;
			}
		}

		if (retcode == 0) {
			// The flags are set only on success; libClose closes the cursor only while isOpen is
			// true.
			pSQL3stmt.isPrepared = true;
			pSQL3stmt.isOpen = true;

		} else
			libErrorhandler(pConnection);

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog(String.format("LibPrepareAndExecute(): <<<<< retcode = %d", retcode));

		return retcode;
	}

	/*
	 * Title : LibFetch Summary : Retrieve one row from the cursor
	 * 
	 * 
	 * @Parameters : Sql3Cursor , Sql3Sqlda
	 * 
	 * @ReturnType : integer
	 */

	public int libFetch(Sql3Cursor pCursor, Sql3Sqlda outputSqlda) {

		int retcode = 0; // return code
		// The cursor's stmtIdx must point at the statement whose cursor libSelectExecute filled,
		// otherwise the cursor access below fails.
		Sql3Stmt pSQL3Stmt = sqliteGateway.stmtTbl.get(pCursor.stmtIdx);

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog("LibFetch(): >>>>> ");

		// If record set is exhausted or empty
		if (pSQL3Stmt.cursor.getCount() == 0 || pSQL3Stmt.cursor.isAfterLast()) {
			// SQLITE_DONE is returned without touching outputSqlda, so the caller keeps the values
			// from the last row fetched.
			retcode = SqliteConstants.SQLITE_DONE;

		} else {
			// Fetch a row
			retcode = libFillData(outputSqlda, pCursor);

			if (Logger.getInstance().getLogLevel().compareTo(LogLevels.SUPPORT) >= 0) {
				if (retcode == 0) {
					Logger.getInstance().writeSupportToLog(String.format("\tFETCH %1$s", pCursor.name), true);
					if (Logger.getInstance().getLogLevel().compareTo(LogLevels.SUPPORT) >= 0 && Logger.getInstance().getLogLevel() != LogLevels.BASIC) {
						// Logs sqln entries, which can differ from the number of columns
						// libFillData consumed.
						for (int i = 0; i < outputSqlda.sqln; i++) {
							SqlLogging.sql3LogSqldataOutput(outputSqlda.sqlVars.get(i));
						}
					}
				}
			}

			if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
				Logger.getInstance().writeDevToLog(String.format("LibFetch():  <<<<< retcode = %1$s", retcode));

		}

		return retcode;
	}

	/*
	 * Title : libFillData Summary : Retrieves the record in output buffer list
	 * of SqlVar
	 * 
	 * 
	 * @Parameters : Sql3Sqlda, Sql3Cursor
	 * 
	 * @ReturnType : integer
	 */

	private int libFillData(Sql3Sqlda outputSqlda, Sql3Cursor pSql3Cursor) {

		// The next section retrieves the record in output buffer list of SqlVar
		// using Columns

		Sql3Stmt pSQL3Stmt; // Pointer to the SQL3 stmt structure
		// Receives the date/time text from libDateCrack whenever a sqlvar is paired with a
		// separate time part.
		String FullDate = ""; // For TimeStamp
		// Declared outside the loop, so a length set for one column remains in place for the next
		// column unless it is reassigned.
		int fldLen = 0;
		// Set by the type switches and reset to false at the end of the null branch, so each
		// sqlvar starts unset.
		boolean isDataNull = false;
		int ColCount; // Loop count
		// Starts as Ok and changes only in the catch below, so the returned code is that of the
		// last column that threw, not the first.
		int retcode = SqliteEnums.SQLiteErrorCode.Ok.getValue();
		int sqlvarIndex = 0;
		pSQL3Stmt = sqliteGateway.stmtTbl.get(pSql3Cursor.stmtIdx);
		// Column count bounds the column index i; the sqlvar index runs ahead of i whenever time
		// parts are skipped.
		ColCount = pSQL3Stmt.cursor.getColumnCount(); // get column count
		// Copy data to outputSqlda for each column; the column index i only
		// advances when the current sqlvar has consumed a column
		for (int i = 0; i < ColCount; sqlvarIndex++) {

			try {
				// the time part of a date/time pair has no column of its own
				if (outputSqlda.sqlVars.get(sqlvarIndex).partOfDateTime == -2) {
					// The continue runs only sqlvarIndex++, so the same column goes to the next
					// sqlvar; for sqlVars [date, time(-2), int] over 2 columns, index 0 takes
					// column 0, index 1 is skipped and index 2 takes column 1.
					continue;
				}

				if (outputSqlda.sqlVars.get(sqlvarIndex).isBlob
						&& outputSqlda.sqlVars.get(sqlvarIndex).sqlType == SqliteEnums.Sql3Type.SQL3TYPE_BYTES && false == pSQL3Stmt.cursor.isNull(i)) {
					// For a non-null byte blob the field length is the blob's actual size.
					fldLen = pSQL3Stmt.cursor.getBlob(i).length;
				}

				// Non-blob lengths are clamped to the declared sqlLen; a carried-over 40 with
				// sqlLen 10 becomes 10.
				if (!outputSqlda.sqlVars.get(sqlvarIndex).isBlob && fldLen > outputSqlda.sqlVars.get(sqlvarIndex).sqlLen)
					fldLen = outputSqlda.sqlVars.get(sqlvarIndex).sqlLen;

				// Blobs
				if (outputSqlda.sqlVars.get(sqlvarIndex).isBlob) {
					// A blob sqlvar of any type other than bytes or text leaves sqlData and
					// isDataNull untouched and falls into the not-null branch below.
					switch (outputSqlda.sqlVars.get(sqlvarIndex).sqlType) {
					case SQL3TYPE_BYTES:
						if (pSQL3Stmt.cursor.isNull(i)) {
							isDataNull = true;
						} else {
							// The fresh array is replaced at once by the array getBlob returns, so
							// the stored length is the blob's length.
							outputSqlda.sqlVars.get(sqlvarIndex).sqlData = new byte[fldLen];
							outputSqlda.sqlVars.get(sqlvarIndex).sqlData = pSQL3Stmt.cursor.getBlob(i);
							outputSqlda.sqlVars.get(sqlvarIndex).nullIndicator = 0;
						}
						break;

					case SQL3TYPE_STR:
					case SQL3TYPE_WSTR:
						if (pSQL3Stmt.cursor.isNull(i)) {
							isDataNull = true;
						} else {
							outputSqlda.sqlVars.get(sqlvarIndex).sqlData = pSQL3Stmt.cursor.getString(i);
							outputSqlda.sqlVars.get(sqlvarIndex).nullIndicator = 0;

						}
						break;
					}
				}

				// Non Blobs
				else {
					switch (outputSqlda.sqlVars.get(sqlvarIndex).sqlType) {
					case SQL3TYPE_I2: // 16-bit signed integer
						if (pSQL3Stmt.cursor.isNull(i)) {
							isDataNull = true;
						} else {
							short i2Value = pSQL3Stmt.cursor.getShort(i);
							outputSqlda.sqlVars.get(sqlvarIndex).sqlData = i2Value;
						}
						break;

					case SQL3TYPE_UI1: // 8-bit unsigned integer
					case SQL3TYPE_BOOL: // Boolean Short
						if (pSQL3Stmt.cursor.isNull(i)) {
							isDataNull = true;
						} else {
							short s1Value = pSQL3Stmt.cursor.getShort(i);
							outputSqlda.sqlVars.get(sqlvarIndex).sqlData = s1Value;
						}
						break;

					case SQL3TYPE_I4: // 32-bit signed integer
					case SQL3TYPE_ROWID: // Rowid type is int
					case SQL3TYPE_I8: // Int64
						if (pSQL3Stmt.cursor.isNull(i)) {
							isDataNull = true;
						} else {
							int intValue = pSQL3Stmt.cursor.getInt(i);
							// getInt runs for all three types, but I8 stores the getLong value as
							// a Long while I4 and ROWID store an Integer.
							outputSqlda.sqlVars.get(sqlvarIndex).sqlData = outputSqlda.sqlVars.get(sqlvarIndex).sqlType == SqliteEnums.Sql3Type.SQL3TYPE_I8
									? (Object) pSQL3Stmt.cursor.getLong(i) : (Object) intValue;
						}
						break;

					case SQL3TYPE_R4: // Float
						if (pSQL3Stmt.cursor.isNull(i)) {
							isDataNull = true;
						} else {
							float fltVal = pSQL3Stmt.cursor.getFloat(i);
							outputSqlda.sqlVars.get(sqlvarIndex).sqlData = fltVal;
						}
						break;

					case SQL3TYPE_R8: // Double
						if (pSQL3Stmt.cursor.isNull(i)) {
							isDataNull = true;
						} else {
							double dblVal = pSQL3Stmt.cursor.getDouble(i);
							outputSqlda.sqlVars.get(sqlvarIndex).sqlData = dblVal;
						}
						break;

					case SQL3TYPE_BYTES: // Blob
						if (pSQL3Stmt.cursor.isNull(i)) {
							isDataNull = true;
						} else {
							outputSqlda.sqlVars.get(sqlvarIndex).sqlData = new byte[fldLen];
							outputSqlda.sqlVars.get(sqlvarIndex).sqlData = pSQL3Stmt.cursor.getBlob(i);
						}
						break;

					case SQL3TYPE_STR: // Ascii text
						// A STR sqlvar whose dataSourceType is "SQL3TYPE_NUMERIC" is read with
						// getDouble and stored as a Double; otherwise it is read as text. A null
						// dataSourceType throws here and is caught below.
						if (!outputSqlda.sqlVars.get(sqlvarIndex).dataSourceType.equals("SQL3TYPE_NUMERIC")) {
							if (pSQL3Stmt.cursor.isNull(i)) {
								isDataNull = true;
							} else {
								outputSqlda.sqlVars.get(sqlvarIndex).sqlData = pSQL3Stmt.cursor.getString(i);

							}
						} else {
							if (pSQL3Stmt.cursor.isNull(i)) {
								isDataNull = true;
							} else {
								outputSqlda.sqlVars.get(sqlvarIndex).sqlData = pSQL3Stmt.cursor.getDouble(i);

							}
						}
						break;

					case SQL3TYPE_WSTR: // Unicode text
						if (pSQL3Stmt.cursor.isNull(i)) {
							isDataNull = true;
						} else {
							outputSqlda.sqlVars.get(sqlvarIndex).sqlData = pSQL3Stmt.cursor.getString(i);

						}
						break;

					case SQL3TYPE_DBTIMESTAMP:
					case SQL3TYPE_DBDATE:
					case SQL3TYPE_DBTIME:
						if (pSQL3Stmt.cursor.isNull(i)) {
							isDataNull = true;
						} else {
							// Date, time and timestamp columns are stored as the raw column text;
							// the split into time parts happens in the not-null branch below.
							outputSqlda.sqlVars.get(sqlvarIndex).sqlData = pSQL3Stmt.cursor.getString(i);

						}
						break;
					}
				}

				// set corresponding NullIndicators
				if (isDataNull) {

					outputSqlda.sqlVars.get(sqlvarIndex).nullIndicator = 1;
					// Here partOfDateTime is either -1 (no pair) or the index of the paired time
					// sqlvar, because -2 entries were skipped above; a null date therefore also
					// marks its time part null.
					if (outputSqlda.sqlVars.get(sqlvarIndex).partOfDateTime != -1) {
						outputSqlda.sqlVars.get(outputSqlda.sqlVars.get(sqlvarIndex).partOfDateTime).nullIndicator = 1;
					}

					// Null placeholders: Integer 0 for I2, I4, I8, UI1, R4 and BYTES, 0d for R8,
					// "" for text and DBDATE, short 0 for BOOL. DBTIME and ROWID have no case and
					// keep their previous sqlData.
					switch (outputSqlda.sqlVars.get(sqlvarIndex).sqlType) {
					case SQL3TYPE_I2: // 16-bit signed integer
						outputSqlda.sqlVars.get(sqlvarIndex).sqlData = 0;
						break;
					case SQL3TYPE_I4: // 32-bit signed integer
						outputSqlda.sqlVars.get(sqlvarIndex).sqlData = 0;
						break;

					case SQL3TYPE_I8: // 64-bit signed integer
						outputSqlda.sqlVars.get(sqlvarIndex).sqlData = 0;
						break;

					case SQL3TYPE_UI1: // 8-bit unsigned integer
						outputSqlda.sqlVars.get(sqlvarIndex).sqlData = 0;
						break;

					case SQL3TYPE_R4: // Float
						outputSqlda.sqlVars.get(sqlvarIndex).sqlData = 0;
						break;

					case SQL3TYPE_R8: // Double
						outputSqlda.sqlVars.get(sqlvarIndex).sqlData = 0d;
						break;

					case SQL3TYPE_STR: // Ascii text
						outputSqlda.sqlVars.get(sqlvarIndex).sqlData = "";
						break;

					case SQL3TYPE_WSTR: // Unicode text
						outputSqlda.sqlVars.get(sqlvarIndex).sqlData = "";
						break;

					case SQL3TYPE_DBTIMESTAMP:
						 // A null timestamp becomes sqlLen spaces, e.g. 19 spaces for sqlLen 19.
						 char[] TimeStampdata = new char[outputSqlda.sqlVars.get(sqlvarIndex).sqlLen];
						 for(int b=0;b<outputSqlda.sqlVars.get(sqlvarIndex).sqlLen;b++){
						 TimeStampdata[b] = ' ';
						 }
						 outputSqlda.sqlVars.get(sqlvarIndex).sqlData = new String(TimeStampdata);
						 break;

					case SQL3TYPE_DBDATE:
						outputSqlda.sqlVars.get(sqlvarIndex).sqlData = "";

						break;

					case SQL3TYPE_BOOL: // Boolean Short
						outputSqlda.sqlVars.get(sqlvarIndex).sqlData = (short) 0;
						break;

					case SQL3TYPE_BYTES: // Blob
						outputSqlda.sqlVars.get(sqlvarIndex).sqlData = 0;
						break;
					}
					// Resets the flag, consumes the column and continues, skipping the not-null
					// branch and the i++ at its end so the column is not counted twice.
					isDataNull = false;
					i++;
					continue;
				} else {
					// The field is not null.

					outputSqlda.sqlVars.get(sqlvarIndex).nullIndicator = 0;
					// A date sqlvar paired with a time part also fills that time sqlvar from the
					// same column text.
					if (outputSqlda.sqlVars.get(sqlvarIndex).partOfDateTime != -1) {
						// The columns are packed in the order HH,MM,SS
						RefObject<String> objectDateCrack = new RefObject<String>(FullDate);
						// libDateCrack returns the text unchanged unless sqlLen is 6 or 8, in
						// which case it returns an empty string.
						libDateCrack(outputSqlda.sqlVars.get(sqlvarIndex).sqlData, objectDateCrack, FullDate.length(),
								outputSqlda.sqlVars.get(sqlvarIndex).sqlLen, null);
						FullDate = objectDateCrack.argvalue;
						String hr = null, min = null, sec = null;

						// Characters 11-12, 14-15 and 17-18 are taken, so text shaped "YYYY-MM-DD
						// hh:mm:ss" yields "hhmmss"; anything shorter than 19 characters,
						// including the empty result for sqlLen 6 or 8, throws and is caught
						// below.
						hr = FullDate.substring(11, 13);
						min = FullDate.substring(14, 16);
						sec = FullDate.substring(17, 19);

						String localTime = String.format("%1$s%2$s%3$s", hr, min, sec);

						outputSqlda.sqlVars.get(outputSqlda.sqlVars.get(sqlvarIndex).partOfDateTime).sqlData = localTime;

						// nullIndicator was set to 0 just above, so the time sqlvar's indicator is
						// set to its own sqlLen.
						if (outputSqlda.sqlVars.get(sqlvarIndex).nullIndicator == 1) {
							outputSqlda.sqlVars.get(outputSqlda.sqlVars.get(sqlvarIndex).partOfDateTime).nullIndicator = 1;
						} else {
							outputSqlda.sqlVars.get(outputSqlda.sqlVars.get(sqlvarIndex).partOfDateTime).nullIndicator = outputSqlda.sqlVars
									.get(outputSqlda.sqlVars.get(sqlvarIndex).partOfDateTime).sqlLen;
						}
					}

				}
				// Consumes the column only after its sqlvar has been filled.
				i++;
			} catch (Exception ex) {
				// A failing column still consumes its index, so the loop goes on with the next
				// sqlvar and the remaining columns.
				retcode = getErrorCodeFromException(ex);
				i++;
			}

		} // end of for

		// Advances once per fetched row; after the last row isAfterLast becomes true and the next
		// libFetch returns SQLITE_DONE.
		pSQL3Stmt.cursor.moveToNext();

		return retcode;
	}

	/*
	 * Title : LibDrop Summary : Drop object according to the object type
	 * 
	 * 
	 * @Parameters : Sql3Connection, Object name, Object Type
	 * 
	 * @ReturnType : Integer
	 */
	public int LibDrop(Sql3Connection pConnection, String pObject, SqliteEnums.DropObject objectType) {
		int retcode;
		// Rebuilds the gateway's shared statement text from empty, so any earlier text stored
		// there is lost.
		this.sqliteGateway.statement = "";
		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog(String.format("LibDrop(): >>>>> drop  {0}", pObject));

		switch (objectType) {
		case SQL3_DROP_TABLE:
			// Drop by table
			this.sqliteGateway.statement += (String.format("DROP TABLE %1$s ", pObject));
			break;

		case SQL3_DROP_VIEW:
			// Drop by view
			this.sqliteGateway.statement += (String.format("DROP VIEW %1$s ", pObject));
			break;

		case SQL3_DROP_INDEX:
			// Drop by index
			this.sqliteGateway.statement += (String.format("DROP INDEX %1$s ", pObject));
			break;

		case SQL3_DROP_PRMKEY:
			// Drop by primarykey
			this.sqliteGateway.statement += (String.format("%1$s ", pObject));
			break;

		default:
			// An unknown type leaves the statement empty, and that empty text is still passed to
			// libExecuteImmed.
			Logger.getInstance().writeDevToLog("LibDrop(): unkown object_type");
		}// end of switch

		// Drop commands are without parameters
		retcode = libExecuteImmed(this.sqliteGateway.statement, true, pConnection);

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog(String.format("LibDrop(): <<<<< retcode - {0}", retcode));

		return retcode;
	}

	public int LibBeginTransaction(Sql3Connection connection) {
		int retCode = 0;

		try {
			// A failure is only returned; it is not stored on the connection and libErrorhandler
			// is not called.
			connection.connectionHdl.beginTransaction();
		}

		catch (SQLiteException ex) {
			retCode = getErrorCodeFromException(ex);
		}

		return retCode;
	}

	/*
	 * Title : libFilExist Summary : Check if  the file exist 
	 * 
	 * 
	 * @Parameters : Sql3Connection, table name
	 * 
	 * @ReturnType : Integer
	 */
	public int libFilExist(Sql3Connection connection, String table) {
		String tableName = null;
		int returnCode = 0;

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog("LibFilExist()>>>>> ");

		RefObject<String> objectTable = new RefObject<String>(tableName);
		// The gateway's sql3SeperateTable fills objectTable from table, and that result is the
		// name looked up; a null result makes toUpperCase below throw.
		this.sqliteGateway.sql3SeperateTable(table, objectTable);		
		tableName = objectTable.argvalue;
		

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.SUPPORT) >= 0)
			Logger.getInstance().writeSupportToLog(String.format("LibFilExist() : table - %1$s", tableName), true);

		// convert to upper case
		tableName = tableName.toUpperCase();

		// check if the table already exist in any case
		this.sqliteGateway.statement = String.format("SELECT name FROM sqlite_master WHERE upper(name) = '%1$s'", tableName.replace("'", "''"));

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.SUPPORT) >= 0) {
			Logger.getInstance().writeSupportToLog(String.format("LibFilExist(): \n\t%1$s", this.sqliteGateway.statement), true);

		}

		RefObject<Integer> returnCodeRef = new RefObject<Integer>(returnCode);
		// When no row matches, simpleQueryForString throws SQLiteDoneException, which libFetchRow
		// maps to the Done code.
		String foundName = (String) libFetchRow(connection, this.sqliteGateway.statement, SqliteEnums.Sql3Type.SQL3TYPE_STR, returnCodeRef);
		returnCode = returnCodeRef.argvalue;

		if (returnCode != 0) {
			if (returnCode == SqliteConstants.SQLITE_DONE && (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0))
				Logger.getInstance().writeDevToLog(String.format("LibFilExist(): file %S does not exist", table));
		} else if (DotNetToJavaStringHelper.isNullOrEmpty(foundName)) {
			returnCode = SqliteConstants.SQLITE_DONE;
		}

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) >= 0) {
			if (returnCode == 0) {
				Logger.getInstance().writeDevToLog(String.format("LibFilExist(): <<<<< %1$s exists", table));
			} else {
				Logger.getInstance().writeDevToLog(String.format("LibFilExist(): <<<<< returnCode = %1$s", returnCode));
			}
		}
		return returnCode;
	}

	/*
	 * Title : libFetchRow Summary : Retrieves a single long or string value
	 * 
	 * 
	 * @Parameters : Sql3Connection, statement, data type, return code
	 * 
	 * @ReturnType : Object
	 */
	public Object libFetchRow(Sql3Connection pConnection, String stmt, SqliteEnums.Sql3Type dataType, RefObject<Integer> returnCode) {
		Object returnValue = null;

		// Reset first, so a nonzero value on return always comes from this call.
		returnCode.argvalue = 0;
		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog("LibFetchRow(): >>>>>");

		try {
			SQLiteStatement compiledStatement = pConnection.connectionHdl.compileStatement(stmt);
			// Only STR and ROWID produce a value; any other type returns null with code 0.
			switch (dataType) {
			case SQL3TYPE_STR:
				// A query with no rows throws SQLiteDoneException, so the caller gets null and the
				// Done code.
				returnValue = compiledStatement.simpleQueryForString();
				break;

			case SQL3TYPE_ROWID:
				returnValue = compiledStatement.simpleQueryForLong();
				break;
			}

		} catch (Exception ex) {
			returnCode.argvalue = getErrorCodeFromException(ex);
			pConnection.errorCode = returnCode.argvalue;
			pConnection.exception = ex;
		}

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog(String.format("LibFetchRow(): <<<<< %1$s", returnCode.argvalue));

		return returnValue;
	}

	/*
	 * Title : libTableType Summary : Retrieves the type of the table
	 * 
	 * 
	 * @Parameters : Sql3Connection, table name, table type
	 * 
	 * @ReturnType : Integer
	 */
	public int libTableType(Sql3Connection connection, String tableName, RefObject<Enums.TableType> tableType) {
		// Defaults to Table, so a failed lookup or an unrecognised type still reports Table;
		// callers must check the returned code.
		tableType.argvalue = Enums.TableType.Table;
		int returncode = 0;
		String sql3Stmt = "";
		String tblName;
		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog(String.format("LibTableType() >>>>> table - %1$s", tableName));

		// A null or empty name leaves sql3Stmt empty, and that empty text is still handed to
		// libFetchRow.
		if (!DotNetToJavaStringHelper.isNullOrEmpty(tableName)) {
			tblName = tableName.toUpperCase();
			sql3Stmt = String.format("SELECT type FROM sqlite_master WHERE upper(name) = '%1$s';", tblName.replace("'", "''"));
		}

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.SUPPORT) >= 0) {
			Logger.getInstance().writeSupportToLog(String.format("STMT: \t%1$s", sql3Stmt), true);
		}

		String tblType;
		RefObject<Integer> returncodeRef = new RefObject<Integer>(returncode);
		tblType = (String) libFetchRow(connection, sql3Stmt, SqliteEnums.Sql3Type.SQL3TYPE_STR, returncodeRef);
		returncode = returncodeRef.argvalue;

		// Matched against the lowercase type strings SQLite stores in sqlite_master; any other
		// type such as an index leaves the default Table.
		if (tblType != null && tblType.equals("table"))
			tableType.argvalue = Enums.TableType.Table;
		else if (tblType != null && tblType.equals("view"))
			tableType.argvalue = Enums.TableType.View;

		if (returncode == SqliteConstants.SQLITE_DONE && (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0))
			Logger.getInstance().writeDevToLog(String.format("LibTableType(): table %1$s does not exist", tableName));

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) >= 0) {
			if (returncode == 0) {
				Logger.getInstance().writeDevToLog(String.format("LibTableType(): <<<<< table type is %1$s", tableType.argvalue));
			} else {
				Logger.getInstance().writeDevToLog(String.format("LibTableType(): <<<<< FAILED, retcode = %1$s", returncode));
			}

		}

		return returncode;
	}

	/*
	 * Title : libExecuteImmed Summary : executes SQL statement
	 * 
	 * 
	 * @Parameters : Sql3Connection, String SQL statement
	 * 
	 * @ReturnType : Integer
	 */
	public int libExecuteImmed(String cmdbuf, boolean disp_stmt, Sql3Connection pConnection) {
		int retcode = 0; // return code

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog("LibExecuteImmed(): >>>>> ");

		// disp_stmt only controls whether the statement text is logged.
		if (disp_stmt && Logger.getInstance().getLogLevel().compareTo(LogLevels.SUPPORT) >= 0) {
			Logger.getInstance().writeSupportToLog(String.format("STMT : %1$s", cmdbuf), true);
		}

		try {
			// execSQL runs the text with no bind arguments; the mapped code and the exception are
			// stored on the connection, but libErrorhandler is not called here.
			pConnection.connectionHdl.execSQL(cmdbuf);
		} catch (Exception ex) {
			retcode = getErrorCodeFromException(ex);
			pConnection.errorCode = retcode;
			pConnection.exception = ex;
		}

		if (retcode != 0) {
			if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
				Logger.getInstance().writeDevToLog("LibExecuteImmed():sqCommand.ExecuteReader() FAILED");

		} else {

			if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
				Logger.getInstance().writeDevToLog(String.format("LibExecuteImmed(): <<<<<  retcode = %1$s", retcode));
		}

		return retcode;
	}

	/*
	 * Title : libPrepare Summary : This method is used to Prepare a sql
	 * statement before execution
	 * 
	 * 
	 * @Parameters : Sql3Connection, Sql3Stmt
	 * 
	 * @ReturnType : int
	 */
	public int libPrepare(Sql3Connection pConnection, Sql3Stmt pStmt, Sql3Cursor pCursor) {
		int retcode = 0;

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog("LibPrepare(): >>>>>");

		try {
			// The compiled statement is kept on pStmt; libBindParams and the insert and update
			// execute methods use it, so this call must come first.
			pStmt.sqliteStatement = pConnection.connectionHdl.compileStatement(pStmt.buf);
		} catch (Exception ex) {
			retcode = getErrorCodeFromException(ex);
			pConnection.errorCode = retcode;
			pConnection.exception = ex;
		}

		if (retcode == 0) {
			pStmt.isPrepared = true;
		} else
			libErrorhandler(pConnection);

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog(String.format("LibPrepare(): <<<<< retcode = %1$s", retcode));

		return retcode;
	}

	/*
	 * Title : libBindParams Summary : This method is used to bind the input
	 * parameters to the sql statement before execution
	 * 
	 * @Parameters : Sql3Stmt ,Sql3Sqlda, Sql3Connection, boolean
	 * 
	 * @ReturnType : int
	 */
	public int libBindParams(Sql3Stmt stmt, Sql3Sqlda inputSqlda, Sql3Connection pConnection, boolean isInsert) {
		int bindSqld;
		int returnCode = 0;
		Sql3SqlVar sqlvar = null;
		boolean inputParams;
		long TimePartCnt = 0;
		int rowid = 0;

		// With no input sqlda or sqld 0, nothing is bound and the existing bindings stay as they
		// are.
		if (inputSqlda != null && inputSqlda.sqld != 0)
			inputParams = true;
		else
			inputParams = false;

		if (inputParams) {

			if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
				Logger.getInstance().writeDevToLog(String.format("LibBindParams(): >>>>> stmt name = %1$s", stmt.name));

			// Counts time parts and, for inserts only, ROWID sqlvars, because neither gets a bind
			// position.
			for (int i = 0; i < inputSqlda.sqld; i++) {

				if (inputSqlda.sqlVars.get(i).partOfDateTime == -2) {
					TimePartCnt += 1;
				}

				if ((inputSqlda.sqlVars.get(i).sqlType == SqliteEnums.Sql3Type.SQL3TYPE_ROWID) && (isInsert == true)) {
					rowid += 1;
				}

			}

			bindSqld = (inputSqlda.sqld);

			try {
				// E.g. sqld 5 with one time part and one ROWID on an insert leaves 3 bind
				// positions.
				bindSqld = (int) ((bindSqld - TimePartCnt) - rowid);

				// Clears values left from an earlier execution of the same compiled statement
				// before the new ones are bound.
				stmt.sqliteStatement.clearBindings();

				for (int i = 1, j = 1; i <= bindSqld; j++) {

					// j walks sqlVars 1-based and i is the next bind position. The two drift apart
					// once a time part or an insert's rowid is skipped.
					sqlvar = inputSqlda.sqlVars.get(j - 1);

					// time parts are bound together with their date/time column
					if ((sqlvar.partOfDateTime == -2)) {
						continue;
					}

					// An insert's rowid has no bind position (it was left out of bindSqld).
					if (sqlvar.sqlType == SqliteEnums.Sql3Type.SQL3TYPE_ROWID && isInsert == true) {
						continue;
					}

					// A nullIndicator of 1 binds NULL whatever sqlData holds, and still advances
					// the position.
					if (sqlvar.nullIndicator == 1)

					{
						stmt.sqliteStatement.bindNull(i);
						i += 1;
						continue;
					}

					switch (sqlvar.typeAffinity) {

					case TYPE_AFFINITY_INTEGER:

						if (sqlvar.sqlType == SqliteEnums.Sql3Type.SQL3TYPE_BOOL) {
							// BOOL binds 1 only when sqlData's text is exactly "1", e.g. a Short
							// 1; any other value binds 0.
							if (sqlvar.sqlData.toString().equals("1")) {
								stmt.sqliteStatement.bindLong(i, 1);
							} else {
								stmt.sqliteStatement.bindLong(i, 0);
							}
						} else {
							// Parsing the text of sqlData means a decimal value such as "12.5"
							// throws NumberFormatException, which the catch below turns into an
							// error code.
							stmt.sqliteStatement.bindLong(i, Long.valueOf(sqlvar.sqlData.toString()));
						}

						i += 1;
						break;

					case TYPE_AFFINITY_NUMERIC:
						// Requires sqlData to already be a Long; any other boxed type throws
						// ClassCastException and ends the binding.
						stmt.sqliteStatement.bindLong(i, (Long) sqlvar.sqlData);
						i += 1;
						break;

					case TYPE_AFFINITY_REAL:
						stmt.sqliteStatement.bindDouble(i, Double.parseDouble(sqlvar.sqlData.toString()));
						i += 1;
						break;

					case TYPE_AFFINITY_NONE:
						// Blob binding requires sqlData to be a byte array.
						stmt.sqliteStatement.bindBlob(i, (byte[]) sqlvar.sqlData);
						i += 1;
						break;

					case TYPE_AFFINITY_TEXT:

						int lengthToBind = 0;
						if (sqlvar.sqlType == SqliteEnums.Sql3Type.SQL3TYPE_DBTIMESTAMP || sqlvar.sqlType == SqliteEnums.Sql3Type.SQL3TYPE_BYTES
								|| sqlvar.sqlType == SqliteEnums.Sql3Type.SQL3TYPE_DBDATE || sqlvar.sqlType == SqliteEnums.Sql3Type.SQL3TYPE_DBTIME) {
							lengthToBind = sqlvar.sqlLen;
						}

						if (sqlvar.sqlType == SqliteEnums.Sql3Type.SQL3TYPE_WSTR) {
							
							stmt.sqliteStatement.bindString(i, sqlvar.sqlData.toString());
						}

						else if (sqlvar.sqlType == SqliteEnums.Sql3Type.SQL3TYPE_STR) {
							// STR values are copied into sqlData1 before being bound as text.
							sqlvar.sqlData1 = sqlvar.sqlData;
							stmt.sqliteStatement.bindString(i, sqlvar.sqlData.toString());
						} else {
							stmt.sqliteStatement.bindString(i, sqlvar.sqlData.toString());
						}

						i += 1;
						break;

					default:
						// Unknown affinities take a position without binding, so that placeholder
						// stays NULL after clearBindings.
						i += 1;
						break;
					}

				}// end of for
			} catch (Exception ex) {
				// Binding stops at the first failure; the later positions stay unbound and the
				// failure is always logged with the affinity involved.
				returnCode = getErrorCodeFromException(ex);
				pConnection.errorCode = returnCode;
				pConnection.exception = ex;
				Logger.getInstance().writeDevToLog(String.format("LibBindParams(): Binding failed for Type Affinity %1$s",
						sqlvar != null ? sqlvar.typeAffinity : null));
			}

			if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
				Logger.getInstance().writeDevToLog("LibBindParams(): <<<<<");

		}
		return returnCode;
	}

	/*
	 * Title : libSelectionArg Summary : This method is used to bind SQL
	 * selection argument to sql statement
	 * 
	 * 
	 * @Parameters : Sql3Stmt ,Sql3Sqlda
	 * 
	 * @ReturnType : String[]
	 */

	public String[] libSelectionArg(Sql3Sqlda inputSqlda, Sql3Stmt pStmt) {

		int j = 0;
		long bindSqld;
		long TimePartCnt = 0;
		String selectionArg[];

		for (int i = 0; i < inputSqlda.sqld; i++) {

			if (inputSqlda.sqlVars.get(i).partOfDateTime == -2) {
				TimePartCnt += 1;
			}
		}

		// The array holds one slot per non-time-part sqlvar, filled densely by j; e.g. sqld 4 with
		// one time part gives 3 arguments.
		bindSqld = (inputSqlda.sqld) - TimePartCnt;

		selectionArg = new String[(int) bindSqld];

		for (int i = 0; i < inputSqlda.sqld; i++) {
			String selectionArgument;

			if (inputSqlda.sqlVars.get(i).partOfDateTime == -2) {
				continue;
			}

			// Byte-array values are decoded with the platform default charset; all other values
			// use toString, so a null sqlData throws.
			if (inputSqlda.sqlVars.get(i).typeAffinity == SqliteEnums.TypeAffinity.TYPE_AFFINITY_NONE)
				selectionArgument = new String((byte[]) inputSqlda.sqlVars.get(i).sqlData);
			else
				selectionArgument = inputSqlda.sqlVars.get(i).sqlData.toString();

			selectionArg[j++] = selectionArgument;

		}

		return selectionArg;
	}

	/*
	 * Title : libReleaseStmt Summary : This method is used to release the
	 * statement resources.
	 * 
	 * 
	 * @Parameters : Sql3Stmt
	 * 
	 * @ReturnType : int
	 */
	public int libReleaseStmt(Sql3Stmt stmt) {

		// Only prepared statements are released; a select cursor is not closed here, which
		// libClose handles.
		if (stmt.isPrepared) {

			if (stmt.sqliteStatement != null) {
				stmt.sqliteStatement.clearBindings();
				stmt.sqliteStatement.close();
				stmt.sqliteStatement = null;
			}

			stmt.isPrepared = false;
			stmt.isOpen = false;
		}

		return 0;
	}

	/*
	 * Title : libExecuteWithParamsForUpdate Summary : This method is used to
	 * execute the sql update statement.
	 * 
	 * 
	 * @Parameters : Sql3Sqlda,Sql3Stmt, Sql3Connection
	 * 
	 * @ReturnType : int
	 */
	public int libExecuteWithParamsForUpdate(Sql3Sqlda inputSqlda, Sql3Stmt pSQL3Stmt, Sql3Connection pConnection, RefObject<Integer> noOfUpdatedRecords,
			boolean isInsert) {

		int retcode = 0; // return code
		noOfUpdatedRecords.argvalue = 0;

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog("LibExecuteWithParams(): >>>>> ");

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.SUPPORT) >= 0) {
			Logger.getInstance().writeSupportToLog(String.format("STMT: %1$s", pSQL3Stmt.buf), true);
		}

		// Needs the compiled statement from libPrepare; isInsert is passed on so ROWID sqlvars are
		// skipped only for inserts.
		retcode = libBindParams(pSQL3Stmt, inputSqlda, pConnection, isInsert); // bind

		if (retcode != 0) {
			if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
				Logger.getInstance().writeDevToLog("LibExecuteWithParams(): LibBindParam() FAILED");
			libErrorhandler(pConnection);

		} else {

			try {
				// executeUpdateDelete returns the number of rows changed, which is passed back
				// through noOfUpdatedRecords.
				noOfUpdatedRecords.argvalue = pSQL3Stmt.sqliteStatement.executeUpdateDelete();
				pSQL3Stmt.isOpen = true;
			} catch (Exception ex) {
				retcode = getErrorCodeFromException(ex);
				pConnection.errorCode = retcode;
				pConnection.exception = ex;
			}

			if (retcode != 0) {
				libErrorhandler(pConnection);
			}

			if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
				Logger.getInstance().writeDevToLog(String.format("LibExecuteWithParams(): <<<<<  retcode = %1$s", retcode));
		}

		return retcode;
	}

	/*
	 * Title : libExecuteWithParams Summary : This method is used to execute the
	 * sql statement.
	 * 
	 * 
	 * @Parameters : Sql3Sqlda,Sql3Stmt, Sql3Connection
	 * 
	 * @ReturnType : int
	 */
	public int libExecuteWithParams(Sql3Sqlda pSql3Sqlda, Sql3Stmt pSQL3Stmt, Sql3Connection pConnection, RefObject<Integer> noOfUpdatedRecords,
			boolean isInsert) {

		int retcode = 0; // return code
		noOfUpdatedRecords.argvalue = 0;

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog("LibExecuteWithParams(): >>>>> ");

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.SUPPORT) >= 0) {
			Logger.getInstance().writeSupportToLog(String.format("STMT: %1$s", pSQL3Stmt.buf), true);
		}

		// Builds string selection arguments for rawQuery instead of binding the compiled
		// statement.
		String[] selectionArg = libSelectionArg(pSql3Sqlda, pSQL3Stmt); // bind

		if (retcode != 0) {
			if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
				Logger.getInstance().writeDevToLog("LibExecuteWithParams(): LibBindParam() FAILED");
			libErrorhandler(pConnection);

		} else {

			try {
				pSQL3Stmt.cursor = pConnection.connectionHdl.rawQuery(pSQL3Stmt.buf, selectionArg);
				pSQL3Stmt.cursor.moveToFirst();
				// Reports one record whenever rawQuery succeeds, whatever number of rows the
				// cursor holds.
				noOfUpdatedRecords.argvalue = 1;
				pSQL3Stmt.isOpen = true;
			} catch (Exception ex) {
				retcode = getErrorCodeFromException(ex);
				pConnection.errorCode = retcode;
				pConnection.exception = ex;
			}

			if (retcode != 0) {
				libErrorhandler(pConnection);
			}

			if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
				Logger.getInstance().writeDevToLog(String.format("LibExecuteWithParams(): <<<<<  retcode = %1$s", retcode));
		}

		return retcode;
	}

	/*
	 * Title : libGetLastInsertRowId Summary : This method is used to get the
	 * last insert row id.
	 * 
	 * 
	 * @Parameters : Sql3Connection
	 * 
	 * @ReturnType : long
	 */
	public long libGetLastInsertRowId(Sql3Connection connection) {
		int returncode = 0;
		String sql3Stmt;
		long lRowID;
		// last_insert_rowid() gives the rowid of the latest successful insert on this connection.
		sql3Stmt = "SELECT last_insert_rowid()";

		RefObject<Integer> returncodeRef = new RefObject<Integer>(returncode);

		// intValue keeps only the low 32 bits, e.g. 2^32 + 5 becomes 5; a failed fetch returns
		// null and unboxing it throws NullPointerException.
		lRowID = ((Long) libFetchRow(connection, sql3Stmt, SqliteEnums.Sql3Type.SQL3TYPE_ROWID, returncodeRef)).intValue();

		returncode = returncodeRef.argvalue;

		return lRowID;
	}

	/*
	 * Title : libExecuteWithParamsForInsert Summary : This method is used to
	 * execute the sql statement.
	 * 
	 * 
	 * @Parameters : Sql3Sqlda,Sql3Stmt, Sql3Connection
	 * 
	 * @ReturnType : int
	 */
	public int libExecuteWithParamsForInsert(Sql3Sqlda inputSqlda, Sql3Stmt pSQL3Stmt, Sql3Connection pConnection, RefObject<Integer> noOfUpdatedRecords,
			boolean isInsert) {

		int retcode = 0; // return code
		noOfUpdatedRecords.argvalue = 0;

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog("LibExecuteWithParams(): >>>>> ");

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.SUPPORT) >= 0) {
			Logger.getInstance().writeSupportToLog(String.format("STMT: %1$s", pSQL3Stmt.buf), true);
		}

		retcode = libBindParams(pSQL3Stmt, inputSqlda, pConnection, isInsert); // bind

		if (retcode != 0) {
			if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
				Logger.getInstance().writeDevToLog("LibExecuteWithParams(): LibBindParam() FAILED");
			libErrorhandler(pConnection);

		} else {

			try {
				// executeInsert returns the new rowid, or -1 on failure, so only a positive id
				// counts as one inserted record.
				if (pSQL3Stmt.sqliteStatement.executeInsert() > 0) {
					noOfUpdatedRecords.argvalue = 1;
				}
			} catch (Exception ex) {
				retcode = getErrorCodeFromException(ex);
				pConnection.errorCode = retcode;
				pConnection.exception = ex;
			}

			if (retcode != 0) {
				libErrorhandler(pConnection);
			}

			if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
				Logger.getInstance().writeDevToLog(String.format("LibExecuteWithParams(): <<<<<  retcode = %1$s", retcode));
		}

		return retcode;
	}

	/*
	 * Title : libClose Summary : This method is used to close the Cursor
	 * 
	 * @Parameters : Sql3Connection, Sql3Stmt
	 * 
	 * @ReturnType : int
	 */
	public int libClose(Sql3Connection pConnection, Sql3Stmt pSql3Stat) {

		int retcode = 0;

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog(String.format("libClose(): >>>>> stmt name = %1$s", pSql3Stat.name));

		try {
			// Closes the cursor only while isOpen is set; if close throws, isOpen stays true
			// because the next line is skipped.
			if (pSql3Stat.isOpen) {
				pSql3Stat.cursor.close();
			}

			pSql3Stat.isOpen = false;
		} catch (Exception ex) {
			retcode = getErrorCodeFromException(ex);
			pConnection.errorCode = retcode;
			pConnection.exception = ex;
		}

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog(String.format("libClose(): <<<<< retcode = %1$s", retcode));

		return retcode;
	}

	/*
	 * Title : libDateCrack Summary : Returns the date value of a field as a
	 * string; 6 and 8 byte time fields give an empty string.
	 * 
	 * @Parameters : Object, RefObject<String>, int, int, String
	 * 
	 * @ReturnType : void
	 */
	public void libDateCrack(Object sqlData, RefObject<String> outputDate, int strLen, int fldLen, String defDateInfo) {
		String localOutputDate;
		localOutputDate = "";

		// Any field length other than 6 or 8 casts sqlData to String, e.g. 19 returns the text
		// unchanged; a non-String value throws ClassCastException.
		if ((fldLen != 6) && (fldLen != 8)) {
			localOutputDate = (String) sqlData;
			outputDate.argvalue = localOutputDate;
			return;
		}

		outputDate.argvalue = localOutputDate;
	}

	/*
	 * Title : libErrorhandler Summary : It is called to start error handling
	 * routine.
	 * 
	 * @Parameters : Sql3Connection
	 * 
	 * @ReturnType : void
	 */
	public void libErrorhandler(Sql3Connection pConnection) {
		// The same code goes into both gateway fields.
		sqliteGateway.lastErrCode = pConnection.errorCode;
		sqliteGateway.serverErrCode = pConnection.errorCode;

		String buf;

		// Requires pConnection.exception to be set; every caller in this class sets it before
		// calling.
		buf = pConnection.exception.getMessage();

		// An empty or null message leaves the earlier lastErr in place.
		if (!DotNetToJavaStringHelper.isNullOrEmpty(buf))
			sqliteGateway.lastErr = buf;

		if (Logger.getInstance().getLogLevel().compareTo(LogLevels.DEVELOPMENT) == 0)
			Logger.getInstance().writeDevToLog(String.format("\t\t Message String: %1$s", sqliteGateway.lastErr));
	}

	// ******************************************************************************

	public int getErrorCodeFromException(Exception ex) {
		int iResult;

		// Specific SQLite exception subclasses are tested before the general SQLiteException, so
		// each one gets its own code instead of Error.
		if (ex instanceof SQLiteDatabaseCorruptException)

			iResult = SQLiteErrorCode.Corrupt.getValue();
		else if (ex instanceof SQLiteAbortException)
			iResult = SQLiteErrorCode.Abort.getValue();
		else if (ex instanceof SQLiteConstraintException)
			iResult = SQLiteErrorCode.Constraint.getValue();
		else if (ex instanceof SQLiteDoneException)

			iResult = SQLiteErrorCode.Done.getValue();
		else if (ex instanceof SQLiteFullException)
			iResult = SQLiteErrorCode.Full.getValue();
		else if (ex instanceof SQLiteMisuseException)
			iResult = SQLiteErrorCode.Misuse.getValue();
		else if (ex instanceof SQLiteDiskIOException)
			iResult = SQLiteErrorCode.IOErr.getValue();

		// accessible only from API level 11
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			// These branches return at once instead of going through iResult.
			if (ex instanceof SQLiteAccessPermException)
				return SQLiteErrorCode.Perm.getValue();
			else if (ex instanceof SQLiteCantOpenDatabaseException) 
				return SQLiteErrorCode.CantOpen.getValue();
			else if (ex instanceof SQLiteBlobTooBigException) 
				return SQLiteErrorCode.TooBig.getValue();
			else if (ex instanceof SQLiteBindOrColumnIndexOutOfRangeException) 
				return SQLiteErrorCode.Range.getValue();
			else if (ex instanceof SQLiteTableLockedException) 
				return SQLiteErrorCode.Locked.getValue();
			else if (ex instanceof SQLiteReadOnlyDatabaseException) 
				return SQLiteErrorCode.ReadOnly.getValue();
			else if (ex instanceof SQLiteOutOfMemoryException) 
				return SQLiteErrorCode.NoMem.getValue();
		
			else {
				// Both branches give Error, so every other exception, SQLite or not, is mapped to
				// the generic Error code.
				if (ex instanceof SQLiteException || (ex.getMessage() != null && ex.getMessage().contains(
						"no such")))
					iResult = SQLiteErrorCode.Error.getValue();
				else
					iResult = SQLiteErrorCode.Error.getValue();
			}
		} else {
			if (ex instanceof SQLiteException || (ex.getMessage() != null && ex.getMessage().contains(
					"no such")))
				iResult = SQLiteErrorCode.Error.getValue();
			else
				iResult = SQLiteErrorCode.Error.getValue();
		}

		return iResult;

	} // end of method getErrorCodeFromException
	// ******************************************************************************

}
