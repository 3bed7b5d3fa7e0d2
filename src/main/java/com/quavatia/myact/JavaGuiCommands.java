/*
 * Plain holder for one GUI command's type, position, size, text and slot index.
 */
package com.quavatia.myact;

import com.torrazo.unipaas.gui.GuiEnums;

public class JavaGuiCommands 
{
	public int X;
	public int Y;
	public GuiEnums.CommandType ControlType;  
	public int Index;
	public String Text;
	public int Height;
	public int Width;
}
