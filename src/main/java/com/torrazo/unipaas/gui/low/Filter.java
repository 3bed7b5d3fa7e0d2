package com.torrazo.unipaas.gui.low;

import android.os.Handler;

import com.torrazo.unipaas.Events;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.util.Misc;

/**
 * Polls every REPEAT_TIMEOUT ms on the handler's thread and shows or hides the spinner, either on
 * a cursor request or when the server is slow.
 */
public class Filter
{
	private static final long REPEAT_TIMEOUT = 50; // the repeat timeout used by the timer which determines whether a
													// progres dialog should be displyaed
	private static final long DELAY_TIME = 1000; // the time that as determined should pass before the progess dailog
													// will be displayed - in case the server was waitig long enough
	private static final long SEQUENCE_DELTA = 300;
	private Handler handler;
	private boolean isUserRequest;
	private GuiEnums.MgCursors userCursorType;
	
	private Runnable timerRunnable = new Runnable()
	{
		
		@Override
		public void run()
		{
			try {
				
				// a manual change of cursor
				if (isUserRequest)
				{
					// While suspended, the cursor request is kept rather than reset, so it applies
					// again when suspension ends.
					if (userCursorType == GuiEnums.MgCursors.ARROW || UIBlockingSuspended)
					{
						enableForms(true);
						if (!UIBlockingSuspended)
						{
							resetCursor();
						}
					}
					
					else if (userCursorType == GuiEnums.MgCursors.WAITCURSOR)
					{
						enableForms(false);
					}
				}
				// an automatic change of cursor - in case the server takes too long too respond
				// we display a progress dialog
				else
				{
					long lastTime = Events.GetEventTime();

					// The last event sent to server has been processed, or we in suspend mode - enable if not already enabled
					if (lastTime == 0 || UIBlockingSuspended)
					{
						enableForms(true);
					}

					// The time passed before entering the last event to the server has passed some time delta - disable
					// forms
					else if ((Misc.getSystemMilliseconds() - lastTime) > SEQUENCE_DELTA)
					{
						enableForms(false, DELAY_TIME);
					}
					
				}
				// The loop stops rescheduling itself while suspended. setUIBlockingSuspended posts
				// it again.
				if (!UIBlockingSuspended)
				{
					handler.postDelayed(this, REPEAT_TIMEOUT);
				}
			}
			catch (Exception ex) // to avoid the looping
			{
				ex.printStackTrace();
			}
		}
	};



	private boolean isFormEnabled; // marks whether the progress dialog warning is currentl displayed or not
	private boolean UIBlockingSuspended; // while set, the timer is suspended and the progress dialog warning is removed
	public synchronized void setUIBlockingSuspended(boolean value)
	{
		boolean previousValue = UIBlockingSuspended;
		UIBlockingSuspended = value;
		// The timer is reposted only when the previous state was suspended, since the loop had
		// stopped itself then.
		if (previousValue)
		{
			handler.postDelayed(timerRunnable, REPEAT_TIMEOUT);
		}
	}
	
	public Filter()
	{
		// Binds to the Looper of the constructing thread, so a Filter must be created on a thread
		// that has one.
		handler = new Handler();
		handler.postDelayed(timerRunnable, REPEAT_TIMEOUT);
		isFormEnabled = true; //a value which ensures this.EnableForms() will do something at first
		UIBlockingSuspended = false;
	}
	
	private void enableForms(boolean enable, final long delayTime)
	{
		// isFormEnabled holds the last requested state, so the spinner is toggled only on a change
		// and repeated timer ticks post nothing.
		if (!enable && isFormEnabled)
		{
			isFormEnabled = false;
			
			handler.post(new Runnable()
			{
				
				@Override
				public void run()
				{			
					invokeSpinner(true, delayTime);					
				}
			});
			
		}
		else if (enable && !isFormEnabled)
		{
			handler.post(new Runnable()
			{
				
				@Override
				public void run()
				{					
					invokeSpinner(false, 0);					
				}
			});
			isFormEnabled = true;
		}
	}
	
	private void enableForms(boolean enable)
	{
		enableForms(enable, 0);
	}
	
	private void invokeSpinner(boolean on, long delayTime)
	{
		final GuiInteractive guiInteractive = new GuiInteractive();
		guiInteractive.onSetSpinner(on, delayTime);

	}


	
	public synchronized void setCursor(GuiEnums.MgCursors cursorType)
	{
		isUserRequest = true;
		userCursorType = cursorType;
	}

	private void resetCursor() 
	{
		isUserRequest = false;
		userCursorType = null;
	}
	
	public void dispose()
	{
		invokeSpinner(false, 0);	
	}

	/*
	 * Suspends the timer and re-enables the forms (removes the progress dialog).
	 */
	public void forceDismissDialog()
	{
		// Suspending first stops the timer from turning the spinner back on after it is dismissed.
		setUIBlockingSuspended(true);
		enableForms(true);
	}

	
}
