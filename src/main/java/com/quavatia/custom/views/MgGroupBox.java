/*
 * Draws a RelativeLayout as a framed group: a rounded border, an optional centred title TextView,
 * and lines painted from its container manager's logical controls. The platform background colour
 * is always kept transparent. The visible fill comes from the CustomBackgroundDrawable or gradient
 * that backgroundChanged builds. Foreground colour goes to the title through a
 * ForegroundColorDefaultStrategy, and it becomes the border colour when none has been set. Each
 * draw first restores the default frame if the background colour is a system colour and no
 * gradient is defined, then paints every logical control on the canvas.
 */
package com.quavatia.custom.views;

import Controls.com.torrazo.support.ForegroundColorDefaultStrategy;
import Controls.com.torrazo.support.GradientControl;
import Controls.com.torrazo.support.IBackground;
import Controls.com.torrazo.support.IBorder;
import Controls.com.torrazo.support.ICornerRadius;
import Controls.com.torrazo.support.IForeground;
import Controls.com.torrazo.support.IGradient;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.java.elemnts.Font;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.BasicControlsManager;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.LogicalControl;
import com.torrazo.unipaas.gui.low.TagData;
import com.torrazo.util.Constants;

import java.util.ArrayList;

public class MgGroupBox extends RelativeLayout implements IGradient, IBorder, ICornerRadius, IBackground, IForeground {
	
