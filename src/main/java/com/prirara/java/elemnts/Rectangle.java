/*
 * Stores position and size as four mutable ints and turns them into Android types for drawing and
 * hit tests.
 */
package com.prirara.java.elemnts;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * A rectangle given by its top-left corner, width and height.
 */
public class Rectangle
{
	private int _x;
	private int _y;
	private int _width;
	private int _height;

	public Rectangle()
	{
	}

	public Rectangle(int x, int y, int width, int height)
	{
		_x = x;
		_y = y;
		_width = width;
		_height = height;
	}

	public int X() {
		return _x;
	}
	public void X(int value) {
		_x = value;
	}
	public int Y() {
		return _y;
	}
	public void Y(int value) {
		_y = value;
	}
	public int Width() {
		return _width;
	}
	public void Width(int value) {
		_width = value;
	}
	public int Height() {
		return _height;
	}
	public void Height(int value) {
		_height = value;
	}

	/**
	 * The same area as an Android Rect (left, top, right, bottom).
	 */
	public Rect Bounds()
	{
		// Right and bottom are x+width and y+height: (10,20,30,40) gives Rect(10,20,40,60).
		return new Rect(_x, _y, _x + _width, _y + _height);
	}

	public void Offset(int dx, int dy)
	{
		// Moves the corner only; width and height stay the same.
		_x += dx;
		_y += dy;
	}

	/**
	 * True when the point lies inside; the right and bottom edges are outside.
	 */
	public boolean Contains(Point pt)
	{
		// With x=10 and width=30, a point at x=39 is inside and x=40 is not; a zero or negative
		// width contains nothing.
		return pt.x >= _x && pt.x < _x + _width && pt.y >= _y && pt.y < _y + _height;
	}
}
