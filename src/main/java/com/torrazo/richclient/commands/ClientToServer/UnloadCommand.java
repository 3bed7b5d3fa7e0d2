package com.torrazo.richclient.commands.ClientToServer;

/**
 * Ends the session on the server
 */
public class UnloadCommand extends ClientOriginatedCommand {
	@Override
	protected String getCommandTypeAttribute() {
		return "unload";
	}
}
