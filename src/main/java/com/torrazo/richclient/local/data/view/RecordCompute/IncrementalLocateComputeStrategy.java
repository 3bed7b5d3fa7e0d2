/*
 * Filters records during an incremental locate on a virtual or link field. The constructor turns
 * the typed text into a minimum of the field's storage type, and compute marks the current record
 * LOCATE_FAILED when its value falls below that minimum.
 */
package com.torrazo.richclient.local.data.view.RecordCompute;

import com.prirara.java.elemnts.DotNetToJavaStringHelper;
import com.torrazo.richclient.local.data.view.fields.IFieldView;
import com.torrazo.unipaas.management.data.IRecord;
import com.torrazo.unipaas.management.data.NUM_TYPE;

import junit.framework.Assert;

public class IncrementalLocateComputeStrategy extends ComputeUnitStrategyBase {

	private IFieldView fieldView;
	private Object minValue;

	/**
	 * Alpha and unicode keep the text as given. Numeric text is parsed with Integer.parseInt,
	 * which throws on non-integer text. Other storage types leave minValue null, and compute then
	 * passes every record.
	 */
	public IncrementalLocateComputeStrategy(IFieldView fieldView, String minValue) {
		Assert.assertTrue(fieldView.getIsVirtual() || fieldView.getIsLink());

		this.fieldView = fieldView;

		switch (fieldView.getStorageAttribute()) {
		case ALPHA:
		case UNICODE:
			this.minValue = minValue;
			break;
		case NUMERIC:
			this.minValue = Integer.parseInt(minValue);
			break;
		default:
			break;
		}
	}

	@Override
	public UnitComputeResult compute(IRecord record, boolean checkRange,
			boolean recompute, boolean computeInitExpressions) throws Exception {
		UnitComputeResult result = new UnitComputeResult();
		String fieldValue = fieldView.getValueFromCurrentRecord().trim();

		switch (fieldView.getStorageAttribute()) {
		case ALPHA:
		case UNICODE:
			// Example: typed text "AB" with field length 4 gives minimum "AB\0\0" and maximum "AB"
			// plus two Character.MAX_VALUE, so "ABCD" lies between them and passes.
			String minimumValue = DotNetToJavaStringHelper.padRight(minValue.toString(),fieldView.getLength(), '\0');
			String maximumValue  = DotNetToJavaStringHelper.padRight(minValue.toString(),fieldView.getLength(),Character.MAX_VALUE);
			
			// the trimmed value is padded as the minimum is, so a value equal to the typed text passes
			if (DotNetToJavaStringHelper.padRight(fieldValue, fieldView.getLength(), '\0').compareTo(minimumValue) < 0)
			{
				result.setErrorCode(UnitComputeErrorCode.LOCATE_FAILED);
				break;
			}

			if (fieldValue.compareTo(maximumValue) > 0)
			{
				result.setErrorCode(UnitComputeErrorCode.LOCATE_FAILED);
				break;
			}

			break;
		case NUMERIC:
			// Only a lower bound is applied, so any numeric value at or above the minimum passes.
			int fetchedValue = new NUM_TYPE(fieldValue).NUM_2_LONG();
			if (fetchedValue < (Integer) minValue) {
				result.setErrorCode(UnitComputeErrorCode.LOCATE_FAILED);
				break;
			}

			break;
		default:
			break;
		}

		return result;
	}

}
