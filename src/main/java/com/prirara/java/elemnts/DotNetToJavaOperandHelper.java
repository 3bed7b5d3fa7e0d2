/*
 * Casts without throwing: a null or wrong-typed object yields null, since isInstance is false for
 * both.
 */
package com.prirara.java.elemnts;

public final class DotNetToJavaOperandHelper
{
	/**
	 * The object cast to the type, or null when it is not an instance of it.
	 */
	public static <T> T as(Class<T> type, Object obj)
	{
		return type.isInstance(obj) ? type.cast(obj) : null;
	}
}
