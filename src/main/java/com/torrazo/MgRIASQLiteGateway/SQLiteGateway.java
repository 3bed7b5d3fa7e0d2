/*
 * Maps table, cursor and transaction requests of local data onto SQLite, returning a
 * GatewayErrorCode for each. It keeps four kinds of state: one Sql3Dbd and one open count per data
 * source, one Sql3Connection per database name, one GatewayCursor per adapter cursor, and a pool
 * of Sql3Stmt slots that are reused by index. The order of calls matters: fileOpen connects and
 * creates the table if needed; crsrPrepare builds the column list and ORDER BY once; crsrOpen runs
 * the SELECT; crsrFetch moves rows into the adapter's records and sets the current position.
 * Insert, update and delete each build, run and free a single statement. The public helpers at the
 * end type the sqlvars and convert date and time text for Sql3Sqlda and SqLiteLow.
 */
package com.torrazo.MgRIASQLiteGateway;

import com.prirara.java.elemnts.RefObject;
import com.torrazo.MgRIASQLiteGateway.SqliteEnums.DateType;
import com.torrazo.MgRIASQLiteGateway.SqliteEnums.Sql3Type;
import com.torrazo.MgRIASQLiteGateway.SqliteEnums.TypeAffinity;
import com.torrazo.richclient.local.data.gatewaytypes.DbPos;
import com.torrazo.richclient.local.data.gatewaytypes.FieldValues;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayAdapterCursor;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.local.data.gatewaytypes.Order;
import com.torrazo.richclient.local.data.gatewaytypes.RangeData;
import com.torrazo.richclient.local.data.gatewaytypes.RangeType;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBField;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBKey;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBSegment;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.DatabaseDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.GatewayBlob;
import com.torrazo.util.Enums;
import com.torrazo.util.Enums.FldStorage;
import com.torrazo.util.Logger;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

/**
 * The SQLite gateway of local data. It keeps the open connections, tables (dbds), cursors and
 * statements, builds the SQL of every request and runs it through SqLiteLow. Each public request
 * returns a GatewayErrorCode; lastErr holds the SQLite message of the last failure.
 */
public class SQLiteGateway
{
	/**
	 * Keyed by the data source definition. A definition has an entry here exactly while it has an
	 * entry in openCount, because both are filled together in fileOpen and emptied together in
	 * fileClose.
	 */
	public HashMap<DataSourceDefinition, Sql3Dbd> dbdTbl = new HashMap<DataSourceDefinition, Sql3Dbd>();
	/**
	 * fileOpen never adds here. crsrPrepare adds the entry and only crsrRelease removes it, so
	 * crsrOpen, crsrFetch and the change requests fail on a cursor that was never prepared or was
	 * already released.
	 */
	public HashMap<GatewayAdapterCursor, GatewayCursor> gatewayCursorTbl = new HashMap<GatewayAdapterCursor, GatewayCursor>();
	/**
	 * Keyed by the database's name, while the file is opened at its location. Every table of one
	 * database shares this single connection, and therefore shares its transaction.
	 */
	public HashMap<String, Sql3Connection> connectionTbl = new HashMap<String, Sql3Connection>();
	/**
	 * A slot's index is the statement handle kept in GatewayCursor fields such as sReadA. Slots
	 * are only marked free and are never removed, so an index stays valid for the gateway's whole
	 * life.
	 */
	public ArrayList<Sql3Stmt> stmtTbl = new ArrayList<Sql3Stmt>();
	public SqLiteLow sqliteLow;
	/**
	 * Holds the SQL text built by fileRename.
	 */
	public String statement = "";
	/**
	 * connect writes this when the database is undefined. toGatewayError reads it to tell a
	 * duplicate key from other constraint failures.
	 */
	public String lastErr = "";
	/**
	 * When createTable fails, fileOpen maps this code through toGatewayError with BAD_CREATE as
	 * the fallback.
	 */
	public int lastErrCode;
	public int serverErrCode;
	public int sqldaNum;
	/**
	 * setNullIndicators writes this value for a non-null field and writes 1 for a null one.
	 */
	public int sql3NotNull = 0;

	/**
	 * transactionBegin sets it and transactionEnd clears it. While it is set, connect begins a
	 * transaction on every connection it newly opens.
	 */
	private boolean inTransaction;
	// how many times each open table was opened; it is closed with its last close
	private HashMap<DataSourceDefinition, Integer> openCount = new HashMap<DataSourceDefinition, Integer>();
	/**
	 * The only source of the values that sql3GetUniqueKey returns.
	 */
	private Random random = new Random();

	public SQLiteGateway()
	{
		// The low layer gets this gateway, so each gateway owns exactly one SqLiteLow.
		sqliteLow = new SqLiteLow(this);
	}

	// ---------------------------------------------------------------------------------------------
	// Files (tables)
	// ---------------------------------------------------------------------------------------------

	public GatewayErrorCode fileExist(String fileName, DatabaseDefinition database)
	{
		// Even a plain existence check connects. It may open and cache a new connection, and
		// during a transaction that connection joins it.
		RefObject<Sql3Connection> conn = new RefObject<Sql3Connection>(null);
		GatewayErrorCode code = connect(database, conn);
		if (code != GatewayErrorCode.SUCCESS)
			return code;
		// libFilExist reports SQLITE_DONE for a missing table and 0 for an existing one.
		// toGatewayError turns 0 into SUCCESS, and any other code into its special gateway error
		// or else BAD_OPEN.
		int retcode = sqliteLow.libFilExist(conn.argvalue, fileName);
		return retcode == SqliteConstants.SQLITE_DONE ? GatewayErrorCode.FILE_NOT_EXIST : toGatewayError(retcode, GatewayErrorCode.BAD_OPEN);
	}

	/**
	 * Opens a table for the data source, creating it (with its indexes) when it does not exist.
	 */
	public GatewayErrorCode fileOpen(String fileName, DataSourceDefinition dataSourceDefinition, DatabaseDefinition database, Enums.Access access)
	{
		// A repeated open only raises the count. The access and the DatabaseDefinition passed this
		// time are ignored, and the dbd keeps those of the first open.
		if (dbdTbl.containsKey(dataSourceDefinition))
		{
			// The count cannot be null here, because a dbd is never in dbdTbl without its count.
			openCount.put(dataSourceDefinition, openCount.get(dataSourceDefinition) + 1);
			return GatewayErrorCode.SUCCESS;
		}
		// The rest of the method runs only for the first open of this definition.
		RefObject<Sql3Connection> conn = new RefObject<Sql3Connection>(null);
		GatewayErrorCode code = connect(database, conn);
		if (code != GatewayErrorCode.SUCCESS)
			return code;

		Sql3Dbd dbd = new Sql3Dbd();
		dbd.DataSourceDefinition = dataSourceDefinition;
		dbd.access = access;
		dbd.fullName = "";
		RefObject<String> table = new RefObject<String>(null);
		// Only the text after the last dot names the SQL table: "db.orders" gives "orders", and a
		// name with no dot is used whole.
		sql3SeperateTable(fileName, table);
		dbd.tableName = table.argvalue;
		dbd.setFullName();
		dbd.databaseName = database.getName();
		// This counts every field of the definition, including the time halves of date/time pairs,
		// which have no column of their own.
		dbd.flds = dataSourceDefinition.Fields.size();

		// There are three outcomes: SQLITE_DONE means the table is absent and is created with its
		// indexes, 0 means it exists and its type is read, and any other code fails the open.
		int retcode = sqliteLow.libFilExist(conn.argvalue, dbd.tableName);
		if (retcode == SqliteConstants.SQLITE_DONE)
		{
			// A table created here is a plain table, so isView keeps its default and no type
			// lookup is needed.
			if (createTable(conn.argvalue, dataSourceDefinition, dbd.tableName) != 0)
				return toGatewayError(lastErrCode, GatewayErrorCode.BAD_CREATE);
		}
		else if (retcode != 0)
			return toGatewayError(retcode, GatewayErrorCode.BAD_OPEN);
		else
		{
			// Only an existing object needs its type checked; anything other than a plain table is
			// treated as a view.
			RefObject<Enums.TableType> tableType = new RefObject<Enums.TableType>(null);
			sqliteLow.libTableType(conn.argvalue, dbd.tableName, tableType);
			dbd.isView = tableType.argvalue != Enums.TableType.Table;
		}

		// If several fields qualify, the last one with an identity db type and the last one
		// flagged MAGICKEY are the ones that are kept.
		for (DBField fld : dataSourceDefinition.Fields)
		{
			if (sql3CheckDbtype(fld, SqliteConstants.IDENTITY_STR))
				dbd.identityFld = fld;
			if (sql3FieldInfoFlag(dataSourceDefinition, fld, "MAGICKEY"))
				dbd.magicFld = fld;
		}
		// The dbd is registered only after every step has succeeded. A failed open therefore
		// leaves no dbd and no count behind, although the connection stays cached in
		// connectionTbl.
		dbdTbl.put(dataSourceDefinition, dbd);
		openCount.put(dataSourceDefinition, 1);
		return GatewayErrorCode.SUCCESS;
	}

