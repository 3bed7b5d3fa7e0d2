/*
 * Turns failed results from the local data layer into handling decisions and shows their messages
 * to the user. The constructor fills two lookup tables, one keyed by gateway error codes and one
 * keyed by runtime message strings. Each entry is an ErrorHandlingInfo holding a quit flag and a
 * display type. handleResult asks getErrorInfo for the entry matching a result, then shows the
 * result's error description in a box, on the status bar, or not at all, through the dataview
 * manager's task. The dataview manager must be set before handleResult reaches a BOX or STATUS
 * display, because both go through it.
 */
package com.torrazo.richclient.local.ErrorHandling;

import com.torrazo.richclient.local.data.LocalDataviewManager;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.util.ReturnResult;
import com.torrazo.richclient.util.ReturnResultBase;
import com.torrazo.util.Enums;
import com.torrazo.util.MsgInterface;

import java.util.Hashtable;

/**
 * The two tables are private and are filled only by initErrorHandlingInfoTables, so after
 * construction their contents never change.
 */
public class LocalErrorHandlerManager {

	/**
	 * handleResult reads this to reach the task that displays messages; it stays null until
	 * setDataviewManager is called.
	 */
	public final LocalDataviewManager getDataviewManager() {
		return dataviewManager;
	}

	public final void setDataviewManager(LocalDataviewManager value) {
		dataviewManager = value;
	}

	/**
	 * The constructor does not set this, so the owner has to inject it.
	 */
	private LocalDataviewManager dataviewManager;

	/**
	 * Used when a result wraps a GatewayResult; the wrapped error id serves as the key.
	 */
	private Hashtable<GatewayErrorCode, ErrorHandlingInfo> gatewayErrorHandlingInfoTable = null;
	/**
	 * Used for ReturnResult inner results and for results with no inner result; message strings
	 * serve as keys.
	 */
	private Hashtable<String, ErrorHandlingInfo> rtErrorHandlingInfoTable = null;

	public LocalErrorHandlerManager() {
		initErrorHandlingInfoTables();
	}

	/**
	 * Every code gets its own ErrorHandlingInfo instance, so changing one entry's flags never
	 * affects another. A code or message left out here makes getErrorInfo return null, and
	 * handleResult then displays nothing.
	 */
	private void initErrorHandlingInfoTables() {
		ErrorHandlingInfo errorHandlingInfo;

		gatewayErrorHandlingInfoTable = new Hashtable<GatewayErrorCode, ErrorHandlingInfo>();

		// transaction abort
		errorHandlingInfo = new ErrorHandlingInfo();
		// A quit entry is always shown in a box by handleResult, whatever display type it carries.
		errorHandlingInfo.setQuit(true);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.TRANSACTION_ABORT, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.FATAL, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.BAD_INI, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.BAD_NAME, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		// Unlike BAD_NAME above, this entry keeps the constructor's quit setting, which the code
		// never sets to true.
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.STRING_BAD_NAME, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.BAD_CREATE, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.DAMAGED, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.RECORD_LOCKED, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.RECORD_LOCKED_NOW, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.RECORD_LOCKED_NO_BUF, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.UNLOCKED, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.BAD_OPEN, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.BAD_CLOSE, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.FILE_LOCKED, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.RESOURCE_LOCKED, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.NO_DEF, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.DUPLICATE_KEY, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		// READ_ONLY asks for a box explicitly, without setting quit.
		errorHandlingInfo.setDisplayType(Enums.VerifyDisplay.BOX);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.READ_ONLY, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.DEAD_LOCK, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.TRANSACTION_COMMIT, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.TRANSACTION_OPEN, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.BAD_DEF, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.INVALID_OWNER, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.CLEAR_OWNER_FAIL, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.ALTER_TABLE, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.SORT_TABLE, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.CANNOT_REMOVE, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.CANNOT_RENAME, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.BAD_SQL_COMMAND, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.BAD_QUERY, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.STOP, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.EXEC_SQL, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.UPDATE_FAIL, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.INSERT_FAIL, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.DELETE_FAIL, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.WARN_CACHE_TOO_BIG, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.NO_ROWS_AFFECTED, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.TARGET_FILE_EXIST, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.FILE_IS_VIEW, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.FILE_NOT_EXIST, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.CANNOT_COPY, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.MAX_CONNECTION, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.CONSTRAINT_FAIL, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.TRIGGER_FAIL, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.NOT_EXIST, errorHandlingInfo);
		
		// Here the display type is passed to the constructor rather than set afterwards with the
		// setter.
		errorHandlingInfo = new ErrorHandlingInfo(Enums.VerifyDisplay.BOX);
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.MODIFY_WITHIN_TRANSACTION, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		gatewayErrorHandlingInfoTable.put(GatewayErrorCode.LOGIN_PASSWORD, errorHandlingInfo);

