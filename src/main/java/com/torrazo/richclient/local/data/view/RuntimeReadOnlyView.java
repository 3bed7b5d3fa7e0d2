/*
 * Runs a read-only cursor over a local data source through gateway commands. prepare opens the
 * file and builds the main cursor once. openCursor then sets the direction, start position and
 * converted ranges, and fetch reads one record at a time into the cursor's current values. The
 * open flag and the cursor persist between calls, so fetch and the getters need a prepared cursor.
 */
package com.torrazo.richclient.local.data.view;

import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.application.DataSources.Converter.DataSourceConverter;
import com.torrazo.richclient.local.data.cursor.MainCursorBuilder;
import com.torrazo.richclient.local.data.cursor.RuntimeCursor;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gateways.commands.GatewayCommandsFactory;
import com.torrazo.richclient.local.data.gatewaytypes.BoundaryValue;
import com.torrazo.richclient.local.data.gatewaytypes.DbPos;
import com.torrazo.richclient.local.data.gatewaytypes.FieldValue;
import com.torrazo.richclient.local.data.gatewaytypes.FieldValues;
import com.torrazo.richclient.local.data.gatewaytypes.Order;
import com.torrazo.richclient.local.data.gatewaytypes.RangeData;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBField;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBKey;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.GatewayBlob;
import com.torrazo.util.Enums;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * A read-only view of a task on one local data source: the data source's fields (the view's
 * fields, in definition order), which record field each one fills, and the main cursor over them.
 */
public class RuntimeReadOnlyView {
	private DataSourceDefinition dataSourceDefinition;
	private LocalManager localManager;
	private int[] recordIndexOfViewField;
	/**
	 * Null until prepare succeeds, and null again after releaseCursor or a failed prepare command.
	 */
	private RuntimeCursor cursor;
	private DBKey sortKey;
	private boolean ignorePositionCache;
	private boolean fileOpen;

	/**
	 * @param recordIndexOfViewField for each field of the data source, the index of the record
	 *          field it fills (-1 for none)
	 */
	public RuntimeReadOnlyView(DataSourceDefinition dataSourceDefinition, LocalManager localManager, int[] recordIndexOfViewField) {
		this.dataSourceDefinition = dataSourceDefinition;
		this.localManager = localManager;
		this.recordIndexOfViewField = recordIndexOfViewField;
	}

	public DataSourceDefinition getDataSourceDefinition() {
		return dataSourceDefinition;
	}

	public DBKey getSortKey() {
		return sortKey;
	}

	public void setSortKey(DBKey sortKey) {
		this.sortKey = sortKey;
	}

	public boolean getIgnorePositionCache() {
		return ignorePositionCache;
	}

	public void setIgnorePositionCache(boolean ignorePositionCache) {
		this.ignorePositionCache = ignorePositionCache;
	}

	/**
	 * Scans the map for the first view field that fills the given record index; for the map {-1,
	 * 0, 3}, index 3 gives 2 and index 5 gives -1.
	 */
	public int getFieldIndexInViewByIndexInRecord(int indexInRecord) {
		for (int i = 0; i < recordIndexOfViewField.length; i++)
			if (recordIndexOfViewField[i] == indexInRecord)
				return i;
		return -1;
	}

	public int getRecordIndexOfViewField(int indexInView) {
		return recordIndexOfViewField[indexInView];
	}

	/**
	 * Opens the data source's table (created when it does not exist yet) and prepares the main
	 * cursor on it.
	 */
	public GatewayResult prepare() {
		GatewayResult result = new GatewayResult();
		// The file is opened only once; a failed open leaves fileOpen false, so the next prepare
		// tries again, and the failed result skips cursor building.
		if (!fileOpen) {
			result = GatewayCommandsFactory.createFileOpenCommand(dataSourceDefinition.getName(), dataSourceDefinition, Enums.Access.READ, localManager).execute();
			fileOpen = result.getSuccess();
		}
		// An existing cursor is reused; if the prepare command fails, the cursor is dropped so a
		// later call builds it again.
		if (result.getSuccess() && cursor == null) {
			cursor = new MainCursorBuilder(this).build(dataSourceDefinition, Enums.Access.READ);
			result = GatewayCommandsFactory.createCursorPrepareCommand(cursor, localManager).execute();
			if (!result.getSuccess())
				cursor = null;
		}
		return result;
	}

