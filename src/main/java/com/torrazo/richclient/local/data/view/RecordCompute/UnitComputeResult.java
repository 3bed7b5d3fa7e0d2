/*
 * Treats a missing error code as success, so a new result succeeds until setErrorCode is called
 * with a non-null code.
 */
package com.torrazo.richclient.local.data.view.RecordCompute;

/**
 * The result of computing a record or one of its units: success, or the error code.
 */
public class UnitComputeResult {
	private UnitComputeErrorCode errorCode;

	public UnitComputeErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(UnitComputeErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public boolean getSuccess() {
		return errorCode == null;
	}
}
