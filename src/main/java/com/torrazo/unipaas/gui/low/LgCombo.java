/*
 * Keeps the logical state of a combo box (item list, selected index and visible item count) plus
 * border and corner settings, and applies them to an MgComboBox view. Setters store the value and
 * call Refresh(true). setItemList also raises _refreshItemList, so the next
 * setSpecificControlProperties reloads the items once and then clears the flag. Border, width and
 * radius setters rebuild BackgroundDrawable as a single CustomBackgroundDrawable when a background
 * colour is set.
 */
package com.torrazo.unipaas.gui.low;

import Controls.com.torrazo.support.IBorder;
import Controls.com.torrazo.support.ICornerRadius;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.torrazo.richclient.gui.GuiMgControl;
import com.torrazo.unipaas.env.MgColor;
import com.torrazo.util.Constants;
import com.quavatia.custom.views.CustomBackgroundDrawable;
import com.quavatia.custom.views.MgComboBox;

/**
 * "logical" combo
 *
 */
public class LgCombo extends LogicalControl implements IBorder, ICornerRadius
{
	private String[] _itemList;
	/**
	 * Raised when the item list changes and cleared after the items are pushed, so the view is
	 * reloaded only after a change.
	 */
	private boolean _refreshItemList;
	MgColor borderColor;
	int borderWidth = 1;
	int cornerRadius = 2;

	/**
	 * c'tor
	 */
	public LgCombo(GuiMgControl gui, View parent) {
		super(gui, parent);
	}

	
	/**
	 * Lets callers force or skip an item reload on the next property pass.
	 */
	public void setRefreshItemList(boolean val){
		_refreshItemList = val;
	}

	/**
	 * -1 means no selection and no visible item count has been set.
	 */
	private int _selectionIdx = -1;
	private int _visibleItemsCount = -1;

	@Override
	public void paintForeground(Canvas g, Rect rect,  int fgColor) {

		if (_selectionIdx >= 0) {
			assert (_itemList.length > _selectionIdx);

			String s = _itemList[_selectionIdx];

		}
	}
	
	@Override
	public String getSpecificControlValue() {
		// The selected index as decimal text, for example 3 gives "3" and no selection gives "-1".
		return Integer.toString(_selectionIdx);
	}

	/**
	 * @return the _selectionIdx
	 */
	public int getSelectionIdx() {
		return _selectionIdx;
	}

	/**
	 * @return the _visibleItemsCount
	 */
	public int getVisibleItemsCount() {
		return _visibleItemsCount;
	}

	/**
	 * @return the _itemList
	 */
	public String[] getItemList() {
		return _itemList;
	}

	/**
	 * @param itemList
	 *            the _itemList to set
	 */
	public void setItemList(String[] itemList) {
		_itemList = itemList;
		_refreshItemList = true;
		Refresh(true);
	}

	/**
	 * @param visibleItemsCount
	 *            the _visibleItemsCount to set
	 */
	public void setVisibleItemsCount(int visibleItemsCount) {
		_visibleItemsCount = visibleItemsCount;
		Refresh(true);
	}

	/**
	 * @param selectionIdx
	 *            the _selectionIdx to set
	 */
	public void setSelectionIdx(int selectionIdx) {
		_selectionIdx = selectionIdx;
		Refresh(true);

	}

	@Override
	public void setSpecificControlProperties(View control) {

		MgComboBox combo = (MgComboBox) control;
		// set combo list list items
		if(_refreshItemList){
			// Items are loaded before the selection is applied, so the index refers to the new
			// list.
			GuiUtils.setItemsList(control, _itemList);
			_refreshItemList = false;
		}
		if(getItemList() != null) // setSelection fails if control has no items
		{
			// With a non-null list the index is passed on even when it is -1.
			GuiUtils.setSelect(combo, _selectionIdx);
		}

	}
	
	@Override
	public MgColor BorderColor() {
		if (borderColor == null) {
			borderColor = new MgColor(Constants.DEFAULT_BORDER_COLOR);
		}
		return borderColor;
	}

	@Override
	public void BorderColor(MgColor value) {
		borderColor = value;
		backgroundChanged();
	}

	@Override
	public int BorderWidth() {
		return borderWidth;
	}

	@Override
	public void BorderWidth(int value) {
		borderWidth = value;
		backgroundChanged();
	}

	@Override
	public boolean BorderVisible() {
		// The border always reports visible, and the setter below ignores its argument.
		return true;
	}

	@Override
	public void BorderVisible(boolean value) {
	}

	@Override
	public int CornerRadius() {
		return cornerRadius;
	}

	@Override
	public void CornerRadius(int value) {
		cornerRadius = value;
		backgroundChanged();
	}

	@Override
	public void backgroundChanged() {
		// Nothing is rebuilt until a background colour exists, so earlier border or radius changes
		// show only on a later call.
		if (BackgroundColor() != null) {
			int borderColor = GuiUtils.mgColor2Color(BorderColor(), GuiUtils.supportTransparency(this));
			int backgroundColor = GuiUtils.mgColor2Color(BackgroundColor(), GuiUtils.supportTransparency(this));
			BackgroundDrawable = new CustomBackgroundDrawable(backgroundColor, borderColor, CornerRadius(),
					BorderWidth(), this);
			Refresh(true);
		}
	}
}
