/*
 * Exposes the border colour and width a control uses while focused, kept apart from its normal
 * border values.
 */
package Controls.com.torrazo.support;

import com.torrazo.unipaas.env.MgColor;

/**
 * A control whose border changes while it has the focus.
 */
public interface IBorderFocus {
	public MgColor BorderFocusColor();
	public void BorderFocusColor(MgColor value);
	public int BorderFocusWidth();
	public void BorderFocusWidth(int value);
}
