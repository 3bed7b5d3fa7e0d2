/*
 * Repositions and resizes a container's children when the container's size changes, moving and
 * stretching each one by the percentages in its PlacementData. layout reads the container's new
 * bounds and compares them with the bounds kept from the previous pass, then clamps the delta with
 * limitPlacement. It then feeds the delta through ControlPlacement to each child view and to each
 * logical control of the container's BasicControlsManager. After each pass,
 * computeAndUpdateLogicalSize measures the children; on a FormBase whose measured size differs, it
 * sets secondPlacementNeeded and a new target rectangle, so layout runs at most one extra pass.
 * updateMoveValue and fixRounding balance integer rounding using the PlacementData accumulators.
 */
package com.torrazo.unipaas.gui.low;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.prirara.java.elemnts.Size;
import com.torrazo.editors.StaticControlEditor;
import com.torrazo.unipaas.gui.low.PlacementData.Axe;
import com.torrazo.unipaas.gui.low.PlacementData.PlacementDim;
import com.torrazo.util.Logger;
import com.quavatia.custom.views.FormBase;
import com.quavatia.custom.views.MgGroupBox;
import com.quavatia.custom.views.MyForm;
import com.quavatia.custom.views.Subform;
import com.quavatia.custom.views.TableControl;
import com.quavatia.custom.views.Wallpaper;
import com.quavatia.myact.EmptyWindow;
import com.quavatia.myact.GlobalClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class PlacementLayout
{
	/**
	 * Logical content size measured by computeSize at the end of the last pass.
	 */
	private 	Point _prevLogicalSize;
	/**
	 * Bounds of the main composite after the last completed pass; each layout subtracts its size
	 * from the new bounds to get the delta.
	 */
	private 	Rect  _prevRect = new Rect();
	/**
	 * Target bounds for the current pass; updateAutoScrollMinSize overwrites it with the content
	 * size when it requests a second pass.
	 */
	private     Rect _nextRect = new Rect();
	/**
	 * Random number that ties together the log lines of one layout call.
	 */
	private     int placementId;
	private     View _mainComposite;
	/**
	 * Set by updateAutoScrollMinSize when a form's content size differs from its current size;
	 * this is the condition of the loop in layout.
	 */
	boolean secondPlacementNeeded;
	
	/**
	 * The caller's Rect is stored as _prevRect and mutated in place, both here and by later layout
	 * calls, rather than copied.
	 */
	public  PlacementLayout(View mainComposite, Rect rect, boolean initLogSize)
	{
		_mainComposite = mainComposite;
		if (mainComposite  instanceof MyForm) // the form's size is computed from its children
		{				
			// computeSize never returns less than the rect's own size, so the form only grows;
			// rect (10,20,110,220) with children reaching 150x180 becomes (10,20,160,220).
			Point point = computeSize((ViewGroup)mainComposite, rect.width(), rect.height());
			rect.right  = point.x + rect.left;
			rect.bottom = point.y + rect.top;
			if (((MyForm)mainComposite).GetisPopup())
			{ // popup forms are placed at the origin
				// Shifting keeps width and height, so (10,20,160,220) becomes (0,0,150,200).
				rect.right = rect.right - rect.left;
				rect.bottom = rect.bottom - rect.top;
				rect.top = 0;
				rect.left = 0;
			}
		}

		
		 	Logger.getInstance().writeDevToLog(String.format("PlacementLayout::ctor  setting _prevRect=(%d,%d,%d,%d), this=%s", 
             		rect.left, rect.top, rect.right, rect.bottom,mainComposite,this));
		_prevRect = rect;

		int nonClientAreaHeight = 0;
		int nonClientAreaWidth = 0;
		_prevRect.bottom += nonClientAreaHeight;
		_prevRect.right += nonClientAreaWidth;		
		secondPlacementNeeded = false;
	}


	/**
	 * Returns how far the visible non-Wallpaper children reach to the right and bottom, measured
	 * from the container's origin. The result is at least minWidth x minHeight and at least the
	 * static controls manager's computed size. A TableControl instead reports its current view
	 * size and ignores the minimums.
	 */
	protected Point computeSize(ViewGroup container, int minWidth, int minHeight)
	{
		int width = 0, height = 0;
		if (!(container instanceof TableControl))
		{
			for (int Index = 0; Index < container.getChildCount(); Index++)
			{
				View Child = container.getChildAt(Index);
				if ((isControlVisible(container, Child)) && !(Child instanceof Wallpaper))
				{
					Rect rect = GuiUtils.getBounds(Child);
					// Width is taken from the right edge, so a child at left 40 with width 60
					// raises it to 100.
					width =  Math.max(width, rect.left + rect.width());
					height = Math.max(height, rect.top + rect.height());
				}
			}

			width  = Math.max(minWidth, width);
			height = Math.max(minHeight, height);

			Size size = new Size();
			BasicControlsManager staticControlsManager = findStaticControlManager(container);
			if (staticControlsManager != null)
				size = staticControlsManager.computeSize();			

			return new Point(Math.max(width, size.Width()), Math.max(height, size.Height()));
		}
		else
		{
			return new Point(container.getWidth(),container.getHeight());
		}
		
	}	
	
	/**
	 * Only the child's own visibility is checked; the parent argument is not consulted.
	 */
	private static boolean isControlVisible(View parent, View control)
	{
		return control.getVisibility() == View.VISIBLE;
	}

	/**
	 * Each pass throws IllegalStateException if the container is not a ViewGroup. Only the first
	 * pass reads fresh bounds; a second pass reuses the _nextRect chosen by
	 * updateAutoScrollMinSize. At the end of every pass, _prevRect takes the new bounds, so the
	 * next call measures change from there.
	 */
	public void layout(Object container, Object event)
	{
		secondPlacementNeeded = false;
		placementId = (new Random()).nextInt(100000);
		  // Set only in the first pass but declared outside the loop, so it also counts as a move
		  // on the second pass.
		  boolean isPopUp = false;
		Logger.getInstance().writeDevToLog(String.format("PlacementLayout::layout  Strarting placement on view=%s, id=%d",
				    container,placementId));
		do
		{
			if (secondPlacementNeeded)
				Logger.getInstance().writeDevToLog(String.format("PlacementLayout::layout  Entering second placement, id=%d", 
						placementId));
		if (!(container instanceof ViewGroup))
			throw new java.lang.IllegalStateException("PlacementLayout::layout  placement layout called for non ViewGroup control!");

		ViewGroup containerControl = (ViewGroup) container;

		if (!secondPlacementNeeded)
		{
			if (_mainComposite  instanceof MyForm)
			{    
					
				// A MyForm is measured by its top layout and placed at origin 0,0.
				int width = ((MyForm)_mainComposite).getTopLayout().getWidth();
				int height = ((MyForm)_mainComposite).getTopLayout().getHeight();
				if (((MyForm)_mainComposite).GetisPopup() && ((width == 0) || (height==0))) // popup not sized yet: keep the previous rectangle
				{
					isPopUp = true;
					_nextRect.set(_prevRect);
				}
				else
					_nextRect.set(0, 0, width, height);
			}
			else
			 if (_mainComposite instanceof Subform)
			 {
					 _nextRect =   GuiUtils.getBounds(_mainComposite);
					 // When the subform is its own container view, its recorded containerSize
					 // follows the new bounds.
					 if (((Subform)_mainComposite).getContainerView()==_mainComposite)
						  ((Subform)_mainComposite).containerSize.set(_nextRect); 
			 }
			else
			_nextRect =   GuiUtils.getBounds(_mainComposite);
				
		}
		Logger.getInstance().writeDevToLog(String.format("PlacementLayout::layout  _nextRect(%d,%d) _prevRect(%d,%d), id=%d", 
				_nextRect.width(), _nextRect.height(),
                _prevRect.width(), _prevRect.height(),placementId));

		Point actualPlacement = new Point(0, 0);
		// Children are recomputed on every pass except a MyForm's second pass, where they move
		// only if the size changed or the form is an unsized popup.
		boolean forceChildRecalculation = (!(_mainComposite instanceof MyForm)
				|| !secondPlacementNeeded);
		boolean compositeMoved = ((_nextRect.width() - _prevRect.width()) != 0
				|| (_nextRect.height() - _prevRect.height()) != 0 || isPopUp);

		if (compositeMoved || forceChildRecalculation)
		{
			int deltaX = _nextRect.width() - _prevRect.width();
			int deltaY = _nextRect.height() - _prevRect.height();
			Logger.getInstance().writeDevToLog(String.format("PlacementLayout::layout  deltaX=%d deltaY=%d, id=%d",  
					deltaX,deltaY,placementId));				                                           
			// limitPlacement runs only on a real size change; otherwise actualPlacement stays
			// (0,0) while the children are still visited with it.
			if (deltaX != 0 || deltaY != 0)
			{
				actualPlacement = limitPlacement(containerControl, deltaX,
						deltaY, _nextRect);
			}

			// Children of a TableControl container are not placed here.
			if (!(containerControl instanceof TableControl))
			{
				ArrayList<Object> controlsList = GetControlsList(containerControl);
				BasicControlsManager staticControlsManager = findStaticControlManager(containerControl);
				// The static controls manager receives the same clamped delta before any child is
				// visited.
				if (staticControlsManager != null)
					staticControlsManager.addChange(actualPlacement);
				Iterator<Object> iterator = controlsList.iterator();
				while (iterator.hasNext())
				{
					// Each item is either a child View or a LogicalControl, and ControlPlacement
					// dispatches on its type.
					ControlPlacement(iterator.next(), actualPlacement);
				}

				// getStaticControls is non-null exactly when findStaticControlManager finds a
				// manager.
				if (getStaticControls(containerControl) != null)
				{
					// notify change
					containerControl.invalidate();
				}
			}
		}
        	
         // The new bounds are committed before measuring, so computeAndUpdateLogicalSize uses them
         // as the minimum size.
         _prevRect.set(_nextRect);

		if (isRTL(containerControl))
			gui_upd_win_scroll_bars_hebrew(containerControl);

		this.computeAndUpdateLogicalSize(containerControl);

		}while (secondPlacementNeeded);
	}
	
	/**
	 * Computes and updates the logical size.
	 */
	public void computeAndUpdateLogicalSize(View mainControl)
	{
		// The committed bounds act as a floor; bounds of 300x400 with children reaching 350x200
		// give a logical size of 350x400.
		int minWidth = _prevRect.width();
		int minHeight = _prevRect.height();
		// mainControl must be a ViewGroup, or the cast throws ClassCastException.
		_prevLogicalSize = computeSize((ViewGroup)mainControl, minWidth, minHeight);
		updateAutoScrollMinSize(mainControl, 
				new Size(_prevRect.width(),_prevRect.height()),
				new Size(_prevLogicalSize.x, _prevLogicalSize.y));
	}

	/**
	 * Acts only on FormBase controls. On a first pass whose logical size differs from the current
	 * size, it requests a second pass and adds scrolling on each axis where the content is larger.
	 * Otherwise it ends placement and applies _nextRect as layout params. A MyForm also resumes
	 * layout at that point, sizes a popup window, reattaches its container view and restores
	 * focus.
	 */
	void updateAutoScrollMinSize(View mainControl,Size prevSize, Size newSize)
	{
		if (mainControl instanceof FormBase)
		{

			if (!(secondPlacementNeeded) && ((prevSize.Width() != newSize.Width())
					|| (prevSize.Height() != newSize.Height())))
				//this is the first placement at this time and the size has changed.
			{
				secondPlacementNeeded = true;

				// With a current size of 300x400 and a logical size of 350x400, only horizontal
				// scrolling is added, and the second pass targets 350x400.
				if (newSize.Height() > prevSize.Height())
					((FormBase)mainControl).addVerticalScroll();
			
			if (newSize.Width() > prevSize.Width())
				((FormBase)mainControl).addHorizontalScroll();
			
				// The second pass lays the children out against the full content size.
				_nextRect.set(0, 0, newSize.Width(), newSize.Height());
			}
			else
			{
				// The second pass always lands here, whatever the sizes, which caps layout at two
				// passes.
				secondPlacementNeeded = false;
				if (mainControl instanceof MyForm)
				{
					MyForm myForm = (MyForm)mainControl;
					myForm.layoutSuspended = false;

					Logger.getInstance().writeDevToLog("PlacementLayout::updateAutoScrollMinSize  finished placement on myForm, id:%d "+String.valueOf(placementId));
					
					if (myForm.GetisPopup())
					{						
						if (myForm.getTopLayout().getParent() instanceof FrameLayout)
						{
							ViewGroup.LayoutParams p = ((FrameLayout)myForm.getTopLayout().getParent()).getLayoutParams();
							// Only the height of the popup's FrameLayout parent is set; the width
							// is set on the window below.
							p.height = _nextRect.height();
							((FrameLayout)myForm.getTopLayout().getParent()).setLayoutParams(p);
						}
						int leftPad  = GlobalClass.GetApp().ActiveWindow.getWindow().getDecorView().getPaddingLeft();
						int rightPad = GlobalClass.GetApp().ActiveWindow.getWindow().getDecorView().getPaddingRight();
						// The window width includes the decor view's horizontal padding so the
						// content keeps _nextRect's width; 300 with paddings of 8 and 8 gives 316.
						GlobalClass.GetApp().ActiveWindow.getWindow().setLayout(_nextRect.width()+leftPad+rightPad,	WindowManager.LayoutParams.WRAP_CONTENT);
					}
					((EmptyWindow)myForm.getContext()).setContentView(myForm.getContainerView());
					GuiUtilsBase.SetLayoutParams(myForm,_nextRect);
					
					// Focus returns to the control recorded in the form's tag data after the form
					// has been laid out.
					if(((TagData)myForm.getTag()).LastFocusedControl() != null)
						((TagData)myForm.getTag()).LastFocusedControl().requestFocus();
				}
				else GuiUtilsBase.SetLayoutParams(mainControl, _nextRect);
			}
		}
	}
	
	/**
	 * Finds the control manager for the static controls contained in the form.
	 * null is returned if no manager was found.
	 */
	BasicControlsManager findStaticControlManager(View mainControl)
	{
		BasicControlsManager staticControlsManager = null;

		// A non-null tag is cast to TagData; a container manager of any other type gives null.
		if ((mainControl.getTag() != null) && (((TagData) mainControl.getTag()).ContainerManager() instanceof BasicControlsManager))				
			staticControlsManager = (BasicControlsManager) ((TagData) mainControl.getTag()).ContainerManager();


		return staticControlsManager;
	}	

     /**
      * Returns null rather than an empty list when there is no manager, and callers check for
      * null.
      */
     public ArrayList<LogicalControl> getStaticControls(View mainControl)
 		{
 		
 			BasicControlsManager staticControlsManager = findStaticControlManager(mainControl);
 			return (staticControlsManager != null) ? staticControlsManager.LogicalControls() : null;
 		}
     
      /**
       * Moves and resizes one child by its share of actualPlacement. Scroll views are unwrapped
       * first, and editor views and MyForm are skipped. Without PlacementData, a Subform or group
       * box only receives its placement event. Otherwise the X and Y shifts and then the width and
       * height growth are computed, corrected for rounding and applied; tables are delegated to
       * their TableManager. LogicalControls are recalculated instead.
       */
      private void ControlPlacement(Object o,  Point actualPlacement )
      {
      	if (o instanceof View)
      	{      	
      		
      		
      	// Nested scroll views are unwrapped repeatedly, so the view that gets placed is the
      	// innermost scrolled content.
      	while (o instanceof ScrollView ||
      			o instanceof HorizontalScrollView)
      		o = ((ViewGroup)o).getChildAt(0);
      	
     	   View control = (View)o;

      	if ((isMagicControl(control)) && !(control instanceof MyForm))
      	{
      		Rect ctrlRect;
      		
      		// For a Subform, the bounds of its container view are moved, not those of the subform
      		// view itself.
      		if (control instanceof Subform)
      		   ctrlRect  = Bounds(((Subform)control).getContainerView());
      		else
      		  ctrlRect  = Bounds(control);
      		// Always false here, so the right-to-left adjustments below never apply.
      		boolean containerRightToLeft = false;
      		   
      		final PlacementData  placementData = PlacementData(control);
      		if (placementData == null)
      		{
      			if (control instanceof Subform)
      				FormHandler.getInstance().handleEvent(HandlerBase.EventType.PLACEMENT_LAYOUT, control, null);
      			if (control instanceof MgGroupBox)
      				GroupHandler.getInstance().handleEvent(HandlerBase.EventType.PLACEMENT_LAYOUT, control, null);
      		}
      		else
      		{
      			// An actualPlacement.x of 50 with an X placement of 20 shifts the control right by
      			// 10.
      			int xChange = updateMoveValue(placementData,actualPlacement.x,PlacementDim.PLACE_X,0,containerRightToLeft);
   				ctrlRect.left += xChange;
   				ctrlRect.right += xChange;
   				
      			int yChange =updateMoveValue(placementData,actualPlacement.y,PlacementDim.PLACE_Y,0,containerRightToLeft);
   				ctrlRect.top  += yChange;
   				ctrlRect.bottom += yChange;
         
      			// A DX placement of 80 with an actualPlacement.x of 50 grows the width by 40.
      			int dx =updateMoveValue(placementData,actualPlacement.x,PlacementDim.PLACE_DX,xChange,containerRightToLeft);
      			int dy =updateMoveValue(placementData,actualPlacement.y,PlacementDim.PLACE_DY,yChange,containerRightToLeft);

      			// When X+DX is 100, shift and growth must sum to the full delta; a shift of 10 and
      			// growth of 39 on a delta of 50 become 10 and 40.
      			dx = fixRounding (xChange, dx, actualPlacement.x, Axe.X,placementData,containerRightToLeft);
      			dy = fixRounding (yChange, dy, actualPlacement.y, Axe.Y,placementData,containerRightToLeft);

      			if (control instanceof TableControl)
      			{
      				TableManager tableManager= GuiUtils.getTableManager((TableControl)control);
      				int minHeight = tableManager.getMinHeight();
      				// Table height never drops below the table manager's minimum height.
      				ctrlRect.bottom = ctrlRect.top  + Math.max(ctrlRect.height() + dy, minHeight);
      				int prevWidth = ctrlRect.width();
      				// The table manager may adjust the width change, and it receives the old width
      				// so it can resize columns.
      				dx = tableManager.computeWidthPlacement(dx);
          			ctrlRect.right += dx;
          			if (containerRightToLeft)
          				ctrlRect.left -= dx;
      				boolean resizeColumns=true;
       				GuiUtils.getTableManager((TableControl)control).executePlacement(
      						prevWidth, dx, ctrlRect, resizeColumns);
      			}
      			else
      			{
      				ctrlRect.right += dx;
      				if (containerRightToLeft)
      					ctrlRect.left -= dx;
      				ctrlRect.bottom += dy;
          			boolean doChange = true;	

          			if (control instanceof Subform)
          			{
              			// Subform bounds are applied to its container view and recorded in
              			// containerSize.
              			GuiUtils.setBounds(((Subform)control).getContainerView(),ctrlRect,doChange);	
              		    ((Subform)control).containerSize.set(ctrlRect);
          			}
          			else
          			   GuiUtils.setBounds(control, ctrlRect, doChange);
          			// Placement events fire only after the new bounds are set.
          			if (control instanceof Subform)
          				FormHandler.getInstance().handleEvent(HandlerBase.EventType.PLACEMENT_LAYOUT, control, null);
          			if (control instanceof MgGroupBox)
          				GroupHandler.getInstance().handleEvent(HandlerBase.EventType.PLACEMENT_LAYOUT, control, null);
      			}

      		}
      	}
      	}
      	
      else 
      	 if (o instanceof LogicalControl)
      	{
    		  ReCalculateAndRefresh(o);
     	}
      }

		// method that sets new location and size for logical control for
		// appropriate physical control
		private static void ReCalculateAndRefresh(Object obj)
		{
			// The coordinator must be a BasicCoordinator; its display rectangle is recomputed,
			// then its editor, if it has one, is laid out again.
			final BasicCoordinator staticControl = (BasicCoordinator)((LogicalControl)obj).Coordinator();

			staticControl.calcDisplayRect();
			if ((staticControl.getEditorControl() != null)) {
				StaticControlEditor staticControlEditor = staticControl.getEditor();
				
				if (staticControlEditor != null)
					staticControlEditor.Layout();
			}
		}
		
		boolean isMagicControl(Object obj)
		{
			View ctrl = null;
			if (obj instanceof View)
				ctrl = (View)obj;
			// Returns true for non-View objects, for views without a TagData tag and for views
			// whose TagData is not marked IsEditor; only editor views return false.
			return (ctrl == null) || !(ctrl.getTag() instanceof TagData) || !(((TagData) ctrl.getTag()).IsEditor);
		} 
       
		/**
		 * Finds the most negative left edge among non-editor items. If any item lies left of 0, it
		 * records that offset on the static controls manager. It then moves each non-editor view's
		 * left edge right by the offset, while logical controls are only recalculated.
		 */
		void gui_upd_win_scroll_bars_hebrew(View containerControl)
        {
               int leftDX = 0;

               ArrayList<Object> controlsList = GetControlsList((ViewGroup) containerControl);
               Iterator<Object> iterator = controlsList.iterator();
               while (iterator.hasNext())
               {
                   Object item = iterator.next();
            	   if (isMagicControl(item))
            	   {
            		   Rect  clientRect = Bounds(item);
            		   // leftDX starts at 0, so it only goes negative when an item extends past
            		   // the left edge; lefts of 5, -12 and -3 give -12.
            		   leftDX = Math.min(clientRect.left, leftDX);
            	   }
               }
               
               if (leftDX < 0)
               {
            	   BasicControlsManager basicControlsManager = findStaticControlManager(containerControl);
            	   basicControlsManager.NegativeOffset = leftDX;
            	   
            	   iterator = controlsList.iterator();
            	   while (iterator.hasNext())
            	   {
            		   Object item = iterator.next();
            		   if (isMagicControl(item))
            		   {
            			   View ctrl = null;
            			   if (item instanceof View)
            				   ctrl = (View)item;
            			   if (ctrl != null)
            			   {
            				   
            		    			Rect controlRect  = Bounds(ctrl);
            		    		   
            		    			// When saved bounds exist, the rectangle's width and height
            		    			// are reset to them before the left edge moves.
            		    			Rect logicalRect = GuiUtilsBase.getSavedBounds(ctrl);
            		    		   	if (logicalRect != null)
            		    		   	{
            		    		   		controlRect.right = controlRect.left + logicalRect.width();
            		    		   		controlRect.bottom = controlRect.top + logicalRect.height();
            		    		   	}
            		    		   	
            		    		   	// leftDX is negative, so the left edge moves right; a left of
            		    		   	// -12 with a leftDX of -12 becomes 0.
            		    		   	controlRect.left -= leftDX;

            		    		   	GuiUtilsBase.setBounds(ctrl, controlRect,true);
            			   }
            			   else
            			   {
            				   ReCalculateAndRefresh(item);
            			   }
            		   }            		   
            	   }
               }
               
        }
     
         /**
          * Only acts on controls whose origin and length placements on the axis sum to exactly
          * 100. For these it changes the length so that origin change plus length change matches
          * the total delta. The comparison uses absolute values, so sums of equal size but
          * opposite sign also pass unchanged. Any correction is added to that length dimension's
          * accumulator.
          */
         int fixRounding (int originPlacement, int lengthPlacement, int totalChange, Axe axe, PlacementData pd,boolean containerRightToLeft)
          {
             PlacementDim od = (axe == Axe.X ? PlacementDim.PLACE_X : PlacementDim.PLACE_Y);
             PlacementDim ld = (axe == Axe.X ? PlacementDim.PLACE_DX: PlacementDim.PLACE_DY);
             
             int place = pd.getPlacement (od,containerRightToLeft);
             int length = pd.getPlacement (ld,containerRightToLeft);
             // if there is no float placement on that axe
             if (place  + length != 100)
                return lengthPlacement;

             // nothing to fix when the changes already add up to the total change
             if ((Math.abs(originPlacement + lengthPlacement) == Math.abs(totalChange)))
                 return lengthPlacement;

             // With a total of 50, an origin of 10 and a length of 39, diff is 1, the length
             // becomes 40 and the DX accumulator gains 1.
             int diff = totalChange - (originPlacement + lengthPlacement);
             float accMove = pd.getAccCtrlMove (ld);
             lengthPlacement += diff;

             pd.setAccCtrlMove (ld, accMove + diff);

             return lengthPlacement;
         }
       
        /**
         * For an inner panel that shrinks on some axis, limits each negative delta for each
         * non-editor child that sits inside the old bounds, overflows the new bounds, and whose
         * placement X+DX (or Y+DY) is under 100. The limit is the delta at which the child's far
         * edge would just reach the container's edge. Positive deltas are returned unchanged.
         */
        private Point limitPlacement(View containerControl,int dx,int dy, Rect newContainerRect)
        {
           boolean columnsWithPlace = false;
           int columnPlace = 0;
           boolean containerRightToLeft = isRTL(containerControl);

           if (((TagData)containerControl.getTag()).IsInnerPanel && (dx < 0 || dy < 0))
           {
               ArrayList<Object> controlsList = GetControlsList((ViewGroup)containerControl);
               Iterator<Object> iterator = controlsList.iterator();
               while (iterator.hasNext())
               {
                   Object o = iterator.next();
                   View ctrl = null;
                   if (o  instanceof View)
                	   ctrl= (View)o;
                   if (ctrl != null && ctrl.getTag()  instanceof TagData && ((TagData)ctrl.getTag()).IsEditor)
                       continue;

                   Rect childRect  = Bounds(o);   
                   PlacementData placementData = PlacementData(o);
                   Rect placementRect;
                   if (placementData != null)
                	   placementRect = placementData.Placement.Bounds();
                   else
                	   placementRect = new Rect(0,0,0,0);

                   int totalPlaceX;
                   if (containerRightToLeft)
                	   totalPlaceX = 100 - placementRect.left + (placementRect.right - placementRect.left);
               	else
                    totalPlaceX = placementRect.left + placementRect.width();
                   
                   int totalPlaceY   = placementRect.top + placementRect.height();
                   int childRight    = childRect.right;
                   int childBottom   = childRect.bottom;
                   int fromPrevToCtrlX =  _prevRect.width() - childRight;
                   int fromPrevToCtrlY =  _prevRect.height() - childBottom;

                   if (dx < 0 && totalPlaceX < 100 && fromPrevToCtrlX >= 0 && newContainerRect.width() < childRight)
                   {
                       // The edge gap shrinks by dx*(100-total)/100, so a gap of 20 with
                       // totalPlaceX 60 gives a limit of -50, and a dx of -80 becomes -50; a child
                       // without placement data has total 0 and its limit equals the gap.
                       int right = -(fromPrevToCtrlX * 100 / (100 - totalPlaceX));
                       dx = Math.max(dx, right);
                   }
                   
                   if (columnsWithPlace && dx < 0)
                       dx = Math.max(dx, -columnPlace);

                   if (dy < 0 && totalPlaceY < 100 && fromPrevToCtrlY >= 0 && newContainerRect.height() < childBottom)
                   {
                       int bottom = -(fromPrevToCtrlY * 100 / (100 - totalPlaceY));
                       dy = Math.max(dy, bottom);
                   }
               }
           }
           return new Point(dx, dy);
        }
   
        /**
         * Returns false for every container, so the right-to-left branches in this class are not
         * taken.
         */
        private boolean isRTL(View containerControl)
		{
			return false;
		}
        
        private void AddRange(ArrayList<Object> List,  ArrayList<LogicalControl> lgList) 
        { 
            for (int i = 0; i < lgList.size(); i++) 
            	List.add(lgList.get(i)); 
        } 
        
         /**
          * Builds a new list each call, with child views first in child order, followed by the
          * manager's logical controls.
          */
         private ArrayList<Object> GetControlsList(ViewGroup  containerControl)
        {
         ArrayList<Object> list = new ArrayList<Object>();

         ViewGroup subform = containerControl;
         for (int Index = 0; Index < subform.getChildCount(); Index++)
         {
               list.add(subform.getChildAt(Index));
         }

         ArrayList<LogicalControl> lgList = getStaticControls(containerControl);
         if ((lgList != null))
         	AddRange(list,lgList);
         
         return list;
        }

         /**
          * Reads placement data from a view's TagData tag or from a LogicalControl's field;
          * returns null for tagless views and for other objects.
          */
         private PlacementData PlacementData(Object o)
         {
             PlacementData placementData = null;
             if (o instanceof View)
             {
              View ctrl = (View)o;
            	  if (ctrl.getTag() != null)
            		  placementData = ((TagData)ctrl.getTag()).PlacementData;
             }
             else if (o instanceof LogicalControl)
             {
            	 LogicalControl ctrl = (LogicalControl)o;
            	 placementData = ctrl.placementData;
             }
             return placementData;
         }
         
         /**
          * With assertions off, returns an empty Rect for objects that are neither Views nor
          * LogicalControls.
          */
         private Rect Bounds(Object o)
         {
             Rect rc = new Rect();
             if (o instanceof View)
            	 rc = GuiUtils.getBounds((View)o);
             else
             if (o instanceof LogicalControl)
            	 rc = ((LogicalControl)o).getRectangle().Bounds();
             else assert (false);
             return rc;
         }

         /**
          * Returns the whole-pixel share (place percent) of actualMove for one dimension and
          * carries the truncated fraction in that dimension's accumulator. A place of 0 gives 0,
          * and any value outside 1..99 gives the full move. A move of 7 at 50% gives 3 with a
          * fraction of 0.5; a second identical pass reaches 1.0, returns 4 and leaves 0.
          */
         int updateMoveValue(PlacementData placementData,int  actualMove ,PlacementDim placementDim,int prevAxeMove,boolean containerRightToLeft)
{    	int place =placementData.getPlacement(placementDim,containerRightToLeft);
             float accMove = placementData.getAccCtrlMove(placementDim);
             
        	 int move;

             if (place > 0 && place < 100)
             {
                 float result = ((actualMove * place) / (float)100.0);
 				// Integer division truncates toward zero, so -7 at 50% gives -3 and adds a
 				// fraction of -0.5.
 				move = actualMove * place / 100;
                 accMove += (result - move);

                 if (accMove >= 1 || accMove <= -1)
                 {
                     move += (int)accMove;
                     // Only one whole unit is removed from the accumulator, and its sign follows
                     // move rather than the accumulator.
                     accMove += (move > 0 ? -1 : 1);
                 }
                 
             }
             else
             	if (place == 0)
             		move = 0;
             	else
             		move = actualMove;
             placementData.setAccCtrlMove( placementDim,accMove);
             return move;
}
             
}
