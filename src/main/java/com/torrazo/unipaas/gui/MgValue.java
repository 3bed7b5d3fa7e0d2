/*
 * Every field is public and mutable with no locking of its own, so any ordering between the
 * writing and reading threads must come from the caller.
 */
package com.torrazo.unipaas.gui;

import android.location.Location;

/**
 * Value carrier between the worker thread and the GUI thread for synchronous GUI calls
 */
public class MgValue {
	public String str;
	public String title;
	public long style;
	public int number;
	public boolean boolVal;
	public boolean bool1;
	public Object obj;
	public Location location;
}
