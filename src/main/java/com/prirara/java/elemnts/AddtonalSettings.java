/*
 * Holds a border style enum whose only value is None.
 */
package com.prirara.java.elemnts;

public class AddtonalSettings
{
	public enum BorderStyle
	{
		None
	}
}
