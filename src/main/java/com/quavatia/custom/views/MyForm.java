/*
 * A form view that manages a chain of scroll views between itself and the window, paints its
 * background from a gradient or a flat color, and starts placement. It relies on FormBase flags.
 * onLayout posts a PLACEMENT_LAYOUT event to FormHandler once when placementNeeded is set. A
 * resize notice from an EmptyWindow sets layoutSuspended and detaches the container view.
 * addVerticalScroll and addHorizontalScroll wrap the container in scroll views, and
 * removeScrollViews unwinds the chain back down to the form.
 */
package com.quavatia.custom.views;

import Controls.com.torrazo.support.GradientControl;
import Controls.com.torrazo.support.IBackground;
import Controls.com.torrazo.support.IEventHandler;
import Controls.com.torrazo.support.IGradient;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.FormHandler;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.HandlerBase;
import com.torrazo.util.Logger;
import com.quavatia.myact.EmptyWindow;

import java.util.Observable;

public class MyForm extends FormBase implements IBackground, IGradient, IEventHandler {
	MgColor backgroundColor;
	private boolean IgnoreMagicLongClick;
	private Drawable originalBackground;
	GradientControl gradientControl;
	public boolean isAborted; 
	private boolean isOpenWindow;

	public MyForm(Context context) {
		this(context, false);
	}
	
	public MyForm(Context context, boolean isOpenWindow) {
		super(context);
		
		this.isOpenWindow = isOpenWindow;
		
		initiallize(); 
	}

	private void initiallize() {
		isAborted = false;
		originalBackground = getBackground();
		layoutSuspended = true;
		
		// Only forms created with isOpenWindow inside an EmptyWindow subscribe to its resize
		// notices, which arrive in update.
		if (getContext() instanceof EmptyWindow && isOpenWindow)
			((EmptyWindow)getContext()).resizeObservable.addObserver(this);
	}

	public FrameLayout getTopLayout(){	
	
		// The context must be an Activity; the result is the window's content frame.
		return (FrameLayout)((Activity)getContext()).findViewById(android.R.id.content);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		Logger.getInstance().writeDevToLog(String.format("MyForm::onLayout  %d %d %d %d, this=%s", l,t,r,b,this.toString()));
		
		super.onLayout(changed, l, t, r, b);
		
		if (placementNeeded) {
			placementNeeded = false; // reset the flag for subsequent resize device.
			startPlacement();
		}
	}

	public void startPlacement() {
		final MyForm form = this;
		// new Handler() binds to the calling thread's looper, so the placement event runs as a
		// later message on that thread, after this onLayout returns.
		final Handler h = new Handler();
		h.post(new Runnable() {
			public void run() {
				FormHandler.getInstance().handleEvent(HandlerBase.EventType.PLACEMENT_LAYOUT, form, null); //starting the placement event handler
			}
		});
	}

	@Override
	protected void containerViewChanged() {
	}

