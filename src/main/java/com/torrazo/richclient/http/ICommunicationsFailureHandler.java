package com.torrazo.richclient.http;

/**
 * Told by the HTTP client when a request failed after its timed retries; it decides whether the
 * last request is retried.
 */
public interface ICommunicationsFailureHandler {
	/**
	 * @param url the URL of the failed request
	 * @param ex the failure
	 */
	void communicationFailed(String url, Exception ex);

	/**
	 * @return true if the last failed request should be sent again
	 */
	boolean getShouldRetryLastRequest();
}