	/**
	 * Closes a table; the database connection is closed with its last table, outside a transaction.
	 */
	public GatewayErrorCode fileClose(DataSourceDefinition dataSourceDefinition)
	{
		// The count is removed first and put back when opens remain. For example, a count of 3
		// becomes 2 and the dbd stays. Closing a definition that is not open gives BAD_CLOSE.
		Integer count = openCount.remove(dataSourceDefinition);
		if (count == null)
			return GatewayErrorCode.BAD_CLOSE;
		if (count > 1)
		{
			openCount.put(dataSourceDefinition, count - 1);
			return GatewayErrorCode.SUCCESS;
		}
		// This is the last close of the definition, so its dbd goes away.
		Sql3Dbd dbd = dbdTbl.remove(dataSourceDefinition);
		// The connection stays open while any other open table uses the same database name.
		for (Sql3Dbd other : dbdTbl.values())
			if (other.databaseName.equals(dbd.databaseName))
				return GatewayErrorCode.SUCCESS;
		Sql3Connection conn = connectionTbl.get(dbd.databaseName);
		// A connection with an open transaction stays open and stays in connectionTbl, so that
		// transactionEnd can still end it.
		if (conn != null && !conn.InTransaction)
		{
			// The entry is removed before disconnecting, so even a failed disconnect leaves no
			// cached connection.
			connectionTbl.remove(dbd.databaseName);
			if (sqliteLow.libDisconnect(conn) != 0)
				return GatewayErrorCode.BAD_CLOSE;
		}
		return GatewayErrorCode.SUCCESS;
	}

	public GatewayErrorCode fileDelete(String fileName, DatabaseDefinition database)
	{
		// fileName is used exactly as given here, without sql3SeperateTable.
		RefObject<Sql3Connection> conn = new RefObject<Sql3Connection>(null);
		GatewayErrorCode code = connect(database, conn);
		if (code != GatewayErrorCode.SUCCESS)
			return code;
		// A missing table gives FILE_NOT_EXIST before any drop is tried.
		int retcode = sqliteLow.libFilExist(conn.argvalue, fileName);
		if (retcode == SqliteConstants.SQLITE_DONE)
			return GatewayErrorCode.FILE_NOT_EXIST;
		RefObject<Enums.TableType> tableType = new RefObject<Enums.TableType>(null);
		// Each step runs only when the step before it returned 0, so the first failure's code is
		// the one that reaches toGatewayError.
		if (retcode == 0)
			retcode = sqliteLow.libTableType(conn.argvalue, fileName, tableType);
		// The DROP statement follows the object's type: DROP TABLE for a plain table and DROP VIEW
		// for anything else.
		if (retcode == 0)
			retcode = sqliteLow.LibDrop(conn.argvalue, fileName, tableType.argvalue == Enums.TableType.Table ? SqliteEnums.DropObject.SQL3_DROP_TABLE
					: SqliteEnums.DropObject.SQL3_DROP_VIEW);
		// The error handler runs only for a real failure, not for success or SQLITE_DONE.
		if (retcode != 0 && retcode != SqliteConstants.SQLITE_DONE)
			sqliteLow.libErrorhandler(conn.argvalue);
		return toGatewayError(retcode, GatewayErrorCode.CANNOT_REMOVE);
	}

	public GatewayErrorCode fileRename(DataSourceDefinition from, DataSourceDefinition to, DatabaseDefinition database)
	{
		RefObject<Sql3Connection> conn = new RefObject<Sql3Connection>(null);
		GatewayErrorCode code = connect(database, conn);
		if (code != GatewayErrorCode.SUCCESS)
			return code;
		// The definitions' names are used directly as table names. A missing source gives
		// FILE_NOT_EXIST, and an existing target gives TARGET_FILE_EXIST before anything is
		// changed.
		int retcode = sqliteLow.libFilExist(conn.argvalue, from.getName());
		if (retcode == SqliteConstants.SQLITE_DONE)
			return GatewayErrorCode.FILE_NOT_EXIST;
		if (retcode == 0 && sqliteLow.libFilExist(conn.argvalue, to.getName()) == 0)
			return GatewayErrorCode.TARGET_FILE_EXIST;
		if (retcode == 0)
		{
			// The formatted SQL is kept in the statement field before it runs.
			statement = String.format("ALTER TABLE %1$s RENAME TO %2$s", from.getName(), to.getName());
			retcode = sqliteLow.libExecuteImmed(statement, true, conn.argvalue);
			if (retcode == 0)
				retcode = createIndexes(conn.argvalue, to, to.getName(), from.getName());
			if (retcode != 0)
				sqliteLow.libErrorhandler(conn.argvalue);
		}
		return toGatewayError(retcode, GatewayErrorCode.CANNOT_RENAME);
	}

	// ---------------------------------------------------------------------------------------------
	// Transactions
	// ---------------------------------------------------------------------------------------------

	/**
	 * Opens a transaction on every connection; connections opened later join it.
	 */
	public GatewayErrorCode transactionBegin()
	{
		// The flag is set before the loop. If one connection fails to begin, the connections
		// before it stay in their transaction and those after it are not begun.
		inTransaction = true;
		// Only the connections cached at this moment begin here; connect covers the ones opened
		// later.
		for (Sql3Connection conn : connectionTbl.values())
		{
			GatewayErrorCode code = beginOn(conn);
			if (code != GatewayErrorCode.SUCCESS)
				return code;
		}
		return GatewayErrorCode.SUCCESS;
	}

	public GatewayErrorCode transactionEnd(boolean commit)
	{
		GatewayErrorCode code = GatewayErrorCode.SUCCESS;
		// The flag is cleared first. One connection's failure does not stop the others from being
		// ended, and the returned code is the last failure.
		inTransaction = false;
		for (Sql3Connection conn : connectionTbl.values())
		{
			// A connection whose begin failed, or that was opened outside the transaction, is
			// skipped.
			if (!conn.InTransaction)
				continue;
			try
			{
				// A commit marks the transaction successful before ending it. With commit false
				// the mark is skipped, which is the rollback path.
				if (commit)
					conn.connectionHdl.setTransactionSuccessful();
				conn.connectionHdl.endTransaction();
			}
			catch (Exception ex)
			{
				conn.errorCode = sqliteLow.getErrorCodeFromException(ex);
				conn.exception = ex;
				sqliteLow.libErrorhandler(conn);
				code = commit ? GatewayErrorCode.TRANSACTION_COMMIT : GatewayErrorCode.TRANSACTION_ABORT;
			}
			// The flag is cleared even when ending failed, so fileClose can close the connection
			// and a later transactionBegin starts it afresh.
			conn.InTransaction = false;
		}
		return code;
	}

	private GatewayErrorCode beginOn(Sql3Connection conn)
	{
		// The connection is marked only when its begin succeeded, so transactionEnd never ends a
		// transaction that never started.
		if (sqliteLow.LibBeginTransaction(conn) != 0)
			return GatewayErrorCode.TRANSACTION_OPEN;
		conn.InTransaction = true;
		return GatewayErrorCode.SUCCESS;
	}

	// ---------------------------------------------------------------------------------------------
	// Cursors
	// ---------------------------------------------------------------------------------------------

	public GatewayErrorCode crsrPrepare(GatewayAdapterCursor dbCrsr)
	{
		// fileOpen for the cursor's data source must come first; without it the answer is
		// BAD_OPEN.
		Sql3Dbd dbd = dbdTbl.get(dbCrsr.getDefinition().DataSourceDefinition);
		if (dbd == null)
			return GatewayErrorCode.BAD_OPEN;
		GatewayCursor crsr = new GatewayCursor();
		// The cursor is registered before crsrInit runs, so any lookup by dbCrsr during init finds
		// it, such as the one sql3MakeDbPosSegArray makes.
		gatewayCursorTbl.put(dbCrsr, crsr);
		crsr.crsrInit(dbCrsr, this);

		// The columns are qualified by the table name, and time halves are skipped because
		// createTable gave them no column. For fields A and B of table T this gives "T.A, T.B,
		// T.", followed by the SQL3_ROWID_ST_A column.
		StringBuilder fields = new StringBuilder();
		for (DBField fld : dbCrsr.getDefinition().getFieldsDefinition())
			if (!isTimePart(fld))
				fields.append(dbd.tableName).append('.').append(fld.getDbName()).append(", ");
		// The rowid column is always last, so crsrFetch reads it from the output sqlvar at index
		// fields.size().
		crsr.stmtFields = fields.append(dbd.tableName).append('.').append(SqliteConstants.SQL3_ROWID_ST_A).toString();
		// Both orders are built once here, and each crsrOpen picks one of them by the cursor's
		// direction.
		crsr.stmtOrderBy = orderBy(dbCrsr, dbd, false);
		crsr.stmtOrderByRev = orderBy(dbCrsr, dbd, true);
		return GatewayErrorCode.SUCCESS;
	}

