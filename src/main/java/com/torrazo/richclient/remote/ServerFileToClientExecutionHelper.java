/*
 * Collects server file names and downloads each one through the RemoteCommandsProcessor singleton,
 * using the URL mapped to that name in its server-to-client file table. The folder-or-wildcard
 * flag is only stored and read here.
 */
package com.torrazo.richclient.remote;

import java.util.ArrayList;

public class ServerFileToClientExecutionHelper
{
	public ArrayList<String> ServerFileNames = new ArrayList<String>();
	private boolean privateRequestedForFolderOrWildcard;
	public final boolean getRequestedForFolderOrWildcard()
	{
		return privateRequestedForFolderOrWildcard;
	}
	public final void setRequestedForFolderOrWildcard(boolean value)
	{
		privateRequestedForFolderOrWildcard = value;
	}

	public final void GetMultipleFilesFromServer() throws Exception
	{
		RemoteCommandsProcessor server = RemoteCommandsProcessor.getInstance();
		for (String filename : ServerFileNames)
		{
			// Each name should already have a URL mapping; this check runs only when Java
			// assertions are enabled.
			assert server.getServerFilesToClientFiles().containsKey(filename);
			String url = server.getServerFilesToClientFiles().get(filename);

			// The content returned by getContent is not used here.
			server.getContent(url, null, null, false);
		}
	}
}
