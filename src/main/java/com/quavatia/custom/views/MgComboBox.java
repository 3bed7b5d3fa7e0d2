/*
 * Makes a Button act as a drop-down list. Items live in an ArrayAdapter, and the button's text
 * shows the chosen item. A click moves focus to the current form and reports focus to
 * ComboHandler. It then opens a single-choice AlertDialog over the active window, but only if the
 * mapped MgControl is modifiable and parkable. Picking an entry goes through ManualSetSelection,
 * which updates Position and the text and reports the change. The background stays the platform
 * drop-down look until a background colour is set. From then on it is rebuilt from the fill,
 * border colour, border width and corner radius.
 */
package com.quavatia.custom.views;

import Controls.com.torrazo.support.ForegroundColorDefaultStrategy;
import Controls.com.torrazo.support.IBackground;
import Controls.com.torrazo.support.IBorder;
import Controls.com.torrazo.support.ICornerRadius;
import Controls.com.torrazo.support.IEventHandler;
import Controls.com.torrazo.support.IForeground;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.torrazo.richclient.gui.MgControl;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.unipaas.gui.low.ComboHandler;
import com.torrazo.unipaas.gui.low.ControlsMap;
import com.torrazo.unipaas.gui.low.GuiUtils;
import com.torrazo.unipaas.gui.low.HandlerBase;
import com.torrazo.unipaas.gui.low.MapData;
import com.torrazo.util.Constants;
import com.quavatia.myact.GlobalClass;

public class MgComboBox extends Button implements IBorder, ICornerRadius, IBackground, IForeground, IEventHandler, Control{
	public	String [] String_Array;
	/**
	 * Returns -1 while nothing is selected.
	 */
	public int getSelectedItemPosition() {return Position;}
	public MgComboBox(Context context) {
		super(context);		
		Data =  new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item);
		Data.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Click is a field initializer, so it is already assigned when the constructor body runs.
		setOnClickListener(Click);
		this.setBackgroundResource(android.R.drawable.btn_dropdown);		
		this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Captured after btn_dropdown is applied, so the "original" background is the drop-down
		// look and not the plain Button one.
		this.originalBackground = getBackground();
		
