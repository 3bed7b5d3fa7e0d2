/*
 * Returns the platform's file path separator, '/' on Android.
 */
package com.prirara.java.elemnts;

import java.io.File;

public final class Path
{
	public static char DirectorySeparatorChar()
	{
		return File.separatorChar;
	}
}
