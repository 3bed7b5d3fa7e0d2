package com.torrazo.richclient.local.data.view.RecordCompute;

import com.torrazo.richclient.local.data.view.fields.IFieldView;
import com.torrazo.richclient.rt.Boundary;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.unipaas.management.data.IRecord;
import com.torrazo.unipaas.management.data.NUM_TYPE;

import java.util.List;

/**
 * Computes one field of a record, then checks its locate, its range and the user ranges in that
 * order. The first failing check sets the error code and later checks are skipped.
 */
public class ComputeFieldStrategy extends ComputeUnitStrategyBase {

	private IFieldView field;

	public final IFieldView getField() {
		return field;
	}

	public final void setField(IFieldView value) {
		field = value;
	}

	private boolean checkLocate;

	public final boolean getCheckLocate() {
		return checkLocate;
	}

	public final void setCheckLocate(boolean value) {
		checkLocate = value;
	}

	private boolean shouldComputeOnFetch;

	public final boolean getShouldComputeOnFetch() {
		return shouldComputeOnFetch;
	}

	public final void setShouldComputeOnFetch(boolean value) {
		shouldComputeOnFetch = value;
	}

	@Override
	public UnitComputeResult compute(IRecord record, boolean checkRange,
			boolean recompute, boolean computeInitExpressions)
			throws Exception {
		UnitComputeResult result = new UnitComputeResult();

		// we take the value from rec if the control is not virtual and
		// the cursor is on the record currently being computed
		if (!computeInitExpressions && !getShouldComputeOnFetch())
			getField().takeValFromRec();
		else
			// or it's aliased field and table is fill entirely, or control is
			// virtual -> compute value
			getField().compute(false);// compute expressions

		// check if includes a locate and check it
		if (getCheckLocate()) {
			getField().getLocate().compute();//compute all the expressions and assgine with new value
			//field.getLocate() - LOCATE object
			if (!getField().getLocate().checkRange(getField().getValueFromCurrentRecord(),getField().getIsNullFromCurrentRecord()))
				result.setErrorCode(UnitComputeErrorCode.LOCATE_FAILED);
		}

		// Range checks run only when the locate check passed. A range result replaces the current
		// result rather than merging with it.
		if (result.getSuccess() && checkRange)  {
			if (getField().getShouldCheckRangeInCompute()) // relevant for virtual on client datafiles and not record
															// boundaries
				result = checkRange();
		}

		return result;
	}

	public final UnitComputeResult checkRange() throws Exception {
		UnitComputeResult result = new UnitComputeResult();

		Boundary boundary = getField().getRange();

		// check range
		if (boundary != null) {

			boundary.compute();

			if (!boundary.checkRange(getField().getValueFromCurrentRecord(), getField().getIsNullFromCurrentRecord()))
				result.setErrorCode(UnitComputeErrorCode.RANGE_FAILED);
		}

		// check USER range
		if (result.getSuccess()) {

			// User ranges are applied only to virtual or link fields. Other fields pass this step.
			if (field.getIsVirtual() || field.getIsLink()) { // range supported for virtual on client datafiles and
																// links
				List<Task.UserRange> userRanges = getDataviewSynchronizer().getDataviewManager().getUserRanges();
				if (userRanges != null) {

					for (Task.UserRange userRangeData : userRanges) {
						// veeIdx is one higher than the field id. For example, veeIdx 3 matches
						// field id 2. Once one user range fails, the later ones are not checked.
						if (result.getSuccess() && userRangeData.veeIdx() - 1 == field.getId())
							result = checkUserRange(field, userRangeData);
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * A bound that is null or marked discard is not checked. The max bound is tested only after
	 * the min bound passed.
	 */
	private UnitComputeResult checkUserRange(IFieldView fieldView, Task.UserRange userRange) throws Exception {
		UnitComputeResult result = new UnitComputeResult();

		String fieldValue = fieldView.getValueFromCurrentRecord().trim();

		// First convert the range and field value to the type that we need
		// and then check whether the field value should be discarded
		switch (fieldView.getStorageAttribute()) {
		case NUMERIC:
		case DATE:
		case TIME:
			// Numeric, date and time values are compared as integers through NUM_TYPE. The field
			// value is trimmed, the bounds are not.
			int fieldValueInt = new NUM_TYPE(fieldValue).NUM_2_LONG();

			if (!userRange.nullMin()) {
				if (!userRange.discardMin()) {
					int min = new NUM_TYPE(userRange.min()).NUM_2_LONG();
					if (fieldValueInt < min)
						result.setErrorCode(UnitComputeErrorCode.RANGE_FAILED);
				}
			}

			if (result.getSuccess()) {
				if (!userRange.nullMax()) {
					if (!userRange.discardMax()) {
						int max = new NUM_TYPE(userRange.max()).NUM_2_LONG();
						if (fieldValueInt > max)
							result.setErrorCode(UnitComputeErrorCode.RANGE_FAILED);
					}
				}
			}

			break;
		default:
			// We don't trim min and max value
			if (!userRange.nullMin()) {
				if (!userRange.discardMin()) {
					// Other types use String.compareTo on the trimmed field value, which compares
					// by character code.
					if (fieldValue.compareTo(userRange.min()) < 0)
						result.setErrorCode(UnitComputeErrorCode.RANGE_FAILED);
				}
			}

			if (result.getSuccess()) {
				if (!userRange.nullMax()) {
					if (!userRange.discardMax()) {
						if (fieldValue.compareTo(userRange.max()) > 0)
							result.setErrorCode(UnitComputeErrorCode.RANGE_FAILED);
					}
				}
			}

			break;
		}

		return result;
	}

}