		// Must be created before the next call, which stores the default text colours in it.
		foregroundColorDefaultStrategy = new ForegroundColorDefaultStrategy(this, null);
		// Save the default foreColor before ever setting the backColor
		OriginalForgroundColor(super.getTextColors());
	}
	
	/**
	 * Replaces the adapter contents with the given strings in order. A call with no arguments
	 * leaves the list empty.
	 */
	public void AddRange(String... StringArray){
		

		if (Data.getCount() > 0 )
			Data.clear();
		for (String Item : StringArray){
			Data.add(Item);
		}
	}
	
   private void hideText() {
		setText("");
	}
   
  
   
	/**
	 * Does nothing when newPos equals Position, so re-picking the current item sends no event.
	 * Passing -1 clears the text. Otherwise the text changes only when Redraw is true, and
	 * ComboHandler gets SELECTED_INDEX_CHANGED only when both Redraw and onClick are true.
	 * Example: with Position 1, ManualSetSelection(3, true, false) shows item 3 silently. If index
	 * 3 is past the adapter's end, the exception is printed, but Position stays 3.
	 */
	public void ManualSetSelection(int newPos, boolean Redraw, boolean onClick) {
		if (Position != newPos) {
			Position = newPos;

			if (Position == -1) {
					hideText();
			}				
			else if (Redraw) {
				try {
					setText(Data.getItem(Position));		
					
					if (onClick) // Notify Magic of the selection change only when chosen by the user
					{
						ComboHandler.getInstance().handleEvent(HandlerBase.EventType.SELECTED_INDEX_CHANGED, this, null);
					}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
			}
		}
	
	
	
 public ArrayAdapter<String> Data;   
 /**
  * -1 means no selection. The click handler passes it to setSingleChoiceItems, where -1 leaves no
  * row checked.
  */
 int Position =  -1;
 /**
  * Same pairing as the other controls: a silent request (false) sets IgnoreSetFocus, so the next
  * SetFocus(true) skips the ComboHandler focus notification once.
  */
 public void SetFocus(boolean NotifyMagic) throws Exception{
	 
		if (NotifyMagic) {
			if (!IgnoreSetFocus) {			
				ComboHandler.getInstance().GotFocusHandler(this, null);
			}
				
			IgnoreSetFocus = false;			
		}
		else
		{						
				
			IgnoreSetFocus = true;
				this.requestFocus();
					
			
			
		}
	
	}
  
	public boolean ShouldPerformClick = false;
	
	boolean IgnoreSetFocus = false;
		
		View.OnClickListener Click = new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {

				// Gives focus to the form entry at g_FormNumber before reporting focus for this
				// combo.
				GlobalClass.GetApp().g_Forms.get(GlobalClass.GetApp().g_FormNumber).requestFocus();
				
				
				
				
				try {
					MgComboBox.this.SetFocus(true);
				} catch (Exception e1) {
					e1.printStackTrace();				}
				
				
				AlertDialog.Builder builder	= new AlertDialog.Builder(GlobalClass.GetApp().ActiveWindow);
				// Position preselects the current row. A tap calls ManualSetSelection with Redraw
				// and onClick true, so a changed choice is shown and reported before the dialog
				// closes.
				builder.setSingleChoiceItems(Data, Position,
						new DialogInterface.OnClickListener() {
							
							
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//dismiss window and choose item
								MgComboBox.this.ManualSetSelection(which, true, true);
								dialog.dismiss();
								
							}
						});
				
				
				AlertDialog ListDialog =builder.create();	
				ControlsMap controlsMap = ControlsMap.getInstance();
				// The view must be registered in ControlsMap. Any exception from the checks is
				// printed, and the dialog is not shown.
				MapData mapData = controlsMap.getMapData(MgComboBox.this);
				MgControl ctrl = (MgControl)mapData.getControl();
				try {	
					if (ctrl.isModifiable() && ctrl.isParkable(false,false))
				               ListDialog.show();
				} catch (Exception e) {					
					e.printStackTrace();
				}
				
				
			}
		};
		
		/**
		 * Defaults used by the custom background: corner radius 2 and border width 1.
		 */
		int cornerRadius = 2;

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
			// Created lazily from the default border colour, so it never returns null.
			if (borderColor == null) {
				borderColor = new MgColor(Constants.DEFAULT_BORDER_COLOR);
			}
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
			return borderWidth;
		}

		@Override
		public void BorderWidth(int value) {
			this.borderWidth = value;
			this.backgroundChanged();
		}

		@Override
		public boolean BorderVisible() {
			return true;
		}

		/**
		 * Ignored: BorderVisible() always returns true for this control.
		 */
		@Override
		public void BorderVisible(boolean value) {
			// Do nothing since for ComboBox the Border is always Visible
		}

		MgColor backgroundColor;

		@Override
		public MgColor BackgroundColor() {
			return backgroundColor;
		}

		@Override
		public void BackgroundColor(MgColor value) {
			// A null or system colour is ignored and leaves the current background alone.
			if (value != null && value.getIsSystemColor() == false) {
				this.backgroundColor = value;
				backgroundChanged();
			}
		}

		@Override
		public void backgroundChanged() {

			// Border and radius setters call this too, but nothing is drawn until a background
			// colour exists. Before that, the btn_dropdown background remains.
			if (this.BackgroundColor() != null) {
				int borderColor = GuiUtils.mgColor2Color(this.BorderColor(),
						GuiUtils.supportTransparency(this));
				int backColor = GuiUtils.mgColor2Color(this.BackgroundColor(),
						GuiUtils.supportTransparency(this));

				setBackgroundDrawable(new CustomBackgroundDrawable(backColor, borderColor,
						this.CornerRadius(), this.BorderWidth(), this));

			}
		}

		/**
		 * Assigned in the constructor, not at declaration, so it is null during field
		 * initialization.
		 */
		ForegroundColorDefaultStrategy foregroundColorDefaultStrategy;

		
		@Override
		public MgColor ForegroundColor() {
			return foregroundColorDefaultStrategy.ForegroundColor();
		}
		

		@Override
		public void ForegroundColor(MgColor value) {
			foregroundColorDefaultStrategy.ForegroundColor(value);			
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
			return originalBackground;
		}
		
		
		
		@Override
		public boolean IgnoreMagicLongClick() {
			return IgnoreMagicLongClick;
		}

		@Override
		public void IgnoreMagicLongClick(boolean value) {
		   this.IgnoreMagicLongClick = value;		
		}
		
		private boolean IgnoreMagicLongClick; 

}
