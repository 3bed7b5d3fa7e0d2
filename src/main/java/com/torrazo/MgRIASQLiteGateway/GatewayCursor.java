package com.torrazo.MgRIASQLiteGateway;

import com.torrazo.richclient.local.data.gatewaytypes.CursorType;
import com.torrazo.richclient.local.data.gatewaytypes.DbPos;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayAdapterCursor;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBKey;
import com.torrazo.util.Logger;

import java.util.ArrayList;

/**
 * Per-cursor state for the SQLite gateway: statement texts, parameter areas, statement indexes and
 * positions, all reset by crsrInit.
 */
public class GatewayCursor
{	
	public DbPos lastPos; // Mg Rich Client: Position variable that holds our last position
	public DbPos currPos; // Rich Client: Position variable that holds our current position
	public boolean dummyFetchWasDone;
	public boolean firstFetchAfterOpen;
	public boolean dirOrig; // RC: Direction taken when record was read
	
	public int rngs, sqlRngs;
	public boolean insertAllowed;
	public boolean checkForModifiedRow;
	
	public boolean inUse;

	public boolean outerJoin; // if it has parent or child

	public int sReadA, sReadD;
	public int sRngA, sRngD, sStrt;
	public int sGCurr, sGCurrlock, sGKey, sInsert, sUpdate, sDelete;

	public Sql3Sqlda startPos;
	public int strtposCnt; // count of valid startposes
	public Sql3Sqlda ranges;
	public Sql3Sqlda searchKey;
	public Sql3Sqlda output;
	public Sql3Sqlda input;
	public Sql3Sqlda key;
	public Sql3Sqlda update;
	public Sql3Sqlda gcurrInput;
	public Sql3Sqlda gcurrOutput;

	public String stmtFields;
	public String stmtExtraFields;
	public String stmtWhereKey;
	public String stmtRanges;
	public String stmtAllTables;
	public String stmtAllTablesUpdLock;
	public String stmtAllTablesWithOtimizer;
	public boolean joinStmtBuiltWithInnerJoin; // if built with inner join (when opening request)
	public String stmtJoinCond; // for joins
	public String stmtJoinRanges;// for joins
	public String stmtKeyFields;
	public String stmtSqlRng;
	public String stmtUpdate;
	public String stmtDelete;
	public String stmtInsert;
	public String stmtOrderBy, stmtOrderByRev;
	public ArrayList<String> stmtStartpos; // SDT: Housekeeping STatements

	public DBKey posKey; // indexno, startpos, key, ranges
	public ArrayList<Integer> keyArray; // Select all columns
	public byte[] dbPosBuf;

	public ArrayList<String> dbhPrefix;
	public int joinRngs;
	public int cRead, cRange, cGcurr, cGkey, cInsert;
	public int numOfBlobs;
	public ArrayList<Integer> nullIndicator;
	public ArrayList<Boolean> allChkKeySegsInDataView;
	public int xtraPoskeyCnt, xtraSortkeyCnt;
	public ArrayList<Integer> sourceDbh;

	/** reference to the gateway used with this cursor */
	private SQLiteGateway sqliteGateway;

