/*
 * Builds the list of range conditions for a view and appends one extra condition that limits a
 * single field, starting from an incremental-locate value. build takes the view's RANGE boundaries
 * from ViewBoundaries and then adds the range made by buildRangeData. The field's position in the
 * view comes from the runtime view base. The locate string is converted to a numeric or text value
 * according to the field's storage type.
 */
package com.torrazo.richclient.local.data.view.rangedatabuilder;

import com.torrazo.richclient.local.data.gatewaytypes.FieldValue;
import com.torrazo.richclient.local.data.gatewaytypes.RangeData;
import com.torrazo.richclient.local.data.gatewaytypes.RangeType;
import com.torrazo.richclient.local.data.view.boundaries.BoudariesFlags;
import com.torrazo.richclient.local.data.view.boundaries.ViewBoundaries;
import com.torrazo.richclient.local.data.view.fields.IFieldView;
import com.torrazo.unipaas.management.data.NUM_TYPE;
import com.torrazo.util.StorageAttribute_Class;
import com.torrazo.util.StrUtil;

import java.util.ArrayList;
import java.util.EnumSet;

import junit.framework.Assert;

/// <summary>
/// This class is responsible to build range data of boundary and include incremental locate
/// </summary>
public class IncrementalLocateRangeDataBuilder implements IRangeDataBuilder {

	private ViewBoundaries viewBoundaries;
	/**
	 * The incremental-locate value given to the constructor; it becomes the lower bound of the
	 * added range.
	 */
	private String minValue;
	private IFieldView fieldView;

	public IncrementalLocateRangeDataBuilder(ViewBoundaries viewBoundaries,
			String incrementalValue, IFieldView fieldView) {
		this.viewBoundaries = viewBoundaries;
		this.minValue = incrementalValue;
		this.fieldView = fieldView;
	}

	@Override
	public final ArrayList<RangeData> build(EnumSet<BoudariesFlags> boundariesFlag) {
		
		// The boundariesFlag argument is not used; only RANGE boundaries are computed, so any
		// other flags the caller requests have no effect here.
		ArrayList<RangeData> rangesData = viewBoundaries.computeBoundariesData(EnumSet.of(BoudariesFlags.RANGE));
		rangesData.add(buildRangeData(minValue));
		return rangesData;
		
	}

	private RangeData buildRangeData(String minVal) {
		// Maps the field id, used as its index in the record, to the field's index in the view,
		// because the range data addresses fields by view index.
		int indexInView = viewBoundaries
				.getRuntimeViewBase()
				.getFieldIndexInViewByIndexInRecord(fieldView.getId());

		RangeData rangeData = new RangeData();
		rangeData.setFieldIndex(indexInView);

		Object mgMinVal = stringToMgVal(fieldView.getStorageAttribute(), minVal);
		FieldValue minFieldValue = new FieldValue();
		minFieldValue.setValue(mgMinVal);
		// Both bounds are marked non-null, since they hold a concrete locate value.
		minFieldValue.setIsNull(false);
		rangeData.getMin().setValue(minFieldValue);
		rangeData.getMin().setType(RangeType.RANGE_PARAM);

		Object maxVal;
		// For text fields the upper bound is the min value with "*" appended, rewritten by
		// searchAndReplaceWildChars using the field length and Character.MAX_VALUE, so values
		// beginning with the typed text fall between min and max.
		if (fieldView.getStorageAttribute() == StorageAttribute_Class.StorageAttribute.ALPHA || fieldView.getStorageAttribute() == StorageAttribute_Class.StorageAttribute.UNICODE) {
			String tempWildChars = mgMinVal + "*";
			// replace WILDCHAR as per field length
			maxVal = StrUtil.searchAndReplaceWildChars(tempWildChars, fieldView.getLength(), Character.MAX_VALUE);
		} else {
			// For other types min and max are the same object, so the range matches only that
			// exact value.
			maxVal = mgMinVal;
		}

		FieldValue fieldValue = new FieldValue();
		fieldValue.setValue(maxVal);
		fieldValue.setIsNull(false);

		rangeData.getMax().setValue(fieldValue);
		rangeData.getMax().setType(RangeType.RANGE_PARAM);
		return rangeData;
	}

	/**
	 * Convert to appropriate data types
	 * 
	 * @param type
	 * @param s
	 * @return
	 */
	private Object stringToMgVal(StorageAttribute_Class.StorageAttribute type, String s) {
		Object mgVal = s;
		switch (type) {
		case NUMERIC:
			// The string is passed through a_2_long and NUM_4_LONG into a new NUM_TYPE, which
			// replaces the string as the returned value.
			NUM_TYPE numType = new NUM_TYPE();
			numType.NUM_4_LONG(numType.a_2_long(s));
			mgVal = numType;
			break;
		case ALPHA:
		case UNICODE:
			mgVal = s;
			break;
		default:
			// Any other storage type fails this assertion, which throws, so only numeric and text
			// values are returned from here.
			Assert.assertTrue("Unhandled case in incremental locate", false);
			break;

		}
		return mgVal;
	}

}
