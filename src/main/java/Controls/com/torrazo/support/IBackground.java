/*
 * Lets the runtime get and set a control's background colour, and get its starting drawable,
 * without knowing the control's class.
 */
package Controls.com.torrazo.support;

import android.graphics.drawable.Drawable;

import com.torrazo.unipaas.env.MgColor;

/**
 * A control with a background colour; backgroundChanged rebuilds its background drawable.
 */
public interface IBackground {
	public MgColor BackgroundColor();
	public void BackgroundColor(MgColor value);
	public void backgroundChanged();
	public Drawable OriginalBackground();
}