	public void releaseCursor() {
		if (cursor != null) {
			// The cursor becomes null whatever the release command returns.
			GatewayCommandsFactory.createCursorReleaseCommand(cursor, localManager).execute();
			cursor = null;
		}
	}

	/**
	 * Opens the main cursor within the ranges (runtime values), forward or backward from the start
	 * position (an empty one: from the first record).
	 */
	public GatewayResult openCursor(boolean reverse, DbPos startPosition, ArrayList<RangeData> ranges) {
		// Calling prepare first lets openCursor work on a fresh view or after releaseCursor.
		GatewayResult result = prepare();
		if (!result.getSuccess())
			return result;
		// Direction and start position go onto the cursor's definition before the open command is
		// executed.
		cursor.getCursorDefinition().setDirection(reverse ? Order.DESC : Order.ASC);
		cursor.getCursorDefinition().setStartPosition(startPosition);
		// Converts each range's boundaries in place to the gateway form of the field at the
		// range's field index, so the caller's RangeData objects are changed.
		for (RangeData range : ranges) {
			DBField field = dataSourceDefinition.Fields.get(range.getFieldIndex());
			toGatewayValue(range.getMin(), field);
			toGatewayValue(range.getMax(), field);
		}
		cursor.getRuntimeCursorData().setRanges(ranges);
		return GatewayCommandsFactory.createCursorOpenCommand(cursor, localManager).execute();
	}

	/**
	 * Fetches the next record into the current values; NO_RECORDS_FOUND at the end.
	 */
	public GatewayResult fetch() {
		return GatewayCommandsFactory.createCursorFetchCommand(cursor, localManager).execute();
	}

	public void closeCursor() {
		// Unlike releaseCursor, closing keeps the cursor object, so the cursor can be opened again
		// without a new prepare.
		if (cursor != null)
			GatewayCommandsFactory.createCursorCloseCommand(cursor, localManager).execute();
	}

	public FieldValues getCurrentValues() {
		return cursor.getRuntimeCursorData().getCurrentValues();
	}

	public DbPos getCurrentPosition() {
		return cursor.getCursorDefinition().getCurrentPosition();
	}

	private static void toGatewayValue(BoundaryValue boundaryValue, DBField field) {
		FieldValue value = boundaryValue.getValue();
		// Only a present, non-NULL value is converted, and the result goes into a new FieldValue
		// that replaces the old one; a missing or NULL boundary keeps its original value.
		if (value != null && value.getValue() != null && !value.getIsNull()) {
			FieldValue gatewayValue = new FieldValue();
			new DataSourceConverter().convertFieldValue(field, field, value, gatewayValue);
			boundaryValue.setValue(gatewayValue);
		}
	}

	/**
	 * A value as the gateway gives it, in the runtime's form: text, a decimal number with '.',
	 * "YYYYMMDD", "HHMMSS", "1"/"0".
	 */
	public static String toRuntimeValue(Object value, DBField field) {
		if (value == null)
			return null;
		switch (StorageAttribute.forValue(field.getAttr())) {
		case NUMERIC:
			// Trims, strips trailing zeros and prints without an exponent: " 12.500 " gives
			// "12.5", "100" gives "100", and text that is not a number throws
			// NumberFormatException.
			return new BigDecimal(value.toString().trim()).stripTrailingZeros().toPlainString();
		case BOOLEAN:
			String text = value.toString();
			// "1", "-1" and "true" in any case give "1"; everything else, including "0" and
			// "false", gives "0".
			return (text.equals("1") || text.equals("-1") || text.equalsIgnoreCase("true")) ? "1" : "0";
		case BLOB:
			// A GatewayBlob is unwrapped first; byte arrays decode with the platform default
			// charset, and anything else goes through String.valueOf.
			Object blob = (value instanceof GatewayBlob) ? ((GatewayBlob) value).Blob : value;
			return (blob instanceof byte[]) ? new String((byte[]) blob) : String.valueOf(blob);
		default:
			return value.toString();
		}
	}
}
