/*
 * Holds what a cursor needs after it is opened: its name, the index of its statement slot and the
 * input sqlda that was bound when it was opened.
 */
package com.torrazo.MgRIASQLiteGateway;

/**
 * An open SELECT: the statement slot it runs in and the parameters it was opened with.
 */
public class Sql3Cursor
{
	public Sql3Sqlda inputSqlda;
	public int stmtIdx; /* index of the statement in the gateway's stmtTbl */
	public String name;

	public Sql3Cursor(String name, int stmtIdx, Sql3Sqlda inputSqlda)
	{
		this.name = name;
		this.stmtIdx = stmtIdx;
		this.inputSqlda = inputSqlda;
	}
}
