/*
 * Holds a control's placement rectangle, whose X, Y, width and height are used as percentages of a
 * container's size change. It also keeps one float accumulator per dimension, which carries the
 * fractional pixels dropped by integer rounding from one layout pass to the next. The nested enums
 * name the four dimensions and the two axes and map to and from their ordinals. Callers read a
 * percentage with getPlacement and read or write the matching accumulator with getAccCtrlMove and
 * setAccCtrlMove.
 */
package com.torrazo.unipaas.gui.low;

import com.prirara.java.elemnts.Rectangle;

public class PlacementData 
  {
    public static enum PlacementDim {PLACE_X, PLACE_DX, PLACE_Y, PLACE_DY;
    	public int getValue() {
    		return this.ordinal();
    	}
         
    	public static PlacementDim forValue(int value) { 
    		// For example, forValue(1) gives PLACE_DX; any value outside 0..3 throws
    		// ArrayIndexOutOfBoundsException.
    		return values()[value]; 
    	} 
    }; 
    
    public static enum Axe { X, Y ; 
    	public int getValue() { 
    		return this.ordinal(); 
    	} 
    	public static Axe forValue(int value) { 
    		// 0 maps to X and 1 to Y; any other value throws ArrayIndexOutOfBoundsException.
    		return values()[value]; 
    	} 
    };

    public Rectangle  Placement;
    /**
     * Running fractional remainders, one per dimension, starting at 0; they only stay meaningful
     * if the same instance is reused for a control across passes.
     */
    private float _accCtrlMoveX , _accCtrlMoveDx, _accCtrlMoveY, _accCtrlMoveDy;
    
    public PlacementData(Rectangle placement){
    	this.Placement = placement;
    }
    
    public float getAccCtrlMove( PlacementDim placementDim)
    { 
      float res;
    	
     // Only a null dimension falls through every test, and with assertions off it yields 0.
     if (placementDim == PlacementDim.PLACE_DX)
    	 res = _accCtrlMoveDx;
     else
       if (placementDim == PlacementDim.PLACE_X)
       	  res = _accCtrlMoveX;
       else
    	   if (placementDim == PlacementDim.PLACE_DY)
      	       res = _accCtrlMoveDy;
    	   else
    		   if (placementDim == PlacementDim.PLACE_Y)
      	          res = _accCtrlMoveY;
    		   else
    			   {assert false; res=0;}
    	
      return res;
     }
    
    public void setAccCtrlMove( PlacementDim placementDim , float accCtrlMove)
    {   	
     if (placementDim == PlacementDim.PLACE_DX)
   	     _accCtrlMoveDx = accCtrlMove;
     else
      if (placementDim == PlacementDim.PLACE_X)
      	  _accCtrlMoveX = accCtrlMove;
      else
    	if (placementDim == PlacementDim.PLACE_DY)
     	    _accCtrlMoveDy = accCtrlMove;
    	else 	
    	    if (placementDim == PlacementDim.PLACE_Y)
    	    	_accCtrlMoveY = accCtrlMove;
    	    else 
    	    	assert false;
    }
    
    public int getPlacement( PlacementDim placementDim, boolean containerRightToLeft)
    { 
      int res;
      // In right-to-left containers the X percentage is mirrored as 100 minus X, so 30 becomes 70;
      // the other three dimensions are returned unchanged.
      if (placementDim == PlacementDim.PLACE_DX)    	  
    	  res = Placement.Width(); 
      else
          if (placementDim == PlacementDim.PLACE_X)
        	 res =  (containerRightToLeft ? 100-Placement.X() : Placement.X());
          else
             if (placementDim == PlacementDim.PLACE_DY)
        	    res =  Placement.Height();
             else
        	    if (placementDim == PlacementDim.PLACE_Y)
        		   res =  Placement.Y();
             	else
             	   {assert false; res=0;}
       
      return res;
    }
}
