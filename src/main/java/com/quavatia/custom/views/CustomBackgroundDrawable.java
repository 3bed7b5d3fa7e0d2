/*
 * Paints in two passes over one rectangle: a fill, flat or with a linear gradient, then a stroke
 * when the border width is above 0. The first constructor leaves the orientation null, which
 * selects the flat fill; the gradient constructor adds the end colour and orientation. One Paint
 * serves both passes, so its shader and style are set again before each.
 */
package com.quavatia.custom.views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Background of a control: a rounded rectangle filled with a colour or a gradient, with a border.
 * The owner is the control (view or logical control) the drawable was made for.
 */
public class CustomBackgroundDrawable extends Drawable
{
	private int _fillColor, _endColor, _borderColor, _cornerRadius, _borderWidth;
	private GradientDrawable.Orientation _orientation;
	private Object _owner;
	private Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomBackgroundDrawable(int fillColor, int borderColor, int cornerRadius, int borderWidth, Object owner)
	{
		_fillColor = fillColor;
		_borderColor = borderColor;
		_cornerRadius = cornerRadius;
		_borderWidth = borderWidth;
		_owner = owner;
	}

	public CustomBackgroundDrawable(int startColor, int endColor, GradientDrawable.Orientation orientation, int borderColor, int cornerRadius, int borderWidth, Object owner)
	{
		this(startColor, borderColor, cornerRadius, borderWidth, owner);
		_endColor = endColor;
		_orientation = orientation;
	}

	public Object Owner()
	{
		return _owner;
	}

	@Override
	public void draw(Canvas canvas)
	{
		Rect bounds = getBounds();
		// the border is drawn inside the bounds, so the fill starts half a border in
		float inset = _borderWidth / 2f;
		// Border 4 on bounds 0..100 gives a rect of 2..98; the stroke, centred on that edge, then
		// covers 0..4 and 96..100.
		RectF rect = new RectF(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);

		_paint.setStyle(Paint.Style.FILL);
		// While a shader is set, the paint draws the gradient instead of the flat colour.
		_paint.setShader(_orientation != null ? createGradient(rect) : null);
		_paint.setColor(_fillColor);
		canvas.drawRoundRect(rect, _cornerRadius, _cornerRadius, _paint);

		if (_borderWidth > 0)
		{
			// Drops the gradient so the border is drawn in its plain colour.
			_paint.setShader(null);
			_paint.setStyle(Paint.Style.STROKE);
			_paint.setStrokeWidth(_borderWidth);
			_paint.setColor(_borderColor);
			canvas.drawRoundRect(rect, _cornerRadius, _cornerRadius, _paint);
		}
	}

	private Shader createGradient(RectF r)
	{
		// Both points start at the top-left and each case moves the start or the end to the far
		// edge: LEFT_RIGHT runs from (left, top) to (right, top).
		float x0 = r.left, y0 = r.top, x1 = r.left, y1 = r.top;
		switch (_orientation)
		{
			case TOP_BOTTOM: y1 = r.bottom; break;
			case BOTTOM_TOP: y0 = r.bottom; break;
			case LEFT_RIGHT: x1 = r.right; break;
			case RIGHT_LEFT: x0 = r.right; break;
			case TL_BR: x1 = r.right; y1 = r.bottom; break;
			case BR_TL: x0 = r.right; y0 = r.bottom; break;
			case TR_BL: x0 = r.right; y1 = r.bottom; break;
			case BL_TR: y0 = r.bottom; x1 = r.right; break;
		}
		return new LinearGradient(x0, y0, x1, y1, _fillColor, _endColor, Shader.TileMode.CLAMP);
	}

	@Override
	public void setAlpha(int alpha)
	{
		_paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{
		_paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity()
	{
		// Rounded corners leave pixels uncovered, so the result is reported as translucent.
		return PixelFormat.TRANSLUCENT;
	}
}
