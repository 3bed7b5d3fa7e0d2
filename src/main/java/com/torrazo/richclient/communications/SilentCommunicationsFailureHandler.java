package com.torrazo.richclient.communications;

import com.torrazo.richclient.http.ICommunicationsFailureHandler;
import com.torrazo.util.Logger;

/**
 * Handles communication failures without involving the user: the failure is logged and the
 * request is not retried.
 */
public class SilentCommunicationsFailureHandler implements ICommunicationsFailureHandler {
	@Override
	public void communicationFailed(String url, Exception ex) {
		Logger.getInstance().writeServerToLog(String.format("Communication failure ignored: %s : %s", url, ex));
	}

	@Override
	public boolean getShouldRetryLastRequest() {
		return false;
	}
}