	/**
	 * Selects the cursor's rows: within its ranges, in key order (reversed for Order.DESC), from its
	 * start position when one is set.
	 */
	public GatewayErrorCode crsrOpen(GatewayAdapterCursor dbCrsr)
	{
		GatewayCursor crsr = gatewayCursorTbl.get(dbCrsr);
		Sql3Dbd dbd = dbdTbl.get(dbCrsr.getDefinition().DataSourceDefinition);
		if (crsr == null || dbd == null)
			return GatewayErrorCode.BAD_OPEN;
		Sql3Connection conn = connectionTbl.get(dbd.databaseName);
		// Reopening first frees the previous SELECT's statement slot.
		crsrClose(dbCrsr);

		// Order.DESC reverses the whole ORDER BY and flips every comparison of the start
		// condition.
		boolean reverse = dbCrsr.getDefinition().getDirection() == Order.DESC;
		StringBuilder sql = new StringBuilder("SELECT ").append(crsr.stmtFields).append(" FROM ").append(dbd.tableName);
		ArrayList<String> where = new ArrayList<String>();

		// start position: the start row's key values, read by a sub-select on its rowid
		DbPos startPos = dbCrsr.getDefinition().getStartPosition();
		// A strtposCnt of 0 means the SELECT has no start-position parameter.
		crsr.strtposCnt = 0;
		if (startPos != null && !startPos.isEmpty())
		{
			crsr.startPos.sql3SqldaAlloc(1);
			crsr.strtposCnt = crsr.startPos.sql3SqldaFromDbpos(dbCrsr, 0, startPos, false, false);
			// The sub-select yields one row, aliased mgstrt, holding the start row's key values
			// s0..sn and its rowid sr. If that rowid no longer exists, the sub-select is empty and
			// the whole SELECT returns no rows.
			sql.append(", (SELECT ").append(startPosColumns(dbCrsr, dbd)).append(" FROM ").append(dbd.tableName).append(" WHERE ")
					.append(SqliteConstants.SQL3_ROWID_ST_A).append(" = ?) mgstrt");
			// The start condition refers to the mgstrt aliases, so it must be built together with
			// the sub-select.
			crsr.stmtStartpos.set(0, startPosCondition(dbCrsr, dbd, reverse));
			where.add(crsr.stmtStartpos.get(0));
		}

		// ranges
		crsr.ranges.sql3SqldaAlloc(dbCrsr.getRanges().size() * 2);
		// only the filled sqlvars are parameters (sql3SqldaRange's count can differ for date/time pairs)
		crsr.ranges.sql3SqldaAllRanges(dbCrsr, crsr, false);
		while (crsr.ranges.sqlVars.size() > 0 && crsr.ranges.sqlVars.get(crsr.ranges.sqlVars.size() - 1).sqlType == null)
			crsr.ranges.sqlVars.remove(crsr.ranges.sqlVars.size() - 1);
		// rngs, sqln and sqld all equal the number of range parameters left after the trimming.
		crsr.rngs = crsr.ranges.sqln = crsr.ranges.sqld = crsr.ranges.sqlVars.size();
		crsr.stmtRanges = rangesCondition(dbCrsr);
		if (crsr.stmtRanges.length() > 0)
			where.add(crsr.stmtRanges);

		// The start condition is placed before the ranges. Its parameter is therefore bound first,
		// which is why input copies startPos before ranges.
		for (int i = 0; i < where.size(); i++)
			sql.append(i == 0 ? " WHERE " : " AND ").append(where.get(i));
		// Both orders end with the rowid, so rows with equal keys keep a fixed order, matching the
		// rowid tie-break of the start condition.
		sql.append(" ORDER BY ").append(reverse ? crsr.stmtOrderByRev : crsr.stmtOrderBy);

		Sql3Sqlda input = new Sql3Sqlda(this);
		// The input holds exactly the start-position parameter, if any, followed by the range
		// parameters.
		input.sql3SqldaAlloc(crsr.strtposCnt + crsr.rngs);
		// idx is where sql3SqldaNoNullCopy left off, so the range values follow the start value.
		int idx = crsr.strtposCnt > 0 ? crsr.startPos.sql3SqldaNoNullCopy(input.sqlVars, 0) : 0;
		crsr.ranges.sql3SqldaNoNullCopy(input.sqlVars, idx);

		crsr.output = new Sql3Sqlda(this);
		// There is one output sqlvar per cursor field plus one for the rowid.
		crsr.output.sql3SqldaAlloc(dbCrsr.getDefinition().getFieldsDefinition().size() + 1);
		crsr.output.sql3SqldaOutput(dbCrsr);

		// A failed SELECT frees its slot and resets sReadA, so crsrFetch then answers BAD_QUERY
		// instead of reading a dead statement.
		crsr.sReadA = allocStmt(sql.toString(), "SREADA");
		Sql3Cursor cursor = new Sql3Cursor(crsr.output.name, crsr.sReadA, input);
		int retcode = sqliteLow.libSelectExecute(conn, stmtTbl.get(crsr.sReadA), cursor);
		if (retcode != 0)
		{
			freeStmt(conn, crsr.sReadA);
			crsr.sReadA = SqliteConstants.NULL_STMT;
			return toGatewayError(retcode, GatewayErrorCode.BAD_QUERY);
		}
		// The flag stays true until the first successful fetch.
		crsr.firstFetchAfterOpen = true;
		return GatewayErrorCode.SUCCESS;
	}

	/**
	 * Fetches the next row into the current record, keeps a copy as the old record and sets the
	 * cursor's current position to the row's rowid.
	 */
	public GatewayErrorCode crsrFetch(GatewayAdapterCursor dbCrsr)
	{
		GatewayCursor crsr = gatewayCursorTbl.get(dbCrsr);
		if (crsr == null || crsr.sReadA == SqliteConstants.NULL_STMT)
			return GatewayErrorCode.BAD_QUERY;
		// A fetch-only Sql3Cursor is built with no input, reusing the output name and statement
		// slot that crsrOpen used.
		int retcode = sqliteLow.libFetch(new Sql3Cursor(crsr.output.name, crsr.sReadA, null), crsr.output);
		// At the end of the rows the statement stays open. Only crsrClose, crsrRelease or the next
		// crsrOpen frees it.
		if (retcode == SqliteConstants.SQLITE_DONE)
			return GatewayErrorCode.NO_RECORDS_FOUND;
		if (retcode != 0)
			return toGatewayError(retcode, GatewayErrorCode.BAD_QUERY);
		crsr.firstFetchAfterOpen = false;

		// The values go into the current record first and the null flags after them.
		crsr.output.sql3SqldaToBuff(dbCrsr);
		crsr.output.sql3SqlindToBuff(dbCrsr, true);
		FieldValues current = dbCrsr.getCurrentRecord();
		FieldValues old = dbCrsr.getOldRecord();
		// The old record becomes an exact copy of what was just read, values and null flags alike.
		for (int i = 0; i < current.size(); i++)
		{
			old.setValue(i, current.getValue(i));
			old.setNull(i, current.isNull(i));
		}

		// The rowid is the output sqlvar after all field sqlvars, matching the column list built
		// in crsrPrepare.
		Object rowid = crsr.output.sqlVars.get(dbCrsr.getDefinition().getFieldsDefinition().size()).sqlData;
		// The previous position is kept in lastPos before currPos moves to the new row.
		crsr.lastPos = crsr.currPos;
		crsr.currPos = tablePos(((Number) rowid).intValue());
		// The definition receives a Clone of currPos, not the cursor's own DbPos object.
		dbCrsr.getDefinition().setCurrentPosition(crsr.currPos.Clone());
		return GatewayErrorCode.SUCCESS;
	}

