package Controls.com.torrazo.support;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.GuiEnums;
import com.torrazo.unipaas.gui.low.LgButtonBase;
import com.torrazo.unipaas.gui.low.LogicalControl;
import com.quavatia.custom.views.CustomBackgroundDrawable;
import com.quavatia.custom.views.MgButton;

/**
 * Holds a control's gradient style and colors and builds its background drawable from them.
 */
public class GradientControl {
	
	GuiEnums.MgGradientStyle gradientStyle = GuiEnums.MgGradientStyle.NONE;
	MgColor gradientStartColor = null;
	MgColor gradientEndColor = null;
	/**
	 * Expected to be a View, MgButton, LgButtonBase or LogicalControl; any other type gets no
	 * background here.
	 */
	Object control;
	
	public GradientControl(Object control)
	{
		this.control = control;
	}
	
	public void setControl(Object control)
	{
		this.control = control;
	}

	public GuiEnums.MgGradientStyle GradientStyle() {
        return gradientStyle;
    }

    public void GradientStyle(GuiEnums.MgGradientStyle value) {
        gradientStyle = value;
        // Only a complete gradient notifies the control, so setting style and colors one at a time
        // redraws only once all the needed parts are present.
        if(gradientDefined())
         invalidate(control);
    }
    
    public MgColor GradientStartColor() {
        return gradientStartColor;
    }

    public void GradientStartColor(MgColor value) {
        gradientStartColor = value;
        if(gradientDefined())
         invalidate(control);
    }
    
    public MgColor GradientEndColor() {
        return gradientEndColor;
    }

    public void GradientEndColor(MgColor value) {
        gradientEndColor = value;
        if(gradientDefined())
         invalidate(control);
    }
    
    /**
     * True only for a style other than NONE, start and end colors, and a style that maps to an
     * orientation.
     */
    public boolean gradientDefined()
    {
    	if(GradientStyle()  != GuiEnums.MgGradientStyle.NONE && GradientStartColor()!= null && GradientEndColor() != null)
    	{
    		GradientDrawable.Orientation orientation =  GuiEnums.MgGradientStyle.getOrientationFromMgGradientStyle(GradientStyle());
        	if(orientation != null)
        	{
        		return true;
        	}
    	}
    	return false;
    }
    
    /**
     * Callers should have gradientDefined() true and a non-null end color, since both colors are
     * dereferenced without checks.
     */
    public void setGradientBackgroundDrawable(int borderColor, int cornerRadius, int borderWidth)
    {
    	GradientDrawable.Orientation orientation = GuiEnums.MgGradientStyle.getOrientationFromMgGradientStyle(GradientStyle());
    	MgColor startColor = GradientStartColor();
    	MgColor endColor = GradientEndColor();
		// Only RGB is used, so the result is always opaque whatever alpha the MgColor had.
		int gradientStartColor = Color.rgb(startColor.getRed(), startColor.getGreen(), startColor.getBlue());

		int gradientEndColor = Color.rgb(endColor.getRed(), endColor.getGreen(), endColor.getBlue());
        // buttons get reversed gradient colors while pressed or focused
        if (control instanceof MgButton || control instanceof LgButtonBase) {
            StateListDrawable ButtonColors = new StateListDrawable();
            
            // StateListDrawable uses the first entry whose states match, so the empty state set
            // must stay last as the catch-all.
            ButtonColors.addState(
                new int[]{android.R.attr.state_pressed},
                new CustomBackgroundDrawable(gradientEndColor, gradientStartColor, orientation, borderColor, cornerRadius, borderWidth, control));
            
            ButtonColors.addState(
                new int[]{android.R.attr.state_focused},
                new CustomBackgroundDrawable(gradientEndColor, gradientStartColor, orientation, borderColor, cornerRadius, borderWidth, control));
            
            ButtonColors.addState(
                new int[]{},
                new CustomBackgroundDrawable(gradientStartColor, gradientEndColor, orientation, borderColor, cornerRadius, borderWidth, control));

            if (control instanceof MgButton) {
                ((MgButton) control).setBackgroundDrawable(ButtonColors);
            } else {
                ((LgButtonBase) control).setBackgroundDrawable(ButtonColors);
            }
        }
        else {
            if (control instanceof View)
                ((View) control).setBackgroundDrawable(new CustomBackgroundDrawable(gradientStartColor, gradientEndColor, orientation, borderColor, cornerRadius, borderWidth, control));
            else if (control instanceof LogicalControl)
                ((LogicalControl) control).setBackgroundDrawable(new CustomBackgroundDrawable(gradientStartColor, gradientEndColor, orientation, borderColor, cornerRadius, borderWidth, control));
        }
	}
   
    // Need to signal that the background has changed.
    private void invalidate(Object control)
    {
        // Controls that do not implement IBackground get no change notification.
        if (control instanceof IBackground)
        {
            ((IBackground) control).backgroundChanged();
    }
    }
}
