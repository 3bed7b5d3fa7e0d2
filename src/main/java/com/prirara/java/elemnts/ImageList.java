/*
 * Stores the Drawables in a plain ArrayList, with their shared size in a public field.
 */
package com.prirara.java.elemnts;

import java.util.ArrayList;

import android.graphics.drawable.Drawable;

/**
 * The images cut from one image strip, all of ImageSize.
 */
public class ImageList extends ArrayList<Drawable>
{
	private static final long serialVersionUID = 1L;

	public Size ImageSize;
}
