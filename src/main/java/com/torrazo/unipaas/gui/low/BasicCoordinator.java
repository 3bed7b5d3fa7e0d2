/*
 * Holds the position and size of one logical control in a static container and derives its display
 * rectangle from them. Each setter of X, Y, Width or Height invalidates the control when the value
 * changes and then recomputes DisplayRect. The recomputation adds offsets that scale the manager's
 * accumulated size change by the control's placement percentages. Hit testing and editor layout
 * read that rectangle. Text controls use the manager's shared temporary editor, whose view is
 * handed out only while it is mapped to this control.
 */
package com.torrazo.unipaas.gui.low;

import android.graphics.Point;
import android.view.View;

import com.prirara.java.elemnts.Rectangle;
import com.torrazo.editors.BoundsComputer;
import com.torrazo.editors.StaticControlEditor;

public class BasicCoordinator implements ICoordinator, BoundsComputer
{
	private BasicControlsManager	_staticControlsManager;
	private LogicalControl			_lg;
	private Rectangle DisplayRect;
	/**
	 * Only text controls use the shared editor.
	 */
	private boolean					_supportEditor()	{ return (_lg.GuiMgControl().isTextControl()); }

	
	public void DisplayRect(Rectangle value) { DisplayRect = value; }
	public Rectangle DisplayRect() { return DisplayRect; }

	public BasicCoordinator(LogicalControl lg)
	{
		_lg = lg;
		// The control's container manager must be a BasicControlsManager; Add puts the control
		// into the lists the manager paints, hit-tests and sizes.
		_staticControlsManager = (BasicControlsManager)lg.ContainerManager();
	    _containerControl = _staticControlsManager.mainControl;
		_staticControlsManager.Add(lg);
	}
	
	//@parm = The given cell-rectangle without any offsetting / padding in it
	public Rectangle computeEditorBounds(Rectangle cellRectangle)
	{
		Point offset = _staticControlsManager.ContainerOffset();
		Rectangle rect = DisplayRect;
		rect.Offset(offset.x, offset.y);
		
		return rect;
	}
	
	
	private int				_x;
	public  int				X() { return _x; }
	/**
	 * Invalidation happens only when the value changed, but the display rectangle is recomputed on
	 * every set.
	 */
	public  void			X(int value) { boolean changed = (_x != value); _x = value; Refresh(changed); calcDisplayRect(); }
	
	private int				_y;
	public int				Y() { return _y; }
	public void				Y(int value) { boolean changed = (_y != value); _y = value; Refresh(changed); calcDisplayRect(); }
	
	private int				_height;
	public int				Height() { return _height; }
	public void				Height(int value) { boolean changed = (_height != value); _height = value; Refresh(changed); calcDisplayRect(); }
	
	private int				_width;
	public int				Width() { return _width; }
	public void				Width(int value) { boolean changed = (_width != value); _width = value; Refresh(changed); calcDisplayRect(); }
	
	private boolean			_refreshNeeded;
	public boolean			RefreshNeeded() { return _refreshNeeded; }
	public void				RefreshNeeded(boolean value) { _refreshNeeded = value; }

	/**
	 * Scales the manager's size change by this control's placement percentage for one dimension: a
	 * width change of 200 with an X placement of 25 gives 200 * 25 / 100 = 50, less
	 * NegativeOffset. Integer division truncates toward zero, so -30 at 25 percent gives -7.
	 */
	public int getPlacementDif(PlacementData.PlacementDim placementDim)
	{
		int result = 0;
		boolean containerRightToLeft = false;
		
		
		switch (placementDim)
		{
			case PLACE_X:
				result = (_staticControlsManager.SizeChange().x * (_lg.placementData.getPlacement(placementDim, containerRightToLeft)) / 100);
				result -= _staticControlsManager.NegativeOffset;
				break;
			case PLACE_DX:
				result = (_staticControlsManager.SizeChange().x * (_lg.placementData.getPlacement(placementDim, containerRightToLeft)) / 100);
				break;
				
			case PLACE_Y:
			case PLACE_DY:
				// Y and height both use the vertical change; only X subtracts NegativeOffset.
				result = (_staticControlsManager.SizeChange().y * (_lg.placementData.getPlacement(placementDim, containerRightToLeft)) / 100);
				break;
		}
		return result;
	}
	
	public void Refresh(boolean changed)
	{
		if (changed)
			_lg.Invalidate(true);
	}

	private View	_containerControl;
	
	public View getEditorControl()
	{
	  if (_supportEditor())
	  {
		// The editor is shared by every text control of the container, so its view may currently
		// be linked to another control.
		StaticControlEditor staticControlEditor = getEditor();
        View view = (View) staticControlEditor.Control();
        if (view != null)
        {
          // Verify that the editor in use belongs to this control, if not do not bother about it.
          MapData mapData = ControlsMap.getInstance().getMapData(view);
          if (mapData != null && (_lg.GuiMgControl() == mapData.getControl()))
            return view;
        }   
      }
	  return null;
	}
	
	public void Refresh(boolean changed, boolean wholeParent)
	{
		if (changed)
			_lg.Invalidate(wholeParent);
	}
 
	/**
	 * Lines compute their own geometry; other controls get the stored bounds moved by the X and Y
	 * offsets and stretched by the width and height offsets, so X 10 and width 50 with offsets 5
	 * and 20 become X 15 and width 70.
	 */
	public void calcDisplayRect()
	{
		if (_lg instanceof Line)
		{
			((Line)_lg).calcDisplayRect();
		}
		else
		{
			Rectangle rect = new Rectangle(_x, _y, _width, _height);
			
			boolean containerRightToLeft = false;
			rect.X(rect.X() + getPlacementDif(PlacementData.PlacementDim.PLACE_X));
			rect.Y(rect.Y() + getPlacementDif(PlacementData.PlacementDim.PLACE_Y));
			rect.Height(rect.Height() + getPlacementDif(PlacementData.PlacementDim.PLACE_DY));
			int dx = getPlacementDif(PlacementData.PlacementDim.PLACE_DX);
			rect.Width(rect.Width() + dx);
			if (containerRightToLeft)
				rect.X(rect.X() - dx);
			
			DisplayRect = rect;

		}
	}

	public Rectangle getRectangle() 
	{ 
		return  DisplayRect;
	}
	
	// the point is already shifted according to static-container coordinates
	public boolean Contains(Point pt)
	{
		// Lines test the point against their own shape; other controls use DisplayRect, so
		// calcDisplayRect must have run at least once.
		return (_lg instanceof Line) ? ((Line)_lg).Contains(pt) : DisplayRect.Contains(pt);
	}
	
	public StaticControlEditor getEditor()
	{
		// Returns null for controls that are not text controls.
		return (_supportEditor() ? _staticControlsManager.tmpEditor : null);
	}
}
