package com.torrazo.richclient.communications;

/**
 * The service that knows the state of the connection to the server; registered by the
 * ClientManager for the worker thread.
 */
public interface IConnectionStateManager {
}
