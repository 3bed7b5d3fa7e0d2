/*
 * Relaunches the application through its own launcher intent, handing an argument string to the
 * activity that starts.
 */
package com.torrazo.richclient.util;

import android.content.Intent;

import com.quavatia.myact.GlobalClass;

/**
 * Starting the client again.
 */
public class Process
{
	public static final String ARGUMENTS_EXTRA = "arguments";

	/**
	 * Starts the app's launcher activity in a new task, passing the arguments in the
	 * ARGUMENTS_EXTRA extra.
	 */
	public static void StartCurrentExecutable(String arguments)
	{
		GlobalClass app = GlobalClass.GetApp();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// NEW_TASK is required because the start comes from the application context and not from
		// an activity. CLEAR_TASK removes the activities of the current task, so the client starts
		// afresh.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra(ARGUMENTS_EXTRA, arguments);
		app.startActivity(intent);
	}
}
