/*
 * Keeps the logical controls drawn directly on one container view and answers container-wide
 * questions about them. Controls are appended through Add, which each BasicCoordinator calls when
 * it is constructed. List order drives painting, hit testing from the last entry back, and the
 * extent reported by computeSize. The accumulated size change is read by each coordinator to move
 * and stretch its display rectangle. One StaticControlEditor is shared by the container's controls
 * and bound on demand by showTmpEditor and linkControlToEditor.
 */
package com.torrazo.unipaas.gui.low;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import com.prirara.java.elemnts.Rectangle;
import com.prirara.java.elemnts.Size;
import com.torrazo.editors.BoundsComputer;
import com.torrazo.editors.Editor;
import com.torrazo.editors.StaticControlEditor;

import java.util.ArrayList;

public class BasicControlsManager extends ContainerManager
{
	/**
	 * Created lazily by Add and null until the first control arrives, so every reader checks for
	 * null first.
	 */
	private ArrayList<LogicalControl>		_logicalControls;
	/**
	 * Running total built by addChange and read by each coordinator's getPlacementDif.
	 */
	private Point							_sizeChange	= new Point();
	/**
	 * Subtracted from the X placement offset in BasicCoordinator.getPlacementDif.
	 */
	public int								NegativeOffset;
	public StaticControlEditor tmpEditor = new StaticControlEditor(mainControl);
	public Point SizeChange() { return _sizeChange; }
	public void SizeChange(Point value) { _sizeChange = value; }
	public ArrayList<LogicalControl> LogicalControls() { return _logicalControls; }
	public void LogicalControls(ArrayList<LogicalControl> value) { _logicalControls = value; }
	
	public BasicControlsManager(View control)
	{
		super(control);
	}
	
	public MapData HitTest(Point pt, boolean findExact, boolean checkEnabled)
	{
		Point offset = ContainerOffset();
		// The caller's point is shifted in place into container coordinates before the
		// coordinators test it.
		pt.offset(-offset.x, -offset.y);
		if (_logicalControls != null)
		{
			for (int i = _logicalControls.size() - 1; i >= 0; i--) // reverse order so that the first control is tested last (first on top)
			{
				LogicalControl lg = _logicalControls.get(i);
				if (lg.canHit(checkEnabled))
				{
					// Each control's coordinator must be a BasicCoordinator, otherwise the cast
					// throws.
					if (((BasicCoordinator)lg.Coordinator()).Contains(pt))
					{
						// The first hit found wins; null is returned when no control contains the
						// point.
						return (new MapData(lg.GuiMgControl()));
					}
				}
			}
		}
		return null;
	}	
	
	public void Dispose()
	{
		if (_logicalControls != null)
		{
			for (LogicalControl lg : _logicalControls)
			{
				lg.Dispose();
			}
		}
	}
	
	public Editor getEditor(){
		return tmpEditor;
	}
	
	public void Add(LogicalControl lg)
	{
		if (_logicalControls == null)
			_logicalControls = new ArrayList<LogicalControl>();
		_logicalControls.add(lg);
	}
	
	public Point ContainerOffset()
	{
		if (mainControl.getTag() instanceof TagData)
		{
			TagData tag = (TagData)mainControl.getTag();
		}
		
		Point offset = new Point();

		return offset;
	}
	
	public void Paint(Canvas gr)
	{
		if (_logicalControls != null)
		{
			Point offset = ContainerOffset();
			for (LogicalControl lg : _logicalControls)
			{
				lg.paint(gr);
			}
		}
	}
	
	/**
	 * The result is the furthest right and bottom edge reached by any visible control, measured
	 * from the container origin.
	 */
	public Size computeSize()
	{
		Size size = new Size();
		if (_logicalControls != null)
		{
			for (LogicalControl lg : _logicalControls)
			{
				if (lg.Visible())
				{
					Rectangle rect = lg.getRectangle();
					int right;
					// A control at X 30 with width 10 gives a right edge of 40; a zero or negative
					// width counts only X, so it never pulls the edge left of its start.
					if(rect.Width() > 0)
						right = rect.X() + rect.Width();
					else
						right = rect.X();
						
					int bottom;
					if(rect.Height() > 0)
						bottom = rect.Y() + rect.Height();
					else
						bottom = rect.Y() ;
					
					if (right > size.Width())
						size.Width(right);
					if (bottom > size.Height())
						size.Height(bottom);
				}
			}
		}
		
		return size;
	}
	//@parm = The amount by which the display-rectangles should be changed to compensate for size change
	public void addChange(Point diff)
	{
		// Changes accumulate rather than replace: diffs of (10, 0) then (-4, 5) leave (6, 5).
		_sizeChange.offset(diff.x, diff.y);
	}
	
	public View showTmpEditor(LogicalControl lg) {
		View form = GuiUtils.FindForm(mainControl);
		// The form's tag must be a TagData; the shared editor is recorded there.
		TagData td = (TagData)form.getTag();
		td.TmpEditor = tmpEditor;
		// The editor's view is created only on first use and reused for every later control.
		linkControlToEditor(lg, tmpEditor, tmpEditor.Control() == null );
		return (View)tmpEditor.Control();
	}

    /**
     * Maps the view to the control and its row so events on it reach that control, copies the
     * control's properties, and sets the coordinator as bounds computer before Layout runs.
     */
    public void linkControlToEditor(LogicalControl lg, StaticControlEditor editor, boolean create) {
		View control;
		if (create) 
			control = (View) toControl(lg.GuiMgControl());
		else
			control = (View) editor.Control();
    	ControlsMap.getInstance().setMapData(lg.GuiMgControl(), lg._mgRow, control);
		editor.Control(control);
		lg.setProperties(control, true);
		editor.BoundsComputer = (BoundsComputer)lg.Coordinator();
		editor.Layout();
		lg.setPasswordToControl(control);
    }
}
