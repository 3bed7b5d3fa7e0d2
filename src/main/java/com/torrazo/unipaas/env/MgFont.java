/*
 * A value object for a runtime font. equals and hashCode both use type face, height and style, so
 * two fonts built from the same values count as one key.
 */
package com.torrazo.unipaas.env;

/**
 * A font as the runtime describes it: type face, style bits (1 bold, 2 italic) and height in points.
 * Equal fonts share one entry of the fonts cache.
 */
public class MgFont {
	private String _typeFace;
	public int Style;
	public int Height;

	public MgFont(String typeFace, int height, int style) {
		_typeFace = typeFace;
		Height = height;
		Style = style;
	}

	public String TypeFace() {
		return _typeFace;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MgFont))
			return false;
		MgFont font = (MgFont) obj;
		// A null type face equals only another null type face.
		return Height == font.Height && Style == font.Style
				&& (_typeFace == null ? font._typeFace == null : _typeFace.equals(font._typeFace));
	}

	@Override
	public int hashCode() {
		// Combines the same three fields that equals compares, with a null type face counting as
		// 0, so equal fonts hash alike. For example, a null face with height 10 and style 1 gives
		// (0*31+10)*31+1 = 311.
		return ((_typeFace == null ? 0 : _typeFace.hashCode()) * 31 + Height) * 31 + Style;
	}
}
