/*
 * The static show builds the dialog and posts the real show to the main thread's Handler after the
 * delay; dismiss, through dispose, removes that pending post and closes the window only if it has
 * appeared. A dialog that is never dismissed still shows once the delay passes.
 */
package com.quavatia.custom.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

/**
 * A spinner over a transparent window, shown while the runtime works. It appears only after a delay,
 * so short waits show nothing.
 */
public class TransparentProgressDialog extends Dialog
{
	private Handler _handler = new Handler(Looper.getMainLooper());
	private Runnable _showRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			show();
		}
	};

	private TransparentProgressDialog(Context context)
	{
		super(context);
		// The transparent window background leaves only the spinner visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Not cancelable, so Back does not close it; only dismiss does.
		setCancelable(false);
		setContentView(new ProgressBar(context));
	}

	/**
	 * @param delayMs the time before the spinner shows
	 */
	public static TransparentProgressDialog show(Context context, long delayMs)
	{
		TransparentProgressDialog dialog = new TransparentProgressDialog(context);
		dialog._handler.postDelayed(dialog._showRunnable, delayMs);
		return dialog;
	}

	/**
	 * cancels a show that has not happened yet
	 */
	public void dispose()
	{
		_handler.removeCallbacks(_showRunnable);
	}

	@Override
	public void dismiss()
	{
		dispose();
		if (isShowing())
			super.dismiss();
	}
}
