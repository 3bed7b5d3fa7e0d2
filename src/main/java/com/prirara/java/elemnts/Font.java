package com.prirara.java.elemnts;

import android.graphics.Typeface;

public class Font 
{
	private Typeface _TypeFace;
	private int      _textSize;
	
	/**
	 * The platform default typeface at size 18 unless changed.
	 */
	public Font()
	{
		_TypeFace = Typeface.DEFAULT;
		_textSize = 18;
	}
	
	
	public Typeface typeface() {
		return _TypeFace;
	}
	public void typeface(Typeface value) {
		this._TypeFace = value;
	}
	public int TextSize() {
		return _textSize;
	}
	public void TextSize(int value) {
		this._textSize = value;
	}
		
}
