/*
 * Accumulates totals of HTTP traffic. RecordRequest adds the request count, time and payload
 * bytes. UpdateUploadDownload adds the bytes on the wire, and ProcessInternalHttpHeader counts
 * compressed responses. The three update methods are independent and each adds its own totals. All
 * of them and toString are synchronized on the instance, so updates from concurrent requests are
 * not lost and toString reads a consistent set.
 */
package com.torrazo.richclient.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Totals of the HTTP traffic between the client and the server.
 */
public class Statistics {
	private int _requestsCount;
	private long _accumulatedElapsedTime; // ms
	private long _accumulatedUploadedBytes;
	private long _accumulatedDownloadedBytes;
	private long _accumulatedUploadedBytesOnWire; // as sent, after compression
	private long _accumulatedDownloadedBytesOnWire; // as received, before decompression
	private int _compressedResponsesCount;

	/**
	 * Records a request that was served by the server (not by the cache).
	 */
	public synchronized void RecordRequest(int elapsedTime, int uploadedBytes, int downloadedBytes) {
		_requestsCount++;
		_accumulatedElapsedTime += elapsedTime;
		_accumulatedUploadedBytes += uploadedBytes;
		_accumulatedDownloadedBytes += downloadedBytes;
	}

	/**
	 * Adds the sizes of one HTTP exchange as they were on the wire.
	 */
	public synchronized void UpdateUploadDownload(long uploadedBytes, long downloadedBytes) {
		_accumulatedUploadedBytesOnWire += uploadedBytes;
		_accumulatedDownloadedBytesOnWire += downloadedBytes;
	}

	/**
	 * Counts the responses that the server's internal header marks as compressed.
	 */
	public synchronized void ProcessInternalHttpHeader(HttpResponse response) {
		// Only a header value of Y, in any case, counts; a missing header or any other value
		// leaves the count as it is.
		Header compressedMessage = response.getFirstHeader("uniCompressedMessage");
		if (compressedMessage != null && compressedMessage.getValue().equalsIgnoreCase("Y"))
			_compressedResponsesCount++;
	}

	@Override
	public synchronized String toString() {
		return String.format("%d requests in %d ms; uploaded %d bytes (%d sent), downloaded %d bytes (%d received, %d compressed responses)",
				_requestsCount, _accumulatedElapsedTime, _accumulatedUploadedBytes, _accumulatedUploadedBytesOnWire,
				_accumulatedDownloadedBytes, _accumulatedDownloadedBytesOnWire, _compressedResponsesCount);
	}
}
