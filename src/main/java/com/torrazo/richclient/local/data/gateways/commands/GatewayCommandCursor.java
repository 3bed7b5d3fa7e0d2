/*
 * Issues one cursor operation on the gateway, chosen by the Operation given at creation. The
 * runtime cursor's definition and data are wrapped once, in the constructor, into the adapter the
 * gateway works on.
 */
package com.torrazo.richclient.local.data.gateways.commands;

import com.torrazo.MgRIASQLiteGateway.SQLiteGateway;
import com.torrazo.richclient.local.LocalManager;
import com.torrazo.richclient.local.data.cursor.RuntimeCursor;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayAdapterCursor;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;

/**
 * One cursor request (prepare, open, fetch, insert, update, delete, close, release) on a runtime
 * cursor.
 */
public class GatewayCommandCursor extends GatewayCommandBase
{
	public enum Operation
	{
		PREPARE, OPEN, FETCH, INSERT, UPDATE, DELETE, CLOSE, RELEASE
	}

	private Operation operation;
	private GatewayAdapterCursor cursor;

	public GatewayCommandCursor(Operation operation, RuntimeCursor runtimeCursor, LocalManager localManager)
	{
		super(localManager);
		this.operation = operation;
		// The adapter is built from the parts the runtime cursor holds now; later calls to its
		// setters are not seen by this command.
		cursor = new GatewayAdapterCursor(runtimeCursor.getCursorDefinition(), runtimeCursor.getRuntimeCursorData());
	}

	@Override
	protected GatewayErrorCode run(SQLiteGateway gateway)
	{
		switch (operation)
		{
			case PREPARE:
				return gateway.crsrPrepare(cursor);
			case OPEN:
				return gateway.crsrOpen(cursor);
			case FETCH:
				return gateway.crsrFetch(cursor);
			case INSERT:
				return gateway.crsrInsert(cursor);
			case UPDATE:
				return gateway.crsrUpdate(cursor);
			case DELETE:
				return gateway.crsrDelete(cursor);
			case CLOSE:
				return gateway.crsrClose(cursor);
			// RELEASE falls to the default branch, so any operation without its own case releases
			// the cursor.
			default:
				return gateway.crsrRelease(cursor);
		}
	}
}