	int BackColor;
	TextView Title = null;
	int ForeColor;
	
	
	/**
	 * Overridden so callers cannot paint a plain fill. The platform background stays transparent,
	 * and the int is only recorded.
	 */
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(Color.TRANSPARENT);		
	    this.BackColor = color;
	}		

	@Override
	public void setVisibility(int visibility) {
		// Visibility is pushed to every child, including the title, so each child's own earlier
		// visibility setting is overwritten.
		super.setVisibility(visibility);
			
			// Set Group box Children Visibility
			int ChildCount = getChildCount();
			for (int ChildIndex = 0; ChildIndex < ChildCount; ChildIndex++) {
				this.getChildAt(ChildIndex).setVisibility(visibility);
			}
	}
	
	private String _Text;
	/**
	 * Title is created in initialize, so after construction this reads the title's text. _Text is
	 * the fallback only while Title is null.
	 */
	public String Text() { return Title != null? Title.getText().toString() : _Text;}	
	
	public void Text(String value)
    {  
       
        _Text = value;
        
        if (Title != null)
        	Title.setText(value);
    }


	public MgGroupBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public MgGroupBox(Context context) {
		super(context);
		initialize();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		
		// A system colour is never turned into a drawable here. Instead the default framed
		// background is reapplied, unless a gradient supplies the fill.
		MgColor BackgroundColor = BackgroundColor();
		if (BackgroundColor != null) {
			if (BackgroundColor.getIsSystemColor()) {				
					if ( !this.GradientControl().gradientDefined())
						this.setBackgroundDrawable(this.OriginalBackground());
			}
		}
		
		// Null when the tag has no BasicControlsManager, in which case nothing more is painted.
		ArrayList<LogicalControl> LinesToDraw = GetLogicalControl();
		if ( LinesToDraw == null)
			return;
		
		if (LinesToDraw.size() > 0)
		{
			// Logical controls (such as lines) are painted on every draw call
		  for (LogicalControl l : LinesToDraw)
		  {
		    l.paint(canvas);
		  }
		}
		
	}
	
	private void initialize() {
		 // Calls super to bypass this class's override.
		 super.setBackgroundColor(Color.TRANSPARENT);
		 Title = new TextView(this.getContext());
		 // The strategy targets Title, so foreground colours change the title text only.
		 foregroundColorDefaultStrategy = new ForegroundColorDefaultStrategy(Title, null);
		// Save the default foreColor before ever setting the backColor
		 OriginalForgroundColor(Title.getTextColors());
		 
	}
	
	/**
	 * Places the title at the top and centred horizontally. Call it at most once, because a second
	 * call would add a view that already has a parent, which ViewGroup rejects.
	 */
	public void AddTitle()
	{
		LayoutParams LP = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		LP.addRule(RelativeLayout.ALIGN_PARENT_TOP);//ALIGN TOP
		LP.addRule(RelativeLayout.CENTER_HORIZONTAL);//Center horizontally
		Title.setLayoutParams(LP);		
		
		this.addView(Title);
	}
	
	public void SetTextColor(int TextColor)
	{
		if (Title != null)
			Title.setTextColor(TextColor);
		// Recorded even when there is no title.
		this.ForeColor = TextColor;
	}
	
	public void SetFont(Font font) {
		if (Title != null) {
			Title.setTypeface(font.typeface());
			// The font size is applied in raw pixels, with no scaling for density.
			Title.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, font.TextSize());
		}
	}
	
	/**
	 * A non-null tag must be a TagData, or the cast throws. Returns null when there is no tag or
	 * the container manager is not a BasicControlsManager.
	 */
	ArrayList<LogicalControl> GetLogicalControl() 
	{
		BasicControlsManager CM = null;
		ArrayList<LogicalControl> LC = null;
		
		if ((getTag()!= null) && (((TagData)getTag()).ContainerManager() instanceof BasicControlsManager))
		{
			CM = (BasicControlsManager)((TagData)getTag()).ContainerManager();
		}
		if (CM != null)
		{
			LC = CM.LogicalControls();
		}		
		return LC;
	}
	
	/**
	 * The defaults, radius 10 and width 1, match the fallback frame built in OriginalBackground.
	 */
	int cornerRadius = 10;

	@Override
	public int CornerRadius() {
		return cornerRadius;
	}

	@Override
	public void CornerRadius(int value) {
		this.cornerRadius = value;
		this.backgroundChanged();
	}

	MgColor borderColor;

	@Override
	public MgColor BorderColor() {
		// Unlike the label and combo, there is no default here. It stays null until set directly
		// or through ForegroundColor.
		return borderColor;
	}

	@Override
	public void BorderColor(MgColor value) {
		borderColor = value;
		this.backgroundChanged();
	}

	int borderWidth = 1;

	@Override
	public int BorderWidth() {
		return this.borderWidth;
	}

	@Override
	public void BorderWidth(int value) {
		this.borderWidth = value;
		this.backgroundChanged();
	}

	MgColor backgroundColor;

	@Override
	public MgColor BackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void BackgroundColor(MgColor value) {
		// There is no system-colour filter here, so a system colour is stored. onDraw then swaps
		// in the original frame.
		this.backgroundColor = value;	
		backgroundChanged();
	}

	@Override
	public boolean BorderVisible() {
		return true;
	}

	@Override
	public void BorderVisible(boolean value) {
		// Do nothing since for GroupBox the Border is always Visible
	}
	
	GradientControl gradientControl;

	@Override
	public GradientControl GradientControl() {
		if (gradientControl == null) {
			gradientControl = new GradientControl(this);
		}
		return gradientControl;
	}

	@Override
	public void backgroundChanged() {
		int borderColor = GuiUtils.mgColor2Color(this.BorderColor(),
				GuiUtils.supportTransparency(this));

		// A gradient, when defined, takes priority over the solid colour and gets the same border
		// colour, radius and width.
		if (GradientControl().gradientDefined()) {
			GradientControl()
					.setGradientBackgroundDrawable(borderColor, this.CornerRadius(),this.BorderWidth());

		}
		else {
			if (this.BackgroundColor() != null) {
				int backColor = GuiUtils.mgColor2Color(this.BackgroundColor(),
						GuiUtils.supportTransparency(this));				
				setBackgroundDrawable(new CustomBackgroundDrawable(
						backColor, borderColor, this.CornerRadius(),
						this.BorderWidth(), this));
			}
		}
			
	}

	ForegroundColorDefaultStrategy foregroundColorDefaultStrategy;

	@Override
	public MgColor ForegroundColor() {
		return foregroundColorDefaultStrategy.ForegroundColor();
	}

	@Override
	public void ForegroundColor(MgColor value) {
		foregroundColorDefaultStrategy.ForegroundColor(value);
		// Only fills an unset border. Example: the first ForegroundColor(red) makes the border red
		// and rebuilds the background, while a later ForegroundColor(blue) leaves the border red.
		if (this.BorderColor() == null)
			this.BorderColor(this.ForegroundColor());
	}

	@Override
	public ColorStateList OriginalForgroundColor() {
		return foregroundColorDefaultStrategy.OriginalForgroundColor();
	}

	@Override
	public void OriginalForgroundColor(ColorStateList originalForgroundColor) {
		foregroundColorDefaultStrategy.OriginalForgroundColor(originalForgroundColor);
	}
	
	private Drawable originalBackground;

	@Override
	public Drawable OriginalBackground() {
		
		if ( originalBackground == null)
		{
		// Built lazily: a transparent fill with the default border colour, radius 10 and width 1.
		originalBackground = new CustomBackgroundDrawable(Color.TRANSPARENT, GuiUtils.mgColor2Color(Constants.DEFAULT_BORDER_COLOR, false) ,10, 1,this  );
		}
		
		return originalBackground;
	}

}
