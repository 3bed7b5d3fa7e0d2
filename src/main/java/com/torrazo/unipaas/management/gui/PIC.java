/*
 * Parses a field's picture into mask, length, decimals and IME mode; MgControlBase.getPIC builds
 * one and FieldValidator limits text length by it.
 */
package com.torrazo.unipaas.management.gui;

import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

/**
 * A picture (display mask) of a field or control. A mask of digits only ("30", "5.2") gives the
 * length (and decimals); other masks ("DD/MM/YYYY", "HH:MM") are shown as written; a date or
 * time without such a mask gets DD/MM/YYYY or HH:MM:SS. "K" and digits
 * at the end of a mask give the IME mode ("30K8").
 */
public class PIC {
	private String _mask;
	private StorageAttribute _attr;
	private int _maskLength;
	private int _decimals;
	private int _imeMode;

	public PIC(String mask, StorageAttribute attr, int compIdx) {
		_attr = attr;
		String maskStr = mask == null ? "" : mask.trim();
		int imeIdx = maskStr.lastIndexOf('K');
		// A 'K' at position 0 or last, or followed by non-digits, stays part of the mask: "30K8"
		// gives IME mode 8 and mask "30", while "K8" is left whole.
		if (imeIdx > 0 && imeIdx < maskStr.length() - 1 && maskStr.substring(imeIdx + 1).matches("\\d+")) {
			_imeMode = Integer.parseInt(maskStr.substring(imeIdx + 1));
			maskStr = maskStr.substring(0, imeIdx);
		}
		// A date or time with a length picture or none loses it: a DATE with "10" gets DD/MM/YYYY.
		if (!isPattern(maskStr) && attr == StorageAttribute.DATE)
			maskStr = "DD/MM/YYYY";
		else if (!isPattern(maskStr) && attr == StorageAttribute.TIME)
			maskStr = "HH:MM:SS";
		_mask = maskStr;
		if (maskStr.matches("\\d+(\\.\\d+)?")) {
			int dot = maskStr.indexOf('.');
			_maskLength = Integer.parseInt(dot == -1 ? maskStr : maskStr.substring(0, dot));
			_decimals = dot == -1 ? 0 : Integer.parseInt(maskStr.substring(dot + 1));
			// Decimals add their digits and a separator: "5.2" gives 5 + 2 + 1 = 8, decimals 2.
			if (_decimals > 0)
				_maskLength += _decimals + 1;
		} else
			_maskLength = maskStr.length();
	}

	public String getMask() {
		return _mask;
	}

	public int getMaskLength() {
		return _maskLength;
	}

	public int getDecimals() {
		return _decimals;
	}

	public int getImeMode() {
		return _imeMode;
	}

	public StorageAttribute getAttr() {
		return _attr;
	}

	/**
	 * @return true when the mask is a pattern (DD, MM, YYYY, HH, SS) rather than a length
	 */
	public boolean isPattern() {
		return isPattern(_mask);
	}

	private static boolean isPattern(String mask) {
		return mask.length() > 0 && !mask.matches("\\d+(\\.\\d+)?");
	}
}
