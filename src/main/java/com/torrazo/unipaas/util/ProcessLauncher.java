/*
 * Launches an Android intent built from a command string. InvokeOS ignores a blank command, checks
 * the rest with SeparateParams and hands the whole string to InvokeAndroidCommand, which takes the
 * text before the first colon as the action, rebuilds the URI with buildUri and picks the intent;
 * any exception there comes back as a message in errorMessage.
 */
package com.torrazo.unipaas.util;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;

import com.prirara.java.elemnts.RefObject;
import com.torrazo.unipaas.gui.GuiEnums;
import com.quavatia.myact.GlobalClass;

import java.io.File;

public class ProcessLauncher
{

	public static int InvokeOS(String Command, boolean Asynchronous, GuiEnums.OSCommandShow Show, RefObject<String> errorMessage) 
	{ 
		String[] Parameters = null;
		int retcode = -1;
		
		// A null or blank command is treated as empty, so nothing is launched and retcode stays -1.
		Command= (Command == null)?""  : Command;
		if (Command.trim().length() > 0)
			Parameters = SeparateParams(Command);
			
		// SeparateParams always returns two elements, so every non-blank command passes this
		// check.
		if(Parameters != null && Parameters.length > 0)
		{
			try
			{
				InvokeAndroidCommand(Command);
			}
			catch (Exception e)
			{
				// errorMessage must be non-null whenever the command is non-blank, or this
				// assignment throws.
				errorMessage.argvalue = e.getMessage();
			}
		}
		
		return retcode;			
	}
	// Launches an intent
	private static void InvokeAndroidCommand(String Command) throws Exception
	{
		String uri="";
		String[] Commands = Command.split(":");
		if (Commands!= null && Commands.length > 0)
		{
			String action = Commands[0].trim();
			// Example: " tel:12:34" gives action "tel" and URI "tel:12:34"; buildUri takes
			// everything after the first colon from the original command, so later colons survive.
			uri = buildUri(action, Command);

			Intent intent = null;
			if (action.equalsIgnoreCase("tel"))
			{
				intent = new Intent(android.content.Intent.ACTION_CALL, Uri.parse(uri));				
			}
			else if (action.equalsIgnoreCase("sms"))
			{
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
			}
			else if (action.equalsIgnoreCase("mailto"))
			{
			    MailTo mt = MailTo.parse(uri); 
	            intent = new Intent(Intent.ACTION_SEND);
	            intent.setType("text/plain");
	            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
	            intent.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
	            intent.putExtra(Intent.EXTRA_CC, mt.getCc());
	            intent.putExtra(Intent.EXTRA_TEXT, mt.getBody());				 
			}
			else if (action.equalsIgnoreCase("pdf"))
			{
				intent = new Intent(Intent.ACTION_VIEW);
				// The path is the text between the first and second colons; a pdf command with no
				// colon throws here, and InvokeOS reports that through errorMessage.
				uri = Commands[1].trim();  
				File f = new File(uri);
				Uri fileLocation = Uri.fromFile(f);
				intent.setDataAndType(fileLocation, "application/pdf");				 
			}
			else
			{
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			}
			if (intent != null)
			{
				GlobalClass.GetApp().ActiveWindow.startActivity(intent);				
			}
		}
	}

	private static String buildUri(String action, String command) 
	{
		String uri;
		int idx = command.indexOf(":");
		if (idx >= 0)
		{
			uri = action + ":" + command.substring(idx + 1);
		}
		else
		{
			uri = command;
		}
		return uri;
	}
	
	/*
	 * Get Executable name and its parameters.
	 */
	public static String[] SeparateParams(String cmd) 
	{
		String[] parameters = new String[2];
		String trimmedCmd = cmd.trim();

		int startIdx = 0;
		int endIdx = -1;

		// A leading quote ends the name at the closing quote, quotes kept; otherwise the name ends
		// at the first space, or else it is the whole text. Example: "app arg" gives endIdx 3, so
		// the parts are "app" and "arg". Blank input makes charAt(0) throw.
		if (trimmedCmd.charAt(startIdx) == '\"') 
		{
			endIdx = trimmedCmd.indexOf('"', 1);
		}

		if (endIdx == -1) 
		{
			endIdx = trimmedCmd.indexOf(' ', startIdx);
		}

		if (endIdx == -1) 
		{
			endIdx = trimmedCmd.length() - 1;
		}

		parameters[0] = trimmedCmd.substring(startIdx, (endIdx + 1 - startIdx)).trim();
		parameters[1] = trimmedCmd.substring(endIdx + 1, trimmedCmd.length()).trim();

		return parameters;
	}

}
