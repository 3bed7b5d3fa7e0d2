/*
 * Exposes one flag as a getter and setter pair, so any control can carry it.
 */
package Controls.com.torrazo.support;

/**
 * A control whose next long click may be kept from the runtime.
 */
public interface IEventHandler {
	public boolean IgnoreMagicLongClick();
	public void IgnoreMagicLongClick(boolean value);
}
