/*
 * The concrete result used by the runtime. It is either a success, a failure holding a message id
 * that is turned into text only when asked, or a wrapper that reports whatever its inner result
 * reports.
 */
package com.torrazo.richclient.util;

import com.torrazo.richclient.ClientManager;

/**
 * A runtime result: a success, a failure given by a message id (MsgInterface), or the result of
 * another layer passed on.
 */
public class ReturnResult extends ReturnResultBase
{
	private boolean _success;
	private String _errorId;

	public ReturnResult()
	{
		_success = true;
	}

	public ReturnResult(String errorId)
	{
		_success = false;
		_errorId = errorId;
	}

	/**
	 * Passes on the success and the error of the inner result.
	 */
	public ReturnResult(ReturnResultBase innerResult)
	{
		// Only the success flag is copied. The error id and the description are read from the
		// inner result each time they are asked for.
		_success = innerResult.getSuccess();
		setInnerResult(innerResult);
	}

	@Override
	public boolean getSuccess()
	{
		return _success;
	}

	/**
	 * The text of the error message, or null for a success.
	 */
	@Override
	public String getErrorDescription()
	{
		// An inner result comes before the own id, so a wrapper always reports the wrapped error,
		// even if it also has an id of its own.
		if (getInnerResult() != null)
			return getInnerResult().getErrorDescription();
		return _errorId != null ? ClientManager.getInstance().getMessageString(_errorId) : null;
	}

	@Override
	public Object GetErrorId()
	{
		// Returns null for a plain success, because no id was set.
		return getInnerResult() != null ? getInnerResult().GetErrorId() : _errorId;
	}
}