	/**
	 * Inserts the current record (its updated fields) and makes the new row the current position.
	 */
	public GatewayErrorCode crsrInsert(GatewayAdapterCursor dbCrsr)
	{
		GatewayCursor crsr = gatewayCursorTbl.get(dbCrsr);
		Sql3Dbd dbd = dbdTbl.get(dbCrsr.getDefinition().DataSourceDefinition);
		if (crsr == null || dbd == null)
			return GatewayErrorCode.INSERT_FAIL;
		Sql3Connection conn = connectionTbl.get(dbd.databaseName);
		ArrayList<DBField> flds = dbCrsr.getDefinition().getFieldsDefinition();
		// The null flags are refreshed from the current record before any sqlvar is filled.
		setNullIndicators(dbCrsr, crsr);

		StringBuilder cols = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		ArrayList<Integer> bound = new ArrayList<Integer>();
		// A field becomes a column only if all of these hold: it is not a time half, which has no
		// column; it is not an identity or TIMESTAMP column; and it was updated. For example, ID
		// IDENTITY, NAME updated and QTY untouched give "INSERT INTO T (NAME) VALUES (?)".
		for (int i = 0; i < flds.size(); i++)
		{
			DBField fld = flds.get(i);
			if (!isTimePart(fld) && !sql3CheckDbtype(fld, SqliteConstants.IDENTITY_STR) && !sql3CheckDbtype(fld, "TIMESTAMP")
					&& dbCrsr.getDefinition().getIsFieldUpdated().get(i))
			{
				cols.append(bound.isEmpty() ? "" : ", ").append(fld.getDbName());
				vals.append(bound.isEmpty() ? "?" : ", ?");
				bound.add(i);
			}
		}
		// When no field qualifies, the row is inserted with DEFAULT VALUES and no parameters.
		String sql = bound.isEmpty() ? String.format("INSERT INTO %1$s DEFAULT VALUES", dbd.tableName)
				: String.format("INSERT INTO %1$s (%2$s) VALUES (%3$s)", dbd.tableName, cols, vals);

		crsr.sInsert = allocStmt(sql, "SINSERT");
		crsr.input = new Sql3Sqlda(this);
		// One sqlvar more than the bound fields is allocated. fillValue then fills sqlvars 0..n-1
		// in the same order as the column list.
		crsr.input.sql3SqldaAlloc(bound.size() + 1);
		crsr.input.sql3SqldaInput(dbCrsr, false);
		for (int k = 0; k < bound.size(); k++)
			fillValue(dbCrsr, crsr.input.sqlVars.get(k), bound.get(k), k, dbCrsr.getCurrentRecord());

		RefObject<Integer> rows = new RefObject<Integer>(0);
		Sql3Stmt stmt = stmtTbl.get(crsr.sInsert);
		// The statement is freed whether or not it succeeded, so a failed insert leaves no slot in
		// use.
		int retcode = sqliteLow.libPrepare(conn, stmt, null);
		if (retcode == 0)
			retcode = sqliteLow.libExecuteWithParamsForInsert(crsr.input, stmt, conn, rows, true);
		freeStmt(conn, crsr.sInsert);
		crsr.sInsert = SqliteConstants.NULL_STMT;
		if (retcode != 0)
			return toGatewayError(retcode, GatewayErrorCode.INSERT_FAIL);

		// The new row becomes the position for a following update or delete. Its rowid comes from
		// the connection's last insert.
		crsr.currPos = tablePos((int) sqliteLow.libGetLastInsertRowId(conn));
		dbCrsr.getDefinition().setCurrentPosition(crsr.currPos.Clone());
		return GatewayErrorCode.SUCCESS;
	}

	/**
	 * Updates the row at the current position with the updated fields of the current record.
	 */
	public GatewayErrorCode crsrUpdate(GatewayAdapterCursor dbCrsr)
	{
		GatewayCursor crsr = gatewayCursorTbl.get(dbCrsr);
		DbPos pos = dbCrsr.getDefinition().getCurrentPosition();
		Sql3Dbd dbd = dbdTbl.get(dbCrsr.getDefinition().DataSourceDefinition);
		// Update needs a position, set by crsrFetch or crsrInsert; without one the answer is
		// UPDATE_FAIL.
		if (crsr == null || dbd == null || pos == null || pos.isEmpty())
			return GatewayErrorCode.UPDATE_FAIL;
		Sql3Connection conn = connectionTbl.get(dbd.databaseName);
		ArrayList<DBField> flds = dbCrsr.getDefinition().getFieldsDefinition();
		setNullIndicators(dbCrsr, crsr);

		// the SET list follows Sql3Sqlda.sql3SqldaUpdate: a NULL in a nullable field takes no sqlvar
		StringBuilder set = new StringBuilder();
		// vars counts the sqlvars that sql3SqldaUpdate fills. It also counts time halves, which
		// add no SET text of their own.
		int vars = 0;
		for (int i = 0; i < flds.size(); i++)
		{
			DBField fld = flds.get(i);
			// Identity columns and fields that were not updated never appear in the SET list.
			if (!dbCrsr.getDefinition().getIsFieldUpdated().get(i) || sql3CheckDbtype(fld, SqliteConstants.IDENTITY_STR))
				continue;
			// A null in a nullable field is written as a literal NULL, so it needs no parameter.
			if (fld.isAllowNull() && dbCrsr.getCurrentRecord().isNull(i))
				set.append(set.length() == 0 ? "" : ", ").append(fld.getDbName()).append(" = NULL");
			else
			{
				vars++;
				if (!isTimePart(fld))
					set.append(set.length() == 0 ? "" : ", ").append(fld.getDbName()).append(" = ?");
			}
		}
		// When nothing changed, the answer is SUCCESS without running any SQL.
		if (set.length() == 0)
			return GatewayErrorCode.SUCCESS;
		crsr.stmtUpdate = String.format("UPDATE %1$s SET %2$s WHERE %3$s = ?", dbd.tableName, set, SqliteConstants.SQL3_ROWID_ST_A);

		crsr.update = new Sql3Sqlda(this);
		// The extra sqlvar is the rowid parameter of the WHERE clause.
		crsr.update.sql3SqldaAlloc(vars + 1);
		if (crsr.update.sql3SqldaUpdate(dbCrsr, null, false) != 0)
			return GatewayErrorCode.UPDATE_FAIL;
		return executeChange(conn, crsr, crsr.stmtUpdate, crsr.update, GatewayErrorCode.UPDATE_FAIL);
	}

	/**
	 * Deletes the row at the cursor's current position.
	 */
	public GatewayErrorCode crsrDelete(GatewayAdapterCursor dbCrsr)
	{
		GatewayCursor crsr = gatewayCursorTbl.get(dbCrsr);
		DbPos pos = dbCrsr.getDefinition().getCurrentPosition();
		Sql3Dbd dbd = dbdTbl.get(dbCrsr.getDefinition().DataSourceDefinition);
		if (crsr == null || dbd == null || pos == null || pos.isEmpty())
			return GatewayErrorCode.DELETE_FAIL;
		Sql3Connection conn = connectionTbl.get(dbd.databaseName);
		crsr.stmtDelete = String.format("DELETE FROM %1$s WHERE %2$s = ?", dbd.tableName, SqliteConstants.SQL3_ROWID_ST_A);
		Sql3Sqlda where = new Sql3Sqlda(this);
		where.sql3SqldaAlloc(1);
		where.sql3SqldaFromDbpos(dbCrsr, 0, pos, false, false);
		return executeChange(conn, crsr, crsr.stmtDelete, where, GatewayErrorCode.DELETE_FAIL);
	}

	/**
	 * Runs one UPDATE or DELETE in its own statement slot and frees the slot again. Zero affected
	 * rows, for example a row that was already deleted, gives NO_ROWS_AFFECTED instead of SUCCESS.
	 */
	private GatewayErrorCode executeChange(Sql3Connection conn, GatewayCursor crsr, String sql, Sql3Sqlda sqlda, GatewayErrorCode failure)
	{
		int idx = allocStmt(sql, "SCHANGE");
		Sql3Stmt stmt = stmtTbl.get(idx);
		RefObject<Integer> rows = new RefObject<Integer>(0);
		int retcode = sqliteLow.libPrepare(conn, stmt, null);
		if (retcode == 0)
			retcode = sqliteLow.libExecuteWithParamsForUpdate(sqlda, stmt, conn, rows, false);
		freeStmt(conn, idx);
		if (retcode != 0)
			return toGatewayError(retcode, failure);
		return rows.argvalue == 0 ? GatewayErrorCode.NO_ROWS_AFFECTED : GatewayErrorCode.SUCCESS;
	}

	public GatewayErrorCode crsrClose(GatewayAdapterCursor dbCrsr)
	{
		GatewayCursor crsr = gatewayCursorTbl.get(dbCrsr);
		if (crsr == null)
			return GatewayErrorCode.BAD_CLOSE;
		// Only the SELECT statement is held open between calls; insert, update and delete free
		// theirs at once.
		if (crsr.sReadA != SqliteConstants.NULL_STMT)
		{
			Sql3Dbd dbd = dbdTbl.get(dbCrsr.getDefinition().DataSourceDefinition);
			// If the table was already closed, conn is null and freeStmt skips libClose but still
			// releases the slot.
			freeStmt(dbd == null ? null : connectionTbl.get(dbd.databaseName), crsr.sReadA);
			crsr.sReadA = SqliteConstants.NULL_STMT;
		}
		return GatewayErrorCode.SUCCESS;
	}

	public GatewayErrorCode crsrRelease(GatewayAdapterCursor dbCrsr)
	{
		// After release, crsrOpen and crsrFetch fail until crsrPrepare is called again.
		GatewayErrorCode code = crsrClose(dbCrsr);
		GatewayCursor crsr = gatewayCursorTbl.remove(dbCrsr);
		if (crsr != null)
		{
			crsr.inUse = false;
			crsr.ranges.sql3SqldaFree();
			crsr.startPos.sql3SqldaFree();
		}
		return code;
	}

	// ---------------------------------------------------------------------------------------------
	// Statements, connections and errors
	// ---------------------------------------------------------------------------------------------

