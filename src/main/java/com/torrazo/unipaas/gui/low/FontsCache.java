/*
 * Turns MgFont descriptions into Android typefaces with a text size, and caches the result through
 * ResourcesCache, which calls createInstance to build each entry. The single shared instance is
 * created lazily under a class lock.
 */
package com.torrazo.unipaas.gui.low;

import android.graphics.Typeface;

import com.prirara.java.elemnts.Font;
import com.torrazo.unipaas.env.MgFont;

// stores pairs of font objects and their creation parameters
public class FontsCache extends ResourcesCache<MgFont, com.prirara.java.elemnts.Font>
{
	private static FontsCache _instance = null;
	
	private FontsCache()
	{
	}
	
	public static FontsCache getInstance()
	{
		if (_instance == null)
		{
			synchronized (FontsCache.class)
			{				
				// The second check inside the lock stops two threads that both saw null from each
				// creating an instance.
				if (_instance == null)
				{
					_instance = new FontsCache();
				}
			}
		}
		return _instance;
	}
	
	public static int getFontStyle(int style)
	{
		int GuiFontStyle = 0;
				
		// Bit 2 maps to ITALIC and bit 1 to BOLD. For example, style 3 yields BOLD | ITALIC, which
		// equals BOLD_ITALIC.
		if ((style & 2) != 0)
			GuiFontStyle |= Typeface.ITALIC;
		
		if ((style & 1) != 0)
			GuiFontStyle |= Typeface.BOLD;
		
		return GuiFontStyle;
	

	}
	public static int FontStyle2Style(int fstyle)
	{
		int style = 0;

		if ((fstyle & 2) != 0)
			style |= Typeface.ITALIC;
		
		if ((fstyle & 1) != 0)
			style |= Typeface.BOLD;

		return style;
	}

	@Override
	protected Font createInstance(MgFont mgFont)
	{
		Typeface returnFont = Typeface.create( mgFont.TypeFace(),getFontStyle(mgFont.Style));
		Font ReturnValue = new Font();
		ReturnValue.typeface(returnFont);
		// The height in points is converted to pixels as height × dpi / 72. For example, 12 at 160
		// dpi gives 26.67, which is truncated to 26.
		ReturnValue.TextSize((int) (mgFont.Height * GuiUtils.getYDisplayPixelsPerInch() / 72.0F));

		return ReturnValue;
	}
}
