package com.torrazo.richclient.commands.ClientToServer;

/**
 * A command that belongs to a task
 */
public interface ICommandTaskTag {
	String getTaskTag();
}