		// Hashtable lookups compare String keys with equals, so a result matches by the text of
		// its error id, not by identity with the MsgInterface constant.
		rtErrorHandlingInfoTable = new Hashtable<String, ErrorHandlingInfo>();

		errorHandlingInfo = new ErrorHandlingInfo();
		rtErrorHandlingInfoTable.put(MsgInterface.RT_STR_NON_MODIFIABLE, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		rtErrorHandlingInfoTable.put(MsgInterface.FMERROR_STR_BAD_LOCK_OPEN, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		rtErrorHandlingInfoTable.put(MsgInterface.FMERROR_STR_DB_PROT, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		rtErrorHandlingInfoTable.put(MsgInterface.FMERROR_STR_NO_DATABASE, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		rtErrorHandlingInfoTable.put(MsgInterface.FMERROR_STR_EXTUSE_MULU_CNFLCT, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		rtErrorHandlingInfoTable.put(MsgInterface.FMERROR_STR_DB_GW_VERSION_CNFLCT, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		rtErrorHandlingInfoTable.put(MsgInterface.FMERROR_STR_UNUSABLE_FILE, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		rtErrorHandlingInfoTable.put(MsgInterface.FMERROR_STR_NO_HDLS, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		rtErrorHandlingInfoTable.put(MsgInterface.FMERROR_STR_REOPEN, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		rtErrorHandlingInfoTable.put(MsgInterface.FMERROR_STR_TRANS_OPEN_FAILED, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setQuit(true);
		rtErrorHandlingInfoTable.put(MsgInterface.RT_STR_NO_RECS_IN_RNG, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		rtErrorHandlingInfoTable.put(MsgInterface.LOCATE_STR_ERR_EOF, errorHandlingInfo);
		
		errorHandlingInfo = new ErrorHandlingInfo();
		// NONE makes handleResult show nothing, but the entry is still returned so the caller can
		// act on it.
		errorHandlingInfo.setDisplayType(Enums.VerifyDisplay.NONE);
		rtErrorHandlingInfoTable.put(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED, errorHandlingInfo);

		errorHandlingInfo = new ErrorHandlingInfo();
		errorHandlingInfo.setDisplayType(Enums.VerifyDisplay.NONE);
		rtErrorHandlingInfoTable.put(MsgInterface.STR_CLIENT_DB_DEL_OPERATION_FAILED, errorHandlingInfo);
	}

	/**
	 * Returns the matching entry, or null when the result's error is in neither table; null
	 * results in no display. May throw whatever the task's display calls throw, or a
	 * NullPointerException if no dataview manager has been set.
	 */
	public ErrorHandlingInfo handleResult(ReturnResultBase returnResultBase) throws Exception {
		ErrorHandlingInfo toReturn;
		// This starting value is only a placeholder; it is replaced by the entry's type before the
		// switch runs and is unused when no entry is found.
		Enums.VerifyDisplay displayType = Enums.VerifyDisplay.BOX;

		toReturn = getErrorInfo(returnResultBase);
		if (toReturn != null) {

			displayType = toReturn.getDisplayType();

			// quit errors are always shown in a box
			if (toReturn.getQuit()) {
				displayType = Enums.VerifyDisplay.BOX;
			}

			// Only BOX and STATUS produce output; NONE and any other value fall to the default and
			// show nothing.
			switch (displayType) {
			case BOX:
				(getDataviewManager().getTask()).showError(returnResultBase.getErrorDescription());
				break;

			case STATUS:
				getDataviewManager().getTask().displayMessageToStatusBar(returnResultBase.getErrorDescription());
				break;

			default:
				break;
			}
		}
		return toReturn;

	}

	/**
	 * The table and the key type are chosen by the runtime type of the inner result. No state is
	 * changed here, so the lookup can be run without triggering any display.
	 */
	public ErrorHandlingInfo getErrorInfo(ReturnResultBase returnResultBase) {
		ErrorHandlingInfo toReturn = null;

		// The id is cast to GatewayErrorCode. If a gateway result returns any other type, this
		// throws ClassCastException, and a null id makes Hashtable.get throw NullPointerException.
		if (returnResultBase.getInnerResult() instanceof GatewayResult) {
			toReturn = gatewayErrorHandlingInfoTable.get((GatewayErrorCode) returnResultBase.getInnerResult().GetErrorId());
		} else if (returnResultBase.getInnerResult() instanceof ReturnResult) {
			// The id is cast to String, so a ReturnResult inner result must carry a message string
			// as its id.
			toReturn = rtErrorHandlingInfoTable.get((String) returnResultBase.getInnerResult().GetErrorId());
		} else if (returnResultBase.getInnerResult() == null) {
			// With no inner result, the outer result's own id is looked up as a runtime message
			// string.
			toReturn = rtErrorHandlingInfoTable.get((String) returnResultBase.GetErrorId());
		} else {
			// can't have the unknown option!!!
			assert false;
		}
		return toReturn;
	}
}
