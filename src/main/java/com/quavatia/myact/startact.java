/*
 * Launcher activity that shows the main layout and starts the client once, recording itself as the
 * main activity and active window in the shared application state. Any arguments carried by a
 * restart intent are passed to the client start. finish clears the start flag, and pause and
 * resume forward to the shared UI blocking filter when one has been set.
 */
package com.quavatia.myact;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import com.torrazo.richclient.ClientManager;
import com.torrazo.unipaas.gui.low.Filter;
import com.torrazo.util.Logger;

import java.util.Locale;

public class startact extends Activity {

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public int getExecutionPropertiesResource() {
        return -1;
    }

    // Looks up a string resource named after the device model holding a custom DPI value
    public float getCustomDeviceDpi() {
        float returnValue = -1.0f;
        // A model of "Pixel 7" becomes the resource name "pixel7"; getIdentifier returns 0 when no
        // such string exists, which leaves the result at -1.
        String deviceModel = Build.MODEL.replace(" ", "").toLowerCase(Locale.getDefault());
        int resId = getResources().getIdentifier(deviceModel, "string", getApplication().getPackageName());
        if (resId != 0) {
            // Throws NumberFormatException if the resource string is not a number.
            returnValue = Float.parseFloat(getString(resId));
        }
        return returnValue;
    }

    @Override
    public void finish() {
        super.finish();

        GlobalClass.GetApp().StartProgram = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // A restart (Process.StartCurrentExecutable) passes the execution properties in the intent.
        String restartArguments = getIntent().getStringExtra(com.torrazo.richclient.util.Process.ARGUMENTS_EXTRA);
        // An absent extra gives an empty argument array, otherwise a single-element array.
        String[] argsForStartExecution = restartArguments == null ? new String[0] : new String[] { restartArguments };
        try {
            // Start runs only while StartProgram is false; finish resets it to false.
            if (!GlobalClass.GetApp().StartProgram) {
                GlobalClass.GetApp().SetMainAct(this);

                GlobalClass.GetApp().MessageNumber = 0;
                GlobalClass.GetApp().ActiveWindow = this;
                String strWriteToLog = String.format("Magic version: %s", "2.4.0.1920");
                Logger.getInstance().writeToLog(strWriteToLog, true);
                ClientManager.getInstance().startExecution(argsForStartExecution);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Filter uiBlockingManager = GlobalClass.GetApp().getFilter();
        if (uiBlockingManager != null) {
            uiBlockingManager.forceDismissDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Filter uiBlockingManager = GlobalClass.GetApp().getFilter();
        if (uiBlockingManager != null) {
            uiBlockingManager.setUIBlockingSuspended(false);
        }
    }
}
