/*
 * Reads and sets the radius of a control's rounded corners.
 */
package Controls.com.torrazo.support;

/**
 * A control with rounded corners.
 */
public interface ICornerRadius {
	public int CornerRadius();
	public void CornerRadius(int value);
}
