/*
 * A nested form panel that draws its own border, background colour or gradient and can be wrapped
 * in vertical and horizontal scroll views. The wrapping methods move the panel into
 * MgVerticalScroll or MgHorizontalScroll and record the outermost view through setContainerView;
 * removeScrollViews peels the wrappers off again. Every background and border setter goes through
 * backgroundChanged, which paints whichever view is the current container, and
 * containerViewChanged repaints when that container changes. triggerPlacementLayout strips the
 * wrappers before it sends the placement layout event.
 */
package com.quavatia.custom.views;

import Controls.com.torrazo.support.GradientControl;
import Controls.com.torrazo.support.IBackground;
import Controls.com.torrazo.support.IBorder;
import Controls.com.torrazo.support.ICornerRadius;
import Controls.com.torrazo.support.IEventHandler;
import Controls.com.torrazo.support.IGradient;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.FormHandler;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.HandlerBase;
import com.torrazo.util.Constants;
import com.torrazo.util.Logger;
import com.quavatia.myact.EmptyWindow;
import com.quavatia.myact.GlobalClass;

public class Subform extends FormBase implements IBorder, ICornerRadius, IGradient, IBackground, IEventHandler
{
    // Border Color
    MgColor borderColor;

    // Corner Radius
    int cornerRadius = 2;

    // Background color
    MgColor backgroundColor;
    /** Default Border Width. */
    int borderWidth = 1;
    /** Indicates if the Border should be visible or not. */
    boolean borderVisible = false;
	//indicates subform original rectangle size
	public Rect containerSize;    


    public Subform(Context context) {
    	super(context);
    	initialize(context);
    }

    public Subform(Context context, View parent)
    {
    	super(context);
    	initialize(context);
    }

