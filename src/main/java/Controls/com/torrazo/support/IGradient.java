/*
 * Returns the GradientControl object a control uses for its gradient background.
 */
package Controls.com.torrazo.support;

/**
 * A control that can have a gradient background.
 */
public interface IGradient {
	public GradientControl GradientControl();
}
