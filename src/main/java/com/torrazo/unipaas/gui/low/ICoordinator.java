/*
 * Describes an object whose position and size can be read and set, whose refresh can be flagged
 * and performed, and which exposes its bounds as a Rectangle along with its editor view.
 */
package com.torrazo.unipaas.gui.low;

import android.view.View;

import com.prirara.java.elemnts.Rectangle;

public interface ICoordinator
{
	public int getPlacementDif(PlacementData.PlacementDim dim);
	public int X();
	public int Y();
	public int Width();
	public int Height();
	public void X(int x);
	public void Y(int y);
	public void Width(int width);
	public void Height(int height);
	public void Refresh(boolean forceRefresh);
	public void RefreshNeeded(boolean value);
	public boolean RefreshNeeded();
	public Rectangle getRectangle();
	public View getEditorControl();
}