	private int allocStmt(String sql, String name)
	{
		// The first free slot is reused. Slots [used, free, used] give 1; when all slots are used,
		// a new slot is appended at index size().
		int idx = 0;
		while (idx < stmtTbl.size() && stmtTbl.get(idx).inUse)
			idx++;
		if (idx == stmtTbl.size())
			stmtTbl.add(new Sql3Stmt());
		Sql3Stmt stmt = stmtTbl.get(idx);
		stmt.idx = idx;
		stmt.inUse = true;
		stmt.name = name;
		// Both texts start as the plain SQL.
		stmt.buf = sql;
		stmt.stmtWithValues = sql;
		return idx;
	}

	private void freeStmt(Sql3Connection conn, int idx)
	{
		Sql3Stmt stmt = stmtTbl.get(idx);
		// libClose runs only for a slot holding a cursor with a known connection, while the
		// release and the reset always run.
		if (stmt.cursor != null && conn != null)
			sqliteLow.libClose(conn, stmt);
		sqliteLow.libReleaseStmt(stmt);
		stmt.cursor = null;
		stmt.isOpen = false;
		stmt.inUse = false;
	}

	private GatewayErrorCode connect(DatabaseDefinition database, RefObject<Sql3Connection> connRef)
	{
		if (database == null || database.getLocation() == null)
		{
			lastErr = "SQL3 Gateway: the data source's database is not defined";
			return GatewayErrorCode.BAD_OPEN;
		}
		// The connection is looked up by the database's name and opened at its location when it is
		// new.
		Sql3Connection conn = connectionTbl.get(database.getName());
		if (conn == null)
		{
			// A connection that fails to open is not cached, so the next request tries again.
			conn = new Sql3Connection(database.getLocation());
			if (sqliteLow.libConnect(conn) != 0)
				return GatewayErrorCode.BAD_OPEN;
			connectionTbl.put(database.getName(), conn);
			// A connection opened during a transaction joins it at once, so all tables of that
			// transaction commit or roll back together.
			if (inTransaction)
			{
				GatewayErrorCode code = beginOn(conn);
				if (code != GatewayErrorCode.SUCCESS)
					return code;
			}
		}
		connRef.argvalue = conn;
		return GatewayErrorCode.SUCCESS;
	}

	/**
	 * Maps an SQLite result code of a failed request to a gateway code; codes with no special meaning
	 * give the request's own failure code.
	 */
	private GatewayErrorCode toGatewayError(int retcode, GatewayErrorCode failure)
	{
		// The Ok code maps to SUCCESS, so callers can pass any return code here without testing it
		// first.
		if (retcode == SqliteEnums.SQLiteErrorCode.Ok.getValue())
			return GatewayErrorCode.SUCCESS;
		// A constraint failure counts as a duplicate key only when lastErr mentions UNIQUE,
		// PRIMARY KEY or SQL3_DUP_INDEX_ERR; any other constraint message gives CONSTRAINT_FAIL.
		if (retcode == SqliteEnums.SQLiteErrorCode.Constraint.getValue())
		{
			String msg = lastErr == null ? "" : lastErr;
			return msg.contains("UNIQUE") || msg.contains("PRIMARY KEY") || msg.contains(SqliteConstants.SQL3_DUP_INDEX_ERR) ? GatewayErrorCode.DUPLICATE_KEY
					: GatewayErrorCode.CONSTRAINT_FAIL;
		}
		if (retcode == SqliteEnums.SQLiteErrorCode.Locked.getValue())
			return GatewayErrorCode.FILE_LOCKED;
		if (retcode == SqliteEnums.SQLiteErrorCode.ReadOnly.getValue() || retcode == SqliteEnums.SQLiteErrorCode.Perm.getValue())
			return GatewayErrorCode.READ_ONLY;
		if (retcode == SqliteEnums.SQLiteErrorCode.Corrupt.getValue())
			return GatewayErrorCode.DAMAGED;
		if (retcode == SqliteEnums.SQLiteErrorCode.Abort.getValue())
			return GatewayErrorCode.TRANSACTION_ABORT;
		if (retcode == SqliteEnums.SQLiteErrorCode.NoMem.getValue() || retcode == SqliteEnums.SQLiteErrorCode.Full.getValue()
				|| retcode == SqliteEnums.SQLiteErrorCode.IOErr.getValue())
			return GatewayErrorCode.FATAL;
		return failure;
	}

	// ---------------------------------------------------------------------------------------------
	// SQL text
	// ---------------------------------------------------------------------------------------------

	/**
	 * Creates the indexes of the data source's keys on the table (TABLE_Kn); with oldTable, drops
	 * that table's indexes of the same keys first (a renamed table keeps its indexes' names).
	 */
	private int createIndexes(Sql3Connection conn, DataSourceDefinition dsd, String table, String oldTable)
	{
		// The loop stops at the first failing statement and returns its code. Keys are numbered
		// from 1 in list order, so the second key of table ORD with segments CUST and DT gives
		// "CREATE INDEX ORD_K2 ON ORD (CUST, DT)".
		int retcode = 0;
		for (int k = 0; retcode == 0 && k < dsd.Keys.size(); k++)
		{
			DBKey key = dsd.Keys.get(k);
			StringBuilder segs = new StringBuilder();
			for (DBSegment seg : key.Segments)
				segs.append(segs.length() == 0 ? "" : ", ").append(seg.getField().getDbName());
			// Only a rename passes oldTable; a new table has no indexes to drop.
			if (oldTable != null)
				retcode = sqliteLow.libExecuteImmed(String.format("DROP INDEX IF EXISTS %1$s_K%2$s", oldTable, k + 1), true, conn);
			// The segment directions do not appear in the index, only the key's unique mask does.
			if (retcode == 0)
				retcode = sqliteLow.libExecuteImmed(String.format("CREATE %1$sINDEX %2$s_K%3$s ON %2$s (%4$s)",
						key.checkMask(DBKey.KeyMasks.UNIQUE_KEY_MODE_MASK) ? "UNIQUE " : "", table, k + 1, segs), true, conn);
		}
		return retcode;
	}

	private int createTable(Sql3Connection conn, DataSourceDefinition dsd, String table)
	{
		StringBuilder cols = new StringBuilder();
		for (DBField fld : dsd.Fields)
			if (!isTimePart(fld))
				cols.append(cols.length() == 0 ? "" : ", ").append(fld.getDbName()).append(' ').append(columnType(fld));
		// Every field except the time halves becomes a column, using the type that columnType
		// chooses.
		int retcode = sqliteLow.libExecuteImmed(String.format("CREATE TABLE %1$s (%2$s)", table, cols), true, conn);
		if (retcode == 0)
			retcode = createIndexes(conn, dsd, table, null);
		if (retcode != 0)
			sqliteLow.libErrorhandler(conn);
		return retcode;
	}

	/**
	 * The column type: the definition's SQL type, else one whose affinity keeps the field's values.
	 */
	private String columnType(DBField fld)
	{
		// A declared db type always wins, even over a date/time pair.
		if (fld.getDbType().length() > 0)
			return fld.getDbType();
		// Both halves of a pair share the date's DATETIME column, and the time half never reaches
		// this point because createTable skips it.
		if (fld.getPartOfDateTime() != 0)
			return "DATETIME";
		switch (StorageAttribute.forValue(fld.getAttr()))
		{
			case NUMERIC:
				// A numeric field with 2 decimals gets REAL, and one with 0 decimals gets INTEGER.
				return fld.getDec() > 0 ? "REAL" : "INTEGER";
			case BOOLEAN:
				return "INTEGER";
			case BLOB:
			case BLOB_VECTOR:
				// Only binary storage gives BLOB; any other storage keeps the blob as TEXT.
				return fld.getStorage() == FldStorage.BLOB ? "BLOB" : "TEXT";
			default:
				return "TEXT";
		}
	}

	/**
	 * A segment is DESC when its own direction differs from the reverse flag. Key (A, B DESC)
	 * gives "T.A, T.B DESC" forward and "T.A DESC, T.B" reversed, then the rowid, which is DESC
	 * only when reversed. With no key, the order is by rowid alone.
	 */
	private String orderBy(GatewayAdapterCursor dbCrsr, Sql3Dbd dbd, boolean reverse)
	{
		StringBuilder order = new StringBuilder();
		DBKey key = dbCrsr.getDefinition().Key;
		if (key != null)
			for (DBSegment seg : key.Segments)
				order.append(dbd.tableName).append('.').append(seg.getField().getDbName()).append((seg.getDirection() == Order.DESC) != reverse ? " DESC" : "").append(", ");
		return order.append(dbd.tableName).append('.').append(SqliteConstants.SQL3_ROWID_ST_A).append(reverse ? " DESC" : "").toString();
	}

	/**
	 * The aliases s0..sn follow the segment index, and sr is the rowid. startPosCondition refers
	 * to exactly these names.
	 */
	private String startPosColumns(GatewayAdapterCursor dbCrsr, Sql3Dbd dbd)
	{
		StringBuilder cols = new StringBuilder();
		DBKey key = dbCrsr.getDefinition().Key;
		if (key != null)
			for (int i = 0; i < key.Segments.size(); i++)
				cols.append(key.Segments.get(i).getField().getDbName()).append(" AS s").append(i).append(", ");
		return cols.append(SqliteConstants.SQL3_ROWID_ST_A).append(" AS sr").toString();
	}

