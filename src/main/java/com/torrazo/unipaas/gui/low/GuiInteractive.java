/*
 * Shows message boxes for the runtime. onMessageBox publishes the current _mgValue on the global
 * application object and starts the DialogHandler activity, passing button and icon codes derived
 * from the value's style. ConfigBuilder fills an AlertDialog.Builder whose buttons write a result
 * code back into _mgValue.number before closing the dialog under the shared message mutex.
 * alertbox shows a plain cancelable alert on the active window. onBrowserExecute passes
 * _mgValue.str to a web browser control found through the controls map.
 */
package com.torrazo.unipaas.gui.low;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quavatia.custom.views.MgWebBrowser;
import com.quavatia.myact.DialogHandler;
import com.quavatia.myact.GlobalClass;

// ---------------------------------------------------------------------------------
// This class handles message box out operations
// ---------------------------------------------------------------------------------
public class GuiInteractive extends GuiInteractiveBase
{

	/**
	 * Dismisses while holding the application-wide message mutex, so the dismissal does not
	 * interleave with other code that locks the same object.
	 */
	private void CloseDialog(DialogInterface dialog)
	{
		synchronized (GlobalClass.GetApp().g_MessageMutex)
		{
			dialog.dismiss();
		}
	}
	
	protected void alertbox(String title, String mymessage) 
	  {
	     // Builds on the currently active window; the cancel button's listener is empty because
	     // AlertDialog buttons dismiss the dialog on their own after the click.
	     new AlertDialog.Builder(GlobalClass.GetApp().ActiveWindow)
	       .setMessage(mymessage)
	       .setTitle(title)
	       .setCancelable(true)
	       .setNeutralButton(android.R.string.cancel,
	          new DialogInterface.OnClickListener() 
	          {
	        	  public void onClick(DialogInterface dialog, int whichButton){}
	          })
	          .show();
	  }

	// -------------------------------------------------------------------------------------
	// Process message box
	// -------------------------------------------------------------------------------------
	public void onMessageBox()
	{
		// The button set and the icon are both derived from the same style value of _mgValue.
		int Buttons = Mode2MsgBoxButtons((int)_mgValue.style);
		int Icon =  Mode2MsgBoxIcon((int)_mgValue.style);
		// Stored on the application object so the started DialogHandler activity can reach the
		// message data, which is not put into the Intent.
		GlobalClass.GetApp().g_mg_value = _mgValue;

		try
		{
			Intent intent = new Intent(GlobalClass.GetApp().ActiveWindow, DialogHandler.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The dialog activity receives the two codes under the extra keys button and icon.
			intent.putExtra("button", Buttons);
			intent.putExtra("icon", Icon);
			GlobalClass.GetApp().ActiveWindow.startActivity(intent);  	
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Result codes written to _mgValue.number are fixed per label: OK 1, CANCEL 2, ABORT 3, RETRY
	 * 4, IGNORE 5, YES 6, NO 7. For example, Buttons 3 gives YES, NO and CANCEL, and clicking NO
	 * stores 7 before the dialog closes.
	 */
	public void ConfigBuilder(AlertDialog.Builder BuildDialog,int Icon,int Buttons)
	{
		    BuildDialog.setMessage(_mgValue.str);
		    BuildDialog.setTitle(_mgValue.title);
		    BuildDialog.setIcon(Icon);

		    // In each set the first label goes into the negative slot and the last into the
		    // positive slot, with the middle one in the neutral slot for three-button sets.
		    switch(Buttons)
		    {
		    case 1:
		       	BuildDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) { _mgValue.number =1; CloseDialog(dialog); }});

		       	BuildDialog.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) { _mgValue.number =2; CloseDialog(dialog); }});
		    	break;
		    case 5:
		       	BuildDialog.setNegativeButton("RETRY", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) { _mgValue.number =4; CloseDialog(dialog); }});

		       	BuildDialog.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) { _mgValue.number =2; CloseDialog(dialog); }});
		    	break;
		    case 2:
		       	BuildDialog.setNegativeButton("ABORT", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) { _mgValue.number =3; CloseDialog(dialog); }});

		       	BuildDialog.setNeutralButton("RETRY", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) { _mgValue.number =4; CloseDialog(dialog); }});


		       	BuildDialog.setPositiveButton("IGNORE", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) { _mgValue.number =5; CloseDialog(dialog); }});
		    	break;
		    case 3:
		       	BuildDialog.setNegativeButton("YES", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) { _mgValue.number =6; CloseDialog(dialog); }});
		       	 
		       	BuildDialog.setNeutralButton("NO", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) { _mgValue.number =7; CloseDialog(dialog); }});

		       	BuildDialog.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) { _mgValue.number =2; CloseDialog(dialog); }});
		    	break;
		    case 4:
		       	BuildDialog.setNegativeButton("YES", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) { _mgValue.number =6; CloseDialog(dialog); }});
		       	 
		       	BuildDialog.setPositiveButton("NO", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) { _mgValue.number =7; CloseDialog(dialog); }});
		    	break;
		    // Any code not listed, such as 0, yields a single OK button that returns 1.
		    default:
		       	BuildDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) { _mgValue.number =1; CloseDialog(dialog); }});
		        break;
		    }
	}
	
	    public void onGetBrowserText()
	    {
	    }
	    
	    public void onBrowserExecute()
	    {
	    	MgWebBrowser wb = null;
	    	// The widget mapped to _obj2 is used only when it is an MgWebBrowser; otherwise
	    	// nothing runs.
	    	Object obj = ControlsMap.getInstance().object2Widget(_obj2);
			if (obj instanceof MgWebBrowser)
			{
				wb = (MgWebBrowser)obj;
			}
	    	String JavaScript =  (String)_mgValue.obj;
	    	if (wb != null)
	    		wb.PreformJavascript(_mgValue.str);
	    }
}
