/*
 * A mutable holder for one local error's handling decision: a quit flag that starts false, and a
 * display target that starts as STATUS unless one is passed to the constructor.
 */
package com.torrazo.richclient.local.ErrorHandling;

import com.torrazo.util.Enums;

/**
 * How one local error is handled: whether the operation quits, and where its description is
 * shown (on the status bar unless set otherwise).
 */
public class ErrorHandlingInfo {
	private boolean quit;
	private Enums.VerifyDisplay displayType = Enums.VerifyDisplay.STATUS;

	public ErrorHandlingInfo() {
	}

	public ErrorHandlingInfo(Enums.VerifyDisplay displayType) {
		this.displayType = displayType;
	}

	public boolean getQuit() {
		return quit;
	}

	public void setQuit(boolean quit) {
		this.quit = quit;
	}

	public Enums.VerifyDisplay getDisplayType() {
		return displayType;
	}

	public void setDisplayType(Enums.VerifyDisplay displayType) {
		this.displayType = displayType;
	}
}
