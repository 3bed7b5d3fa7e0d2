/*
 * Line drawn by its container instead of by a view of its own. calcDisplayRect turns the
 * coordinator's bounds and placement differences into start and end points plus an enclosing
 * display rectangle. paintForeground draws between the points, and Contains hit-tests against the
 * segment.
 */
package com.torrazo.unipaas.gui.low;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.prirara.java.elemnts.Rectangle;
import com.torrazo.richclient.gui.GuiMgControl;

/**
 * "logical" line: its bounds give the start point and, by width and height, the end point
 * (either may be negative). It is painted from point to point and hit near the segment.
 */
public class Line extends LogicalControl
{
	private Point _start = new Point(), _end = new Point();
	private int _lineWidth = 1;

	public Line(GuiMgControl gui, View parent)
	{
		super(gui, parent);
	}

	public int LineWidth() { return _lineWidth; }
	/**
	 * The width is kept at 1 or more, so 0 or a negative width becomes 1.
	 */
	public void LineWidth(int value) { _lineWidth = Math.max(1, value); Refresh(true); }

	/**
	 * Moves both points by the container's size change, the end also by the DX/DY placement, and
	 * sets the display rectangle around them.
	 */
	public void calcDisplayRect()
	{
		// The cast assumes the line belongs to a form, subform or group, whose coordinator is a
		// BasicCoordinator.
		BasicCoordinator coordinator = (BasicCoordinator) Coordinator();
		int dx = coordinator.getPlacementDif(PlacementData.PlacementDim.PLACE_X);
		int dy = coordinator.getPlacementDif(PlacementData.PlacementDim.PLACE_Y);
		_start.set(coordinator.X() + dx, coordinator.Y() + dy);
		// The end point is also moved by the DX/DY differences, so the line stretches with its
		// container. With X=10, Y=20, Width=30, Height=-15 and no differences, start is (10,20)
		// and end is (40,5).
		_end.set(coordinator.X() + coordinator.Width() + dx + coordinator.getPlacementDif(PlacementData.PlacementDim.PLACE_DX),
				coordinator.Y() + coordinator.Height() + dy + coordinator.getPlacementDif(PlacementData.PlacementDim.PLACE_DY));
		int left = Math.min(_start.x, _end.x), top = Math.min(_start.y, _end.y);
		// The rectangle is normalised. For the example points, left is 10, top is 5, the width is
		// 30 and the height is 15.
		coordinator.DisplayRect(new Rectangle(left, top, Math.abs(_end.x - _start.x), Math.abs(_end.y - _start.y)));
	}

	/**
	 * @return true when the point is within half the line width (at least 2 pixels) of the segment
	 */
	public boolean Contains(Point pt)
	{
		// A line width of 6 gives a tolerance of 3 pixels. Widths up to 4 give the 2 pixel
		// minimum.
		double tolerance = Math.max(2, _lineWidth / 2.0);
		return GuiUtils.ShortestDistance(pt, _start, _end) <= tolerance;
	}

	/**
	 * Left empty so lines paint no background or fill.
	 */
	@Override
	public void paintBackground(Canvas g, Rect rc, int bgColor, int fgColor, boolean toFill)
	{
	}

	@Override
	public void paintForeground(Canvas g, Rect rect, int fgColor)
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(fgColor);
		paint.setStrokeWidth(_lineWidth);
		g.drawLine(_start.x, _start.y, _end.x, _end.y, paint);
	}
}
