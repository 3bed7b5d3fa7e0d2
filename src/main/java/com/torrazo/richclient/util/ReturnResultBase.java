/*
 * Base of the command results. Subclasses supply the success flag, the error id and the
 * description. The optional inner result lets one result wrap another, so callers can follow the
 * chain down to the first error.
 */
package com.torrazo.richclient.util;

/**
 * The outcome of a command: success, or an error id with its description. A result that wraps
 * another keeps it as its inner result.
 */
public abstract class ReturnResultBase
{
	private ReturnResultBase _innerResult;

	public abstract boolean getSuccess();

	public abstract String getErrorDescription();

	public abstract Object GetErrorId();

	public ReturnResultBase getInnerResult()
	{
		return _innerResult;
	}

	/**
	 * Protected, so only subclasses can set the wrapped result.
	 */
	protected void setInnerResult(ReturnResultBase innerResult)
	{
		_innerResult = innerResult;
	}
}
