/*
 * Declares the one operation every dataview command offers: run, then report a result.
 */
package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.util.ReturnResultBase;

/**
 * Base of the dataview commands, remote and local.
 */
public abstract class DataViewCommandBase {
	public abstract ReturnResultBase execute() throws Exception;
}
