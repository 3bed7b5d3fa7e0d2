/*
 * One queued conversion step; an exception it throws stops the steps after it.
 */
package com.torrazo.richclient.local.application.DataSources.Converter.commands;

/**
 * One step of a data source conversion.
 */
public interface IConvertCommand {
	void execute() throws Exception;
}