	/**
	 * Rows at or after the start row in the cursor's order: (k1 > s0) OR (k1 = s0 AND (... rowid >= sr)).
	 */
	private String startPosCondition(GatewayAdapterCursor dbCrsr, Sql3Dbd dbd, boolean reverse)
	{
		// The condition is built inside out, starting from the rowid tie-break at the innermost
		// level.
		String cond = dbd.tableName + "." + SqliteConstants.SQL3_ROWID_ST_A + (reverse ? " <= " : " >= ") + "mgstrt.sr";
		DBKey key = dbCrsr.getDefinition().Key;
		if (key != null)
			for (int i = key.Segments.size() - 1; i >= 0; i--)
			{
				// Each pass wraps the condition built so far, so the first segment ends up
				// outermost.
				String col = dbd.tableName + "." + key.Segments.get(i).getField().getDbName();
				// Reversed, a DESC segment compares with " > " again. For key (A) reversed the
				// result is "(T.A < mgstrt.s0 OR (T.A = mgstrt.s0 AND T.rowid <= mgstrt.sr))",
				// with the SQL3_ROWID_ST_A column as the rowid.
				String gt = (key.Segments.get(i).getDirection() == Order.DESC) != reverse ? " < " : " > ";
				cond = String.format("(%1$s%2$smgstrt.s%3$s OR (%1$s = mgstrt.s%3$s AND %4$s))", col, gt, i, cond);
			}
		return cond;
	}

	/**
	 * The WHERE text of the cursor's ranges, in the order and with the parameters that
	 * Sql3Sqlda.sql3SqldaRange binds.
	 */
	private String rangesCondition(GatewayAdapterCursor dbCrsr)
	{
		// Each range with a value adds one condition, joined by AND, in the order of getRanges.
		// That is the order in which the range sqlvars are bound.
		StringBuilder where = new StringBuilder();
		Sql3Dbd dbd = dbdTbl.get(dbCrsr.getDefinition().DataSourceDefinition);
		for (RangeData range : dbCrsr.getRanges())
		{
			ArrayList<DBField> flds = dbCrsr.getDefinition().getFieldsDefinition();
			DBField fld = flds.get(range.getFieldIndex());
			String col = dbd.tableName + "." + fld.getDbName();
			// A time half has no column of its own, so any condition on it must use the paired
			// date's column.
			if (isTimePart(fld))
			{
				// a time range of a date/time pair compares the time of the date's column; paired with
				// a range on the date, it is left to that range only when it is an exact date (as
				// Sql3Sqlda.sql3SqldaRange binds it)
				boolean own = range.getDatetimeRangeIdx() == 0;
				for (RangeData date : dbCrsr.getRanges())
					own |= flds.get(date.getFieldIndex()).getIsn() == fld.getPartOfDateTime()
							&& (date.getMin().getType() != RangeType.RANGE_MIN_MAX || date.getMax().getType() != RangeType.RANGE_MIN_MAX);
				if (!own)
					continue;
				// The column becomes the TIME of the paired date column, whose isn equals this
				// field's partOfDateTime.
				for (DBField date : flds)
					if (date.getIsn() == fld.getPartOfDateTime())
						col = "TIME(" + dbd.tableName + "." + date.getDbName() + ")";
			}
			String cond;
			// The last two arguments have no effect on the result; only the min and max of the
			// range decide the kind.
			switch (sql3GetFieldRangeType(dbCrsr, range, fld, false, (char) 1))
			{
				case SqliteConstants.MIN_RNG:
					cond = col + " >= ?";
					break;
				case SqliteConstants.MAX_RNG:
					cond = col + " <= ?";
					break;
				case SqliteConstants.MIN_AND_MAX_RNG:
					cond = col + " >= ? AND " + col + " <= ?";
					break;
				// For the date of a pair, "?" is replaced by DATE_LITERAL.
				case SqliteConstants.MIN_EQ_MAX_RNG:
					// the date of a date/time pair matches the whole day
					cond = fld.getPartOfDateTime() != 0 ? "DATE(" + col + ") = " + SqliteConstants.DATE_LITERAL : col + " = ?";
					break;
				// The NULL kinds add IS NULL tests, and only the non-NULL side of a range takes a
				// parameter.
				case SqliteConstants.NULL_RNG:
					cond = col + " IS NULL";
					break;
				case SqliteConstants.MIN_AND_NULL_RNG:
					cond = "(" + col + " >= ? OR " + col + " IS NULL)";
					break;
				case SqliteConstants.NULL_AND_MAX_RNG:
					cond = "(" + col + " IS NULL OR " + col + " <= ?)";
					break;
				// NO_RNG adds neither text nor a parameter, so the range is skipped.
				default:
					continue;
			}
			where.append(where.length() == 0 ? "" : " AND ").append(cond);
		}
		return where.toString();
	}

	// ---------------------------------------------------------------------------------------------
	// Helpers called by Sql3Sqlda, SqLiteLow and GatewayCursor
	// ---------------------------------------------------------------------------------------------

	/**
	 * The key that identifies a record's position: the definition's position key, else its first
	 * unique key.
	 */
	public DBKey findPoskey(DataSourceDefinition dataSourceDefinition)
	{
		// The position key is preferred; otherwise the first key with the unique mask is used.
		// With neither, the result is null.
		DBKey key = dataSourceDefinition.getPositionKey();
		for (int i = 0; key == null && i < dataSourceDefinition.Keys.size(); i++)
			if (dataSourceDefinition.Keys.get(i).checkMask(DBKey.KeyMasks.UNIQUE_KEY_MODE_MASK))
				key = dataSourceDefinition.Keys.get(i);
		return key;
	}

	/**
	 * The table part of a "database.table" name.
	 */
	public void sql3SeperateTable(String fullName, RefObject<String> tableOut)
	{
		// "a.b.t" gives "t"; with no dot, lastIndexOf returns -1 and the whole name is kept.
		tableOut.argvalue = fullName.substring(fullName.lastIndexOf('.') + 1);
	}

	public boolean sql3CheckDbtype(DBField fld, String dbType)
	{
		// This is a prefix test on the trimmed, upper-cased db type, so the dbType argument must
		// be upper case. A field typed "timestamp default 0" matches "TIMESTAMP".
		return fld.getDbType().trim().toUpperCase().startsWith(dbType);
	}

	/**
	 * Whether the field's DB information names the flag, e.g. "MAGICKEY".
	 */
	public boolean sql3FieldInfoFlag(DataSourceDefinition dataSourceDefinition, DBField fld, String flag)
	{
		// The flag must match a whole token, with tokens split on blanks, commas and semicolons.
		// "pk, magickey" matches MAGICKEY, but "MAGICKEYS" does not.
		return fld.getDbInfo() != null && Arrays.asList(fld.getDbInfo().toUpperCase().split("[\\s,;]+")).contains(flag);
	}

	/**
	 * A generated key for a magic key field.
	 */
	public Object sql3GetUniqueKey()
	{
		// nextInt returns 0..MAX_VALUE-2, so the key is a decimal text in 1..MAX_VALUE-1.
		return String.valueOf(1 + random.nextInt(Integer.MAX_VALUE - 1));
	}

	public boolean sql3IsDbCrsrField(GatewayAdapterCursor dbCrsr, DBField fld)
	{
		return sql3GetDbCrsrIndex(dbCrsr, fld) >= 0;
	}

	public int sql3GetDbCrsrIndex(GatewayAdapterCursor dbCrsr, DBField fld)
	{
		return dbCrsr.getFieldIndex(fld);
	}

	/**
	 * For every position-key segment, the index of its field in the cursor; segments whose field is
	 * not a cursor field get the indexes after the cursor's fields.
	 */
	public void sql3MakeDbPosSegArray(GatewayAdapterCursor dbCrsr)
	{
		GatewayCursor crsr = gatewayCursorTbl.get(dbCrsr);
		// This needs the cursor already in gatewayCursorTbl and its posKey set.
		int fields = dbCrsr.getDefinition().getFieldsDefinition().size();
		crsr.keyArray = new ArrayList<Integer>();
		crsr.xtraPoskeyCnt = 0;
		for (DBSegment seg : crsr.posKey.Segments)
		{
			int idx = sql3GetDbCrsrIndex(dbCrsr, seg.getField());
			// Five cursor fields and segments on field 2, then two fields outside the cursor, give
			// [2, 5, 6] and an xtraPoskeyCnt of 2.
			crsr.keyArray.add(idx >= 0 ? idx : fields + crsr.xtraPoskeyCnt++);
		}
	}

