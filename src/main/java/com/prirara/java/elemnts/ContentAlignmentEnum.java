/*
 * Maps each of nine content alignments to the Android Gravity bits that place content the same
 * way; each constant stores its bits once, when it is created.
 */
package com.prirara.java.elemnts;

import android.view.Gravity;

public class ContentAlignmentEnum
{
	/**
	 * Where content sits in its control: vertical position, then horizontal.
	 */
	public enum ContentAlignment
	{
		/**
		 * Each value ORs one vertical flag with one horizontal flag; MiddleCenter uses
		 * Gravity.CENTER, which sets both centre flags at once.
		 */
		TopLeft(Gravity.TOP | Gravity.LEFT), TopCenter(Gravity.TOP | Gravity.CENTER_HORIZONTAL), TopRight(Gravity.TOP | Gravity.RIGHT),
		MiddleLeft(Gravity.CENTER_VERTICAL | Gravity.LEFT), MiddleCenter(Gravity.CENTER), MiddleRight(Gravity.CENTER_VERTICAL | Gravity.RIGHT),
		BottomLeft(Gravity.BOTTOM | Gravity.LEFT), BottomCenter(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL), BottomRight(Gravity.BOTTOM | Gravity.RIGHT);

		private final int gravity;

		ContentAlignment(int gravity)
		{
			this.gravity = gravity;
		}

		/**
		 * The same placement as an Android Gravity value.
		 */
		public int ToGravity()
		{
			return gravity;
		}
	}
}