	/***********************************************************************
	 *                                                                     *
	 * Function: crsrInit *
	 * *
	 * Description: Initializes this cursor entry and its statement data. *
	 * *
	 ***********************************************************************/
	public final void crsrInit(GatewayAdapterCursor dbCrsr, SQLiteGateway gateway)
	{
		posKey = null;
		inUse = true;
		xtraPoskeyCnt = 0;
		xtraSortkeyCnt = 0;
		sqliteGateway=gateway;
		
		Sql3Dbd dbd = sqliteGateway.dbdTbl.get(dbCrsr.getDefinition().DataSourceDefinition);

		/* Allocate sql structs. */
		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT)==0)
		{
			Logger.getInstance().writeDevToLog (String.format ("CrsrInit(): >>>>> GTWY cursor cnt = %d", sqliteGateway.gatewayCursorTbl.size()));
		}
		
		output=null;
		input=null;
		// Only ranges and startPos get fresh parameter areas here; the other areas start as null.
		ranges=new Sql3Sqlda(sqliteGateway);
		startPos = new Sql3Sqlda(sqliteGateway);
		searchKey = null;
		key = null;
		update=null;	
		gcurrInput=null;
		gcurrOutput=null;	

		stmtRanges = null;
		
		// Identify Poskey by indexed field(s) and then indexed field(s) and sort order
		// and then the order by clause length
		posKey = sqliteGateway.findPoskey(dbCrsr.getDefinition().DataSourceDefinition);
		sql3PrepareForTimeStamp(dbCrsr);

		/* SDT: Prepare for STartpos statements */
		if (dbd != null)
		{
			int segs;
			if (dbCrsr.getDefinition().Key != null)
			{
				// One slot per key segment plus one for the current position, so a 3-segment key
				// gives 4 slots.
				segs = dbCrsr.getDefinition().Key.Segments.size() + 1;// +1: count current pos;
			}
			else
			{
				if (posKey != null)
				{
					segs = posKey.Segments.size();
				}
				else
				{
					// With no key and no poskey, a single startpos slot is kept.
					segs = 1;
				}
			}

			if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT)==0)
			{
				Logger.getInstance().writeDevToLog (String.format ("CrsrInit(): segs in startpos = %1$s", segs));
			}

			// Allocate space for the statement string pointers
			stmtStartpos = new ArrayList<String>(segs);
			
			// The ArrayList capacity creates no elements, so filling with null lets slots
			// 0..segs-1 be set by index.
			for (int i = 0; i < segs; i++)
			{
				stmtStartpos.add(null);
			}
		}

		stmtOrderBy = null;
		stmtOrderByRev = null;
		stmtInsert = null;
		stmtDelete = null;
		stmtUpdate = null;
		stmtWhereKey = null;
		stmtFields = null;
		stmtKeyFields = null;
		stmtExtraFields = null;
		stmtAllTables = null; // joins
		joinStmtBuiltWithInnerJoin = false;

		stmtAllTablesUpdLock = null; // joins
		stmtAllTablesWithOtimizer = null; // joins
		sourceDbh = null;
		dbhPrefix = null;
		stmtJoinCond = null; // for joins
		stmtJoinRanges = null;// for joins
		stmtSqlRng = null;
		stmtAllTablesWithOtimizer = null; // joins
		stmtJoinCond = null; // for joins
		stmtJoinRanges = null;// for joins
		stmtSqlRng = null;	
		outerJoin = false;
		// Join cursors skip this, so nullIndicator keeps whatever value it had before.
		if (dbCrsr.getCursorType() != CursorType.JOIN)
		{
			// Holds one entry per data source field, each starting at 0.
			nullIndicator = new ArrayList<Integer>();
			for (int i = 0; i < dbCrsr.getDefinition().DataSourceDefinition.Fields.size(); i++)
			{
				nullIndicator.add(0);
			}
		}
		// 9999 is the reset value for every statement index and count below.
		sReadA = 9999; /* Reset all statement indexes in the crsr. */
		sReadD = 9999;
		sRngA = 9999;
		sRngD = 9999;
		sStrt = 9999;
		sGCurr = 9999;
		sGCurrlock = 9999;
		sGKey = 9999;
		sInsert = 9999;
		sUpdate = 9999;
		sDelete = 9999;
		cRead = 9999;
		cRange = 9999;
		cGcurr = 9999;
		cGkey = 9999;
		cInsert = 9999;
		// Both positions are replaced with new DbPos objects, so a reused cursor does not carry
		// over old positions.
		lastPos = new DbPos(true); // last position
		currPos = new DbPos(true);// current position
		
		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT)==0)
		{
			Logger.getInstance().writeDevToLog ("CrsrInit(): <<<<< ");
		}
	}

	/**
	 * Timestamp preparation; does nothing for this gateway.
	 */
	public final void sql3PrepareForTimeStamp(GatewayAdapterCursor pGatewayCrsr)
    {
    }		
}
