/*
 * Starts with built-in English texts for a fixed set of message ids, and lets setConstMessage
 * replace one or add a new one; getConstMessage looks a text up by its id.
 */
package com.torrazo.richclient.env;

import java.util.HashMap;

import com.torrazo.util.MsgInterface;

/**
 * The texts of the messages the client shows, by their MsgInterface id; the server may replace
 * them (&lt;constMessages&gt; with &lt;msg id val/&gt;)
 */
public class LanguageData {
	/**
	 * Keys are the MsgInterface id strings themselves, so a text set from the server and a
	 * built-in text share the same slot.
	 */
	private HashMap<String, String> _messages = new HashMap<String, String>();

	public LanguageData() {
		// These defaults make the messages readable before, or without, any texts from the server;
		// a later setConstMessage with the same id overrides one.
		_messages.put(MsgInterface.BRKTAB_STR_ERROR, "Error");
		_messages.put(MsgInterface.FMERROR_STR_BAD_LOCK_OPEN, "The data source is locked by another user");
		_messages.put(MsgInterface.FMERROR_STR_DB_GW_VERSION_CNFLCT, "Database gateway version conflict");
		_messages.put(MsgInterface.FMERROR_STR_DB_PROT, "The data source is protected");
		_messages.put(MsgInterface.FMERROR_STR_EXTUSE_MULU_CNFLCT, "The data source is open exclusively by another user");
		_messages.put(MsgInterface.FMERROR_STR_NO_DATABASE, "The database does not exist");
		_messages.put(MsgInterface.FMERROR_STR_NO_HDLS, "No more handles to open the data source");
		_messages.put(MsgInterface.FMERROR_STR_REOPEN, "The data source cannot be reopened");
		_messages.put(MsgInterface.FMERROR_STR_TRANS_OPEN_FAILED, "A transaction could not be opened");
		_messages.put(MsgInterface.FMERROR_STR_UNUSABLE_FILE, "The data source cannot be used");
		_messages.put(MsgInterface.LOCATE_STR_ERR_EOF, "Record not found");
		_messages.put(MsgInterface.RC_ERROR_INCOMPATIBLE_DATASOURCES, "The local data sources are not compatible with the application");
		_messages.put(MsgInterface.RC_ERROR_INVALID_SOURCES, "The application sources are not valid");
		_messages.put(MsgInterface.RT_STR_NON_MODIFIABLE, "The field cannot be modified");
		_messages.put(MsgInterface.RT_STR_NO_RECS_IN_RNG, "No records in the range");
		_messages.put(MsgInterface.STR_CLIENT_DB_DEL_OPERATION_FAILED, "The record could not be deleted from the local database");
		_messages.put(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED, "The data view could not be written to the data source");
		_messages.put(MsgInterface.STR_ERR_INACCESSIBLE_URL, "The URL cannot be reached");
		_messages.put(MsgInterface.STR_ERR_PIPE_CONNECTION, "The connection to the server was closed");
		// The %d placeholder is stored as it is; filling it in is left to the code that shows the
		// message.
		_messages.put(MsgInterface.STR_GENERIC_ERROR_MESSAGE, "An error occurred on the server (code %d)");
	}

	/**
	 * @return the text of the message, the id itself when it has none
	 */
	public String getConstMessage(String msgId) {
		String msg = _messages.get(msgId);
		// Falling back to the id means an unknown id still shows some text instead of null.
		return msg != null ? msg : msgId;
	}

	public void setConstMessage(String msgId, String text) {
		_messages.put(msgId, text);
	}
}