    /**
     * Saves the background present at construction, readable through OriginalBackground, and
     * subscribes to resize notifications when the context is an EmptyWindow.
     */
    private void initialize(Context context) {
    	containerSize = new Rect();
    	originalBackground = getBackground();
        layoutSuspended=false;
        if (getContext() instanceof EmptyWindow)
        	((EmptyWindow)getContext()).resizeObservable.addObserver(this);
	}

	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Logger.getInstance().writeDevToLog(String.format("Subform::onLayout  %d %d %d %d, this=%s",l,t,r,b,this.toString()));
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// Deeply nested subforms can overflow the stack while drawing their children; the error is
    	// caught and reported in a dialog instead of propagating.
    	try {
            super.dispatchDraw(canvas);
		} catch (StackOverflowError e) {
			showErrorDialog("Stack overflow. Subform nesting level is too deep.");
		}
    }
    
	private void showErrorDialog(String ErrorMessage)
	{
		// The dialog is built on the app's active window, not on this view's context.
		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(GlobalClass.GetApp().ActiveWindow);
		dlgAlert.setMessage(ErrorMessage);
		dlgAlert.setPositiveButton("OK", null);
		dlgAlert.setCancelable(true);             
		dlgAlert.create().show();
	}


    public int CornerRadius(){
		return cornerRadius;
	}
	public void CornerRadius(int value){
		cornerRadius = value;
	}
	

	public MgColor BorderColor(){
		// Falls back to the default border colour on first read and keeps it.
		if (borderColor == null)
			borderColor = new MgColor(Constants.DEFAULT_BORDER_COLOR);
		return borderColor;
	}
	public void BorderColor(MgColor value){
		borderColor = value;
		backgroundChanged();
	}


	public int BorderWidth()
	{
		// A hidden border reports width 0 whatever width was stored.
		return BorderVisible() ? borderWidth : 0;
	}

	public void BorderWidth(int value){
		borderWidth = value;
		backgroundChanged();
	}

	GradientControl gradientControl;
	public GradientControl GradientControl()
	{
		if (gradientControl==null)
			gradientControl = new GradientControl(this);
		return gradientControl;
	}
	
    public MgColor BackgroundColor()
    {
    	return backgroundColor;
    }
    public void BackgroundColor(MgColor value)
    {
    	//system colors are ignored
    	if ((value != null && !value.getIsSystemColor()))
    	{
    		backgroundColor = value;
    		backgroundChanged();    		
    	}
    }	    
    
    public boolean BorderVisible()
    {
        return borderVisible;
    }

    
	public void BorderVisible(boolean value) 
    {
    	borderVisible = value;
        // Hiding the border also zeroes the stored width, so showing it again draws no border
        // until a width is set; the repaint runs once inside BorderWidth and once more below.
        if (!value)
        	BorderWidth(0);
        backgroundChanged();
    }
	
	
 public void backgroundChanged()
	{
		int borderColor = GuiUtils.mgColor2Color(BorderColor(), GuiUtils.supportTransparency(this));  
		
		int  borderWidth = 0;
		// Any positive width is drawn as 1 px: width 3 gives 1, and a hidden border gives 0.
		if (BorderWidth() > 0) borderWidth = 1;			
		
		// A defined gradient takes priority, the plain colour is used only without one, and with
		// neither nothing is repainted.
		if (GradientControl().gradientDefined())
		{
			GradientControl().setControl(this.getContainerView()); // the container view may be a scroll wrapper
			GradientControl().setGradientBackgroundDrawable(borderColor, 0, borderWidth);
		}
		else if (BackgroundColor() != null)
		{			
			int backgroundColor = GuiUtils.mgColor2Color(BackgroundColor(), GuiUtils.supportTransparency(this));

			// When the panel is wrapped, it gets a fill with no border and the outer wrapper
			// carries the border, so the border is drawn once around the scrolled area.
			if(this.getContainerView() != this) this.setBackgroundDrawable(new CustomBackgroundDrawable(backgroundColor, borderColor, 0, 0, null));
			this.getContainerView().setBackgroundDrawable(new CustomBackgroundDrawable(backgroundColor, borderColor, 0, borderWidth, this.getContainerView()));	
		}
	}
	
	private boolean IgnoreMagicLongClick = false;
	
	public boolean IgnoreMagicLongClick() 
	{
		return IgnoreMagicLongClick;
	}
	public void IgnoreMagicLongClick(boolean value) 
	{
		IgnoreMagicLongClick = value;
	}

	private Drawable originalBackground;
	public Drawable OriginalBackground() {
		return originalBackground;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the panel is wrapped, the wrapper's parent is told not to intercept touches, so
		// drags reach the scroll wrapper.
		if(this.getContainerView() != this)
			this.getContainerView().getParent().requestDisallowInterceptTouchEvent(true);
			
		return super.onInterceptTouchEvent(ev);
	}

	public void triggerPlacementLayout() {
		// The wrappers are removed first so that the layout event works on the bare panel.
		removeScrollViews();
		FormHandler.getInstance().handleEvent(HandlerBase.EventType.PLACEMENT_LAYOUT, this, null);		
	}

	@Override
	public void addVerticalScroll() {
		// Returns early when a vertical wrapper is already the container, so repeated calls add
		// only one.
		if(getContainerView() instanceof MgVerticalScroll) return;

		// Visibility and enabled state are read from the old container and applied to the new
		// outer view at the end.
		int visibility = getContainerView().getVisibility();
		boolean enabled = getContainerView().isEnabled();
		
		Logger.getInstance().writeDevToLog("Subform::addVerticalScroll  add vertical scroll on: "+ this);

		MgVerticalScroll verticalScrollView = new MgVerticalScroll(getContext());
		initScrollView(verticalScrollView);
		// The wrapper takes the panel's bounds from containerSize; a Rect of (10, 20, 310, 220)
		// places a 300 x 200 wrapper 10 px from the left and 20 px from the top.
		RelativeLayout.LayoutParams topViewParams = new RelativeLayout.LayoutParams(containerSize.width(), containerSize.height());
		topViewParams.leftMargin = containerSize.left;
		topViewParams.topMargin = containerSize.top;

		ViewGroup parentView = (ViewGroup) getContainerView().getParent();
		// The container is detached before it is added to the wrapper, since an Android view can
		// have only one parent.
		parentView.removeView(getContainerView()); //detach top (+the input fields.)
		verticalScrollView.addView(getContainerView()); //add top (+the input fields.) in verticalScroll view
		setContainerView(verticalScrollView);
		parentView.addView(getContainerView(), topViewParams);
		
		getContainerView().setVisibility(visibility);		
		getContainerView().setEnabled(enabled);
	}

	@Override
	public void addHorizontalScroll() {
		// Skips when a horizontal wrapper already exists, either as the outer view or directly
		// inside a vertical one.
		if((getContainerView() instanceof MgHorizontalScroll) || ((getContainerView() instanceof MgVerticalScroll) && (getContainerView().getChildAt(0) instanceof MgHorizontalScroll))) return;

		int visibility = getContainerView().getVisibility();
		boolean enabled = getContainerView().isEnabled();

		Logger.getInstance().writeDevToLog("Subform::addHorizontalScroll  add horizontal scroll on: "+ this);

		MgHorizontalScroll horizontalScrollView = new MgHorizontalScroll(getContext());
		initScrollView(horizontalScrollView);
		
		// Inside an existing vertical wrapper, the horizontal one is placed between it and the
		// panel, giving vertical > horizontal > panel, and the vertical wrapper stays the
		// container.
		if(getContainerView() instanceof MgVerticalScroll){
			((MgVerticalScroll)getContainerView()).removeView(this);
			horizontalScrollView.addView(this);
			((MgVerticalScroll)getContainerView()).addView(horizontalScrollView);
		}else{
			RelativeLayout.LayoutParams topViewParams = new RelativeLayout.LayoutParams(containerSize.width(), containerSize.height());
			topViewParams.leftMargin = containerSize.left;
			topViewParams.topMargin = containerSize.top;
			ViewGroup parentView = (ViewGroup) getContainerView().getParent();
			parentView.removeView(getContainerView()); //detach top (+the input fields.)
			horizontalScrollView.addView(getContainerView()); //add top (+the input fields.) in horizontalScroll view
			setContainerView(horizontalScrollView);
			parentView.addView(getContainerView(), topViewParams);
		}
		
		getContainerView().setVisibility(visibility);		
		getContainerView().setEnabled(enabled);
	}

	@Override
	public void removeScrollViews() {
		int visibility = getContainerView().getVisibility();
		boolean enabled = getContainerView().isEnabled();

		Logger.getInstance().writeDevToLog("Subform::removeScrollViews CALLED on: "+ this);

		//get the topview LayoutParams, which hold the position
		RelativeLayout.LayoutParams topViewParams = (RelativeLayout.LayoutParams) getContainerView().getLayoutParams();
		
		ViewGroup parentView = (ViewGroup) getContainerView().getParent();
		parentView.removeView(getContainerView()); //detach top (scrolls + the input fields.)
		// Each pass removes one wrapper level; for vertical > horizontal > panel, two passes leave
		// the panel as the container.
		while(getContainerView() != this){
			ViewGroup innerView = (ViewGroup) getContainerView().getChildAt(0);		
			getContainerView().removeView(innerView); //unwrap one scroll view level
			setContainerView(innerView);  //repeat while the container is still a scroll view
		}

		//add the original layout to parent. 
		parentView.addView(getContainerView(), topViewParams);
		
		getContainerView().setVisibility(visibility);		
		getContainerView().setEnabled(enabled);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Mirrors the panel's visibility onto its outer wrapper, which keeps a visibility of its
		// own.
		if(getContainerView() != this)
		getContainerView().setVisibility(visibility);
	}

	@Override
	protected void containerViewChanged() {
		//change the background using the new container View
		backgroundChanged();
	}
}
