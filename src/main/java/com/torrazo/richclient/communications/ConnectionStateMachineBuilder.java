package com.torrazo.richclient.communications;

/**
 * Builds the connection state manager of the session.
 */
public class ConnectionStateMachineBuilder {
	public static IConnectionStateManager build() {
		return new ConnectionStateMachine();
	}

	private static class ConnectionStateMachine implements IConnectionStateManager {
	}
}
