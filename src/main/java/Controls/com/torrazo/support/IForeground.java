/*
 * Gets and sets a control's text colour as an MgColor; the stored ColorStateList keeps the
 * per-state colours, which one MgColor cannot hold.
 */
package Controls.com.torrazo.support;

import android.content.res.ColorStateList;

import com.torrazo.unipaas.env.MgColor;

/**
 * A control with a foreground (text) colour; the original colours are kept to restore them.
 */
public interface IForeground {
	public MgColor ForegroundColor();
	public void ForegroundColor(MgColor value);
	public ColorStateList OriginalForgroundColor();
	public void OriginalForgroundColor(ColorStateList value);
}
