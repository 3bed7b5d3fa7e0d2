/*
 * Holds two mutable ints with value equality, so two Sizes with the same width and height are
 * equal and hash alike.
 */
package com.prirara.java.elemnts;

/**
 * A width and a height in pixels.
 */
public class Size
{
	private int _width;
	private int _height;

	public Size()
	{
	}

	public Size(int width, int height)
	{
		_width = width;
		_height = height;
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
	 * True when both the width and the height are 0.
	 */
	public boolean isEmpty()
	{
		return _width == 0 && _height == 0;
	}

	@Override
	public boolean equals(Object obj)
	{
		// instanceof is false for null, so equals(null) is false.
		if (!(obj instanceof Size))
			return false;
		Size other = (Size) obj;
		return _width == other._width && _height == other._height;
	}

	@Override
	public int hashCode()
	{
		// 31 times the width plus the height: Size(2,3) hashes to 65.
		return 31 * _width + _height;
	}

	@Override
	public String toString()
	{
		return "{Width=" + _width + ", Height=" + _height + "}";
	}
}