	@Override
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
	}
	
	@Override
	public MgColor BackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void BackgroundColor(MgColor value) {
		if (value != null) {
			if (value.getIsSystemColor()) {
				// A system color is replaced with this context's default background system color.
				// MgPictureBox drops system colors instead. A null value leaves everything
				// unchanged.
				backgroundColor = GuiUtils.getDefaultMgBackgroundSystemColor(getContext());
				backgroundChanged();
			} else {
				backgroundColor = value;
				backgroundChanged();
			}
		}
	}
	
	@Override
	public GradientControl GradientControl() {
		if(gradientControl == null)
			gradientControl = new GradientControl(this);
		return gradientControl;
	}

	/*
	 * Form does not support rounded corners
	 */
	@Override
	public void backgroundChanged() {
		// A defined gradient wins, so a flat color set while a gradient is defined is stored but
		// not drawn.
		if (GradientControl().gradientDefined())
			GradientControl().setGradientBackgroundDrawable(0, 0, 0);
		else if (BackgroundColor() != null) {
			int backgroundColor = GuiUtils.mgColor2Color(BackgroundColor(), GuiUtils.supportTransparency(this));
			// Border color and width are both 0, so only the fill is drawn.
			setBackgroundDrawable(new CustomBackgroundDrawable(backgroundColor, 0, 0, 0, this));
		}					
	}

	@Override
	public boolean  IgnoreMagicLongClick() {
		return this.IgnoreMagicLongClick;
	}

	@Override
	public void IgnoreMagicLongClick(boolean value) {
		this.IgnoreMagicLongClick = value;
		
	}

	@Override
	public Drawable OriginalBackground() {
		return originalBackground;
	}
	
	@Override
	public void addVerticalScroll() {
		// The check only looks for a vertical scroll at the top. If the container is a horizontal
		// scroll, the new vertical one wraps it, giving vertical, horizontal, form.
		if (!(getContainerView() instanceof MgVerticalScroll)) {
			Logger.getInstance().writeDevToLog("MyForm::addVerticalScroll  add vertical scroll on: " + this);
			MgVerticalScroll verticalScrollView = new MgVerticalScroll(getContext());
			initScrollView(verticalScrollView);
			// the placement shows the scroll view as the window's content, so the container leaves it
			if (getContainerView().getParent() != null)
				((ViewGroup) getContainerView().getParent()).removeView(getContainerView());
			verticalScrollView.addView(getContainerView());		
			setContainerView(verticalScrollView);
		}
	}
	
	@Override
	public void addHorizontalScroll() {
		if ( (!(getContainerView() instanceof MgHorizontalScroll))  //no horizontal scroll added yet
				&& (!(getContainerView() instanceof MgVerticalScroll) || !(getContainerView().getChildAt(0) instanceof MgHorizontalScroll))) { //a vertical scroll may already contain a horizontal scroll
			Logger.getInstance().writeDevToLog("MyForm::addHorizontalScroll  add horizontal scroll on: " + this);
			MgHorizontalScroll horizontalScrollView = new MgHorizontalScroll(getContext());
			initScrollView(horizontalScrollView);
			if(getContainerView() instanceof MgVerticalScroll){ //we need to place the horizontal right under the container  
				// The form must be the vertical scroll's direct child. The result is vertical,
				// horizontal, form, and the vertical scroll stays the container view.
				getContainerView().removeView(this); //this view is the only child - we don't need it anymore in the container - it will be added to the horizontal container
				horizontalScrollView.addView(this);				 
				getContainerView().addView(horizontalScrollView);
			} else {//no vertical scroll was before
				if (getContainerView().getParent() != null)
					((ViewGroup) getContainerView().getParent()).removeView(getContainerView());
				horizontalScrollView.addView(getContainerView());		
				setContainerView(horizontalScrollView);
			}
		}
	}
	
	/* 
	 * Magic does not like any changes to root parent 
	 * in case we add a Scroll layout above - we have to remove those views, and move it down until here.
	 */
	@Override
	public void removeScrollViews() {
		Logger.getInstance().writeDevToLog("MyForm::removeScrollViews CALLED on: " + this);
		// Each pass moves down one level, so vertical, horizontal, form takes two passes. Every
		// level must hold the next ViewGroup as child 0, and the chain must end at this form.
		while(getContainerView() != this){
			ViewGroup innerView =	(ViewGroup) getContainerView().getChildAt(0); //get the first (and only) child of the ScrollView, and move it down one level
			getContainerView().removeView(innerView);
			setContainerView(innerView);
		}
	}
	
/**
 * FormBase is an Observer of EmptyWindow's resize event
 * @param observable the EmptyWindow instance
 * @param data  not used, EmptyWindow does not send us anything
 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		//at this point the new dimensions of the window are already known, but the real layout is not done yet
		//for example, on tablet & landscape form keeps it's portrait dimensions
		layoutSuspended = true; //avoid flickering by preventing actual layout till the real procedure 
		if (getContainerView().getParent() != null) //detach the container so the any layout which is done won't appear on screen
			((ViewGroup)getContainerView().getParent()).removeView(getContainerView());
	}
}
