/*
 * Exercises the SQLite gateway through GatewayCommandsFactory commands on a temporary database
 * file, with the ITEMS definition built by hand: ID numeric under a unique key, NAME alpha under a
 * second key, a nullable REAL PRICE and a DATE SOLD. Each test opens the table, which creates it
 * when missing, and prepares a cursor; inserts set values and update flags on the cursor data, and
 * rows are read back by open, fetch until NO_RECORDS_FOUND, then close. Ranges, start position and
 * direction are changed on the cursor between fetch runs. tearDown closes the file, whatever table
 * items names by then.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quavatia.myact.GlobalClass;
import com.torrazo.MgRIASQLiteGateway.SQLiteGateway;
import com.torrazo.MgRIASQLiteGateway.Sql3Sqlda;
import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.data.cursor.RuntimeCursor;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.CursorDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.CursorType;
import com.torrazo.richclient.local.data.gatewaytypes.DbPos;
import com.torrazo.richclient.local.data.gatewaytypes.FieldValues;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.local.data.gatewaytypes.Order;
import com.torrazo.richclient.local.data.gatewaytypes.RangeData;
import com.torrazo.richclient.local.data.gatewaytypes.RangeType;
import com.torrazo.richclient.local.data.gatewaytypes.RuntimeCursorData;
import com.torrazo.richclient.local.data.gatewaytypes.TransactionModes;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBField;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBKey;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBSegment;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.DatabaseDefinition;
import com.torrazo.util.Enums;
import com.torrazo.util.Enums.FldStorage;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The SQLite gateway on a real database file, driven by the gateway commands as the local data
 * code issues them.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayCommandsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private LocalManager localManager;
	private DataSourceDefinition items;
	private DBKey byName;

	@Before
	public void setUp() throws Exception
	{
		// An activity is made the active window before the gateway is used.
		GlobalClass.GetApp().ActiveWindow = Robolectric.buildActivity(Activity.class).setup().get();
		localManager = new LocalManager();
		DatabaseDefinition db = new DatabaseDefinition();
		db.setName("LOCALDB");
		db.setLocation(folder.newFile("local.db").getAbsolutePath());
		// Registered as LOCALDB while ITEMS names "localdb"; the inserts succeed with that
		// mismatch in case.
		localManager.getApplicationDefinitions().getDatabaseDefinitionsManager().Add("LOCALDB", db);

		items = new DataSourceDefinition();
		items.setName("ITEMS");
		items.setDatabaseName("localdb");
		// Fields are built with whole = length - dec, so PRICE, 8 long with 2 decimals, has 6
		// whole digits.
		DBField id = field(1, "ID", StorageAttribute.NUMERIC, FldStorage.NUMERIC_STRING, 12, 0);
		DBField name = field(2, "NAME", StorageAttribute.ALPHA, FldStorage.ALPHA_ZSTRING, 10, 0);
		DBField price = field(3, "PRICE", StorageAttribute.NUMERIC, FldStorage.NUMERIC_STRING, 8, 2);
		// PRICE is stored as REAL, so both the string "2.5" and the double 1.25 are accepted, and
		// the value read back is parsed as a number.
		price.setDbType("REAL");
		price.setAllowNull(true);
		DBField sold = field(4, "SOLD", StorageAttribute.DATE, FldStorage.DATE_STRING, 8, 0);
		sold.setDbType("DATE");
		items.Fields.addAll(Arrays.asList(id, name, price, sold));
		DBKey byId = key(1, id);
		// Only the ID key is unique; the NAME key allows repeats.
		byId.setMask(DBKey.KeyMasks.UNIQUE_KEY_MODE_MASK);
		byName = key(2, name);
		items.Keys.add(byId);
		items.Keys.add(byName);
	}

	@After
	public void tearDown()
	{
		// Closes the file after every test, including when items was switched to the renamed
		// ITEMS2.
		GatewayCommandsFactory.createFileCloseCommand(items, localManager).execute();
	}

	private static DBField field(int isn, String name, StorageAttribute attr, FldStorage storage, int len, int dec)
	{
		DBField fld = new DBField();
		fld.setIsn(isn);
		fld.setName(name);
		fld.setAttr((char) attr.getValue());
		fld.setStorage(storage);
		fld.setLength(len);
		fld.setWhole(len - dec);
		fld.setDec(dec);
		return fld;
	}

	private static DBKey key(int isn, DBField fld)
	{
		DBKey key = new DBKey();
		key.setIsn(isn);
		key.Segments.add(new DBSegment(fld));
		return key;
	}

	private RuntimeCursor cursor(DBKey key)
	{
		// The cursor covers every field of ITEMS and orders by the given key; the runtime data has
		// one value slot per field.
		return new RuntimeCursor(new CursorDefinition(items, key, items.Fields, CursorType.REGULAR), new RuntimeCursorData(items.Fields.size()));
	}

	private RuntimeCursor openTable(DBKey key)
	{
		// The file must be opened before the cursor is prepared on it.
		assertTrue(GatewayCommandsFactory.createFileOpenCommand(items.getName(), items, Enums.Access.WRITE, localManager).execute().getSuccess());
		RuntimeCursor crsr = cursor(key);
		assertTrue(GatewayCommandsFactory.createCursorPrepareCommand(crsr, localManager).execute().getSuccess());
		return crsr;
	}

	private GatewayResult insert(RuntimeCursor crsr, Object... values)
	{
		// Values go in field order; each is flagged null when given as null and marked updated so
		// the insert writes it.
		FieldValues rec = crsr.getRuntimeCursorData().getCurrentValues();
		for (int i = 0; i < values.length; i++)
		{
			rec.setValue(i, values[i]);
			rec.setNull(i, values[i] == null);
			crsr.getCursorDefinition().getIsFieldUpdated().set(i, true);
		}
		return GatewayCommandsFactory.createCursorInsertCommand(crsr, localManager).execute();
	}

	/** Opens the cursor and fetches all its rows as "ID:NAME". */
	private ArrayList<String> fetchAll(RuntimeCursor crsr)
	{
		assertTrue(GatewayCommandsFactory.createCursorOpenCommand(crsr, localManager).execute().getSuccess());
		ArrayList<String> rows = new ArrayList<String>();
		GatewayResult result;
		// Stops at the first fetch that fails; the assertion after it makes sure the loop ended
		// because rows ran out, not on another error.
		while ((result = GatewayCommandsFactory.createCursorFetchCommand(crsr, localManager).execute()).getSuccess())
		{
			FieldValues rec = crsr.getRuntimeCursorData().getCurrentValues();
			rows.add(rec.getValue(0) + ":" + rec.getValue(1));
		}
		assertEquals(GatewayErrorCode.NO_RECORDS_FOUND, result.getErrorCode());
		// Closing lets the same cursor be opened again by the next fetchAll.
		GatewayCommandsFactory.createCursorCloseCommand(crsr, localManager).execute();
		return rows;
	}

	/**
	 * Both ends are RANGE_PARAM bounds on the field at fieldIndex in the Fields list.
	 */
	private static RangeData range(int fieldIndex, Object min, Object max)
	{
		RangeData range = new RangeData();
		range.setFieldIndex(fieldIndex);
		range.getMin().setType(RangeType.RANGE_PARAM);
		range.getMin().getValue().setValue(min);
		range.getMax().setType(RangeType.RANGE_PARAM);
		range.getMax().getValue().setValue(max);
		return range;
	}

	@Test
	public void createsTableInsertsAndFetchesInRangeKeyOrderAndFromStartPosition()
	{
		assertEquals(GatewayErrorCode.FILE_NOT_EXIST, GatewayCommandsFactory.createFileExistCommand("ITEMS", items, localManager).execute().getErrorCode());
		RuntimeCursor crsr = openTable(byName);
		assertTrue(GatewayCommandsFactory.createFileExistCommand("ITEMS", items, localManager).execute().getSuccess());

		// ID 5000000000 is beyond int range and must be kept as a 64-bit number; pear's position
		// is taken right after its insert.
		assertTrue(insert(crsr, 5000000000L, "pear", "2.5", "20240131").getSuccess());
		DbPos pearPos = crsr.getCursorDefinition().getCurrentPosition();
		assertTrue(insert(crsr, 2, "apple", null, "19991231").getSuccess());
		assertTrue(insert(crsr, 3, "fig", 1.25, "20000101").getSuccess());
		// Every insert moves the cursor's current position.
		assertFalse(pearPos.equals(crsr.getCursorDefinition().getCurrentPosition()));

		// The cursor follows the NAME key, so rows come back as apple, fig, pear.
		assertEquals(Arrays.asList("2:apple", "3:fig", "5000000000:pear"), fetchAll(crsr));

		// values come back in the gateway's forms, NULLs flagged
		crsr.getRuntimeCursorData().getRanges().add(range(1, "apple", "apple"));
		// Min and max both "apple" make an exact match on NAME.
		assertEquals(Arrays.asList("2:apple"), fetchAll(crsr));
		FieldValues rec = crsr.getRuntimeCursorData().getCurrentValues();
		// apple's PRICE was inserted as null and comes back flagged null.
		assertTrue(rec.isNull(2));
		assertEquals("19991231", rec.getValue(3));

		crsr.getRuntimeCursorData().getRanges().clear();
		// An ID range from 3 up to the 64-bit pear value, mixing int and long bounds.
		crsr.getRuntimeCursorData().getRanges().add(range(0, 3, 5000000000L));
		assertEquals(Arrays.asList("3:fig", "5000000000:pear"), fetchAll(crsr));
		// rec is the cursor's current values, now holding pear, the last row fetched.
		assertEquals(2.5, Double.parseDouble(rec.getValue(2).toString()), 0);
		assertEquals("20240131", rec.getValue(3));

		crsr.getRuntimeCursorData().getRanges().clear();
		crsr.getCursorDefinition().setStartPosition(pearPos);
		crsr.getCursorDefinition().setDirection(Order.DESC);
		// Starting at pear's saved position in descending order returns pear, fig, apple.
		assertEquals(Arrays.asList("5000000000:pear", "3:fig", "2:apple"), fetchAll(crsr));
	}

	@Test
	public void updatesAndDeletesTheRowAtThePosition()
	{
		RuntimeCursor crsr = openTable(byName);
		insert(crsr, 1, "apple", 1.0, "20240101");
		insert(crsr, 2, "fig", 2.0, "20240101");
		crsr.getRuntimeCursorData().getRanges().add(range(0, 2, 2));
		assertTrue(GatewayCommandsFactory.createCursorOpenCommand(crsr, localManager).execute().getSuccess());
		// With ID limited to 2..2 the single fetch leaves the cursor on fig.
		assertTrue(GatewayCommandsFactory.createCursorFetchCommand(crsr, localManager).execute().getSuccess());
		GatewayCommandsFactory.createCursorCloseCommand(crsr, localManager).execute();
		// Only NAME and PRICE are flagged, so the update writes NAME as "date" and PRICE as null
		// and leaves the other columns.
		for (int i = 0; i < 4; i++)
			crsr.getCursorDefinition().getIsFieldUpdated().set(i, i == 1 || i == 2);
		crsr.getRuntimeCursorData().getCurrentValues().setValue(1, "date");
		crsr.getRuntimeCursorData().getCurrentValues().setNull(2, true);
		assertTrue(GatewayCommandsFactory.createGatewayCommandCursorUpdateRecord(crsr, localManager).execute().getSuccess());
		crsr.getRuntimeCursorData().getRanges().clear();
		assertEquals(Arrays.asList("1:apple", "2:date"), fetchAll(crsr));
		assertTrue(crsr.getRuntimeCursorData().getCurrentValues().isNull(2));

		// the last fetched row is deleted; a second delete finds no row
		assertTrue(GatewayCommandsFactory.createCursorDeleteCommand(crsr, localManager).execute().getSuccess());
		// The row at the position is gone, so a second delete and an update both report
		// NO_ROWS_AFFECTED.
		assertEquals(GatewayErrorCode.NO_ROWS_AFFECTED, GatewayCommandsFactory.createCursorDeleteCommand(crsr, localManager).execute().getErrorCode());
		assertEquals(GatewayErrorCode.NO_ROWS_AFFECTED,
				GatewayCommandsFactory.createGatewayCommandCursorUpdateRecord(crsr, localManager).execute().getErrorCode());
		assertEquals(Arrays.asList("1:apple"), fetchAll(crsr));
	}

	@Test
	public void abortedTransactionLeavesTheTableUnchangedAndCommittedOneKeepsItsRows()
	{
		// A null key gives a cursor with no index order.
		RuntimeCursor crsr = openTable(null);
		insert(crsr, 1, "apple", 1.0, "20240101");
		// Each mode opens a transaction and inserts a row: COMMIT uses ID 2, every other mode ID
		// 3; only the committed row is left at the end.
		for (TransactionModes mode : TransactionModes.values())
		{
			assertTrue(GatewayCommandsFactory.createGatewayCommandOpenTransaction(localManager).execute().getSuccess());
			insert(crsr, mode == TransactionModes.COMMIT ? 2 : 3, mode.name(), 1.0, "20240101");
			GatewayCommandCloseTransaction close = GatewayCommandsFactory.createGatewayCommandCloseTransaction(localManager);
			close.setTransactionModes(mode);
			assertTrue(close.execute().getSuccess());
		}
		assertEquals(Arrays.asList("1:apple", "2:COMMIT"), fetchAll(crsr));
	}

	@Test
	public void duplicateKeyIsReportedAndTheRowIsNotAdded()
	{
		RuntimeCursor crsr = openTable(null);
		insert(crsr, 1, "apple", 1.0, "20240101");
		GatewayResult result = insert(crsr, 1, "again", 1.0, "20240101");
		assertEquals(GatewayErrorCode.DUPLICATE_KEY, result.getErrorCode());
		assertTrue(result.getErrorDescription().length() > 0);
		assertEquals(Arrays.asList("1:apple"), fetchAll(crsr));
	}

	@Test
	public void renamesAndDropsTablesAndReportsMissingOnes()
	{
		RuntimeCursor crsr = openTable(null);
		insert(crsr, 1, "apple", 1.0, "20240101");
		// The cursor is released and the file closed before the table is renamed.
		GatewayCommandsFactory.createCursorReleaseCommand(crsr, localManager).execute();
		assertTrue(GatewayCommandsFactory.createFileCloseCommand(items, localManager).execute().getSuccess());

		DataSourceDefinition renamed = new DataSourceDefinition();
		renamed.setName("ITEMS2");
		renamed.setDatabaseName("LOCALDB");
		// ITEMS2 reuses the ITEMS field list, so its rows read the same way.
		renamed.Fields = items.Fields;
		assertTrue(GatewayCommandsFactory.createFileRenameCommand(items, renamed, localManager).execute().getSuccess());
		assertEquals(GatewayErrorCode.FILE_NOT_EXIST, GatewayCommandsFactory.createFileExistCommand("ITEMS", items, localManager).execute().getErrorCode());
		// With ITEMS gone, renaming it again reports FILE_NOT_EXIST.
		assertEquals(GatewayErrorCode.FILE_NOT_EXIST, GatewayCommandsFactory.createFileRenameCommand(items, renamed, localManager).execute().getErrorCode());

		// From here openTable and tearDown work on ITEMS2.
		items = renamed;
		assertEquals(Arrays.asList("1:apple"), fetchAll(openTable(null)));
		// a view is dropped as a view
		localManager.getGateway().connectionTbl.get("LOCALDB").connectionHdl.execSQL("CREATE VIEW V AS SELECT * FROM ITEMS2");
		// V was created as a view and the file delete removes it by name.
		assertTrue(GatewayCommandsFactory.createFileDeleteCommand("V", renamed, localManager).execute().getSuccess());
		assertTrue(GatewayCommandsFactory.createFileDeleteCommand("ITEMS2", renamed, localManager).execute().getSuccess());
		// ITEMS2 was just dropped, so deleting it again reports FILE_NOT_EXIST.
		assertEquals(GatewayErrorCode.FILE_NOT_EXIST, GatewayCommandsFactory.createFileDeleteCommand("ITEMS2", renamed, localManager).execute().getErrorCode());
	}

	@Test
	public void dateAndTimePairIsKeptInOneColumnAndRangedByDate()
	{
		DBField date = field(5, "D", StorageAttribute.DATE, FldStorage.DATE_STRING, 8, 0);
		DBField time = field(6, "T", StorageAttribute.TIME, FldStorage.TIME_STRING, 6, 0);
		DBField at = field(7, "AT", StorageAttribute.TIME, FldStorage.TIME_STRING, 6, 0);
		// D and T name each other's isn as their date-time partner, so one column holds both; AT
		// is a lone time with its own TIME column.
		date.setPartOfDateTime(6);
		time.setPartOfDateTime(5);
		at.setDbType("TIME");
		// Fields are now ID, NAME, D, T, AT, so D and T are value indexes 2 and 3.
		items.Fields = new ArrayList<DBField>(Arrays.asList(items.Fields.get(0), items.Fields.get(1), date, time, at));
		RuntimeCursor crsr = openTable(null);
		insert(crsr, 1, "early", "20240101", "083000", "120000");
		insert(crsr, 2, "late", "20240102", "235959", "120000");
		crsr.getRuntimeCursorData().getRanges().add(range(2, "20240102", "20240102"));
		// A range on the date alone matches only the row of that day.
		assertEquals(Arrays.asList("2:late"), fetchAll(crsr));
		FieldValues rec = crsr.getRuntimeCursorData().getCurrentValues();
		assertEquals("20240102", rec.getValue(2));
		assertEquals("235959", rec.getValue(3));
		assertEquals("120000", rec.getValue(4));

		// a time range paired with a range of days filters the time of each day
		insert(crsr, 3, "night", "20240101", "220000", "120000");
		// The two ranges are linked through their date-time indexes: days from the first to the
		// second, and times from 08:00 to 10:00 within each day.
		RangeData dates = range(2, "20240101", "20240102"), times = range(3, "080000", "100000");
		dates.setDatetimeRangeIdx(2);
		times.setDatetimeRangeIdx(1);
		crsr.getRuntimeCursorData().getRanges().clear();
		crsr.getRuntimeCursorData().getRanges().addAll(Arrays.asList(dates, times));
		// Only early, at 08:30, falls in the time window; late at 23:59 and night at 22:00 do not.
		assertEquals(Arrays.asList("1:early"), fetchAll(crsr));

		// an exact day with a time from 08:00 leaves a later range with no min as it is
		insert(crsr, 4, null, "20240101", "090000", "120000");
		// An exact day, typed RANGE_MIN_MAX, is linked to the time range whose max is discarded,
		// so times from 08:00 on match.
		dates = range(2, "20240101", "20240101");
		dates.getMin().setType(RangeType.RANGE_MIN_MAX);
		dates.getMax().setType(RangeType.RANGE_MIN_MAX);
		dates.setDatetimeRangeIdx(2);
		times.getMax().setDiscard(true);
		// A NAME range with no min and max "zz"; row 4, whose name is null, is not returned.
		RangeData names = range(1, null, "zz");
		names.getMin().setType(RangeType.RANGE_NO_VAL);
		crsr.getRuntimeCursorData().getRanges().clear();
		crsr.getRuntimeCursorData().getRanges().addAll(Arrays.asList(dates, times, names));
		// early at 08:30 and night at 22:00 match; row 4 at 09:00 is left out because its name is
		// null.
		assertEquals(Arrays.asList("1:early", "3:night"), fetchAll(crsr));
	}

	@Test
	public void binaryTableTakesAnAlphaMaxAsAPrefix()
	{
		// With the binary table mask an alpha max acts as a prefix, so a max of "b" still takes
		// banana.
		items.setMask(DataSourceDefinition.DbhMask.BINARY_TABLE_MASK);
		RuntimeCursor crsr = openTable(byName);
		String[] names = { "apple", "banana", "cherry" };
		for (int i = 0; i < names.length; i++)
			insert(crsr, i + 1, names[i], 1.0, "20240101");
		crsr.getRuntimeCursorData().getRanges().add(range(1, "a", "b"));
		assertEquals(Arrays.asList("1:apple", "2:banana"), fetchAll(crsr));
		// a range with no max, and an exact one
		crsr.getRuntimeCursorData().getRanges().set(0, range(1, "b", null));
		crsr.getRuntimeCursorData().getRanges().get(0).getMax().setType(RangeType.RANGE_NO_VAL);
		assertEquals(Arrays.asList("2:banana", "3:cherry"), fetchAll(crsr));
		// Equal min and max return just that name.
		crsr.getRuntimeCursorData().getRanges().set(0, range(1, "banana", "banana"));
		assertEquals(Arrays.asList("2:banana"), fetchAll(crsr));
	}

	@Test
	public void whereListOfTheOldValuesCountsADateOnce()
	{
		// A row is inserted and fetched so the gateway holds a cursor whose where-list can be
		// built.
		RuntimeCursor crsr = openTable(null);
		insert(crsr, 1, "apple", 1.0, "20240101");
		fetchAll(crsr);
		SQLiteGateway gateway = localManager.getGateway();
		Sql3Sqlda where = new Sql3Sqlda(gateway);
		where.sql3SqldaAlloc(5);
		// Room for five entries is allocated, and four are counted for the four fields: the DATE
		// field is counted once.
		assertEquals(4, where.sql3SqldaFromAllView(gateway.gatewayCursorTbl.keySet().iterator().next(), 0, new int[4], false, false));
	}
}
