/*
 * Observable notifies only after setChanged, so resizeNeeded calls it first and then
 * notifyObservers, which clears the changed flag again.
 */
package Controls.com.torrazo.support;

import java.util.Observable;

/**
 * Tells the forms and subforms of a window (its observers) that the window changed size.
 */
public class ResizeObservable extends Observable {
	public void resizeNeeded() {
		setChanged();
		notifyObservers();
	}
}
