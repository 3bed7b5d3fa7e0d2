/*
 * Singleton that converts values in both directions between the runtime string form and the text a
 * control shows, with the rule chosen by the picture's attribute. mg2disp formats numbers with the
 * environment's decimal separator and fills date and time masks token by token. disp2mg reverses
 * this: it removes thousands separators, reads mask tokens by position and rejects invalid text
 * with an exception. stringValueToMgValue turns a runtime string into the typed object stored for
 * it. The environment is read from ClientManager on every call, and resetInstance makes the next
 * getInstance build a new converter.
 */
package com.torrazo.unipaas.management.gui;

import java.math.BigDecimal;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.env.Environment;
import com.torrazo.unipaas.management.data.NUM_TYPE;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

/**
 * Converts field values between their runtime form (docs/protocol.md: numbers with '.', dates
 * YYYYMMDD, times HHMMSS, booleans 1/0) and what a control displays through its picture
 */
public class DisplayConvertor {
	private static DisplayConvertor _instance;

	public static DisplayConvertor getInstance() {
		if (_instance == null)
			_instance = new DisplayConvertor();
		return _instance;
	}

	public static void resetInstance() {
		_instance = null;
	}

	private static Environment env() {
		return ClientManager.getInstance().getEnvironment();
	}

	/**
	 * @param mgValue the runtime value
	 * @param rangeStr unused range of choice values (null)
	 * @return the value as the picture shows it
	 */
	public String mg2disp(String mgValue, String rangeStr, PIC pic, boolean alwaysFill, int compIdx, boolean time_date_num_pic_Z_edt) {
		if (mgValue == null)
			return "";
		switch (pic.getAttr()) {
		case NUMERIC:
			if (mgValue.trim().length() == 0)
				return "";
			// For example, "3.14159" with 2 decimals rounds half up to 3.14, which shows as "3,14"
			// when the decimal separator is ','. Text that is not a number throws
			// NumberFormatException.
			BigDecimal num = new BigDecimal(mgValue.trim());
			if (pic.getDecimals() > 0)
				num = num.setScale(pic.getDecimals(), BigDecimal.ROUND_HALF_UP);
			return num.toPlainString().replace('.', env().GetDecimal());
		case DATE:
			// Shorter values and all-zero dates show empty. Otherwise characters 1–4 fill YYYY,
			// 3–4 fill YY, 5–6 fill MM and 7–8 fill DD.
			if (mgValue.length() < 8 || mgValue.startsWith("00000000"))
				return "";
			return fillPattern(pic.getMask(), new String[] { "YYYY", "YY", "MM", "DD" },
					new String[] { mgValue.substring(0, 4), mgValue.substring(2, 4), mgValue.substring(4, 6), mgValue.substring(6, 8) });
		case TIME:
			// The value is padded with zeros to six digits: "0930" becomes "093000", which mask
			// "HH:MM" shows as "09:30".
			String time = (mgValue + "000000").substring(0, 6);
			return fillPattern(pic.getMask(), new String[] { "HH", "MM", "SS" },
					new String[] { time.substring(0, 2), time.substring(2, 4), time.substring(4, 6) });
		case BOOLEAN:
			return "1".equals(mgValue) ? "True" : "False";
		default:
			String val = mgValue;
			// Trailing blanks are trimmed unless alwaysFill is set; the text is then cut to the
			// mask length when the mask is not empty.
			while (!alwaysFill && val.endsWith(" "))
				val = val.substring(0, val.length() - 1);
			return (pic.getMaskLength() > 0 && val.length() > pic.getMaskLength()) ? val.substring(0, pic.getMaskLength()) : val;
		}
	}

