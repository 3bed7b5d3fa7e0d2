/*
 * Runs as a separate activity: onCreate reads the button and icon codes from the intent, lets
 * GuiInteractive's ConfigBuilder set up the box on the shared value, and on dismissal wakes the
 * waiting thread and finishes.
 */
package com.quavatia.myact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torrazo.unipaas.gui.low.GuiInteractive;

/**
 * Shows the message box that GuiInteractive.onMessageBox started. The value to show is in
 * GlobalClass.g_mg_value; the button pressed is written into it and the thread waiting on
 * g_MessageMutex is woken when the box closes.
 */
public class DialogHandler extends Activity {

	/** builds the box on the waiting call's value, so the result reaches it */
	private class MessageBox extends GuiInteractive {
		MessageBox() {
			_mgValue = GlobalClass.GetApp().g_mg_value;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int buttons = getIntent().getIntExtra("button", 0);
		int icon = getIntent().getIntExtra("icon", 0);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		new MessageBox().ConfigBuilder(builder, icon, buttons);
		// Not cancelable, so Back cannot close the box without a choice.
		builder.setCancelable(false);
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				synchronized (GlobalClass.GetApp().g_MessageMutex) {
					// notify must be called while holding the monitor, hence the synchronized
					// block; it wakes one thread waiting on it.
					GlobalClass.GetApp().g_MessageMutex.notify();
				}
				// Closes the hosting activity together with the box.
				finish();
			}
		});
		builder.show();
	}
}
