/*
 * Routes events from web browser views to the runtime event layer for the control each view is
 * mapped to. Focus events are reported and stop there, while status and external events are
 * forwarded and then passed to the default handler. Views with no map entry are ignored.
 */
package com.torrazo.unipaas.gui.low;

import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.Events;
import com.quavatia.custom.views.MgWebBrowser;

public class BrowserHandler extends HandlerBase
{
	private static BrowserHandler _instance; 
	
	public static BrowserHandler getInstance()
	{
		// Created on the first request and reused by every later call.
		if (_instance == null)
		{
			_instance = new BrowserHandler(); 
		}
		return _instance;
	}

	private BrowserHandler()
  {
	  // Private constructor since this class is a singleton
	}
	
	public void addHandler(MgWebBrowser webBrowser)
	{
		// This method does nothing
	}
	
	@Override
  public void handleEvent(EventType type, Object sender, Object e) throws Exception
	{
		ControlsMap controlsMap = ControlsMap.getInstance();
		GuiMgControl guiMgCtrl;
		
		MgWebBrowser webBroswer = (MgWebBrowser)sender;
		
		MapData mapData = controlsMap.getMapData(webBroswer);
		// Views without a map entry raise nothing, and the default handler is not called for them
		// either.
		if (mapData != null)
		{
		  guiMgCtrl = mapData.getControl();
  		switch (type)
 			{
	 			case GOT_FOCUS:
		 			{
			 			com.torrazo.unipaas.Events.OnFocus(guiMgCtrl, 0, false);
					}
						// Returning here skips the default handler for focus events.
						return;

	 			case STATUS_TEXT_CHANGED:
				{
					// The trimmed page title is used as the status text
					String statusText = webBroswer.getTitle().trim(); 
					String previousStatusText = ((TagData) webBroswer.getTag()).BrowserControlStatusText;					
					
					// The stored text suppresses repeats: an empty title or the same title as last
					// time raises no event.
					if (statusText.length() > 0 && !statusText.equals(previousStatusText))
					{
						((TagData) webBroswer.getTag()).BrowserControlStatusText = statusText;
					
						com.torrazo.unipaas.Events.OnBrowserStatusTxtChange(guiMgCtrl, statusText);
					}

				}
  				break;

  			case EXTERNAL_EVENT:
  				{
 					// For this event type the event argument must be an ExternalEventArgs,
 					// otherwise the cast throws.
 					String param = ((MgWebBrowser.ExternalEventArgs) e).Param;
 					com.torrazo.unipaas.Events.OnBrowserExternalEvent(guiMgCtrl, param);
 				}
  				break;

 			default:
 				break;
 			}
 	
 			// Continue with the default handlers
 			DefaultHandler.getInstance().handleEvent(type, sender, e);
		}
	}
}
