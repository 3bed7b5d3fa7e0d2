/*
 * Gives the runtime one way to read and set the colour, width and visibility of any control's
 * border.
 */
package Controls.com.torrazo.support;

import com.torrazo.unipaas.env.MgColor;

/**
 * A control with a border.
 */
public interface IBorder {
	public MgColor BorderColor();
	public void BorderColor(MgColor value);
	public int BorderWidth();
	public void BorderWidth(int value);
	public boolean BorderVisible();
	public void BorderVisible(boolean value);
}
