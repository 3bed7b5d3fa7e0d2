/*
 * Keeps a field's min and max as strings of its storage type, together with discard flags and the
 * ExpVal forms that compute builds.
 */
package com.torrazo.richclient.rt;

import com.torrazo.unipaas.management.exp.GuiExpressionEvaluator;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

/**
 * A range (min/max) on a field's values: the server sends the values of its min and max
 * expressions; compute() makes them the current ones
 */
public class Boundary {
	private StorageAttribute _type;
	private String _min; // null = no min
	/**
	 * Null means no max, as with _min.
	 */
	private String _max;
	private boolean _discardMin;
	private boolean _discardMax;
	private GuiExpressionEvaluator.ExpVal _minExpVal;
	private GuiExpressionEvaluator.ExpVal _maxExpVal;

	public Boundary(StorageAttribute type, String min, String max) {
		_type = type;
		_min = min;
		_max = max;
	}

	public boolean hasMinExp() {
		return _min != null;
	}

	public boolean hasMaxExp() {
		return _max != null;
	}

	/**
	 * Both null gives false; a present min equal to max describes a single-value range.
	 */
	public boolean getMaxEqualsMin() {
		return _min != null && _min.equals(_max);
	}

	public boolean getDiscardMin() {
		return _discardMin;
	}

	public boolean getDiscardMax() {
		return _discardMax;
	}

	public void setDiscard(boolean discardMin, boolean discardMax) {
		_discardMin = discardMin;
		_discardMax = discardMax;
	}

	/**
	 * Computes the min and max values
	 */
	public void compute() {
		// Until compute runs, getMinExpVal and getMaxExpVal return null; a missing min or max
		// stays null after it runs too.
		_minExpVal = _min == null ? null : new GuiExpressionEvaluator.ExpVal(_type, false, _min);
		_maxExpVal = _max == null ? null : new GuiExpressionEvaluator.ExpVal(_type, false, _max);
	}

	public GuiExpressionEvaluator.ExpVal getMinExpVal() {
		return _minExpVal;
	}

	public GuiExpressionEvaluator.ExpVal getMaxExpVal() {
		return _maxExpVal;
	}

	/**
	 * @return true when the value is inside the range (numbers, dates and times compare as
	 *         numbers, the other types as strings); a NULL value is in no range
	 */
	public boolean checkRange(String value, boolean isNull) {
		// A null value passes only when the boundary has neither min nor max; when either bound is
		// present it is rejected.
		if (isNull)
			return _min == null && _max == null;
		// Both ends are inclusive: with min '1' and max '5', '5' passes and '6' fails.
		return (_min == null || compare(value, _min) >= 0) && (_max == null || compare(value, _max) <= 0);
	}

	private int compare(String a, String b) {
		// Numbers, dates and times compare as decimals, with a blank counting as zero. For example
		// '10' against '9' is greater here, while as strings '10' sorts before '9'. A value that
		// is not a decimal makes BigDecimal throw NumberFormatException.
		if (_type == StorageAttribute.NUMERIC || _type == StorageAttribute.DATE || _type == StorageAttribute.TIME)
			return new java.math.BigDecimal(a.trim().length() == 0 ? "0" : a.trim()).compareTo(new java.math.BigDecimal(b.trim().length() == 0 ? "0" : b.trim()));
		return a.compareTo(b);
	}
}
