package com.torrazo.unipaas.env;

import android.util.SparseArray;

import com.prirara.java.elemnts.DotNetToJavaStringHelper;

/**
 * Touching SystemColor.values() makes the enum initialize, so its constructors have filled the
 * value lookup before forValue is used. The field is set again just below.
 */
public class MgColor {
	// ***** private members *************************/

	// If the color is constructed from red, green, blue this is the value of
	// Blue
	private int _blue;

	public final int getBlue() {
		return _blue;
	}

	public final void setBlue(int value) {
		_blue = value;
	}

	// If the color is constructed from red, green, blue this is the value of
	// Green
	private int _green;

	public final int getGreen() {
		return _green;
	}

	public final void setGreen(int value) {
		_green = value;
	}

	// If the color is constructed from red, green, blue this is the value of
	// Red
	private int _red;

	public final int getRed() {
		return _red;
	}

	public final void setRed(int value) {
		_red = value;
	}

	// True if the color value is transparent, false otherwise
	private boolean _isTransparent;

	public final boolean getIsTransparent() {
		return _isTransparent;
	}

	public final void setIsTransparent(boolean value) {
		_isTransparent = value;
	}

	// True if the color is a system color
	private boolean _isSystemColor;

	public final boolean getIsSystemColor() {
		return _isSystemColor;
	}

	public final void setIsSystemColor(boolean value) {
		_isSystemColor = value;
	}

	// Gets or sets The system color.
	private SystemColor _systemColor;

	public final SystemColor getSystemColor() {
		return _systemColor;
	}

	public final void setSystemColor(SystemColor value) {
		_systemColor = value;
	}

	// ***** public members **************************/

	// /
	// / Constructs a new MgColor with default colors which are black with
	// UNDEFINED SystemColor.
	// /
	public MgColor() {
		// workaround for static constructor
		getSystemColor();
		_systemColor = SystemColor.values()[0];

		setBlue(0);
		setGreen(0);
		setRed(0);
		setIsTransparent(false);
		setIsSystemColor(false);
		setSystemColor(SystemColor.UNDEFINED);
	}

	// /
	// / Constructs a new MgColor from another MgColor.
	// / </summary>
	// / <param name="value">Constructs a new MgColor from this color</param>
	// /
	public MgColor(MgColor value) {
		// workaround for static constructor
		getSystemColor();
		_systemColor = SystemColor.values()[0];

		setBlue(value.getBlue());
		setGreen(value.getGreen());
		setRed(value.getRed());
		setIsTransparent(value.getIsTransparent());
		setIsSystemColor(value.getIsSystemColor());
		setSystemColor(value.getSystemColor());
	}

	// /
	// / Internal ctor
	// /
	// / <param name="colorStr">The string representing the color</param>
	public MgColor(final String colorStr) {
		// workaround for static constructor
		getSystemColor();
		_systemColor = SystemColor.values()[0];

		setSystemColor(SystemColor.UNDEFINED);
		// colorStr needs at least 9 characters. A leading "FF" marks a system color read from the
		// first 8 hex digits. Otherwise characters 2-3, 4-5 and 6-7 are blue, green and red, so
		// "00FF8040N" gives blue 255, green 128, red 64.
		if (colorStr.startsWith("FF")) {
			String subStr = colorStr.substring(0, 8);
			int res = (-1) * hexToInt(subStr);
			// If forValue throws, the UNDEFINED set above stays, so the color is then not flagged
			// as a system color.
			try {
				setSystemColor(SystemColor.forValue(res));
			} catch (Exception e) {
				e.printStackTrace();
			}
			setIsSystemColor(getSystemColor() != SystemColor.UNDEFINED);
			// A system color keeps its components at 0; only the enum tells which color it is.
			setRed(0);
			setGreen(0);
			setBlue(0);
		} else {
			setBlue(DotNetToJavaStringHelper.ConvertStringToNumberByBase(colorStr.substring(2, 4), 16));
			setGreen(DotNetToJavaStringHelper.ConvertStringToNumberByBase(colorStr.substring(4, 6), 16));
			setRed(DotNetToJavaStringHelper.ConvertStringToNumberByBase(colorStr.substring(6, 8), 16));
			setIsSystemColor(false);
		}
		// Only 'Y' means transparent; any other character at index 8 means opaque.
		setIsTransparent(colorStr.charAt(8) == 'Y' ? true : false);
	}

	// /
	// / Convert 8 digits hex string to int
	// /
	// / <param name="hex">The value</param>
	// / <returns>The value obtained</returns>
	private int hexToInt(String hex) {
		// Checked only when assertions are enabled.
		assert hex.length() <= 8;
		return DotNetToJavaStringHelper.ConvertStringToNumberByBase(hex, 16);
	}

	// system colors
	// / <summary>
	// / Types of system colors supported in Magic.
	// / </summary>
	public enum SystemColor {

		COLOR_SCROLLBAR(1), COLOR_BACKGROUND(2), COLOR_ACTIVECAPTION(3), COLOR_INACTIVECAPTION(4), COLOR_MENU(5), COLOR_WINDOW(6), COLOR_WINDOWFRAME(
				7), COLOR_MENUTEXT(8), COLOR_WINDOWTEXT(9), COLOR_CAPTIONTEXT(10), COLOR_ACTIVEBORDER(11), COLOR_INACTIVEBORDER(12), COLOR_APPWORKSPACE(13), COLOR_HIGHLIGHT(
				14), COLOR_HIGHLIGHTTEXT(15), COLOR_BTNFACE(16), COLOR_BTNSHADOW(17), COLOR_GRAYTEXT(18), COLOR_BTNTEXT(19), COLOR_INACTIVECAPTIONTEXT(20), COLOR_BTNHIGHLIGHT(
				21), COLOR_3DDKSHADOW(22), COLOR_3DLIGHT(23), COLOR_INFOTEXT(24), COLOR_INFOBK(25),

		UNDEFINED(26);

		private int intValue;
		/**
		 * Must keep no initializer. The constants' constructors fill it before the static
		 * initializers run, and an initializer here would run later and drop those entries.
		 */
		private static SparseArray<SystemColor> mappings;

		/**
		 * Created lazily because each enum constructor calls this before any static field
		 * initializer has run.
		 */
		private static SparseArray<SystemColor> getMappings() {
			if (mappings == null) {
				synchronized (SystemColor.class) {
					if (mappings == null) {
						mappings = new SparseArray<SystemColor>();
					}
				}
			}
			return mappings;
		}

		private SystemColor(int value) {
			intValue = value;
			getMappings().put(value, this);
		}

		public int getValue() {
			return intValue;
		}

		public static SystemColor forValue(int value) {
			// 0 is read as UNDEFINED (26). A key with no constant gives null from SparseArray.get
			// rather than an exception.
			value = (value == 0 ? 26 : value);
			return getMappings().get(value);
		}

	}

}
