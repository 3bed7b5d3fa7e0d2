/*
 * Reports a gateway outcome through the ReturnResultBase interface. Success comes from the error
 * code alone, and the error code also serves as the error id.
 */
package com.torrazo.richclient.local.data.gateways;

import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.util.ReturnResultBase;

/**
 * Result of a gateway command: its GatewayErrorCode (SUCCESS by default) and the gateway's
 * description of a failure.
 */
public class GatewayResult extends ReturnResultBase
{
	private GatewayErrorCode errorCode = GatewayErrorCode.SUCCESS;
	private String errorDescription;

	/**
	 * A success with no description. LocalDataViewCommandFetchTopChunk starts from this before its
	 * first fetch.
	 */
	public GatewayResult()
	{
	}

	public GatewayResult(GatewayErrorCode errorCode, String errorDescription)
	{
		this.errorCode = errorCode;
		this.errorDescription = errorDescription;
	}

	public GatewayErrorCode getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(GatewayErrorCode errorCode)
	{
		this.errorCode = errorCode;
	}

	@Override
	public boolean getSuccess()
	{
		// A result built with a code other than SUCCESS and a null description still counts as a
		// failure.
		return errorCode == GatewayErrorCode.SUCCESS;
	}

	@Override
	public String getErrorDescription()
	{
		return errorDescription;
	}

	@Override
	public Object GetErrorId()
	{
		return errorCode;
	}
}
