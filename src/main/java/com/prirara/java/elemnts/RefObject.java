/*
 * The caller reads argvalue after the call to see any value the callee stored.
 */
package com.prirara.java.elemnts;

/**
 * Holds a value that a called method may replace, as a by-reference argument does.
 */
public final class RefObject<T>
{
	public T argvalue;

	public RefObject(T refarg)
	{
		argvalue = refarg;
	}
}
