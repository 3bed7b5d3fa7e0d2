/*
 * Pairs a cursor definition with its runtime data, so gateway commands can carry both as one
 * object. GatewayCommandCursor wraps the two parts in a GatewayAdapterCursor when each command is
 * created.
 */
package com.torrazo.richclient.local.data.cursor;

import com.torrazo.richclient.local.data.gatewaytypes.CursorDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.RuntimeCursorData;

/**
 * A cursor of local data as the runtime holds it: what the gateway knows of it (its definition),
 * and the data it exchanges (ranges and record values).
 */
public class RuntimeCursor {
	private CursorDefinition cursorDefinition;
	private RuntimeCursorData runtimeCursorData;

	public RuntimeCursor(CursorDefinition cursorDefinition, RuntimeCursorData runtimeCursorData) {
		this.cursorDefinition = cursorDefinition;
		this.runtimeCursorData = runtimeCursorData;
	}

	public CursorDefinition getCursorDefinition() {
		return cursorDefinition;
	}

	/**
	 * Replacing a part here affects only commands created afterwards, since GatewayCommandCursor
	 * reads both parts in its constructor.
	 */
	public void setCursorDefinition(CursorDefinition cursorDefinition) {
		this.cursorDefinition = cursorDefinition;
	}

	public RuntimeCursorData getRuntimeCursorData() {
		return runtimeCursorData;
	}

	public void setRuntimeCursorData(RuntimeCursorData runtimeCursorData) {
		this.runtimeCursorData = runtimeCursorData;
	}
}
