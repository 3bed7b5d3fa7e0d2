/*
 * Decides, as the user types, whether new text in a text box may stand, using the control behind
 * the box and its field's picture. getCtrlDataType and controlIsValidForLightValidation together
 * pick the fields checked while typing. lightFieldValidation limits the text to the picture's
 * length and, for numbers, to the allowed characters.
 */
package com.torrazo.unipaas.management.gui;

import com.quavatia.custom.views.MgTextBox;
import com.torrazo.richclient.ClientManager;
import com.torrazo.util.MgUtil;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

/**
 * Checks the text a user types into a text box as it changes
 */
public class FieldValidator {

	/**
	 * @return true for the types checked while typing (alpha, unicode, numeric)
	 */
	public static boolean controlIsValidForLightValidation(StorageAttribute type) {
		return type == StorageAttribute.ALPHA || type == StorageAttribute.UNICODE || type == StorageAttribute.NUMERIC;
	}

	/**
	 * @return the type of the field the text box shows (alpha when it shows none)
	 */
	public static StorageAttribute getCtrlDataType(MgTextBox textBox) {
		Object ctrl = MgUtil.getMgControl(textBox);
		// A box with no control behind it, or a control of another class, counts as alpha, since
		// instanceof is false for null.
		return ctrl instanceof MgControlBase ? ((MgControlBase) ctrl).getDataType() : StorageAttribute.ALPHA;
	}

	/**
	 * @return false when the text can't be the value of the text box's field: too long for its
	 *         picture, or, for a number, characters other than digits, sign and separators
	 */
	public static boolean lightFieldValidation(MgTextBox textBox, String text) {
		Object ctrl = MgUtil.getMgControl(textBox);
		// A box not bound to an MgControlBase accepts any text.
		if (!(ctrl instanceof MgControlBase))
			return true;
		PIC pic = ((MgControlBase) ctrl).getPIC();
		// A mask length of 0, as from an empty picture, means no length limit; picture "5.2" gives
		// length 8, so a 9-character text is refused.
		if (pic.getMaskLength() > 0 && text.length() > pic.getMaskLength())
			return false;
		if (pic.getAttr() == StorageAttribute.NUMERIC) {
			char dec = ClientManager.getInstance().getEnvironment().GetDecimal();
			char thousands = ClientManager.getInstance().getEnvironment().GetThousands();
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				// The decimal and thousands separators are accepted anywhere and any number of
				// times, and '-' only as the first character; with '.' and ',' as separators
				// "-1,234.5" passes while "1-2" fails.
				if (!Character.isDigit(c) && c != dec && c != thousands && !(c == '-' && i == 0))
					return false;
			}
		}
		return true;
	}
}
