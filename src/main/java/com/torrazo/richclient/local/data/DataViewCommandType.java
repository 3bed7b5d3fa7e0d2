/*
 * The fixed set of dataview command kinds, as constants without values or behavior.
 */
package com.torrazo.richclient.local.data;

/**
 * The kinds of dataview commands (DataviewCommand.getCommandType()).
 */
public enum DataViewCommandType {
	FETCH_ALL, LOCATE_NEXT, SET_TRANSACTION_STATE, ADD_USER_RANGE, RESET_USER_RANGE, DATAVIEW_TO_DATASOURCE
}
