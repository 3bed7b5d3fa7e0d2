/*
 * Holds a field's range and locate boundaries along with its view index, storage type and database
 * field, and turns each boundary into a RangeData. computeRangeData and computeLocateData evaluate
 * the Boundary expressions first, then build the min and max BoundaryValue through
 * buildBoundaryValue, computeRangeType and getFieldValue. The matching Boundary must be set before
 * either call, because both dereference it directly. dbField is read only for alpha and unicode
 * values, and by the two isn getters, which return 0 when it is null.
 */
package com.torrazo.richclient.local.data.view.boundaries;

import com.torrazo.richclient.local.data.gatewaytypes.BoundaryValue;
import com.torrazo.richclient.local.data.gatewaytypes.FieldValue;
import com.torrazo.richclient.local.data.gatewaytypes.RangeData;
import com.torrazo.richclient.local.data.gatewaytypes.RangeType;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBField;
import com.torrazo.richclient.rt.Boundary;
import com.torrazo.unipaas.management.exp.GuiExpressionEvaluator;
import com.torrazo.util.StorageAttribute_Class;
import com.torrazo.util.StrUtil;
import com.torrazo.util.UtilStrByteMode;

/**
 * A class representing the range, locate boundaries of the field
 */
public class FieldBoundaries {

	private int indexInView;

	public final int getIndexInView() {
		return indexInView;
	}

	public final void setIndexInView(int value) {
		indexInView = value;
	}

	private Boundary range;

	public final Boundary getRange() {
		return range;
	}

	public final void setRange(Boundary value) {
		range = value;
	}

	private Boundary locate;

	public final Boundary getLocate() {
		return locate;
	}

	public final void setLocate(Boundary value) {
		locate = value;
	}

	private StorageAttribute_Class.StorageAttribute storageAttribute;

	public final StorageAttribute_Class.StorageAttribute getStorageAttribute() {
		return storageAttribute;
	}

	public final void setStorageAttribute(StorageAttribute_Class.StorageAttribute value) {
		storageAttribute = value;
	}

	private DBField dbField;

	public final DBField getDBField() {
		return dbField;
	}

	public final void setDBField(DBField value) {
		dbField = value;
	}

	/**
	 * Computes the range with Terminal(Default. 0) representation.
	 */
	public final RangeData computeRangeData() {
		// TERMINAL is the wildcard filler for the min side and maxWildChar the filler for the max
		// side, each passed to searchAndReplaceWildChars for string values.
		final char TERMINAL = 0;

		RangeData rangeData = new RangeData();
		rangeData.setFieldIndex(getIndexInView());

		getRange().compute();

		int maxWildChar = 0;
		// The max-side filler depends on whether the default locale language is Japanese.
		if (UtilStrByteMode.isLocaleDefLangJPN()) {
			maxWildChar = 65518;
		} else {
			maxWildChar = 32767;
		}
		// Both sides use the same getMaxEqualsMin flag, so they get the same range type. Each side
		// takes only its own expression value and discard flag.
		rangeData.setMin(buildBoundaryValue(getRange().hasMinExp(), getRange().getMaxEqualsMin(), getRange().getMinExpVal(),
				TERMINAL, getRange().getDiscardMin()));
		rangeData.setMax(buildBoundaryValue(getRange().hasMaxExp(), getRange().getMaxEqualsMin(), getRange().getMaxExpVal(),
				((char) maxWildChar), getRange().getDiscardMax()));
		return rangeData;
	}

	/**
	 * Computes the locate with Terminal(Default. 0) representation.
	 */
	public final RangeData computeLocateData() {
		RangeData locateData = new RangeData();
		locateData.setFieldIndex(getIndexInView());

		// These are the same steps as computeRangeData, run on the locate boundary with '\0' as
		// the min filler.
		getLocate().compute();

		int maxWildChar = 0;
		if (UtilStrByteMode.isLocaleDefLangJPN()) {
			maxWildChar = 65518;
		} else {
			maxWildChar = 32767;
		}

		locateData.setMin(buildBoundaryValue(getLocate().hasMinExp(), getLocate().getMaxEqualsMin(), getLocate().getMinExpVal(),
				'\0', getLocate().getDiscardMin()));
		locateData.setMax(buildBoundaryValue(getLocate().hasMaxExp(), getLocate().getMaxEqualsMin(), getLocate().getMaxExpVal(),
				((char) maxWildChar), getLocate().getDiscardMax()));
		return locateData;
	}

	/**
	 * No boundary gives RANGE_NO_VAL. A boundary gives RANGE_MIN_MAX when max equals min and
	 * RANGE_PARAM otherwise. For example, hasBoundary true and isMaxEqualsMin false yields
	 * RANGE_PARAM.
	 */
	private RangeType computeRangeType(boolean hasBoundary, boolean isMaxEqualsMin) {
		// find out boundary value type
		RangeType rangeType = RangeType.RANGE_NO_VAL;

		if (hasBoundary) {
			if (isMaxEqualsMin)
				rangeType = RangeType.RANGE_MIN_MAX;
			else
				rangeType = RangeType.RANGE_PARAM;
		}

		return rangeType;
	}

	private BoundaryValue buildBoundaryValue(boolean hasBoundary, boolean IsMaxEqualsMin, GuiExpressionEvaluator.ExpVal expVal, char wildCharFiller, boolean shouldDiscard) {
		BoundaryValue boundaryValue = new BoundaryValue();
		boundaryValue.setType(computeRangeType(hasBoundary, IsMaxEqualsMin));

		// Without a boundary only the type is set, so value and discard keep whatever a new
		// BoundaryValue starts with.
		if (hasBoundary) {
			boundaryValue.setValue(getFieldValue(expVal, wildCharFiller));
			if (shouldDiscard)
				boundaryValue.setDiscard(true);
		}

		return boundaryValue;
	}

	private FieldValue getFieldValue(GuiExpressionEvaluator.ExpVal expVal, char wildCharFiller) {
		FieldValue fieldValue = new FieldValue();
		fieldValue.setIsNull(expVal.getIsNull());
		// The null flag is always copied, but a value is set only for a non-null result.
		if (!expVal.getIsNull()) {
			switch (expVal.getAttr()) {
			case ALPHA:
			case UNICODE:
				// String values are handled against the database field length with the filler of
				// the side being built.
				fieldValue.setValue(StrUtil.searchAndReplaceWildChars(expVal.getStrVal(), getDBField().getLength(), wildCharFiller));
				break;
			case NUMERIC:
			case DATE:
			case TIME:
				fieldValue.setValue(expVal.getMgNumVal());
				break;
			case BOOLEAN:
				// True becomes 1 and false becomes 0. Attributes not listed leave the value unset.
				fieldValue.setValue(expVal.getBoolVal() == true ? 1 : 0);
				break;
			default:
				break;
			}
		}

		return fieldValue;
	}

	public final long getIsnOfTimePair() {

		// Returns the database field's date-time pair part only for a DATE field that has a
		// database field, and 0 otherwise.
		return (getStorageAttribute() == StorageAttribute_Class.StorageAttribute.DATE) ? ((getDBField() != null) ? getDBField().getPartOfDateTime() : 0)
				: 0;
	}

	public final int getTimeFieldDbIsn() {
		// Returns the database field's isn only for a TIME field that has a database field, and 0
		// otherwise.
		return (getStorageAttribute() == StorageAttribute_Class.StorageAttribute.TIME) ? ((getDBField() != null) ? getDBField().getIsn() : 0) : 0;
	}
}
