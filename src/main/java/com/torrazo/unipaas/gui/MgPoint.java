/*
 * A mutable pair of integer coordinates with public fields.
 */
package com.torrazo.unipaas.gui;

public class MgPoint {
	public int x;
	public int y;

	public MgPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
