/*
 * Holds argument strings in the order they were added; getArg throws IndexOutOfBoundsException for
 * an index outside zero to getSize minus one.
 */
package com.torrazo.richclient.rt;

import java.util.ArrayList;

/**
 * The arguments a task is called with
 */
public class ArgumentsList {
	private ArrayList<String> _args = new ArrayList<String>();

	public void add(String arg) {
		_args.add(arg);
	}

	public int getSize() {
		return _args.size();
	}

	public String getArg(int idx) {
		return _args.get(idx);
	}
}
