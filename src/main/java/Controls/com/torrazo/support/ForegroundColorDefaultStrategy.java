package Controls.com.torrazo.support;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.TextView;

import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.GuiUtils;

/**
 * Applies a foreground color to a TextView; a null color restores the saved original colors, and a
 * disabled view is always drawn gray.
 */
public class ForegroundColorDefaultStrategy {
   
    TextView view;
    MgColor foregroundColor;
  
    ColorStateList originalForgroundColor;
    
    public ForegroundColorDefaultStrategy(TextView view, MgColor foregroundColor)
    {
        this.view = view;
        this.foregroundColor = foregroundColor;
    }

    /**
     * gets foreground color
     */
    public MgColor ForegroundColor() { 
        return foregroundColor;
    }

    /**
     * sets foreground color
     */
    public void ForegroundColor(MgColor value) { 
        // A disabled view gets gray and the given value is not stored, so enabling the view later
        // does not reapply it by itself.
        if(!this.view.isEnabled())
        {
            // disabled state
            this.view.setTextColor(Color.GRAY);
        }
        else
        {
            // enabled state
           
            if(value == null)
            {
                // Restores whatever OriginalForgroundColor was given, so that setter has to run
                // before a null color is applied.
                view.setTextColor(originalForgroundColor);
            }
            else
            {
               
                // If we recieved a non-system color we should set it
                // (update the relevant brush). 
                if (!value.getIsSystemColor()) 
                {
                    // System colors are neither stored nor applied; only non-system colors change
                    // the text.
                    foregroundColor = value;
                    int color = GuiUtils.mgColor2Color(value, false); 
                    view.setTextColor(color);
                }
            }
        }
        
    }
  
    public ColorStateList OriginalForgroundColor() {
        return originalForgroundColor;
    }

    public void OriginalForgroundColor(ColorStateList originalForgroundColor) {
        this.originalForgroundColor = originalForgroundColor;
    }
}