	/**
	 * How a date or time field is kept: converted to an SQL date/time text when its column is a
	 * date/time type or when it is part of a date/time pair, else as the runtime's characters.
	 */
	public DateType sql3DateType(DataSourceDefinition dataSourceDefinition, DBField fld)
	{
		String dbType = fld.getDbType().toUpperCase();
		// The prefixes also catch DATETIME and TIMESTAMP, so "TIMESTAMP" gives DATE_TO_DATE while
		// "CHAR(8)" gives DATE_TO_SQLCHAR.
		if (fld.getPartOfDateTime() != 0 || dbType.startsWith("DATE") || dbType.startsWith("TIME"))
			return DateType.DATE_TO_DATE;
		return DateType.DATE_TO_SQLCHAR;
	}

	/**
	 * Range kind of a range on a field (SqliteConstants MIN_RNG ... NO_RNG). A side counts when it has
	 * a value and is not discarded; a NULL min is no lower bound, a NULL max only admits NULL.
	 */
	public char sql3GetFieldRangeType(GatewayAdapterCursor dbCrsr, RangeData range, DBField fld, boolean dateFl, char datetimeRange)
	{
		// A side counts only when it is present, carries a value type and is not discarded.
		boolean min = range.getMin() != null && range.getMin().getType() != com.torrazo.richclient.local.data.gatewaytypes.RangeType.RANGE_NO_VAL
				&& !range.getMin().isDiscard();
		boolean max = range.getMax() != null && range.getMax().getType() != com.torrazo.richclient.local.data.gatewaytypes.RangeType.RANGE_NO_VAL
				&& !range.getMax().isDiscard();
		// A side is NULL when its value is flagged null or holds no object.
		boolean minNull = min && (range.getMin().getValue().getIsNull() || range.getMin().getValue().getValue() == null);
		boolean maxNull = max && (range.getMax().getValue().getIsNull() || range.getMax().getValue().getValue() == null);

		// With both sides present: NULL and NULL gives NULL_RNG, NULL and "X" gives
		// NULL_AND_MAX_RNG, and "X" and NULL gives MIN_AND_NULL_RNG.
		if (min && max)
		{
			if (minNull)
				return (char) (maxNull ? SqliteConstants.NULL_RNG : SqliteConstants.NULL_AND_MAX_RNG);
			if (maxNull)
				return (char) SqliteConstants.MIN_AND_NULL_RNG;
			// Equal values give MIN_EQ_MAX_RNG by equals, so "A" and "A " stay a MIN_AND_MAX_RNG.
			if (range.getMin().getValue().getValue().equals(range.getMax().getValue().getValue()))
				return (char) SqliteConstants.MIN_EQ_MAX_RNG;
			return (char) SqliteConstants.MIN_AND_MAX_RNG;
		}
		// A NULL min without a max gives NO_RNG, because a NULL min is no lower bound.
		if (min && !minNull)
			return (char) SqliteConstants.MIN_RNG;
		if (max)
			return (char) (maxNull ? SqliteConstants.NULL_RNG : SqliteConstants.MAX_RNG);
		return (char) SqliteConstants.NO_RNG;
	}

	/**
	 * For binary tables: an alpha max with its trailing blanks turned into the highest sort
	 * character, up to len.
	 */
	public String sql3ChangeToMaxSortChar(String value, int len)
	{
		// "AB  " with len 5 gives "AB" plus three of the appended character. A value already
		// longer than len is not cut.
		StringBuilder sb = new StringBuilder(value.replaceAll(" +$", ""));
		while (sb.length() < len)
			sb.append((char) 0xFF);
		return sb.toString();
	}

	/**
	 * Sets the type, length, affinity, date type, name and flags of the field's sqlvar.
	 *
	 * @param input    the sqlvar is bound (true) or fetched into (false); a fetched one starts empty
	 * @param param    the sqlvar is a statement parameter; its name is then "?column"
	 * @param rawValue false when the value bound is a converted date/time text
	 */
	public void sqlvarFill(RefObject<Sql3Field> fieldRef, boolean input, boolean param, boolean rawValue)
	{
		Sql3Field field = fieldRef.argvalue;
		Sql3SqlVar var = field.sqlVar;
		// A parameter's name gets "?" in front, so column NAME gives "?NAME".
		var.sqlName = param ? "?" + field.name : field.name;
		var.sqlLen = field.fieldLen;
		var.nullIndicator = field.nullIndicator;
		var.partOfDateTime = field.partOfDateTime;
		// A fetched sqlvar starts empty, so a value left over from the previous row cannot show
		// through.
		if (!input)
			var.sqlData = null;
		// A rowid sqlvar keeps its type and is not retyped from a field.
		if (var.sqlType == Sql3Type.SQL3TYPE_ROWID)
			return;
		DBField fld = field.fld;
		var.fld = fld;
		// isBlob is only ever turned on here, never off.
		var.isBlob = var.isBlob || field.isBlob();
		StorageAttribute attr = StorageAttribute.forValue(fld.getAttr());
		String dbType = fld.getDbType().toUpperCase();
		var.dateType = (attr == StorageAttribute.DATE || attr == StorageAttribute.TIME) ? sql3DateType(field.dataSourceDefinition, fld) : null;
		var.typeAffinity = TypeAffinity.TYPE_AFFINITY_TEXT;

		// The time half of a pair is bound as text.
		if (field.partOfDateTime == SqliteConstants.TIME_OF_DATETIME)
			var.sqlType = Sql3Type.SQL3TYPE_STR;
		else if (var.isBlob)
		{
			if (fld.getStorage() == FldStorage.BLOB)
			{
				var.sqlType = Sql3Type.SQL3TYPE_BYTES;
				var.typeAffinity = TypeAffinity.TYPE_AFFINITY_NONE;
			}
			else
				var.sqlType = fld.getStorage() == FldStorage.UNICODE_BLOB ? Sql3Type.SQL3TYPE_WSTR : Sql3Type.SQL3TYPE_STR;
		}
		else if (attr == StorageAttribute.BOOLEAN)
		{
			var.sqlType = Sql3Type.SQL3TYPE_BOOL;
			var.typeAffinity = TypeAffinity.TYPE_AFFINITY_INTEGER;
			var.sqlLen = 2;
		}
		else if (attr == StorageAttribute.NUMERIC)
		{
			// Decimals, or a REAL, FLOAt or DOUBle db type, give R8. Otherwise more than 9 whole
			// digits gives I8: 10 digits give I8 and 9 give I4.
			if (fld.getDec() > 0 || dbType.contains("REAL") || dbType.contains("FLOA") || dbType.contains("DOUB"))
			{
				var.sqlType = Sql3Type.SQL3TYPE_R8;
				var.typeAffinity = TypeAffinity.TYPE_AFFINITY_REAL;
			}
			else
			{
				var.sqlType = fld.getWhole() > 9 ? Sql3Type.SQL3TYPE_I8 : Sql3Type.SQL3TYPE_I4;
				var.typeAffinity = TypeAffinity.TYPE_AFFINITY_INTEGER;
			}
		}
		else if (var.dateType == DateType.DATE_TO_DATE)
		{
			// The lengths 19, 10 and 8 are those of "YYYY-MM-DD HH:MM:SS", "YYYY-MM-DD" and
			// "HH:MM:SS", the texts that sql3DateTimeToInternal, sql3DateToInternal and
			// sql3TimeToInternal build.
			if (attr == StorageAttribute.DATE && (fld.getPartOfDateTime() != 0 || dbType.startsWith("DATETIME") || dbType.startsWith("TIMESTAMP")))
			{
				var.sqlType = Sql3Type.SQL3TYPE_DBTIMESTAMP;
				var.sqlLen = 19;
			}
			else if (attr == StorageAttribute.DATE)
			{
				var.sqlType = Sql3Type.SQL3TYPE_DBDATE;
				var.sqlLen = 10;
			}
			else
			{
				var.sqlType = Sql3Type.SQL3TYPE_DBTIME;
				var.sqlLen = 8;
			}
		}
		else
			var.sqlType = attr == StorageAttribute.UNICODE ? Sql3Type.SQL3TYPE_WSTR : Sql3Type.SQL3TYPE_STR;

		// A converted date or time value is bound as text whatever its column's affinity.
		if (!rawValue)
			var.typeAffinity = TypeAffinity.TYPE_AFFINITY_TEXT;
		var.dataSourceType = var.sqlType.name();
	}