	/**
	 * @return the runtime value of a displayed value
	 * @throws Exception when the text is not a valid value of the picture's type
	 */
	public String disp2mg(String dispValue, PIC pic) throws Exception {
		// dispValue must not be null.
		String disp = dispValue.trim();
		switch (pic.getAttr()) {
		case NUMERIC:
			if (disp.length() == 0)
				return "0";
			// For example, with '.' for thousands and ',' for decimals, "1.234,5" becomes
			// "1234.5".
			disp = disp.replace(String.valueOf(env().GetThousands()), "").replace(env().GetDecimal(), '.');
			try {
				return new BigDecimal(disp).toPlainString();
			} catch (NumberFormatException e) {
				throw new Exception("invalid number: " + dispValue);
			}
		case DATE:
			if (disp.length() == 0)
				return "00000000";
			String mask = pic.getMask();
			String year = part(disp, mask, "YYYY");
			if (year == null) {
				String yy = part(disp, mask, "YY");
				// Two-digit years pivot at 50: "49" reads as 2049 and "50" as 1950.
				year = yy == null ? null : (Integer.parseInt(yy) < 50 ? "20" : "19") + yy;
			}
			String month = part(disp, mask, "MM"), day = part(disp, mask, "DD");
			// The month must be 1–12 and the day 1–31, or an Exception is thrown.
			if (year == null || month == null || day == null || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12
					|| Integer.parseInt(day) < 1 || Integer.parseInt(day) > 31)
				throw new Exception("invalid date: " + dispValue);
			return year + month + day;
		case TIME:
			String tmask = pic.getMask();
			String hour = part(disp, tmask, "HH"), minute = part(disp, tmask, "MM"), sec = part(disp, tmask, "SS");
			// The hour is required, and missing minutes or seconds become 00. For example, mask
			// "HH:MM" with "07:45" gives "074500".
			if (hour == null || Integer.parseInt(hour) > 23 || (minute != null && Integer.parseInt(minute) > 59) || (sec != null && Integer.parseInt(sec) > 59))
				throw new Exception("invalid time: " + dispValue);
			return hour + (minute == null ? "00" : minute) + (sec == null ? "00" : sec);
		case BOOLEAN:
			// Anything other than True, 1 or Y (the words in any case) is stored as 0.
			return (disp.equalsIgnoreCase("True") || disp.equals("1") || disp.equalsIgnoreCase("Y")) ? "1" : "0";
		default:
			// Other types are cut to the mask length using the untrimmed text.
			return (pic.getMaskLength() > 0 && dispValue.length() > pic.getMaskLength()) ? dispValue.substring(0, pic.getMaskLength()) : dispValue;
		}
	}

	/**
	 * @return the digits of token in disp at the place the token has in mask, null when absent
	 */
	private static String part(String disp, String mask, String token) {
		// Tokens are found in the mask and read at the same offsets in the text, so the text must
		// follow the mask exactly. For example, mask "HH:MM" with "7:45" reads "7:" as the hour
		// and fails the digit check.
		int idx = mask.indexOf(token);
		// When the mask has YYYY, YY would be found inside it, so YY is reported absent.
		if (token.equals("YY") && mask.contains("YYYY"))
			return null;
		if (idx == -1 || idx + token.length() > disp.length())
			return null;
		String digits = disp.substring(idx, idx + token.length());
		return digits.matches("\\d+") ? digits : null;
	}

	/**
	 * Tokens are replaced in the given order. As in part, YY is skipped when the mask has YYYY.
	 */
	private static String fillPattern(String mask, String[] tokens, String[] values) {
		String res = mask;
		for (int i = 0; i < tokens.length; i++)
			if (!(tokens[i].equals("YY") && mask.contains("YYYY")))
				res = res.replace(tokens[i], values[i]);
		return res;
	}

	/**
	 * @return the value to store for a runtime value string: a NUM_TYPE for numbers, a Boolean
	 *         for booleans, the string itself for the other types
	 */
	public static Object stringValueToMgValue(String value, StorageAttribute type) {
		switch (type) {
		case NUMERIC:
			// A blank value becomes 0 through NUM_TYPE.
			return new NUM_TYPE(value);
		case BOOLEAN:
			// Unlike getBoolVal, "Y" is not read as true here.
			return Boolean.valueOf("1".equals(value) || "true".equalsIgnoreCase(value));
		default:
			return value;
		}
	}
}
