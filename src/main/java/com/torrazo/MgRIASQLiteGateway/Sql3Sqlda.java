/*
 * Sql3Sqlda keeps an ordered list of Sql3SqlVar slots for one SQLite statement. It fills them from
 * a gateway cursor's field definitions, ranges, position buffer and records, or copies fetched
 * slot values back into the cursor's current record. sql3SqldaAlloc must run first, because every
 * other method reads sqlVars by index, so the count it receives has to cover every slot a later
 * walk takes. Each describing method walks the fields in a fixed order with a running slot index,
 * loads one reused Sql3Field per slot and passes it to the gateway's sqlvarFill or SqlvarValFill
 * to set the slot's type and data. The shared state is the cursor and data-source tables of
 * sqliteGateway, where the describing methods look up the GatewayCursor and Sql3Dbd; the Sql3Dbd's
 * isView flag decides whether a row is addressed by a rowid slot or by position-key segments.
 */
package com.torrazo.MgRIASQLiteGateway;

import com.prirara.java.elemnts.RefObject;
import com.torrazo.MgRIASQLiteGateway.SqliteEnums.DateType;
import com.torrazo.MgRIASQLiteGateway.SqliteEnums.Sql3Type;
import com.torrazo.MgRIASQLiteGateway.SqliteEnums.TypeAffinity;
import com.torrazo.richclient.local.data.gatewaytypes.CursorType;
import com.torrazo.richclient.local.data.gatewaytypes.DbPos;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayAdapterCursor;
import com.torrazo.richclient.local.data.gatewaytypes.RangeData;
import com.torrazo.richclient.local.data.gatewaytypes.RangeType;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBField;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBKey;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBSegment;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.GatewayBlob;
import com.torrazo.util.Enums.FldStorage;
import com.torrazo.util.Logger;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class Sql3Sqlda {
	/**
	 * Gateway whose cursor, data-source, connection and statement tables and conversion helpers
	 * the methods use; its sqldaNum counter numbers each allocated list.
	 */
	public SQLiteGateway sqliteGateway;

	/**
	 * Label made of "SQLDA" and the gateway counter at allocation time, written into log messages.
	 */
	public String name;
	/**
	 * sqln and sqld both hold the slot count given to sql3SqldaAlloc; sqln is also written to the
	 * log by sql3SqldaFree.
	 */
	public int sqln;
	public int sqld;
	/**
	 * The slots, addressed by position; null until sql3SqldaAlloc, and emptied but not nulled by
	 * sql3SqldaFree.
	 */
	public ArrayList<Sql3SqlVar> sqlVars;

	/**
	 * Only records the gateway; name, counts and sqlVars stay unset until sql3SqldaAlloc runs.
	 */
	public Sql3Sqlda(SQLiteGateway gatewayObj) {
		sqliteGateway = gatewayObj;
	}

	/**
	 * Creates varsNumber fresh slots, replacing any earlier list, and names the list from the
	 * gateway's shared counter. Example: with sqldaNum at 3 the name becomes "SQLDA3" and the
	 * counter moves to 4, so each allocation through one gateway gets a distinct name. A
	 * varsNumber of 0 gives an empty list, on which sql3SqldaFree takes its early return.
	 */
	public void sql3SqldaAlloc(int varsNumber) {
		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog(
					String.format("SQL3SqldaAlloc(): >>>>> number of elements = %1$s", varsNumber));
		}
		// get the name for the sqlda
		name = String.format("SQLDA%1$s", sqliteGateway.sqldaNum);
		// increment the global sqlda sequence
		sqliteGateway.sqldaNum++;

		sqln = varsNumber;
		sqld = varsNumber;

		// The capacity alone leaves the list empty, so the loop adds real objects; without them
		// sqlVars.get(i) would throw IndexOutOfBoundsException.
		sqlVars = new ArrayList<Sql3SqlVar>(varsNumber);
		for (int i = 0; i < varsNumber; i++)
			sqlVars.add(new Sql3SqlVar());

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog(String.format("SQL3SqldaAlloc(): <<<<< name - %1$s", name));
		}

	}

	/**
	 * Empties the slot list and returns 0 on every path. An already empty list returns at once; a
	 * null list does not take that early return and passes to the guarded clear below. name, sqln
	 * and sqld keep their values, and after this call any method that indexes sqlVars throws until
	 * sql3SqldaAlloc runs again.
	 */
	public int sql3SqldaFree() {
		if ((sqlVars != null) && (sqlVars.size() == 0)) {
			if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
				Logger.getInstance().writeDevToLog("SQL3SqldaFree(): >>>>> nothing to free");
			}
			return 0;
		}
		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog(
					String.format("SQL3SqldaFree(): >>>>> sqlda name - %1$s, elements - %2$s", name, sqln));
		}

		int retcode = 0;

		// free sqlda array
		if (sqlVars != null)
			sqlVars.clear();

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog(String.format("SQL3SqldaFree(): <<<<< retcode - %1$s", retcode));
		}

		return 0;
	}

	/**
	 * Describes the result columns of a fetch: one slot per cursor field in field order; then, for
	 * a view with a key, one slot per key segment whose field the cursor lacks; then either a
	 * rowid slot for a table or one slot per position-key segment beyond the cursor's fields for a
	 * view. A single Sql3Field is reused for every slot, so any member not assigned for a slot
	 * keeps the value it had for the previous one.
	 */
	public void sql3SqldaOutput(GatewayAdapterCursor dbCrsr) {
		GatewayCursor crsr = null;
		int i, letter_idx;
		int fld_idx, idx = 0;
		DataSourceDefinition dbh = dbCrsr.getDefinition().DataSourceDefinition;
		Sql3Dbd sql3_dbd = null;
		// crsr must be registered, since its nullIndicator list is read for every field; sql3_dbd
		// may be null, and then both the view-key section and the rowid/position section are
		// skipped.
		crsr = sqliteGateway.gatewayCursorTbl.get(dbCrsr);
		sql3_dbd = sqliteGateway.dbdTbl.get(dbh);

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog(
					String.format("SQL3SqldaOutput(): >>>>> # of fields = %1$s, sqlda - %2$s", dbCrsr.getDefinition()
							.getFieldsDefinition().size(), name));
		}

		Sql3Field sql3_field = new Sql3Field();
		for (fld_idx = 0; fld_idx < dbCrsr.getDefinition().getFieldsDefinition().size(); fld_idx++) {
			DBField fld = dbCrsr.getDefinition().getFieldsDefinition().get(fld_idx);
			String dbName = fld.getDbName();

			// Names over 255 characters keep only their first 255, so a 300-character column name
			// is used as its 255-character prefix.
			if (dbName.length() > 255) {
				sql3_field.name = dbName.substring(0, 255);
				if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
					Logger.getInstance().writeDevToLog("SQL3SqldaOutput(): field name is too long, name trancated");
				}
			} else
				sql3_field.name = dbName;

			sql3_field.sqlVar = sqlVars.get(idx++);
			sql3_field.fld = fld;
			sql3_field.gatewayAdapterCursor = dbCrsr;
			sql3_field.dataSourceDefinition = dbCrsr.getDefinition().DataSourceDefinition;
			sql3_field.allowNull = fld.isAllowNull();
			sql3_field.storage = fld.getStorage();
			sql3_field.whole = fld.getWhole();
			sql3_field.dec = fld.getDec();
			// Date strings get a fieldLen of 8 whatever their storage size is.
			if (fld.getStorage() == FldStorage.DATE_STRING) {
				sql3_field.fieldLen = 8; // TODO: should we convert
											// date/time into a 9 characters
				// string
			} else {
				if ((fld.isBlob()) && (!sqliteGateway.sql3CheckDbtype(fld, "BINARY"))) {
					sql3_field.sqlVar.isBlob = true;
				}

				// Zero-terminated storage drops its terminator from the length: one byte for an
				// alpha zstring, two for a unicode zstring that reports isUnicode. Example: an
				// alpha zstring with storage size 11 gets fieldLen 10.
				sql3_field.fieldLen = fld.storageFldSize();

				if (fld.getStorage() == FldStorage.ALPHA_ZSTRING)
					sql3_field.fieldLen--;

				if (fld.isUnicode() && (fld.getStorage() == FldStorage.UNICODE_ZSTRING))
					sql3_field.fieldLen = sql3_field.fieldLen - 2;
			}
			// The null indicator comes from the cursor's list at the field's own index, so that
			// list needs an entry per cursor field.
			sql3_field.nullIndicator = crsr.nullIndicator.get(fld_idx);

			// partOfDateTime encodes the pairing: -1 for a standalone field, -2 for the time half
			// of a date/time pair, and for the date half the index of the cursor field whose isn
			// equals its partOfDateTime. Example: with cursor fields of isn 5, 7 and 9, a date
			// field pointing at 9 stores 2; if no isn matches, the loop runs out and the field
			// count is stored.
			if (fld.getPartOfDateTime() != 0) {
				if (fld.getStorage() != FldStorage.TIME_STRING) {
					for (i = 0; i < dbCrsr.getDefinition().getFieldsDefinition().size(); i++)
						if (dbCrsr.getDefinition().getFieldsDefinition().get(i).getIsn() == fld.getPartOfDateTime())
							break;
					sql3_field.partOfDateTime = i;
				} else
					sql3_field.partOfDateTime = -2;
			} else
				sql3_field.partOfDateTime = -1;

			if (fld.isBlob())
				sql3_field.sqlVar.isBlob = true;

			if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
				Logger.getInstance().writeDevToLog(
						String.format(
								"SQL3SqldaOutput(): using sqlvar[%1$s] for db_crsr field %2$s length %3$s",
								fld_idx, sql3_field.name, sql3_field.fieldLen));
			}

			// sqlvarFill takes the field through a RefObject and may hand back a different object,
			// so the local is re-read from argvalue after each call.
			RefObject<Sql3Field> tempRefVar_sql3_field = new RefObject<Sql3Field>(sql3_field);
			sqliteGateway
					.sqlvarFill(tempRefVar_sql3_field, false, false, false);
			sql3_field = tempRefVar_sql3_field.argvalue;
		}

		// Only views reach this: key segments whose fields the cursor does not fetch still get a
		// slot, taken from idx after the cursor fields, with sql3IsDbCrsrField deciding
		// membership.
		if (dbCrsr.getDefinition().Key != null && sql3_dbd != null && sql3_dbd.isView) {
			DBKey key = dbCrsr.getDefinition().Key;
			for (letter_idx = 0; letter_idx < key.Segments.size(); letter_idx++) {
				DBField tempFld = key.Segments.get(letter_idx).getField();
				if (!sqliteGateway.sql3IsDbCrsrField(dbCrsr, tempFld)) {
					sql3_field.name = tempFld.getDbName();

					sql3_field.storage = tempFld.getStorage();
					sql3_field.whole = tempFld.getWhole();
					sql3_field.dec = tempFld.getDec();
					if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
						Logger.getInstance().writeDevToLog(
								String.format("SQL3SqldaOutput(): using sqlvar[%d] for extra field", idx));
					}
					sql3_field.sqlVar = sqlVars.get(idx++);
					sql3_field.fld = tempFld;
					sql3_field.gatewayAdapterCursor = dbCrsr;
					sql3_field.dataSourceDefinition = dbCrsr.getDefinition().DataSourceDefinition;
					sql3_field.allowNull = tempFld.isAllowNull();
					// Unlike the cursor-field loop, UNICODE_ZSTRING is reduced by two here without
					// an isUnicode test, and date strings are not forced to length 8.
					sql3_field.fieldLen = tempFld.storageFldSize();

					if (tempFld.getStorage() == FldStorage.ALPHA_ZSTRING)
						sql3_field.fieldLen--;
					else if (tempFld.getStorage() == FldStorage.UNICODE_ZSTRING)
						sql3_field.fieldLen -= 2;

					// Same pairing encoding as for cursor fields; the isn search runs over the
					// cursor's fields, not over the key's segments.
					if (tempFld.getPartOfDateTime() != 0) {
						if (tempFld.getStorage() != FldStorage.TIME_STRING) {
							for (i = 0; i < dbCrsr.getDefinition().getFieldsDefinition().size(); i++)
								if (dbCrsr.getDefinition().getFieldsDefinition().get(i).getIsn() == tempFld.getPartOfDateTime())
									break;
							sql3_field.partOfDateTime = i;
						} else
							sql3_field.partOfDateTime = -2;
					} else
						sql3_field.partOfDateTime = -1;

					RefObject<Sql3Field> tempRefVar_sql3_field2 = new RefObject<Sql3Field>(sql3_field);
					sqliteGateway.sqlvarFill(tempRefVar_sql3_field2, false, false, false);
					sql3_field = tempRefVar_sql3_field2.argvalue;
				}
			}
		}

		short nullCnt = (short) crsr.numOfBlobs;

		/*
		 * handle the table id for non-view
		 */
		if (sql3_dbd != null) {
			// A plain table gets one extra slot for SQLite's rowid, described as a non-null
			// integer of length 4 whose SQL type, type name and integer affinity are set directly
			// on the slot before sqlvarFill runs.
			if (!sql3_dbd.isView) {
				if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
					Logger.getInstance().writeDevToLog(String.format("SQL3SqldaOutput(): using sqlvar[%1$s] for TID", idx));
				}
				sql3_field.sqlVar = sqlVars.get(idx++);
				sql3_field.name = "rowid";
				sql3_field.storage = FldStorage.forValue(0);
				sql3_field.whole = 0;
				sql3_field.dec = 0;
				sql3_field.gatewayAdapterCursor = dbCrsr;
				sql3_field.dataSourceDefinition = dbCrsr.getDefinition().DataSourceDefinition;
				sql3_field.allowNull = false;
				sql3_field.fieldLen = 4;
				sql3_field.partOfDateTime = -1;

				// After idx++ the rowid slot sits at idx - 1, which for a table is one past the
				// last cursor field; a PART_OF_OUTER cursor reads its indicator list at that
				// position, so the list must reach it.
				if (dbCrsr.getCursorType() == CursorType.PART_OF_OUTER) {
					// the field with index "idx-1" is the TID field
					sql3_field.nullIndicator = crsr.nullIndicator.get(idx - 1);
				} else {
					// TID is always not null
					sql3_field.nullIndicator = sqliteGateway.sql3NotNull;
				}
				sql3_field.sqlVar.sqlType = Sql3Type.SQL3TYPE_ROWID;
				sql3_field.sqlVar.isBlob = false;
				sql3_field.sqlVar.dataSourceType = "SQL3TYPE_ROWID";
				sql3_field.sqlVar.typeAffinity = TypeAffinity.TYPE_AFFINITY_INTEGER;

				RefObject<Sql3Field> tempRefVar_sql3_field3 = new RefObject<Sql3Field>(sql3_field);
				sqliteGateway.sqlvarFill(tempRefVar_sql3_field3, false, false, false);
				sql3_field = tempRefVar_sql3_field3.argvalue;
			} else {
				// keyArray and posKey are built lazily by sql3MakeDbPosSegArray on first use, and
				// both are read below.
				if (crsr.keyArray == null)
					sqliteGateway.sql3MakeDbPosSegArray(dbCrsr);

				DBKey key = crsr.posKey;
				for (int index_ifld = 0; index_ifld < key.Segments.size(); index_ifld++) {
					DBSegment seg = key.Segments.get(index_ifld);
					// keyArray maps each position-key segment to a cursor field index; an index at
					// or past the field count marks a segment the cursor does not fetch, which
					// then takes its own slot. Example: with 4 cursor fields, a segment mapped to
					// 4 takes a slot and one mapped to 2 does not.
					if (crsr.keyArray.get(index_ifld) >= dbCrsr.getDefinition().getFieldsDefinition().size()) {
						DBField fld = seg.getField();
						sql3_field.name = fld.getDbName();

						if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
							Logger.getInstance().writeDevToLog(
									String.format(
											"SQL3SqldaOutput(): using sqlvar[%1$s] for dbpos field",
											idx));
						}

						sql3_field.storage = fld.getStorage();
						sql3_field.whole = fld.getWhole();
						sql3_field.dec = fld.getDec();
						sql3_field.sqlVar = sqlVars.get(idx++);
						sql3_field.fld = fld;
						sql3_field.gatewayAdapterCursor = dbCrsr;
						sql3_field.dataSourceDefinition = dbCrsr.getDefinition().DataSourceDefinition;
						sql3_field.allowNull = fld.isAllowNull();
						sql3_field.fieldLen = fld.storageFldSize();

						if (fld.getStorage() == FldStorage.ALPHA_ZSTRING)
							sql3_field.fieldLen--;
						if (fld.getStorage() == FldStorage.UNICODE_ZSTRING)
							sql3_field.fieldLen = sql3_field.fieldLen - 2;

						if (fld.getPartOfDateTime() != 0) {
							if (fld.getStorage() == FldStorage.TIME_STRING)
								sql3_field.partOfDateTime = -2;
							else
								sql3_field.partOfDateTime = idx;
						} else
							sql3_field.partOfDateTime = -1;

						RefObject<Sql3Field> tempRefVar_sql3_field4 = new RefObject<Sql3Field>(sql3_field);
						sqliteGateway.sqlvarFill(tempRefVar_sql3_field4, false, false, false);
						sql3_field = tempRefVar_sql3_field4.argvalue;
					}
				}
			}
		}

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance()
					.writeDevToLog(String.format("SQL3SqldaOutput(): <<<<< idx = %1$s", idx));
		}

	}

	/**
	 * Describes the bind values of an insert. Each cursor field flagged as updated takes the next
	 * slot, except the time half of a date/time pair and columns whose database type is INTEGER
	 * PRIMARY KEY or TIMESTAMP; a table then gets a trailing rowid slot from sql3SqlvarTid. With
	 * prepared set, the slots were described earlier and only their null indicators are refreshed
	 * from the cursor.
	 */
	public void sql3SqldaInput(GatewayAdapterCursor db_crsr, boolean prepared) {
		GatewayCursor crsr = null;
		short idx = 0;
		DataSourceDefinition dbh = db_crsr.getDefinition().DataSourceDefinition;
		Sql3Dbd sql3_dbd = null;
		Sql3Connection conn = null;
		Sql3Stmt sql_stmt = null;

		crsr = sqliteGateway.gatewayCursorTbl.get(db_crsr);
		sql3_dbd = sqliteGateway.dbdTbl.get(dbh);

		// sql3_dbd must exist here: it is dereferenced for the connection lookup and again for the
		// isView test.
		conn = sqliteGateway.connectionTbl.get(sql3_dbd.databaseName);

		sql_stmt = sqliteGateway.stmtTbl.get(crsr.sInsert);

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog(
					String.format("SQL3SqldaInput(): >>>>> # of fields = %1$s, sqlda - %2$s", db_crsr.getDefinition()
							.getFieldsDefinition().size(), name));
		}
		Sql3Field sql3_field = new Sql3Field();
		for (short fld_idx = 0; fld_idx < db_crsr.getDefinition().getFieldsDefinition().size(); fld_idx++) {
			DBField fld = db_crsr.getDefinition().getFieldsDefinition().get(fld_idx);

			// All four tests must pass for a field to take a slot; the getIsFieldUpdated entry is
			// cast to Boolean and unboxed, so it must not be null.
			if ((!(fld.getStorage() == FldStorage.TIME_STRING && fld.getPartOfDateTime() != 0))
					&& (!sqliteGateway.sql3CheckDbtype(fld, "INTEGER PRIMARY KEY"))
					&& (!sqliteGateway.sql3CheckDbtype(fld, "TIMESTAMP"))
					&& ((Boolean) db_crsr.getDefinition().getIsFieldUpdated().get(fld_idx))) {

				// The slot is taken before the prepared test so both paths advance idx alike and
				// each field lands on the same slot either way.
				sql3_field.sqlVar = sqlVars.get(idx++);

				if (!prepared) {
					sql3_field.name = fld.getDbName();

					sql3_field.fld = fld;
					sql3_field.gatewayAdapterCursor = db_crsr;
					sql3_field.dataSourceDefinition = db_crsr.getDefinition().DataSourceDefinition;
					sql3_field.allowNull = fld.isAllowNull();
					sql3_field.storage = fld.getStorage();
					sql3_field.whole = fld.getWhole();
					sql3_field.dec = fld.getDec();
					if (fld.getStorage() == FldStorage.DATE_STRING) {
						sql3_field.fieldLen = 8; // TODO: should we convert
													// date/time into a 9
													// characters string
					} else {
						sql3_field.fieldLen = fld.storageFldSize();

						if (fld.getStorage() == FldStorage.ALPHA_ZSTRING)
							sql3_field.fieldLen--;
						if (fld.getStorage() == FldStorage.UNICODE_ZSTRING)
							sql3_field.fieldLen = sql3_field.fieldLen - 2;
						// A blob's length is the BlobSize of the current record's GatewayBlob, or
						// 0 when the record holds null there.
						if (sql3_field.isBlob()) {
							if (!db_crsr.getCurrentRecord().isNull(fld_idx))
								sql3_field.fieldLen = ((GatewayBlob) db_crsr.getCurrentRecord().getValue(fld_idx)).BlobSize;
							else
								sql3_field.fieldLen = 0;
						}
					}

					sql3_field.nullIndicator = (int) crsr.nullIndicator.get(fld_idx);
					// Every insert slot is marked standalone; no date/time pairing is recorded
					// here.
					sql3_field.partOfDateTime = -1;
					if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
						Logger.getInstance().writeDevToLog(
								String.format("SQL3SqldaInput(): using sqlvar[%1$s] for db_crsr field %2$s length %3$s", 
										fld_idx, sql3_field.name, sql3_field.fieldLen));
					}
					RefObject<Sql3Field> tempRefVar_sql3_field5 = new RefObject<Sql3Field>(sql3_field);
					// All three sqlvarFill flags are true for insert values, where the output
					// describers pass false.
					sqliteGateway.sqlvarFill(tempRefVar_sql3_field5, true, true, true);
					sql3_field = tempRefVar_sql3_field5.argvalue;
				} else {
					// In the prepared path the indicator goes straight onto the slot, and
					// sql3_field is left as it was.
					sql3_field.sqlVar.nullIndicator = (int) crsr.nullIndicator.get(fld_idx);
				}
			}
		}

		if (!sql3_dbd.isView) {
			if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
				Logger.getInstance().writeDevToLog(
						String.format("SQL3SqldaInput(): using sqlvar[%1$s] for TID", idx));
			}

			
			// The rowid slot follows the last field slot; views take none.
			sqlVars.get(idx++).sql3SqlvarTid();
		}

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance()
					.writeDevToLog(String.format("SQL3SqldaInput(): <<<<< idx = %1$s", idx));
		}

	}

	/**
	 * Binds an update: first the SET values of every changed field, then, through the cursor's
	 * update list, the WHERE values taken from the current position. It returns 0, or the SQLite
	 * error code when a differential-update numeric value is all zeros, in which case it stops at
	 * that field and the position values are not bound.
	 */
	public final int sql3SqldaUpdate(GatewayAdapterCursor dbCrsr, int[] whNullBuf, boolean prepared) {
		GatewayCursor crsr = null;
		Sql3Dbd pSQL3Dbd = null;
		int blob_idx = 0, time_idx = 0;
		int sqlvar_idx, idx;
		Sql3Field sql3_field = new Sql3Field();
		DataSourceDefinition pdbh = dbCrsr.getDefinition().DataSourceDefinition;
		boolean is_date, overflow = true;
		int errcode = 0;
		String full_date = null;

		crsr = sqliteGateway.gatewayCursorTbl.get(dbCrsr);
		pSQL3Dbd = sqliteGateway.dbdTbl.get(dbCrsr.getDefinition().DataSourceDefinition);

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog("SQL3SqldaUpdate(): >>>>>");
		}

		// sqlvar_idx and idx start together, but only idx advances for every field; sqlvar_idx
		// advances only for fields that pass the filter.
		for (sqlvar_idx = idx = 0; idx < dbCrsr.getDefinition().getFieldsDefinition().size(); idx++) {
			DBField fld = dbCrsr.getDefinition().getFieldsDefinition().get(idx);
			// A field takes a slot only if it was updated, is not a null in a nullable field and
			// is not an INTEGER PRIMARY KEY column, so null values bind nothing here.
			if ((Boolean) dbCrsr.getDefinition().getIsFieldUpdated().get(idx) && !(fld.isAllowNull() && dbCrsr.getCurrentRecord().isNull(idx))
					&& !sqliteGateway.sql3CheckDbtype(fld, "INTEGER PRIMARY KEY")) {
				// is_date covers date strings unless their date type is DATE_TO_SQLCHAR, and time
				// strings only when it is DATE_TO_DATE; these values go through the internal date
				// converters instead of SqlvarValFill.
				if (((fld.getStorage() == FldStorage.DATE_STRING) && (sqliteGateway.sql3DateType(pdbh, fld) != DateType.DATE_TO_SQLCHAR))
						|| ((fld.getStorage() == FldStorage.TIME_STRING) && (sqliteGateway.sql3DateType(pdbh, fld) == DateType.DATE_TO_DATE)))
					is_date = true;
				else
					is_date = false;

				sql3_field.sqlVar = sqlVars.get(sqlvar_idx++);

				if (!prepared) {
					String dbName = fld.getDbName();
					sql3_field.name = dbName;
					if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
						Logger.getInstance().writeDevToLog(
								String.format("SQL3SqldaUpdate(): using sqlvar[%1$s] for %2$s",
										sqlvar_idx, dbName));
					}

					// fieldLen here drops only the alpha terminator; unicode zstrings keep their
					// full storage size.
					sql3_field.fieldLen = fld.storageFldSize();
					if (fld.getStorage() == FldStorage.ALPHA_ZSTRING)
						sql3_field.fieldLen--;
					sql3_field.gatewayAdapterCursor = dbCrsr;
					sql3_field.whole = fld.getWhole();
					sql3_field.dec = fld.getDec();
					sql3_field.allowNull = fld.isAllowNull();
					sql3_field.storage = fld.getStorage();
					sql3_field.nullIndicator = (int) crsr.nullIndicator.get(idx);
				} else {
					sql3_field.sqlVar.nullIndicator = (int) crsr.nullIndicator.get(idx);
				}
				sql3_field.dataSourceDefinition = dbCrsr.getDefinition().DataSourceDefinition;
				sql3_field.fld = fld;

				// buf holds the new value from the current record, which the converters and
				// SqlvarValFill read.
				sql3_field.buf = dbCrsr.getCurrentRecord().getValue(idx);
				sql3_field.partOfDateTime = -1;
				// A non-null blob binds the GatewayBlob's payload as sqlData with its BlobSize as
				// length, and the continue skips the date and overflow handling for it.
				if (fld.isBlob() && !dbCrsr.getCurrentRecord().isNull(idx)) {
					GatewayBlob bi = (GatewayBlob) dbCrsr.getCurrentRecord().getValue(idx);
					sql3_field.fieldLen = bi.BlobSize;
					if (!prepared) {
						RefObject<Sql3Field> tempRefVar_sql3_field6 = new RefObject<Sql3Field>(sql3_field);
						sqliteGateway.sqlvarFill(tempRefVar_sql3_field6, true, true, true);
						sql3_field = tempRefVar_sql3_field6.argvalue;
					}
					sql3_field.sqlVar.sqlData = bi.Blob;

					blob_idx++;
					continue;
				}

				// A date half looks up its time field's index so that field's value can be merged
				// below; a time half is marked -2.
				if (fld.getPartOfDateTime() != 0) {
					if (fld.getStorage() == FldStorage.DATE_STRING) {
						for (time_idx = 0; time_idx < dbCrsr.getDefinition().getFieldsDefinition().size(); time_idx++) {
							DBField tempFld = dbCrsr.getDefinition().getFieldsDefinition().get(time_idx);
							if (tempFld.getIsn() == fld.getPartOfDateTime())
								break;
						}
						sql3_field.partOfDateTime = time_idx;
					} else {
						// time part of a date/time pair
						sql3_field.partOfDateTime = -2;
					}
				}

				if (is_date) {
					if (!prepared) {
						RefObject<Sql3Field> tempRefVar_sql3_field7 = new RefObject<Sql3Field>(sql3_field);
						// Dates are filled with the third flag false, unlike the blob path above.
						sqliteGateway.sqlvarFill(tempRefVar_sql3_field7, true, true, false);
						sql3_field = tempRefVar_sql3_field7.argvalue;
					}

					// A pair member merges its own buffer with the current record's value at
					// time_idx; a lone time and a lone date are converted on their own, and the
					// result replaces sqlData.
					if (fld.getPartOfDateTime() != 0) {
						RefObject<String> tempRefVar_full_date = new RefObject<String>(
								full_date);
						sqliteGateway.sql3DateTimeToInternal((String) sql3_field.buf,(String) dbCrsr.getCurrentRecord().getValue(time_idx),tempRefVar_full_date, fld.storageFldSize());
						full_date = tempRefVar_full_date.argvalue;
					} else if (fld.getStorage() == FldStorage.TIME_STRING) {
						RefObject<String> tempRefVar_full_date2 = new RefObject<String>(
								full_date);
						sqliteGateway.sql3TimeToInternal((String) sql3_field.buf, tempRefVar_full_date2);
						full_date = tempRefVar_full_date2.argvalue;
					} else {
						RefObject<String> tempRefVar_full_date3 = new RefObject<String>(
								full_date);
						sqliteGateway.sql3DateToInternal((String) sql3_field.buf, tempRefVar_full_date3,fld.storageFldSize());
						full_date = tempRefVar_full_date3.argvalue;
					}
					sql3_field.sqlVar.sqlData = full_date;

				} else {
					// Passes sqlvar_idx - 1, the slot just taken, and mode 3 to SqlvarValFill.
					sqliteGateway.SqlvarValFill(sql3_field.sqlVar, sql3_field, sqlvar_idx - 1,
								prepared, 3);
					DBField tempFld = dbCrsr.getDefinition().getFieldsDefinition().get(idx);
					
					// to detect overflow: the update value is not zero
					if ((tempFld.getDiffUpdate() == 'Y' )&&
							(sql3_field.sqlVar.sqlType == Sql3Type.SQL3TYPE_NUMERIC||sql3_field.sqlVar.sqlType == Sql3Type.SQL3TYPE_DECIMAL)){
						// Only differential-update fields bound as NUMERIC or DECIMAL are checked.
						// The trimmed text counts as overflow when every character is '0': " 000 "
						// trims to "000" and is flagged, "0.5" is not because of '.', and an
						// all-blank value trims to "" and is flagged too.
						String val2Chk = ((String)sql3_field.buf).trim();
						overflow = true;
						for (int i =0;i < val2Chk.length();i++)
							if (val2Chk.charAt(i) != '0') overflow = false;
						if (overflow == true) {
							sqliteGateway.lastErr = "SQL3 Gateway: An Arithmetic Overflow Occured in UPDATE operation.";
							errcode = SqliteEnums.SQLiteErrorCode.Error.getValue();
						}
					}
					
					
				}
				// The error is logged at any level except NONE and returned at once, leaving later
				// slots and the position values unbound.
				if (errcode != 0) {
					if(Logger.getInstance().getLogLevel() != Logger.LogLevels.NONE){
						Logger.getInstance().writeToLog(String.format("SQL3SqldaUpdate(): <<<<< idx = %1$s, Arithmetic OverFlow", sqlvar_idx), true);
					}
					return errcode;
				}
			}
		}

		// The WHERE values go into crsr.update, a separate Sql3Sqlda, starting at the index after
		// the SET slots; adding its returned count leaves sqlvar_idx at the total.
		sqlvar_idx += crsr.update.sql3SqldaFromDbpos(
				dbCrsr, sqlvar_idx, dbCrsr.getDefinition().getCurrentPosition(),
				false, prepared);

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog(
					String.format("SQL3SqldaUpdate(): <<<<< sqlvars = %1$s", sqlvar_idx));
		}

		return errcode;
	}

	/**
	 * Binds the old record's values for a where-all comparison, starting at sqlvar_idx and
	 * returning how many slots it took. A field is skipped when it was updated with a differential
	 * update, when it allows null and the old value is null, or, for views, when a position-key
	 * segment already covers it. A skipped null writes 0 into wh_null_buf at the field's index,
	 * and taken fields read their indicator from that buffer, so it must be at least as long as
	 * the field list.
	 */
	public final int sql3SqldaFromAllView(GatewayAdapterCursor db_crsr, int sqlvar_idx,
			int[] wh_null_buf, boolean withnull, boolean prepared) {
		int cnt;
		DBField fld;
		int time_idx = 0;
		DataSourceDefinition pdbh = db_crsr.getDefinition().DataSourceDefinition;
		GatewayCursor crsr = null;
		Sql3Dbd pSQL3_dbd = null;
		boolean is_date;
		String full_date = null;
		Sql3Field sql3_field = new Sql3Field();

		cnt = 0;

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog(
					String.format("SQL3SqldaFromAllView(): >>>>> sqlvarIdx = %1$s", sqlvar_idx));
		}

		crsr = sqliteGateway.gatewayCursorTbl.get(db_crsr);
		pSQL3_dbd = sqliteGateway.dbdTbl.get(pdbh);

		/*
		 * we need to skip fields that already are a part of the key
		 */
		boolean[] field_in_pos = new boolean[db_crsr.getDefinition().getFieldsDefinition().size()];

		if (pSQL3_dbd.isView) {
			if (crsr.keyArray == null)
				sqliteGateway.sql3MakeDbPosSegArray(db_crsr);

			DBKey key = crsr.posKey;
			for (int seg_idx = 0; seg_idx < key.Segments.size(); seg_idx++) {
				// Segments mapped past the cursor's fields are ignored, since they have no entry
				// in this array.
				if (crsr.keyArray.get(seg_idx) < db_crsr.getDefinition().getFieldsDefinition().size())
					field_in_pos[crsr.keyArray.get(seg_idx)] = true;
			}
		}

		/*
		 * add fields other than key fields
		 */
		for (int idx = 0; idx < db_crsr.getDefinition().getFieldsDefinition().size(); idx++) {
			// Both getIsFieldUpdated and getDifferentialUpdate must be true to skip; their entries
			// are unboxed and must not be null.
			if ((Boolean) db_crsr.getDefinition().getIsFieldUpdated().get(idx)
					&& ((Boolean) db_crsr.getDefinition().getDifferentialUpdate().get(idx)))
				continue;

			fld = db_crsr.getDefinition().getFieldsDefinition().get(idx);
			if (fld.isAllowNull() && (db_crsr.getOldRecord().getValue(idx) == null)) {
				wh_null_buf[idx] = 0;
				continue;
			}
			if (field_in_pos[idx] == true) {
				continue;
			}

			if (((fld.getStorage() == FldStorage.DATE_STRING) && (sqliteGateway.sql3DateType(
					pdbh, fld) != DateType.DATE_TO_SQLCHAR))
					|| ((fld.getStorage() == FldStorage.TIME_STRING) && (sqliteGateway.sql3DateType(
							pdbh, fld) == DateType.DATE_TO_DATE)))
				is_date = true;
			else
				is_date = false;

			// Slot positions continue from the caller's sqlvar_idx, so this call can append after
			// slots another method has filled.
			sql3_field.sqlVar = sqlVars.get(sqlvar_idx++);

			if (!prepared) {
				sql3_field.fieldLen = fld.storageFldSize();
				if (fld.getStorage() == FldStorage.ALPHA_ZSTRING)
					sql3_field.fieldLen--;
				sql3_field.storage = fld.getStorage();
				sql3_field.whole = fld.getWhole();
				sql3_field.dec = fld.getDec();
				sql3_field.allowNull = fld.isAllowNull();
				sql3_field.gatewayAdapterCursor = db_crsr;
				sql3_field.nullIndicator = wh_null_buf[idx];

			} else {
				sql3_field.sqlVar.nullIndicator = wh_null_buf[idx];
			}
			sql3_field.dataSourceDefinition = db_crsr.getDefinition().DataSourceDefinition;
			sql3_field.fld = fld;
			sql3_field.buf = db_crsr.getOldRecord().getValue(idx);

			// The date half of a pair is recognised here by partOfDateTime > 0, where the other
			// methods test != 0.
			if (fld.getPartOfDateTime() > 0) {
				if (fld.getStorage() == FldStorage.DATE_STRING) {
					for (time_idx = 0; time_idx < db_crsr.getDefinition().getFieldsDefinition().size(); time_idx++)
						if (db_crsr.getDefinition().getFieldsDefinition().get(time_idx).getIsn() == fld.getPartOfDateTime())
							break;
					sql3_field.partOfDateTime = time_idx;
				} else
					sql3_field.partOfDateTime = -2;
			} else
				sql3_field.partOfDateTime = -1;

			// Date values are converted from the old record, a date half being merged with the old
			// value of its time field.
			if (is_date) {
				if (!prepared) {
					RefObject<Sql3Field> tempRefVar_sql3_field8 = new RefObject<Sql3Field>(sql3_field);
					sqliteGateway.sqlvarFill(tempRefVar_sql3_field8, true, true, false);
					sql3_field = tempRefVar_sql3_field8.argvalue;
				}
				if (fld.getPartOfDateTime() != 0) {
					RefObject<String> tempRefVar_full_date4 = new RefObject<String>(
							full_date);
					sqliteGateway.sql3DateTimeToInternal((String) db_crsr.getOldRecord().getValue(idx),
							(String) db_crsr.getOldRecord().getValue(time_idx),
							tempRefVar_full_date4, fld.storageFldSize());
					full_date = tempRefVar_full_date4.argvalue;
					sql3_field.sqlVar.sqlData = full_date;
				} else if (fld.getStorage() == FldStorage.TIME_STRING) {
					RefObject<String> tempRefVar_full_date5 = new RefObject<String>(
							full_date);
					sqliteGateway.sql3TimeToInternal((String) db_crsr.getOldRecord().getValue(idx), tempRefVar_full_date5);
					full_date = tempRefVar_full_date5.argvalue;
					sql3_field.sqlVar.sqlData = full_date;
				} else {
					RefObject<String> tempRefVar_full_date6 = new RefObject<String>(
							full_date);
					sqliteGateway.sql3DateToInternal((String) db_crsr.getOldRecord().getValue(idx), tempRefVar_full_date6,
							fld.storageFldSize());
					full_date = tempRefVar_full_date6.argvalue;
					sql3_field.sqlVar.sqlData = full_date;
				}

			} else {
				// Passes sqlvar_idx - 1, the slot just taken.
				sqliteGateway.SqlvarValFill(sql3_field.sqlVar, sql3_field, sqlvar_idx - 1, prepared, 3);
			}
			// Counts only fields that took a slot, so the caller can move its own index past them.
			cnt++;
		}

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog(
					String.format("SQL3SqldaFromAllView(): <<<<< sqlvar cnt = %1$s", cnt));
		}

		return cnt;
	}

	/**
	 * An outer join runs two passes, type 1 then type 2, each binding the ranges of one side of
	 * the join; other cursors run one pass of type 0 over all ranges. The result is the sum of the
	 * counts the passes return.
	 */
	public final int sql3SqldaAllRanges(GatewayAdapterCursor db_crsr, GatewayCursor crsr, boolean prepared) {
		int cnt = 0;
		/*
		 * in case we make an outer join we use sql3SqldaRange to fill each part of the join
		 */
		if ((db_crsr.getCursorType() == CursorType.JOIN) && (crsr.outerJoin)) {
			cnt = sql3SqldaRange(db_crsr, 1, prepared);
			cnt += sql3SqldaRange(db_crsr, 2, prepared);
		} else {
			cnt = sql3SqldaRange(db_crsr, 0, prepared);
		}
		return cnt;

	}

	/**
	 * Binds the values of the cursor's ranges and returns the number of parameters counted for
	 * them. For each range it chooses a mode in datetime_range (1 plain value, 2 time part, 3 date
	 * merged with a paired time range) and skips ranges outside the current join pass. It converts
	 * date values to internal text, asks sql3GetFieldRangeType for the range's shape, and binds a
	 * min, a max or both into consecutive slots from 0. Range data can change along the way:
	 * sentinel maxima are marked discarded, and some range types are switched and then restored.
	 */
	public final int sql3SqldaRange(GatewayAdapterCursor db_crsr, int crsr_rng_type, boolean prepared) {
		GatewayCursor crsr = null;
		char range_type, datetime_range;
		// Starts at 0xFF and is only read after being set to range_type in mode 3.
		char time_range_type = 0xFF;
		boolean value_set = false, min_date = false, max_date = false ;
		short cnt = 0;

		DBField fld;
		DataSourceDefinition pdbh = db_crsr.getDefinition().DataSourceDefinition;
		ArrayList<RangeData> pranges = db_crsr.getRanges();
		int range_idx;
		RangeData prange = null;
		RangeData time_range = null;
		int len;
		boolean date_fl = false;
		String min_full_date = "";
		String max_full_date = "";
		Sql3Field sql3_field = new Sql3Field();
		String str;
		int field_index;
		int sqlvar_idx = 0;
		String val_min =null;
		String val_max = null;
		String max_org = null;
		boolean slct_modified = false; // set when a discarded min/max range was turned into a param range
		boolean isDBTypeDBTime = false;

		crsr = sqliteGateway.gatewayCursorTbl.get(db_crsr);

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog("SQL3SqldaRange(): >>>>>");
		}

		for (range_idx = 0; range_idx < db_crsr.getRanges().size(); range_idx++) {
			prange = pranges.get(range_idx);
			fld = db_crsr.getDefinition().getFieldsDefinition().get(prange.getFieldIndex());
			// Each range starts in mode 1 with its select-modified flag cleared.
			datetime_range = 1;
			slct_modified = false;

			/* datetime range setting (if datetime) */
			if (fld.getPartOfDateTime() != 0) {
				// The date half of a pair uses mode 3. getDatetimeRangeIdx is one-based, so a
				// value of 2 links the range at index 1 as its time range. A MIN_MAX date range
				// that is not discarded is switched to PARAM when its time range has a parameter
				// on min or max, a kept min and a discarded max. slct_modified then sets both
				// types back to MIN_MAX once the range is bound or skipped.
				if (fld.getStorage() == FldStorage.DATE_STRING) {
					datetime_range = 3;
					if (prange.getDatetimeRangeIdx() > 0) {
						time_range = db_crsr.getRanges().get(prange.getDatetimeRangeIdx() - 1);
						if ((prange.getMin().getType() == RangeType.RANGE_MIN_MAX) && prange.getMin().isDiscard() != true) {
							if ((((time_range.getMin().getType() == RangeType.RANGE_PARAM) || (time_range.getMax().getType() == RangeType.RANGE_PARAM)) && time_range.getMin().isDiscard() != true) && time_range.getMax().isDiscard() == true) {
								prange.getMin().setType(RangeType.RANGE_PARAM);
								prange.getMax().setType(RangeType.RANGE_PARAM);
								slct_modified = true; // updating a select range
							}

						}
					}

				} else {
					// A non-date pair member with no linked range uses mode 2. A linked time
					// string uses mode 2 only when some range on its date field has a NO_VAL or
					// PARAM bound. Otherwise, and for any other linked storage, the range is
					// skipped, since its date range carries the filter.
					if (prange.getDatetimeRangeIdx() == 0) {
						datetime_range = 2;

					} else {
						if (fld.getStorage() == FldStorage.TIME_STRING) {
							boolean time_field = false;
							for (int i = 0; i < db_crsr.getRanges().size(); i++) {
								RangeData date_range = db_crsr.getRanges().get(i);
								if (db_crsr.getDefinition().getFieldsDefinition().get(date_range.getFieldIndex()).getIsn() == fld.getPartOfDateTime()
										&& (((date_range.getMin().getType() == RangeType.RANGE_NO_VAL) || (date_range.getMin().getType() == RangeType.RANGE_PARAM))
										|| ((date_range.getMax().getType() == RangeType.RANGE_NO_VAL) || (date_range.getMax().getType() == RangeType.RANGE_PARAM)))) {

									datetime_range = 2;
									time_field = true;
									break;
								}
							}

							if (!time_field)
								continue;
						} else
							// no need to use time field because the filtering will
							// be on the date field
							continue;

					}

				}
			}
			// In a join, sourceDbh tells which side a field comes from: pass 1 keeps fields whose
			// entry is non-zero, pass 2 those whose entry is 0, and pass 0 keeps every field. A
			// skipped range that was switched to PARAM above is set back to MIN_MAX first.
			if (db_crsr.getCursorType() == CursorType.JOIN) {
				field_index = sqliteGateway.sql3GetDbCrsrIndex(db_crsr, fld);
				if (((crsr_rng_type == 1) && (crsr.sourceDbh.get(field_index) == 0)) || ((crsr_rng_type == 2) && (crsr.sourceDbh.get(field_index) != 0))) {
					if (slct_modified) {
						prange.getMin().setType(RangeType.RANGE_MIN_MAX);
						prange.getMax().setType(RangeType.RANGE_MIN_MAX);
					}

					continue;
				}
			}

			// date_fl selects the date converters: a date string unless stored as SQL char, a time
			// string stored as DATE_TO_DATE, or the time half of a pair in mode 2. A date-typed
			// field outside a pair is forced back to mode 1.
			if ((fld.getStorage() == FldStorage.DATE_STRING && sqliteGateway.sql3DateType(pdbh, fld) != DateType.DATE_TO_SQLCHAR) ||
					(fld.getStorage() == FldStorage.TIME_STRING && sqliteGateway.sql3DateType(pdbh, fld) == DateType.DATE_TO_DATE)) {
				date_fl = true;
				if (fld.getPartOfDateTime() == 0)
					datetime_range = 1;
			} else if (fld.getPartOfDateTime() > 0 && fld.getStorage() == FldStorage.TIME_STRING && datetime_range == 2)
				date_fl = true;
			else
				date_fl = false;

			// isDBTypeDBTime is set for a field whose database type is exactly "TIME" and is not
			// cleared for later ranges in the same call.
			if (fld.getDbType().equals("TIME"))
					isDBTypeDBTime  = true;

			// Per-range results are reset so a range that binds nothing leaves no plain value from
			// the previous one; min_full_date and max_full_date are not reset and keep the last
			// converted text.
			len = fld.storageFldSize();
			value_set = false;
			min_date = false;
			max_date = false;
			val_min = null;
			val_max = null;
			max_org = null;

			if (!prepared) {
				sql3_field.name = fld.getDbName();

				sql3_field.fieldLen = fld.storageFldSize();
				if (fld.getStorage() == FldStorage.ALPHA_ZSTRING)
					sql3_field.fieldLen--;
				sql3_field.storage = fld.getStorage();
				sql3_field.whole = fld.getWhole();
				sql3_field.dec = fld.getDec();
				sql3_field.allowNull = fld.isAllowNull();
				sql3_field.gatewayAdapterCursor = db_crsr;
				// Range values are never bound as null.
				sql3_field.nullIndicator = sqliteGateway.sql3NotNull;
				sql3_field.partOfDateTime = -1;
			}
			
			sql3_field.dataSourceDefinition = db_crsr.getDefinition().DataSourceDefinition;
			sql3_field.fld = fld;

			// For binary tables an alpha max is passed through sql3ChangeToMaxSortChar. Its
			// original value is kept in max_org and written back after binding. A max that equals
			// the min stays, as the statement compares such a range for equality.
			if (pdbh.checkMask(DataSourceDefinition.DbhMask.BINARY_TABLE_MASK) && (fld.getAttr() == (char) StorageAttribute.ALPHA.getValue()) && prange.getMax() != null
					&& prange.getMax().getValue().getValue() != null && !prange.getMax().getValue().getValue().equals(prange.getMin().getValue().getValue())){		
				max_org = (String)prange.getMax().getValue().getValue();
				prange.getMax().getValue().setValue(sqliteGateway.sql3ChangeToMaxSortChar(max_org, len));
			}
			
			if (date_fl) {

				switch (datetime_range) {
				case 1:
					// Mode 1 converts each bound that is present and not flagged null: time
					// strings through sql3TimeToInternal, others through sql3DateToInternal with
					// the storage length.
					if ((prange.getMin().getValue().getValue() != null) && (prange.getMin().getValue().getIsNull() != true)) {

						/*
						 * Time fields use sql3TimeToInternal, other fields sql3DateToInternal
						 */
						if (fld.getStorage() == FldStorage.TIME_STRING) {
							RefObject<String> tempRefVar_min_full_date = new RefObject<String>(
									min_full_date);
							sqliteGateway.sql3TimeToInternal((String) prange.getMin().getValue().getValue(), tempRefVar_min_full_date);
							min_full_date = tempRefVar_min_full_date.argvalue;
						} else {
							RefObject<String> tempRefVar_min_full_date2 = new RefObject<String>(
									min_full_date);
							sqliteGateway.sql3DateToInternal((String) prange.getMin().getValue().getValue(), tempRefVar_min_full_date2,
									len);
							min_full_date = tempRefVar_min_full_date2.argvalue;
						}

					}
					// A max of "99991231", or "235959" on a time string, is marked discarded, and
					// the break leaves the switch without converting it; the min converted above
					// stays.
					if ((prange.getMax().getValue().getValue() != null) && (prange.getMax().getValue().getIsNull() != true)) {
						// if the max is "99991231" we discard max
						if (prange.getMax().getValue().getValue().toString().equals("99991231")) {
							prange.getMax().setDiscard(true);
							break;
						}
						// if we have a TIME field and the max is "235959" we discard max
						if (prange.getMax().getValue().getValue().toString().equals("235959") && fld.getStorage() == FldStorage.TIME_STRING) {
							prange.getMax().setDiscard(true);
							break;
						}

						/*
						 * Time fields use sql3TimeToInternal, other fields sql3DateToInternal
						 */

						if (fld.getStorage() == FldStorage.TIME_STRING) {
							RefObject<String> tempRefVar_max_full_date = new RefObject<String>(
									max_full_date);
							sqliteGateway.sql3TimeToInternal((String) prange.getMax().getValue().getValue(), tempRefVar_max_full_date);
							max_full_date = tempRefVar_max_full_date.argvalue;
						} else {
							RefObject<String> tempRefVar_max_full_date2 = new RefObject<String>(
									max_full_date);
							sqliteGateway.sql3DateToInternal((String) prange.getMax().getValue().getValue(), tempRefVar_max_full_date2,
									len);
							max_full_date = tempRefVar_max_full_date2.argvalue;
						}

					}
					break;
				case 2:
					{
						// Mode 2 converts time values: a pair member through
						// sql3TimepartToInternal, a standalone field through
						// sql3ConvertToFullTime, both with length 41.
						if (fld.getPartOfDateTime() > 0)
						// using a datetime table field
						{
							if ((prange.getMin().getValue().getValue() != null) && (prange.getMin().getValue().getIsNull() != true)) {
								str = (String)prange.getMin().getValue().getValue();
								RefObject<String> tempRefVar_min_full_date3 = new RefObject<String>(
										min_full_date);
								sqliteGateway.sql3TimepartToInternal(str, tempRefVar_min_full_date3, 41);
								min_full_date = tempRefVar_min_full_date3.argvalue;
							}
							if ((prange.getMax().getValue().getValue() != null) && (prange.getMax().getValue().getIsNull() != true)) {
								str = (String)prange.getMax().getValue().getValue();
								RefObject<String> tempRefVar_max_full_date3 = new RefObject<String>(
										max_full_date);
								sqliteGateway.sql3TimepartToInternal(str, tempRefVar_max_full_date3, 41);
								max_full_date = tempRefVar_max_full_date3.argvalue;
							}
						} else {
							if ((prange.getMin().getValue().getValue() != null) && (prange.getMin().getValue().getIsNull() != true)) {
								str = (String)prange.getMin().getValue().getValue();
								RefObject<String> tempRefVar_min_full_date4 = new RefObject<String>(
										min_full_date);
								sqliteGateway.sql3ConvertToFullTime(str, tempRefVar_min_full_date4,41);
								min_full_date = tempRefVar_min_full_date4.argvalue;
							}
							if ((prange.getMax().getValue().getValue() != null) && (prange.getMax().getValue().getIsNull() != true)) {
								str = (String)prange.getMax().getValue().getValue();
								RefObject<String> tempRefVar_max_full_date4 = new RefObject<String>(
										max_full_date);
								sqliteGateway.sql3ConvertToFullTime(str, tempRefVar_max_full_date4, 41);
								max_full_date = tempRefVar_max_full_date4.argvalue;	
							}							
						}
					}
					break;
				case 3:
					{
						// Mode 3 builds the min by merging a non-null date with the time range's
						// min when that is present, non-null and kept, or otherwise with "000000";
						// a null date with a usable time min converts the time alone. The max is
						// built the same way with "235959" as the default time, after a max date
						// of "99991231" has been marked discarded.
						if ((prange.getMin().getValue().getValue() != null) && (prange.getMin().isDiscard() != true)) {
							if (!prange.getMin().getValue().getIsNull()) {
								if (time_range != null && time_range.getMin().getValue().getValue() != null && time_range.getMin().getValue().getIsNull() != true && time_range.getMin().isDiscard() != true) {
									str = (String)prange.getMin().getValue().getValue();
									RefObject<String> tempRefVar_min_full_date5 = new RefObject<String>(
											min_full_date);
									sqliteGateway.sql3DateTimeToInternal(str, (String)time_range.getMin().getValue().getValue(), tempRefVar_min_full_date5, len);
									min_full_date = tempRefVar_min_full_date5.argvalue;
								} else {
									str = (String)prange.getMin().getValue().getValue();
									RefObject<String> tempRefVar_min_full_date5 = new RefObject<String>(
											min_full_date);
									sqliteGateway.sql3DateTimeToInternal(str, "000000", tempRefVar_min_full_date5, len);
									min_full_date = tempRefVar_min_full_date5.argvalue;											
								}
							} else {
								if (time_range != null && time_range.getMin() != null && time_range.getMin().getValue().getIsNull() != true && time_range.getMin().isDiscard() != true) {
									str = (String)time_range.getMin().getValue().getValue();
									RefObject<String> tempRefVar_min_full_date5 = new RefObject<String>(
											min_full_date);
									sqliteGateway.sql3ConvertToFullTime(str, tempRefVar_min_full_date5, 41);
									min_full_date = tempRefVar_min_full_date5.argvalue;
								}
							}
						}

						// if the max is "99991231" we discard max
						if ((prange.getMax() != null) && (prange.getMax().isDiscard() != true) && (prange.getMax().getValue().getIsNull() != true) && (prange.getMax().getValue().getValue().toString().equals("99991231")))
								prange.getMax().setDiscard(true);

						if ((prange.getMax() != null) && (prange.getMax().isDiscard() != true)) {

							if ((prange.getMax().getValue().getIsNull() != true)) {
								if (time_range != null && time_range.getMax() != null && time_range.getMax().getValue().getIsNull() != true && time_range.getMax().isDiscard() != true) {
									str = (String)prange.getMax().getValue().getValue();
									RefObject<String> tempRefVar_max_full_date5 = new RefObject<String>(
											max_full_date);
									sqliteGateway.sql3DateTimeToInternal(str, (String)time_range.getMax().getValue().getValue(), tempRefVar_max_full_date5, len);
									max_full_date = tempRefVar_max_full_date5.argvalue;
								} else {
									str = (String)prange.getMax().getValue().getValue();
									RefObject<String> tempRefVar_max_full_date5 = new RefObject<String>(
											max_full_date);
									sqliteGateway.sql3DateTimeToInternal(str, "235959", tempRefVar_max_full_date5, len);
									max_full_date = tempRefVar_max_full_date5.argvalue;										
								}
							} else {
								if (time_range != null && time_range.getMax() != null && time_range.getMax().getValue().getIsNull() != true && time_range.getMax().isDiscard() != true) {
									str = (String)time_range.getMax().getValue().getValue();
									RefObject<String> tempRefVar_max_full_date5 = new RefObject<String>(
											max_full_date);
									sqliteGateway.sql3ConvertToFullTime(str, tempRefVar_max_full_date5, 41);
									max_full_date = tempRefVar_max_full_date5.argvalue;
								}
							}
						}
					}

					break;
				}
			}

			/*
			 * processing all the presence of all types of ranges
			 */
			{
				// A sqlvar is taken for every range type except 5 and 8. Those two bind values
				// only when datetime_range is 3, in the cases below, and take one then.
				range_type = sqliteGateway.sql3GetFieldRangeType(db_crsr, prange, fld, date_fl, (char)datetime_range);
				if (((range_type != 0x8) && 
					(range_type != 0x5)) || (datetime_range == 3))
					sql3_field.sqlVar = sqlVars.get(sqlvar_idx);

				// The switched types are restored right after sql3GetFieldRangeType has read them.
				if (slct_modified) {
					prange.getMin().setType(RangeType.RANGE_MIN_MAX);
					prange.getMax().setType(RangeType.RANGE_MIN_MAX);
				}

				// In mode 3, time_range_type takes the range's own type, so each inner switch
				// below tests the same value as the outer one. Range type 1 reaches inner case 1
				// and binds the min only, type 2 reaches inner case 2 and binds the max only, and
				// type 3 reaches inner case 3 and binds both.
				if (datetime_range == 3)
					time_range_type = range_type;

				// cnt counts parameters: one for types 1, 2, 4, 6 and 7 and two for type 3, with
				// inner mode-3 cases adding or removing one. Non-date values are copied as text
				// into val_min or val_max; date values set min_date or max_date so the converted
				// text is bound.
				switch (range_type) {
				case 1:
					cnt++;
					if (datetime_range == 3) {
						switch (time_range_type) {
						case 1:
						case 8:
							value_set = true;
							min_date = true;
							break;

						case 2:
						case 3:
						case 4:
							value_set = true;
							min_date = true;
							max_date = true;
							cnt++;
							break;

						case 5:
						case 6:
						case 7:
							value_set = true;
							min_date = true;
							break;
						}
					}

					else { // has no time
						if (date_fl) {
							value_set = true;
							min_date = true;
						} else {
							// toString requires a non-null min value for this range type.
							val_min = prange.getMin().getValue().getValue().toString();
						}
					}
					break;

				case 2:
					cnt++;
					if (datetime_range == 3) {
						switch (time_range_type) {
						case 1:
							value_set = true;
							min_date = true;
							max_date = true;
							cnt++;
							break;

						case 2:
						case 8:
							value_set = true;
							max_date = true;
							break;

						case 3:
						case 4:
							value_set = true;
							min_date = true;
							max_date = true;
							cnt++;
							break;

						case 5:
						case 6:
						case 7:
							value_set = true;
							max_date = true;
							break;
						}
					}

					else { // has no time
						if (date_fl) {
							value_set = true;
							max_date = true;
						} else {
							val_max = prange.getMax().getValue().getValue().toString();
						}
					}
					break;

				case 3:
					cnt++;
					cnt++;
					if (datetime_range == 3) {
						switch (time_range_type) {
						case 1:
						case 2:
						case 3:
						case 4:
						case 8:
							value_set = true;
							min_date = true;
							max_date = true;
							break;

						case 5:
						case 6:
						case 7:
							value_set = true;
							min_date = true;
							cnt--;
							break;
						}
					}

					else { // has no time
						if (date_fl) {
							value_set = true;
							min_date = true;
							max_date = true;
						} else {
							val_min = prange.getMin().getValue().getValue().toString();
							val_max = prange.getMax().getValue().getValue().toString();
						}
					}
					break;

				case 4:
					cnt++;
					if (datetime_range == 3) {
						switch (time_range_type) {
						case 1:
						case 2:
						case 3:
							value_set = true;
							min_date = true;
							max_date = true;
							cnt++;
							break;

						case 4:
						case 8:
							value_set = true;
							min_date = true;
							break;

						case 5:
						case 6:
						case 7:
							value_set = true;
							min_date = true;
							break;
						}
					}

					else { // has no time
						if (date_fl) {
							value_set = true;
							min_date = true;
						} else {
							val_min = prange.getMin().getValue().getValue().toString();
						}
					}
					break;

				case 5:
					if (datetime_range == 3) {
						switch (time_range_type) {
						case 1:
						case 3:
						case 4:
						case 6:
							value_set = true;
							min_date = true;
							cnt++;
							break;

						case 2:
						case 7:
							value_set = true;
							max_date = true;
							cnt++;
							break;
						}
					}
					break;

				case 6:
					cnt++;
					if (date_fl) {
						value_set = true;
						min_date = true;
					} else {
						val_min = prange.getMin().getValue().getValue().toString();
					}
					break;

				case 7:
					cnt++;
					if (date_fl) {
						value_set = true;
						max_date = true;
					} else {
						val_max = prange.getMax().getValue().getValue().toString();
					}
					break;

				case 8:
					if (datetime_range == 3) {
						cnt++;
						switch (time_range_type) {
						case 1:
						case 4:
						case 6:
							value_set = true;
							min_date = true;
							break;

						case 2:
						case 7:
							value_set = true;
							max_date = true;
							break;

						case 3:
							value_set = true;
							min_date = true;
							max_date = true;
							cnt++;
							break;

						case 5:
							cnt--;
							break;
						}
					}
					break;
				}

				// Date values bind min_full_date into the current slot and max_full_date into the
				// next, advancing sqlvar_idx once per bound value. Example: a type 3 date range
				// starting at slot 2 binds its min at 2 and its max at 3, leaving sqlvar_idx at 4.
				if (value_set) {
					if (min_date) {
						sql3SqldaDateTimeRange(sql3_field, prepared, (char)datetime_range, min_full_date, 41);
						sqlvar_idx += 1;
					}
					if (max_date) {
						sql3_field.sqlVar = sqlVars.get(sqlvar_idx);
						sql3SqldaDateTimeRange(sql3_field, prepared,
								(char)datetime_range, max_full_date, 41);
						sqlvar_idx += 1;
					}
				}

				else {

					// Plain values bind at the current slot, marked as min or max through
					// isMinRange. A field with database type TIME and time storage goes through
					// sql3SqldaTimeRange; others go through SqlvarValFill with the index of the
					// slot being filled.
					if (val_min != null)
					{
						sql3_field.buf = val_min;
						sql3_field.sqlVar.isMinRange = true;
						if ((isDBTypeDBTime == true) &&  (sql3_field.storage== FldStorage.TIME_STRING))
								sql3SqldaTimeRange(sql3_field, prepared,(String)sql3_field.buf , sql3_field.sqlVar.isMinRange);
						else
							sqliteGateway.SqlvarValFill(sql3_field.sqlVar, sql3_field, sqlvar_idx, prepared, 3);
						sqlvar_idx++;
					}
					if (val_max != null)
					{
						// The max always gets a fresh slot, after the min's slot when both are
						// present.
						sql3_field.sqlVar = sqlVars.get(sqlvar_idx);
						sql3_field.buf = val_max;
						sql3_field.sqlVar.isMinRange = false;
						if ((isDBTypeDBTime == true) &&  (sql3_field.storage == FldStorage.TIME_STRING))
							sql3SqldaTimeRange(sql3_field, prepared,(String)sql3_field.buf , sql3_field.sqlVar.isMinRange);
						else
							sqliteGateway.SqlvarValFill(sql3_field.sqlVar, sql3_field, sqlvar_idx, prepared, 3);
						sqlvar_idx++;
					}
				}

				// restore the original max value
				if (max_org != null) {
					prange.getMax().getValue().setValue(max_org);
				}

			}
		}

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog("SQL3SqldaRange(): <<<<< ");
		}

		return cnt;
	}

	/**
	 * Loads one range bound into the slot already in pSQL3Field. In mode 2 the slot length becomes
	 * 13, the twelve characters of "HH:MM:SS:000" plus one, and val is merged into sqlData by
	 * sql3AddValSqldata using the slot's isMinRange flag. In modes 1 and 3, val replaces sqlData
	 * as it is.
	 */
	public final void sql3SqldaDateTimeRange(Sql3Field pSQL3Field, boolean prepared, char DTRange,String val, long val_len) {
		if (!prepared) {
			RefObject<Sql3Field> tempRefVar_sql3_field = new RefObject<Sql3Field>(pSQL3Field);
			sqliteGateway.sqlvarFill(tempRefVar_sql3_field, true, true, false);
			pSQL3Field = tempRefVar_sql3_field.argvalue;
		}

		if (DTRange == 2) // range on the time part: the value is added to the sqldata
		{
			pSQL3Field.sqlVar.sqlLen = ("HH:MM:SS:000").length()+1;
			RefObject<Object> tempRefVar_sqldata = new RefObject<Object>(
					pSQL3Field.sqlVar.sqlData);
			sqliteGateway.sql3AddValSqldata(tempRefVar_sqldata, pSQL3Field.sqlVar.sqlLen,
					pSQL3Field.sqlVar.sqlType,
					pSQL3Field.sqlVar.sqlLen, pSQL3Field.fld,
					val, 3, pSQL3Field.sqlVar.isMinRange);
			pSQL3Field.sqlVar.sqlData = tempRefVar_sqldata.argvalue;

		} else // date or datetime range: the full value is used as is
		{
			pSQL3Field.sqlVar.sqlData = val;
		}
	}
	
	/**
	 * Like the mode-2 path of sql3SqldaDateTimeRange, but it keeps the slot's current sqlLen and
	 * takes the min/max flag as an argument.
	 */
	public final void sql3SqldaTimeRange(Sql3Field pSQL3Field, boolean prepared, String val, boolean isMinRange) {
		if (!prepared) {
			RefObject<Sql3Field> tempRefVar_sql3_field = new RefObject<Sql3Field>(pSQL3Field);
			sqliteGateway.sqlvarFill(tempRefVar_sql3_field, true, true, false);
			pSQL3Field = tempRefVar_sql3_field.argvalue;
		}
		RefObject<Object> tempRefVar_sqldata = new RefObject<Object>(pSQL3Field.sqlVar.sqlData);
		sqliteGateway.sql3AddValSqldata(tempRefVar_sqldata, pSQL3Field.sqlVar.sqlLen,
				pSQL3Field.sqlVar.sqlType, pSQL3Field.sqlVar.sqlLen, pSQL3Field.fld,val, 3, isMinRange);
		pSQL3Field.sqlVar.sqlData = tempRefVar_sqldata.argvalue;
		
	}

    /**
     * Overload taking a single slot; it returns 0 without reading its arguments or changing any
     * slot.
     */
    public final int sql3SqldaRange(GatewayAdapterCursor db_crsr,  Sql3SqlVar sqlvar, boolean prepared) {
        return 0;
	}

	/**
	 * Packs each slot whose nullIndicator is not 1 into dest from startIdx onward, in slot order,
	 * and returns the index after the last one written. Example: indicators 0, 1, 0 with startIdx
	 * 2 put slot 0 at dest[2] and slot 2 at dest[3] and return 4. dest must already hold that many
	 * entries, since set replaces entries and cannot grow the list. The stored objects are this
	 * list's own slots, so the changes made below show in both lists.
	 */
	public final int sql3SqldaNoNullCopy(ArrayList<Sql3SqlVar> dest, int startIdx) {
		int i, j = startIdx;
		String dataArr="";
		Sql3SqlVar sqlvar;

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog("SqldaNoNullCopy(): >>>>> ");
		}

		for (i = 0; i < sqlVars.size(); i++) {
			sqlvar = sqlVars.get(i);
			if (sqlvar.nullIndicator != 1)
			{
				dest.set(j, sqlvar);

				// Change date/timestamp type to char.
				if ((dest.get(j).dateType == DateType.DATETIME_TO_CHAR) || (dest.get(j).dateType == DateType.DATETIME4_TO_CHAR))
				{
					// Slots whose dateType is DATETIME_TO_CHAR or DATETIME4_TO_CHAR are retyped as
					// string slots, and their length grows by one.
					dest.get(j).dataSourceType = "SQL3TYPE_CHAR";
					dest.get(j).sqlType = Sql3Type.SQL3TYPE_STR;
					Object sqldataPtr = dest.get(j).sqlData;
					dest.get(j).sqlData = sqldataPtr;
					dest.get(j).sqlLen++;
				}

				if (dest.get(j).sqlLen > dataArr.length())
				{

				}

				// Each copied value passes through sql3AddValSqldata again with its text form as
				// the value, so sqlData must be non-null or toString throws.
				Object sqldataPtr = dest.get(j).sqlData;
				   RefObject<Object> tempRefVar_sqldataPtr = new RefObject<Object>(
						sqldataPtr);
				sqliteGateway.sql3AddValSqldata(tempRefVar_sqldataPtr, dest.get(j).sqlLen, dest.get(j).sqlType, dest.get(j).sqlLen,dest.get(j).fld, sqldataPtr.toString(), 3, false);
				sqldataPtr = tempRefVar_sqldataPtr.argvalue;
				dest.get(j).sqlData = sqldataPtr;

				j++;
			}
		}

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog("SqldaNoNullCopy(): <<<<< ");
		}

		return j;
	}

	/**
	 * Binds the row position stored in dbPos, starting at sqlVarIdx and returning how many slots
	 * it filled. For a view, the position is a run of segments, one per posKey segment, each a
	 * two-byte length followed by that many value bytes; a length of 0 marks a null segment, which
	 * takes a slot only when withnull is set. For a table, the position carries the rowid, which
	 * fills a single rowid slot.
	 */
	public final int sql3SqldaFromDbpos(GatewayAdapterCursor db_crsr, int sqlVarIdx, 
			DbPos dbPos, boolean withnull, boolean prepared)
	{
		short idx;
		int offset = 0;
		short plen;
		int cnt = 0;
		DBField fld;
		DataSourceDefinition dbh = db_crsr.getDefinition().DataSourceDefinition;
		GatewayCursor crsr = null;
		Sql3Dbd pSQL3_dbd = null;
		Sql3Field  sql3_field= new Sql3Field();

		String TimeBuf = "";
		String fullDate ="";
		crsr = sqliteGateway.gatewayCursorTbl.get(db_crsr);
		pSQL3_dbd = sqliteGateway.dbdTbl.get(dbh);
		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0){
			Logger.getInstance().writeDevToLog("SQL3SqldaFromDbpos(): >>>>> ");
		}

		// The position bytes are cloned into crsr.dbPosBuf, which the reads below use and which
		// null segments pass to SqlvarValFill.
		crsr.dbPosBuf= dbPos.get().clone();

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0){
			Logger.getInstance().writeDevToLog("SQL3SqldaFromDbpos(): after DB_POS_GET ");
		}

		if (pSQL3_dbd.isView) {
			short index = 0;
			DBKey key = crsr.posKey;
			DBSegment seg;
			ArrayList<DBSegment> segments = key.Segments;

			for (idx = 0; idx < key.Segments.size(); idx++)
			{
				seg = segments.get(idx);
				String name = seg.getField().getDbName();
				if(Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
				{
					Logger.getInstance().writeDevToLog(String.format("SQL3SqldaFromDbpos(): field %1$s", name));
				}

				// segment length is kept in a 2 byte prefix
				plen = ByteBuffer.wrap(sqliteGateway.getBytes(crsr.dbPosBuf, offset, 2)).getShort(index);
				offset += 2;

				fld = seg.getField();

				if (fld.getPartOfDateTime() != 0)
				{
					// For a date half, the buffer is rescanned from the start, segment by segment,
					// until it reaches the segment whose field isn matches; TimeIdx ends at that
					// segment's index, or at the segment count if none matches. TimeBuf then holds
					// the text from the last value read to the end of the buffer and is merged
					// into the date further down.
					if (fld.getStorage() != FldStorage.TIME_STRING)
					{
						int TimeOffset = 0;
						short TimeLen;
						DBSegment TimeSeg;
						int TimeIdx = 0;
						for (TimeIdx = 0; TimeIdx < key.Segments.size(); TimeIdx++)
						{
							TimeSeg = key.Segments.get(TimeIdx);
							TimeLen = ByteBuffer.wrap(sqliteGateway.getBytes(crsr.dbPosBuf, TimeOffset, 2)).getShort(index);
							TimeOffset += 2;
							byte [] buf = sqliteGateway.getBytes(crsr.dbPosBuf, TimeOffset, crsr.dbPosBuf.length - TimeOffset);

							TimeBuf = sqliteGateway.convertFromBytes(buf,  StorageAttribute.ALPHA).toString();
							TimeOffset += TimeLen;

							if (TimeSeg.getField().getIsn() == fld.getPartOfDateTime())
								break;
						}

						sql3_field.partOfDateTime = TimeIdx;
					}
					else
					{
						sql3_field.partOfDateTime = -2;
					}
				}
				else
				{
					sql3_field.partOfDateTime = -1;
				}


				// A null segment has length 0, so the offset needs no move past a value.
				if (plen == 0)
				{
					// null field
					if (withnull)
					{
						sql3_field.sqlVar = sqlVars.get(sqlVarIdx++);
						
						if (!prepared) 
						{
							sql3_field.name = name;
							sql3_field.fieldLen = fld.storageFldSize();
							if (fld.getStorage() == FldStorage.ALPHA_ZSTRING)
									sql3_field.fieldLen--;
							sql3_field.gatewayAdapterCursor = db_crsr;
							sql3_field.whole = fld.getWhole();
							sql3_field.dec = fld.getDec();
							sql3_field.allowNull = fld.isAllowNull();
							sql3_field.storage = fld.getStorage();
							// The indicator is read at the segment field's cursor index, which
							// getFieldIndex must resolve.
							sql3_field.nullIndicator = (int) crsr.nullIndicator.get(db_crsr.getFieldIndex(seg.getField()));
						}	
						else
						{	
							sql3_field.sqlVar.nullIndicator = (int) crsr.nullIndicator.get(db_crsr.getFieldIndex(seg.getField()));
						}
						sql3_field.dataSourceDefinition = db_crsr.getDefinition().DataSourceDefinition;
						sql3_field.fld= seg.getField();
						// For a null segment the whole position buffer is handed to SqlvarValFill
						// as buf.
						sql3_field.buf =crsr.dbPosBuf;
						sqliteGateway.SqlvarValFill(sql3_field.sqlVar, sql3_field, sqlVarIdx - 1, prepared, 3);

						cnt++;
						if(Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
						{
							Logger.getInstance().writeDevToLog(String.format("SQL3SqldaFromDbpos(): doing a NULL segment %S", name));
						}
					}

					else
					{
						if(Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
						{
							Logger.getInstance().writeDevToLog(String.format("SQL3SqldaFromDbpos(): doing nothing for a NULL segment %1$s", name));
						}
					}
				}
				else                               // non null field
				{
					if(Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
					{
						Logger.getInstance().writeDevToLog(String.format("SQL3SqldaFromDbpos(): doing a NON NULL segment %1$s", name));
					}

					sql3_field.sqlVar = sqlVars.get(sqlVarIdx++);
					// The terminator is dropped from fieldLen only when not prepared; a prepared
					// call reads the full storage size in bytes.
					sql3_field.fieldLen = fld.storageFldSize();

					if (!prepared) 
					{
							switch (fld.getStorage()) 
							{
							case ALPHA_ZSTRING: // not to copy null at the end of an alpha
								sql3_field.fieldLen--;
								break;
							case UNICODE_ZSTRING: // not to copy 2 nulls at the end of a unicode
								sql3_field.fieldLen -= 2;
								break;
							default:
								break;
							}
							sql3_field.name = name;
							sql3_field.gatewayAdapterCursor = db_crsr;
							sql3_field.storage = fld.getStorage();
							sql3_field.whole = fld.getWhole();
							sql3_field.dec = fld.getDec();
							sql3_field.allowNull = fld.isAllowNull();
		
							sql3_field.nullIndicator = sqliteGateway.sql3NotNull;
					}
					else
					{
								sql3_field.sqlVar.nullIndicator= sqliteGateway.sql3NotNull;
					}
					

					sql3_field.dataSourceDefinition = db_crsr.getDefinition().DataSourceDefinition;
					sql3_field.fld = seg.getField();
	
					byte[] buf = sqliteGateway.getBytes(crsr.dbPosBuf, offset, sql3_field.fieldLen);
					StorageAttribute destinationAttribute = StorageAttribute.forValue(sql3_field.fld.getAttr());
					// Numeric strings and time strings are decoded as alpha text; other fields use
					// their own storage attribute.
					if (sql3_field.fld.getStorage() == FldStorage.NUMERIC_STRING || sql3_field.fld.getStorage() == FldStorage.TIME_STRING)
						   destinationAttribute = StorageAttribute.ALPHA;
					   
					sql3_field.buf = sqliteGateway.convertFromBytes(buf, destinationAttribute);

					RefObject<String> tempRefVar_fullDate1;
					// The date half of a pair is bound as a merged date and time. The rest of the
					// buffer is cracked into "YYYY-MM-DD"-style text, reduced to YYYYMMDD from
					// characters 0-3, 5-6 and 8-9, and joined with TimeBuf by
					// sql3DateTimeToInternal with length 8.
					boolean is_date = (sql3_field.fld.getPartOfDateTime() != 0 && sql3_field.fld.getStorage() == FldStorage.DATE_STRING);

					// date range on date/time var in the dbms
					if (is_date)
					{
						if (!prepared) {
							RefObject<Sql3Field> tempRefVar_sql3_field13 = new RefObject<Sql3Field>(
									sql3_field);
							sqliteGateway.sqlvarFill(tempRefVar_sql3_field13, true, true, false);
							sql3_field = tempRefVar_sql3_field13.argvalue;
						}

						byte[] buf1 = sqliteGateway.getBytes(crsr.dbPosBuf, offset, (crsr.dbPosBuf.length - offset));
						
						tempRefVar_fullDate1 = new RefObject<String>(fullDate); 
						
						sqliteGateway.sqliteLow.libDateCrack(sqliteGateway.convertFromBytes(buf1, StorageAttribute.ALPHA), tempRefVar_fullDate1,
								fullDate.length(), plen, null);

						// crack date
						fullDate = tempRefVar_fullDate1.argvalue;
						String strDate = String.format("%1$s%2$s%3$s", 
									fullDate.substring(0, 4), //year
									fullDate.substring(5, 7), //month
									fullDate.substring(8, 10));//day
						// insert time into the date

						tempRefVar_fullDate1 = new RefObject<String>(fullDate);
						sqliteGateway.sql3DateTimeToInternal(strDate, TimeBuf,tempRefVar_fullDate1, 8);
						fullDate = tempRefVar_fullDate1.argvalue;
						sql3_field.sqlVar.sqlData = fullDate;
					} else
						sqliteGateway.SqlvarValFill(sql3_field.sqlVar, sql3_field, sqlVarIdx - 1, prepared, 3);

					// The offset moves past this segment's value by its recorded length, not by
					// fieldLen.
					offset += plen;
					cnt++;

				}

			}
			
		}
		else
		{
			// For a table, the rowid slot takes the four bytes at offset 4 of the position as a
			// little-endian int, so bytes 0x2A 0x00 0x00 0x00 bind 42.
			sqlVars.get(sqlVarIdx).sql3SqlvarTid();
			byte[] buf = sqliteGateway.getBytes(crsr.dbPosBuf, 4, 4);
			sqlVars.get(sqlVarIdx).sqlData = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
			cnt++;
		}
		

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0) {
			Logger.getInstance().writeDevToLog(
					String.format("SQL3SqldaFromDbpos(): <<<<< sqlvar cnt = %1$s", cnt));
		}
		
		
		return cnt;

	}
	
	/**
	 * Copies the current record's values into the slots, using each field's index as its slot
	 * index, so the slots must have been laid out one per field. Blob fields and null values leave
	 * their slots untouched. Magic-key fields get a generated key, six-character values in
	 * eight-character slots gain a century, and every other value is copied as text.
	 */
	public final void sql3BuffToSqlda(GatewayAdapterCursor dbCrsr)
	{
		int idx, fld_idx;
		String  buf;
		int varLen = 0;
	 	String yearBuf = "";

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
		{
			Logger.getInstance().writeDevToLog("SQL3BuffToSqlda(): >>>>>");
		}

		for (idx = 0, fld_idx = 0; idx < dbCrsr.getDefinition().getFieldsDefinition().size();idx++)
		{	
			DBField fld = dbCrsr.getDefinition().getFieldsDefinition().get(idx);
			// varLen is the storage size less any zero terminator and is compared with the slot's
			// sqlLen below.
			varLen = fld.storageFldSize();

			if (fld.getStorage() == FldStorage.ALPHA_ZSTRING)
			{
					varLen--;
			}
			if (fld.getStorage() == FldStorage.UNICODE_ZSTRING)
			{
				// do not count the 2 byte terminator
				varLen -= 2;
			}

			if (fld.isBlob() || dbCrsr.getCurrentRecord().isNull(idx))
			{
				continue;
			}
			buf = dbCrsr.getCurrentRecord().getValue(idx).toString();
			
			
			
			if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
			{
				Logger.getInstance().writeDevToLog(String.format("SQL3BuffToSqlda(): Using non varchar for %1$s", fld_idx));
			}
			// magic key fields get a generated unique key
			if (sqliteGateway.sql3FieldInfoFlag (dbCrsr.getDefinition().DataSourceDefinition, fld,"MAGICKEY"))
			{
				sqlVars.get(idx).sqlData = sqliteGateway.sql3GetUniqueKey ();
				if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
				{
					Logger.getInstance().writeDevToLog(String.format("SQL3BuffToSqlda(): Generated random number %1$s", sqlVars.get(idx).sqlData));
				}
			}
			else if  (varLen == 6 && sqlVars.get(idx).sqlLen == 8) // YYMMDD to YYYYMMDD
			{
				// The first two characters are parsed as a year: below 50 gets "20" in front,
				// otherwise "19". Example: a value starting "49" becomes "2049…" and one starting
				// "50" becomes "1950…". parseInt throws NumberFormatException if those two
				// characters are not digits.
				yearBuf = buf.substring(0, 2);
				if (Integer.parseInt(yearBuf) < 50)
					sqlVars.get(idx).sqlData = "20";
				else
					sqlVars.get(idx).sqlData = "19";

			   sqlVars.get(idx).sqlData = sqlVars.get(idx).sqlData.toString() + buf;
			}
			else
			{
				sqlVars.get(idx).sqlData = buf;
			}


		}

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
		{
			Logger.getInstance().writeDevToLog(String.format("SQL3BuffToSqlda(): <<<<< idx = %1$s", idx));
		}


	}

	
	/**
	 * Copies each slot's fetched value back into the current record at the field's index, turning
	 * dates and times into the record's compact digit forms. The conversion depends on whether the
	 * data source has a Sql3Dbd entry, on the field's storage and length, and on the slot's SQL
	 * type; slot i must correspond to field i.
	 */
	public final void sql3SqldaToBuff(GatewayAdapterCursor dbCrsr)
	{
		GatewayCursor crsr = null;
		String dataBuf="";
		String fullDate ="";
		int fldLen;

		crsr = sqliteGateway.gatewayCursorTbl.get(dbCrsr);


		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
		{
			Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): >>>>> : # of fields = %1$s",dbCrsr.getDefinition().getFieldsDefinition().size()));
		}

		// fieldValue is declared outside the loop, so a path that assigns nothing writes the value
		// left by the previous field.
		Object fieldValue=dataBuf;
		int idx = 0;
		for (; idx < dbCrsr.getDefinition().getFieldsDefinition().size(); idx++)
		{
			DBField fld = dbCrsr.getDefinition().getFieldsDefinition().get(idx);
			// The length comes from getLength less any zero terminator, and the date conversions
			// below switch on it.
			fldLen = fld.getLength();
			FldStorage Storage = fld.getStorage();

			if (Storage == FldStorage.ALPHA_ZSTRING)
					fldLen = fldLen - 1;

			if (Storage == FldStorage.UNICODE_ZSTRING)
					fldLen = fldLen - 2;

			// Without a Sql3Dbd entry, the choice rests on sqlLen, storage and length rather than
			// on the slot's SQL type.
			boolean isNullDbd = (sqliteGateway.dbdTbl.get(dbCrsr.getDefinition().DataSourceDefinition) == null);
			if (isNullDbd)
			{
				// no dbd: date fields are converted to the magic form
				if ((sqlVars.get(idx).sqlLen == 8) && (fldLen == 6) && (fld.getStorage() != FldStorage.UNICODE_ZSTRING) ) 
				{
					
					RefObject<String> tempRefVar_fullDate = new RefObject<String>(fullDate);
					sqliteGateway.sqliteLow.libDateCrack(sqlVars.get(idx).sqlData, tempRefVar_fullDate, fullDate.length(), sqlVars.get(idx).sqlLen, null);
					fullDate = tempRefVar_fullDate.argvalue;
					String strDate = String.format("%1$s%2$s%3$s", 
								fullDate.substring(2, 4), //year
								fullDate.substring(5, 7), //month
								fullDate.substring(8, 10));//day
					fieldValue = strDate;
					
					if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
					{
						Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): -1- converted database date - to magic date - %1$s", fieldValue));
					}
				}
				else if ((fld.getStorage() == FldStorage.DATE_STRING) || (fld.getStorage() == FldStorage.TIME_STRING)) 
						
				{
					RefObject<String> tempRefVar_fullDate2 = new RefObject<String>(fullDate);
					sqliteGateway.sqliteLow.libDateCrack(sqlVars.get(idx).sqlData, tempRefVar_fullDate2, fullDate.length(),sqlVars.get(idx).sqlLen, null);
					fullDate = tempRefVar_fullDate2.argvalue;

					String strDate;
					// Length 8 gives YYYYMMDD; length 6 gives HHMMSS from the first six characters
					// for time storage, or YYMMDD for date storage; any other length keeps the
					// cracked text as it is.
					if( fldLen == 8)
					{
						strDate = String.format("%1$s%2$s%3$s", 
								fullDate.substring(0, 4), //year
								fullDate.substring(5, 7), //month
								fullDate.substring(8, 10));//day
						fieldValue = strDate;
						if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
						{
							Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): -2- converted database date - to magic date - %1$s", fieldValue));
						}
					}
					else if( fldLen == 6)
					{
						if (fld.getStorage() == FldStorage.TIME_STRING)
						{ 
							strDate = String.format("%1$s%2$s%3$s", 
								fullDate.substring(0, 2), //h
								fullDate.substring(2, 4), //mi
								fullDate.substring(4, 6));//s
							fieldValue = strDate;
							if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
							{
								Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): -2- converted database date - to magic date - %1$s", fieldValue));
							}
							
						} else
						{
							strDate = String.format("%1$s%2$s%3$s", 
								fullDate.substring(2, 4), //year
								fullDate.substring(5, 7), //month
								fullDate.substring(8, 10));//day
						   fieldValue = strDate;
							if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
							{
								Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): -2- converted database date - to magic date - %1$s", fieldValue));
							}
						}
					}
					else
					{
						fieldValue = fullDate;

						if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
						{
							Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): -2- converted database date - to magic char - %1$s", fieldValue));
						}
					}
				}
				else
				{
					if (!fld.isBlob())
					{
						// Boolean slots are normalised to 1 or 0: for numeric fields a stored -1
						// maps to 1, for other fields 1 stays 1, and anything else becomes 0. The
						// casts require sqlData to be a Short, or they throw ClassCastException.
						if (sqlVars.get(idx).sqlType == Sql3Type.SQL3TYPE_BOOL)
						{
							if (fld.getAttr() == (char) StorageAttribute.NUMERIC.getValue())
							{
								if ((short)sqlVars.get(idx).sqlData == (short)-1)
									sqlVars.get(idx).sqlData = (short)1; 
								else
									sqlVars.get(idx).sqlData = (short)0;
							}
							else
							{
								if ((short)sqlVars.get(idx).sqlData == (short)1)
									sqlVars.get(idx).sqlData = (short)1; // on SQLITE on we hold a true boolean i.e 1.
								else
									sqlVars.get(idx).sqlData = (short)0;
							}
						}
						
						fieldValue =  sqlVars.get(idx).sqlData;

						
						if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
						{
							Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): copying %1$s bytes NON VARCHAR field to BUFF %2$s", fldLen, idx));
						}
					}
					else
					{
						// A blob is handed over as in the dbd branch below.
						fieldValue = toGatewayBlob(sqlVars.get(idx));
					}
				}
			}
			else
			{
				// With a Sql3Dbd entry, date and time fields bound as DBTIMESTAMP, DBDATE or
				// DBTIME are converted by that type; other fields copy sqlData, apart from
				// booleans, blobs and REAL columns.
				if (((fld.getStorage() == FldStorage.DATE_STRING) || (fld.getStorage() == FldStorage.TIME_STRING))
						&& ((sqlVars.get(idx).sqlType == Sql3Type.SQL3TYPE_DBTIMESTAMP)
						|| (sqlVars.get(idx).sqlType == Sql3Type.SQL3TYPE_DBDATE)
						|| (sqlVars.get(idx).sqlType == Sql3Type.SQL3TYPE_DBTIME)))
				{
					if (sqlVars.get(idx).sqlType == Sql3Type.SQL3TYPE_DBTIMESTAMP)
					{
						// Timestamps are read as "YYYY-MM-DD HH:MM:SS" text: characters 0-9 give
						// the date, and 11-12, 14-15 and 17-18 the time. Example: a time field of
						// length 6 takes HHMMSS from those three pairs.
						fullDate =(String) sqlVars.get(idx).sqlData;
						String strDate;
						if (fldLen == 8)
						{
							strDate = String.format("%1$s%2$s%3$s", 
									fullDate.substring(0, 4), //year
									fullDate.substring(5, 7), //month
									fullDate.substring(8, 10));//day
							fieldValue = strDate;
							if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
							{
								Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): -2- converted database date - to magic date - %1$s", fieldValue));
							}
						}
						else if (fldLen == 6)
						{
							if (fld.getStorage() == FldStorage.TIME_STRING)
							{
								strDate = String.format("%1$s%2$s%3$s", 
									fullDate.substring(11, 13), //h
									fullDate.substring(14, 16), //mi
									fullDate.substring(17, 19));//s
								fieldValue = strDate;
								if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
								{
									Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): -2- converted database date - to magic time - %1$s", fieldValue));
								}							
								
							}
							else
							{
								 strDate = String.format("%1$s%2$s%3$s", 
										fullDate.substring(2, 4), //year
										fullDate.substring(5, 7), //month
										fullDate.substring(8, 10));//day
								 fieldValue = strDate;
								if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
								{
									Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): -2- converted database date - to magic date - %1$s", fieldValue));
								}
							}
						}
						else
						{
							fieldValue = fullDate;

							if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
							{
								Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): -2- converted database date - to magic char - %1$s", fieldValue));
							}
						}
					}
					else if (sqlVars.get(idx).sqlType == Sql3Type.SQL3TYPE_DBDATE)
					{ 
						// DBDATE values are cracked first; for length 8 every '-' is removed, so
						// "YYYY-MM-DD" becomes "YYYYMMDD".
						RefObject<String> tempRefVar_fullDate3 = new RefObject<String>(fullDate);
						sqliteGateway.sqliteLow.libDateCrack(sqlVars.get(idx).sqlData, tempRefVar_fullDate3, fullDate.length(), sqlVars.get(idx).sqlLen, null);
						fullDate = tempRefVar_fullDate3.argvalue;
						if (fldLen == 8)
						
						{
							String[] strarr = fullDate.split("[-]", -1);
							StringBuilder buildTempDate = new StringBuilder();
						for ( int i = 0; i< strarr.length; i++)
							buildTempDate.append(strarr[i]);
						
						
					
						String strDate = buildTempDate.toString();
						
							
							
							fieldValue = strDate;
							if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
							{
								Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): -2- converted database date - to magic date - %1$s", fieldValue));
							}
						}else  if (fldLen == 6)
						{ 
							String strDate;
							// A null slot, indicator 1, gives an empty string for a six-character
							// date instead of being cut.
							if (sqlVars.get(idx).nullIndicator == 1){
								strDate = "";
								fieldValue = strDate;
							}
							else {
							    strDate = String.format("%1$s%2$s%3$s", 
								fullDate.substring(2, 4), //year
								fullDate.substring(5, 7), //month
								fullDate.substring(8, 10));//day
								fieldValue = strDate;
							}
							if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
							{
								Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): -2- converted database date - to magic date - %1$s", fieldValue));
							}
						}
					}
					else if (sqlVars.get(idx).sqlType == Sql3Type.SQL3TYPE_DBTIME)
					{ 
						// sql3DBTime receives the slot's text, the current fieldValue and the
						// field length, and its result replaces fieldValue.
						fieldValue = sqliteGateway.sql3DBTime((String)sqlVars.get(idx).sqlData, (String) fieldValue, fldLen);
					}
				}
				else
				{
					
					if (fld.isBlob())
					{
						fieldValue = toGatewayBlob(sqlVars.get(idx));

						if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
						{
							Logger.getInstance().writeDevToLog("SQL3SqldaToBuff(): copying 4 bytes contains the image length");
						}
					}
					else
					{
						if (sqlVars.get(idx).sqlType == Sql3Type.SQL3TYPE_BOOL)
						{
							if ((short)sqlVars.get(idx).sqlData == (short)1)
								sqlVars.get(idx).sqlData = (short)1; // on SQLITE on we hold a true boolean i.e 1.
							else
								sqlVars.get(idx).sqlData = (short)0;
						}
						
						// A REAL column of length 8 expects a Double in sqlData and writes its
						// string form, so 2.5 is stored as "2.5".
						if (fld.getDbType().contains("REAL") && fldLen == 8)
							fieldValue = Double.valueOf(((Double)sqlVars.get(idx).sqlData).doubleValue()).toString();
						 else
							 fieldValue =  sqlVars.get(idx).sqlData;
						
						if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
						{
							Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): copying %1$s bytes NON VARCHAR field to BUFF %2$s", fldLen, idx));
						}
					}
				}

			}
			// A value is written for every field, nullable or not; null flags are set separately
			// by sql3SqlindToBuff.
			dbCrsr.getCurrentRecord().setValue(idx, fieldValue);

		}

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
		{
			Logger.getInstance().writeDevToLog(String.format("SQL3SqldaToBuff(): <<<<< idx = %1$s" , idx));
		}

	}


	/**
	 * @return the sqlvar's data as a blob. BlobSize is set only for non-NULL values: the byte count
	 * for bytes, two bytes per character for wide strings, and one per character otherwise.
	 */
	private static GatewayBlob toGatewayBlob(Sql3SqlVar sqlVar)
	{
		GatewayBlob blob = new GatewayBlob();
		blob.Blob = sqlVar.sqlData;
		// Example: a WSTR value "abc" gives a BlobSize of 6, and a 10-element byte array gives 10.
		if (sqlVar.nullIndicator == 0)
		{
			if (sqlVar.sqlType == Sql3Type.SQL3TYPE_BYTES)
			{
				blob.BlobSize = 	((byte[])sqlVar.sqlData).length;
			}
			else  if (sqlVar.sqlType == Sql3Type.SQL3TYPE_WSTR)
			{
				blob.BlobSize = 	((String)sqlVar.sqlData).length() * 2;
			}
			else
				blob.BlobSize = 	((String)sqlVar.sqlData).length();
		}
		return blob;
	}


	/**
	 * Sets the record's null flags from the slots' indicators, slot i for field i. With
	 * usingCursor set, an indicator of 1 means null; without it, -1 does. Fields that do not allow
	 * null are always marked non-null, whatever their slot holds.
	 */
	public final void sql3SqlindToBuff(GatewayAdapterCursor dbCrsr, boolean usingCursor)
	{
		DBField fld = null;

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
		{
			Logger.getInstance().writeDevToLog(String.format("SQL3SqlindToBuff(): >>>>> # of fields = %1$s", dbCrsr.getDefinition().getFieldsDefinition().size()));
		}

		for (int idx = 0; idx < dbCrsr.getDefinition().getFieldsDefinition().size(); idx++)
		{
			fld = dbCrsr.getDefinition().getFieldsDefinition().get(idx);

			if (fld.isAllowNull())
			{
				if ((usingCursor && sqlVars.get(idx).nullIndicator == 1) || (!usingCursor && sqlVars.get(idx).nullIndicator == -1))
				{
					dbCrsr.getCurrentRecord().setNull(idx, true);

					if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
					{
						Logger.getInstance().writeDevToLog(String.format("SQL3SqlindToBuff(): crsr_idx %1$s is null", idx));
					}

					// A null blob field keeps its record object but gets BlobSize 0, so the record
					// must already hold a GatewayBlob at that index.
					if (fld.isBlob())
					{

						((GatewayBlob)dbCrsr.getCurrentRecord().getValue(idx)).BlobSize = 0;
					}

					if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
					{
						Logger.getInstance().writeDevToLog("SQL3SqlindToBuff(): blob size set to zero");
					}
				}
				else
				{
					dbCrsr.getCurrentRecord().setNull(idx, false);
				}
			}
			else
			{
				dbCrsr.getCurrentRecord().setNull(idx, false);
			}
		}

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
		{
			// After the loop, fld is the last field, so the log shows that field's index.
			Logger.getInstance().writeDevToLog(String.format("SQL3SqlindToBuff(): <<<<< fld_idx = %1$s", dbCrsr.getFieldIndex(fld)));
		}

	}

	/**
	 * Describes one output slot per cursor field, slot i for field i, with no extra key or rowid
	 * slots, using sqlvarFill with every flag false. Non-blob fields get their storage size as
	 * length and their slot's blob flag cleared; blob fields keep the previous field's fieldLen
	 * and their slot's existing blob flag.
	 */
	public final void sql3SqldaCurrOutput(GatewayAdapterCursor dbCrsr)
	{
		GatewayCursor crsr = null;
		int idx = 0;
		DataSourceDefinition dbh = dbCrsr.getDefinition().DataSourceDefinition;

		Sql3Field sql3_field = new Sql3Field();

		crsr = sqliteGateway.gatewayCursorTbl.get(dbCrsr);

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
		{
			Logger.getInstance().writeDevToLog("SQL3SqldaCurrOutput(): >>>>>");
		}

		for (idx = 0; idx < dbCrsr.getDefinition().getFieldsDefinition().size(); idx++)
		{
			DBField fld = dbCrsr.getDefinition().getFieldsDefinition().get(idx);

				sql3_field.name = fld.getDbName();
				sql3_field.sqlVar = sqlVars.get(idx);
				sql3_field.fld = fld;
				sql3_field.gatewayAdapterCursor = dbCrsr;
				sql3_field.dataSourceDefinition = dbh;
				sql3_field.storage = fld.getStorage();
				sql3_field.allowNull = fld.isAllowNull();
				sql3_field.whole = fld.getWhole();
				sql3_field.dec = fld.getDec();
				if (!fld.isBlob())
				{
					sql3_field.fieldLen = fld.storageFldSize();
					sql3_field.sqlVar.isBlob = false;
				}


			// The indicator is taken from the cursor's list at the same index as the field.
			sql3_field.nullIndicator = (int) crsr.nullIndicator.get(idx);

			// Here the pairing is written onto the slot itself rather than onto sql3_field: a date
			// half gets its time field's index, a time half gets -2, and a field outside a pair
			// leaves the slot's value unchanged.
			if (fld.getPartOfDateTime() != 0)
			{
				if (fld.getStorage() == FldStorage.DATE_STRING)
				{
					short TimeIdx;
					for (TimeIdx = 0; TimeIdx < dbCrsr.getDefinition().getFieldsDefinition().size(); TimeIdx++)
					{
						DBField tempFld = dbCrsr.getDefinition().getFieldsDefinition().get(TimeIdx);
						if (tempFld.getIsn() == fld.getPartOfDateTime())
							break;
					}

					sql3_field.sqlVar.partOfDateTime = TimeIdx;
				}
				else
				{
					sql3_field.sqlVar.partOfDateTime = -2;
				}
			}

			if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
			{
				Logger.getInstance().writeDevToLog(String.format("SQL3SqldaCurrOutput(): using sqlvar[%1$s] for db_crsr field %2$s length %3$s", idx, sql3_field.name, sql3_field.fieldLen));
			}

			RefObject<Sql3Field> tempRefVar_sql3_field = new RefObject<Sql3Field>(sql3_field);
			sqliteGateway.sqlvarFill(tempRefVar_sql3_field, false, false, false);
			sql3_field = tempRefVar_sql3_field.argvalue;
			if (fld.isBlob())
			{
				boolean isBlob = sql3_field.sqlVar.isBlob;
			}
		}

		if (Logger.getInstance().getLogLevel().compareTo(Logger.LogLevels.DEVELOPMENT) == 0)
		{
			Logger.getInstance().writeDevToLog(String.format("SQL3SqldaCurrOutput(): <<<<< idx = %1$s", idx));
		}
	}

}