	/**
	 * Puts the field's value (field.buf) into the sqlvar in the form its affinity binds; a null value
	 * makes the sqlvar NULL.
	 */
	public void SqlvarValFill(Sql3SqlVar sqlVar, Sql3Field field, int sqlvarIdx, boolean prepared, int mode)
	{
		// An unprepared sqlvar is typed first, so its affinity below is set.
		if (!prepared)
			sqlvarFill(new RefObject<Sql3Field>(field), true, true, true);
		// A GatewayBlob is bound by its Blob content, not by the wrapper.
		Object buf = field.buf;
		if (buf instanceof GatewayBlob)
			buf = ((GatewayBlob) buf).Blob;
		// A null value sets the sqlvar's null indicator to 1 and leaves it with no data.
		if (buf == null)
		{
			sqlVar.sqlData = null;
			sqlVar.nullIndicator = 1;
			return;
		}
		switch (sqlVar.typeAffinity)
		{
			case TYPE_AFFINITY_INTEGER:
			case TYPE_AFFINITY_NUMERIC:
				// A boolean binds "1" or "0". Other integers go through BigDecimal, so "12.7"
				// binds 12.
				if (sqlVar.sqlType == Sql3Type.SQL3TYPE_BOOL)
					sqlVar.sqlData = toBoolean(buf) ? "1" : "0";
				else
					sqlVar.sqlData = buf instanceof Number ? ((Number) buf).longValue() : new BigDecimal(buf.toString().trim()).longValue();
				break;
			case TYPE_AFFINITY_REAL:
				sqlVar.sqlData = buf instanceof Number ? ((Number) buf).doubleValue() : Double.parseDouble(buf.toString().trim());
				break;
			case TYPE_AFFINITY_NONE:
				// With no affinity, text is bound as its UTF-8 bytes.
				sqlVar.sqlData = buf instanceof byte[] ? buf : buf.toString().getBytes(StandardCharsets.UTF_8);
				break;
			default:
				// Any other affinity binds text, and bytes are decoded as UTF-8.
				sqlVar.sqlData = buf instanceof byte[] ? new String((byte[]) buf, StandardCharsets.UTF_8) : buf.toString();
				break;
		}
	}

	/**
	 * Time parts of bound ranges: a TIME column compares "HH:MM:SS", so runtime times are converted;
	 * any other value is bound as given.
	 */
	public void sql3AddValSqldata(RefObject<Object> sqlData, int len, Sql3Type sqlType, int sqlLen, DBField fld, String val, int mode, boolean isMin)
	{
		// Only a six-character time such as "093015" becomes "09:30:15"; any other text is bound
		// unchanged.
		if (sqlType == Sql3Type.SQL3TYPE_DBTIME && val.length() == 6)
		{
			RefObject<String> time = new RefObject<String>(null);
			sql3TimeToInternal(val, time);
			sqlData.argvalue = time.argvalue;
		}
		else
			sqlData.argvalue = val;
	}

	/**
	 * "YYYYMMDD" (or "YYMMDD") to "YYYY-MM-DD".
	 */
	public void sql3DateToInternal(String date, RefObject<String> out, int len)
	{
		String d = date == null ? "" : date.trim();
		// A six-digit date gets its century from the year: 49 becomes 2049 and 50 becomes 1950.
		if (d.length() == 6)
			d = (Integer.parseInt(d.substring(0, 2)) < 50 ? "20" : "19") + d;
		// Short text is padded on the right with '0', so a null date gives "0000-00-00".
		// Characters past the eighth are dropped.
		d = String.format("%-8s", d).replace(' ', '0');
		out.argvalue = d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8);
	}

	/**
	 * "HHMMSS" to "HH:MM:SS".
	 */
	public void sql3TimeToInternal(String time, RefObject<String> out)
	{
		// "0930" is padded to "093000" and gives "09:30:00". Characters past the sixth are
		// dropped.
		String t = String.format("%-6s", time == null ? "" : time.trim()).replace(' ', '0');
		out.argvalue = t.substring(0, 2) + ":" + t.substring(2, 4) + ":" + t.substring(4, 6);
	}

	/**
	 * A date and a time to "YYYY-MM-DD HH:MM:SS".
	 */
	public void sql3DateTimeToInternal(String date, String time, RefObject<String> out, int len)
	{
		RefObject<String> d = new RefObject<String>(null);
		RefObject<String> t = new RefObject<String>(null);
		sql3DateToInternal(date, d, len);
		sql3TimeToInternal(time, t);
		// A null time gives "00:00:00" after the date.
		out.argvalue = d.argvalue + " " + t.argvalue;
	}

	public void sql3TimepartToInternal(String time, RefObject<String> out, int len)
	{
		sql3TimeToInternal(time, out);
	}

	public void sql3ConvertToFullTime(String time, RefObject<String> out, int len)
	{
		sql3TimeToInternal(time, out);
	}

	/**
	 * A TIME column's "HH:MM:SS" to the runtime's "HHMMSS".
	 */
	public String sql3DBTime(String sqlData, String out, int len)
	{
		// "09:30:15" gives "093015", and null gives an empty text.
		return sqlData == null ? "" : sqlData.replace(":", "");
	}

	public byte[] getBytes(byte[] src, int offset, int len)
	{
		// Bytes asked for past the end of src come back as zeros, and an offset past the end
		// throws.
		return Arrays.copyOfRange(src, offset, offset + len);
	}

	/**
	 * Bytes of a position segment to a value: text for alpha, numeric and time, UTF-16 for unicode,
	 * a flag for boolean.
	 */
	public Object convertFromBytes(byte[] bytes, StorageAttribute attr)
	{
		switch (attr)
		{
			case UNICODE:
				// Unicode takes two bytes per character, and NUL characters are removed from the
				// result.
				return new String(bytes, StandardCharsets.UTF_16LE).replace("\0", "");
			case BOOLEAN:
				return bytes.length > 0 && bytes[0] != 0;
			default:
				// Trailing NUL padding such as "AB\0\0" gives "AB".
				return new String(bytes, StandardCharsets.ISO_8859_1).replace("\0", "");
		}
	}

	// ---------------------------------------------------------------------------------------------

	private boolean isTimePart(DBField fld)
	{
		// Such a field is the time half of a date/time pair. It has no column, because its value
		// lives in the date's DATETIME column.
		return fld.getPartOfDateTime() != 0 && fld.getStorage() == FldStorage.TIME_STRING;
	}

	private static boolean toBoolean(Object value)
	{
		if (value instanceof Boolean)
			return (Boolean) value;
		if (value instanceof Number)
			return ((Number) value).intValue() != 0;
		String s = value.toString().trim();
		// "1", "-1" and "true" in any case are true; any other text, such as "0" or "yes", is
		// false.
		return s.equals("1") || s.equalsIgnoreCase("true") || s.equals("-1");
	}

	private void setNullIndicators(GatewayAdapterCursor dbCrsr, GatewayCursor crsr)
	{
		// Only the shorter of the two lists is walked, so the extra entries of either one are left
		// as they are.
		for (int i = 0; i < crsr.nullIndicator.size() && i < dbCrsr.getCurrentRecord().size(); i++)
			crsr.nullIndicator.set(i, dbCrsr.getCurrentRecord().isNull(i) ? 1 : sql3NotNull);
	}

	/**
	 * Puts a record value into an INSERT sqlvar: dates kept as SQL text are converted (a date of a
	 * pair takes its time too), the rest goes through SqlvarValFill.
	 */
	private void fillValue(GatewayAdapterCursor dbCrsr, Sql3SqlVar var, int fldIdx, int varIdx, FieldValues record)
	{
		// A null value leaves the sqlvar as sql3SqldaInput prepared it.
		if (record.isNull(fldIdx))
			return;
		ArrayList<DBField> flds = dbCrsr.getDefinition().getFieldsDefinition();
		DBField fld = flds.get(fldIdx);
		Object value = record.getValue(fldIdx);
		RefObject<String> out = new RefObject<String>(null);
		if (var.sqlType == Sql3Type.SQL3TYPE_DBTIMESTAMP || var.sqlType == Sql3Type.SQL3TYPE_DBDATE)
		{
			String time = null;
			// The date of a pair takes its time from the field whose isn equals its
			// partOfDateTime.
			for (int i = 0; fld.getPartOfDateTime() != 0 && i < flds.size(); i++)
				if (flds.get(i).getIsn() == fld.getPartOfDateTime())
					time = (String) record.getValue(i);
			// A plain date becomes "YYYY-MM-DD". The date of a pair, "YYYYMMDD" with "HHMMSS",
			// becomes "YYYY-MM-DD HH:MM:SS".
			if (var.sqlType == Sql3Type.SQL3TYPE_DBDATE)
				sql3DateToInternal((String) value, out, fld.storageFldSize());
			else
				sql3DateTimeToInternal((String) value, time, out, fld.storageFldSize());
			// A converted value is bound as text, skipping SqlvarValFill.
			var.sqlData = out.argvalue;
		}
		else if (var.sqlType == Sql3Type.SQL3TYPE_DBTIME)
		{
			sql3TimeToInternal((String) value, out);
			var.sqlData = out.argvalue;
		}
		else
		{
			Sql3Field field = new Sql3Field();
			field.fld = fld;
			field.buf = value;
			// The sqlvar is already typed by sql3SqldaInput, so it is filled as prepared.
			SqlvarValFill(var, field, varIdx, true, 3);
		}
	}

	private static DbPos tablePos(int rowid)
	{
		// The position is 8 little-endian bytes: SQL3_ROWID_LEN_EXTERNAL in bytes 0..3, then the
		// rowid. Rowid 5 gives bytes 4..7 of 05 00 00 00.
		return new DbPos(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(SqliteConstants.SQL3_ROWID_LEN_EXTERNAL).putInt(rowid).array());
	}
}
