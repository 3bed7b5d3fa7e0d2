/*
 * Checked exception carrying a server error message and an optional numeric code; the constants
 * name known server codes. getMessage chooses between the raw message and a generic localized
 * message formatted with the code, depending on a ClientManager setting.
 */
package com.torrazo.richclient.remote;

import com.torrazo.richclient.ClientManager;
import com.torrazo.util.MsgInterface;

public class ServerError extends Exception {
	
	public static final int RQGNRC_INF_NO_RESULT = -11; 
	public static final int RQMRB_ERR_CTX_NOT_FOUND = -197; 
	public static final int RQMRG_ERR_AUTHENTICATION = -157; 
	public static final int RQMRI_ERR_ACCESS_DENIED = -133;
	public static final int RQMRI_ERR_LIMITED_LICENSE_CS = -136;
	public static final int RQMRI_ERR_UNSYNCHRONIZED_METADATA = -271;
	public static final int RQMRI_ERR_INCOMPATIBLE_RIACLIENT = -275;
	public static final int RQMRI_ERR_CANNOT_EXECUTE_OFFLINE_RC_IN_ONLINE_MODE = -272;
	
	private static final long serialVersionUID = 6949957841178664472L;
	/**
	 * Stays zero when a constructor without a code is used, and getMessage treats zero as an
	 * unknown code.
	 */
	private int _code;

	public ServerError(String msg) {
		super(msg);
	}

	public ServerError(String msg, int code) {
		super(msg);
		_code = code;
	}

	public ServerError(String msg, Throwable innerException) {
		super(msg, innerException);
	}

	public final int getCode() {
		return _code;
	}
	
	@Override 
	public String getMessage(){
      String message;
      
		boolean showTechInfo = ClientManager.getInstance().shouldDisplayGenericError();
		// The raw message is used when generic display is off or the code is zero, falling back to
		// the class name when the message is null; e.g. code -157 with generic display on instead
		// gives the generic text formatted with -157.
		if (!showTechInfo || getCode() == 0) { // unknown error code!
			if (super.getMessage() != null) {
				message = super.getMessage();
			} else
				message = getClass().getName();			
		} else {
			String genericErrorMessage = ClientManager.getInstance().getMessageString(MsgInterface.STR_GENERIC_ERROR_MESSAGE);
			// The generic message string is used as a format pattern that takes the integer code.
			message =String.format(genericErrorMessage, getCode());
		}
		return message;
		
	}
}
