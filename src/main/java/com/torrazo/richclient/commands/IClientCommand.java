package com.torrazo.richclient.commands;

/**
 * A command that passes between the client and the server: run by the client (server to client)
 * or sent to the server (client to server)
 */
public interface IClientCommand {
}
