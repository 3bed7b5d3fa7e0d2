/*
 * Adds itself as the form's child at index 0, so it is drawn behind every other child, and FIT_XY
 * stretches the image to the form's size without keeping its aspect ratio.
 */
package com.quavatia.custom.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Background image of a form: an image view under the form's controls, sized like the form.
 */
public class Wallpaper extends ImageView
{
	public Wallpaper(Context context, FormBase form)
	{
		super(context);
		setScaleType(ScaleType.FIT_XY);
		form.addView(this, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
}
