/*
 * Abstract base for a form view: a RelativeLayout that holds its MgForm and keeps popup, border,
 * wallpaper, table and minimum-size state. It paints the logical controls of its
 * BasicControlsManager on top of its own drawing. Subclasses handle scroll views through the
 * abstract add, remove and containerViewChanged methods, and as an Observer it removes scroll
 * views on every notification. onMeasure ignores the parent's specs, so the form's size comes only
 * from its layout params.
 */
package com.quavatia.custom.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.prirara.java.elemnts.AddtonalSettings;
import com.torrazo.richclient.gui.MgForm;
import com.torrazo.unipaas.gui.low.BasicControlsManager;
import com.torrazo.unipaas.gui.low.ContainerManager;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.LogicalControl;
import com.torrazo.unipaas.gui.low.TagData;
import com.quavatia.myact.EmptyWindow;
import com.quavatia.myact.GlobalClass;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public abstract class FormBase extends RelativeLayout implements Observer
{
    public MgForm form;
    public int ForeColor;

    protected Wallpaper Wallpaper = null;

    public int MinWidth;
    public int MinHeight;

    public boolean layoutSuspended;
    private boolean Popup;

    protected AddtonalSettings.BorderStyle Border = AddtonalSettings.BorderStyle.None;

    private TableControl _tableControl = null;
    /**
     * getContainerView returns the form itself until setContainerView supplies another group; each
     * replacement notifies the subclass through containerViewChanged.
     */
    private ViewGroup containerView = this;

    public FormBase(Context context)
    {
        super(context);
    }

    public ViewGroup getContainerView()
    {
        return containerView;
    }

    public void setContainerView(ViewGroup containerView)
    {
        this.containerView = containerView;
        containerViewChanged();
    }

    protected abstract void containerViewChanged();

    public void Table(TableControl value)
    {
        _tableControl = value;
    }

    public boolean hasTable()
    {
        return _tableControl != null;
    }

    /**
     * Setting popup to true locks orientation when the context is an EmptyWindow; setting it back
     * to false does not unlock it here.
     */
    public void SetisPopup(boolean value)
    {
        Popup = value;
        if (Popup && getContext() instanceof EmptyWindow)
            ((EmptyWindow) getContext()).lockOrientation();
    }

    public boolean GetisPopup()
    {
        return Popup;
    }

    public void SetBorderStyle(AddtonalSettings.BorderStyle value)
    {
        Border = value;
    }

    /**
     * Both minimum-size overrides mirror the value into a public field, so it can be read without
     * a view call.
     */
    @Override
    public void setMinimumHeight(int minHeight)
    {
        super.setMinimumHeight(minHeight);
        MinHeight = minHeight;
    }

    @Override
    public void setMinimumWidth(int minWidth)
    {
        super.setMinimumWidth(minWidth);
        MinWidth = minWidth;
    }

    public void AddWallpaper()
    {
        Wallpaper = new Wallpaper(getContext(), this);
    }

    public ImageView getWallpaper()
    {
        return Wallpaper;
    }

    public abstract void addHorizontalScroll();

    public abstract void addVerticalScroll();

    /**
     * Returns null when there is no tag, or when the tag's container manager is not a
     * BasicControlsManager. A non-null tag is assumed to be TagData.
     */
    ArrayList<LogicalControl> GetLogicalControl()
    {
        ArrayList<LogicalControl> logicalControls = null;
        BasicControlsManager mgrControls = null;

        if (getTag() != null && ((TagData) getTag()).ContainerManager() instanceof BasicControlsManager)
            mgrControls = (BasicControlsManager) ((TagData) getTag()).ContainerManager();

        if (mgrControls != null)
            logicalControls = mgrControls.LogicalControls();

        return logicalControls;
    }

    /**
     * Logical controls are painted after super.onDraw, so they appear over the form's own
     * background.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        ArrayList<LogicalControl> controls = GetLogicalControl();
        if (controls != null && controls.size() > 0)
        {
            for (LogicalControl l : controls)
                l.paint(canvas);
        }
    }

    /**
     * Only clears the container manager's reference to its main control; child views and the
     * wallpaper are left in place.
     */
    public void dispose()
    {
        ContainerManager containermanager = GuiUtils.getContainerManager(this);
        if (containermanager != null)
            containermanager.mainControl = null;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Whenever the form itself gains focus, the soft keyboard is hidden from the application
        // window.
        if (gainFocus == true)
        {
            // hide the soft keyboard when the form gains focus
            InputMethodManager inputManager = (InputMethodManager) GlobalClass.GetApp().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Any Observable notification removes the scroll views; the data argument is ignored.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        removeScrollViews();
    }

    protected abstract void removeScrollViews();

    /**
     * The wallpaper gets new RelativeLayout params with the same width and height and no layout
     * rules.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        super.setLayoutParams(params);
        if (getWallpaper() != null)
        {
            LayoutParams p = new RelativeLayout.LayoutParams(params.width, params.height);
            getWallpaper().setLayoutParams(p);
        }
    }

    /**
     * Turns off fading edges and fills the viewport for either scroll view type; other objects are
     * ignored.
     */
    protected void initScrollView(Object mainView)
    {
        if (mainView instanceof ScrollView)
        {
            ((ScrollView) mainView).setFadingEdgeLength(0);
            ((ScrollView) mainView).setFillViewport(true);

        }
        else if (mainView instanceof HorizontalScrollView)
        {
            ((HorizontalScrollView) mainView).setFadingEdgeLength(0);
            ((HorizontalScrollView) mainView).setFillViewport(true);
        }
    }

    public boolean placementNeeded;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Example: layout params of 480 by 800 measure the form at exactly 480 by 800, whatever
        // the parent asked for.
        int w = View.MeasureSpec.makeMeasureSpec(this.getLayoutParams().width, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(this.getLayoutParams().height, View.MeasureSpec.EXACTLY);

        super.onMeasure(w, h);
    };
}
