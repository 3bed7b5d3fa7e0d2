/*
 * Lists the property ids shared by forms and controls; refreshProp sends the ones it switches on,
 * and the rest are read with getProp where needed, such as POPUP and TITLE_BAR on opening a form.
 */
package com.torrazo.unipaas.management.gui;

/**
 * Ids of the properties the server sends in &lt;prop id val/&gt; (see docs/protocol.md)
 */
public interface PropInterface {
	int PROP_TYPE_TEXT = 1;
	int PROP_TYPE_LEFT = 2;
	int PROP_TYPE_TOP = 3;
	int PROP_TYPE_WIDTH = 4;
	int PROP_TYPE_HEIGHT = 5;
	int PROP_TYPE_VISIBLE = 6;
	int PROP_TYPE_ENABLED = 7;
	int PROP_TYPE_MODIFIABLE = 8;
	int PROP_TYPE_FG_COLOR = 9;
	int PROP_TYPE_BG_COLOR = 10;
	int PROP_TYPE_FONT = 11;
	int PROP_TYPE_PASSWORD = 12;
	int PROP_TYPE_MULTILINE = 13;
	int PROP_TYPE_ITEMS = 14;
	int PROP_TYPE_IMAGE = 15;
	int PROP_TYPE_BUTTON_STYLE = 16;
	int PROP_TYPE_TOOLTIP = 17;
	int PROP_TYPE_ALTERNATE_COLOR = 18;
	int PROP_TYPE_POPUP = 19;
	int PROP_TYPE_TITLE_BAR = 20;
	int PROP_TYPE_URL = 21;
	int PROP_TYPE_CONTEXT_MENU = 23;
	int PROP_TYPE_PULLDOWN_MENU = 24;
	int PROP_TYPE_ROW_HEIGHT = 25;
	int PROP_TYPE_EDIT_DIALOG = 26;
	int PROP_TYPE_IME_MODE = 132;
	int PROP_TYPE_TASK_MODE = 197;
	int PROP_TYPE_ALLOW_MODE_FROM_PARENT = 475;
}
