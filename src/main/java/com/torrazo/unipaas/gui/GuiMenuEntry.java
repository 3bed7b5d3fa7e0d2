package com.torrazo.unipaas.gui;

import com.torrazo.richclient.gui.GuiMgForm;
import com.torrazo.unipaas.Events;
import com.torrazo.unipaas.gui.GuiEnums.MenuStyle;
import com.torrazo.unipaas.gui.low.MenuReference;
import com.quavatia.myact.GlobalClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

/**
 * This class represents a MenuEntry object created by the Magic Runtime and is symmetric to the MenuEntry class object created by the XML parser.
 *  The purpose of this class is to have a GUI representation of this ecl object. The parser knows nothing about GUI issues.
 *  The user interface may have platform dependent information about each menuEntry , above and beyond the standard information kept in the ecl MenuEntry.
 */
public class GuiMenuEntry {
	// Instantiated pull down menus, keyed by form
	 protected Hashtable _instantiatedPullDown;
	// Instantiated context menus, keyed by form
	 protected Hashtable _instantiatedContext; 

	// 
	// / List of instantiated structures for tool bar
	 protected Hashtable _instantiatedToolItem; // List of
	// MenuReference
	 // The menu type
	 private MenuType _menuType;
	 // The parent of a leaf in the tree
	 private GuiMenuEntry ParentMenuEntry;

	// The menu text in the desired language
	 private String TextMLS;
	 // The image to use with the menu entry.
	 // If MenuStyle == MENU_IMAGE_MENU or MenuStyle == MENU_IMAGE_BOTH, please
	// refer to ImageFile, ImageNumber & ImageGroup in order to retrieve the
	// image to be displayed in the pull down menu.
	 private ImageFor Imagefor;
	 // The name of the file containing the image.
	 private String ImageFile;
	 // The number of the image in the group
	 private int ImageNumber;
	 // The image index in the proprietary GUI specific bmp/png/jpeg/gif/whatever
	// file
	 private int ImageGroup;
	 // The Tool Tip String
	 private String ToolTip;
	 // The Tool Tip String in the desired language
	 private String ToolTipMLS;

	/**
	 * gets the parent menu entry of this menu.
	 * 
	 * @return the parent menu entry
	 */
	 public GuiMenuEntry ParentMenuEntry() {
		return ParentMenuEntry;
	}

	/**
	 * sets the parent menu entry of this menu.
	 */
	 public void ParentMenuEntry(GuiMenuEntry value) {
		ParentMenuEntry = value;
	}

	
	
	 public String TextMLS() {
		return TextMLS;
	}

	
	 public void TextMLS(String value) {
		TextMLS = value;
	}

	
	 public ImageFor  Imagefor() {
		return Imagefor;
	}

	
	 public void Imagefor(ImageFor value) {
		Imagefor = value;
	}

	 public String ImageFile() {
		return ImageFile;
	}

	public void ImageFile(String value) {
		ImageFile = value;
	}

	  
	 public int ImageNumber() {
		return ImageNumber;
	}

	
	 public void ImageNumber(int value) {
		ImageNumber = value;
	}

	 public int ImageGroup() {
		return ImageGroup;
	}

	 
	 public void ImageGroup(int value) {
		ImageGroup = value;
	}

	/**
	 * gets The string appearing on the form menu and on the form tool bar.
	 * 
	 * @return the tool tip
	 */
	 public String ToolTip() {
		return ToolTip;
	}

	/**
	 * sets The string appearing on the form menu and on the form tool bar.
	 * 
	 * @param value
	 *            the new tool tip
	 */
	 public void ToolTip(String value) {
		ToolTip = value;
	}


	/**
	 * gets the ToolTip in the correct language.
	 * 
	 * @return the tool tip mls
	 */
	public String ToolTipMLS() {
		return ToolTipMLS;
	}

	/**
	 * Sets the ToolTip in the correct language.
	 * 
	 * @param value
	 *            the new tool tip mls
	 */
	public void ToolTipMLS(String value) {
		ToolTipMLS = value;
	}

	/**
	 * This is the mnemonic, or null if none.
	 */
	 public KeyboardItem AccessKey;

	// State of menu (Enable, checked, etc.)
	protected MenuState _menuState = new MenuState();// MenuState values
	 /**
	  * Stays 0 until setUid is called.
	  */
	 private int _menuUid; // Uid of the menu entry

	// --- MenuState inner class -----------------------
	public class MenuState {
		private boolean Enabled;
		private boolean Checked;
		private boolean Visible;

		protected MenuState() {}

		public boolean Checked() {
			return Checked;
		}

		public void Checked(boolean value) {
			Checked = value;
		}

		public boolean Visible() {
			return Visible;
		}

		public void Visible(boolean value) {
			Visible = value;
		}

		public boolean Enabled() {
			return Enabled;
		}

		public void Enabled(boolean value) {
			Enabled = value;
		}

	}

	// ---------------------------------------------------
	// --- ImageFor enum -----------------------------
	public enum ImageFor {
		MENU_IMAGE_TOOLBAR,
		MENU_IMAGE_MENU,
		MENU_IMAGE_BOTH;
		
		public int getValue()
        {
            return ordinal();
        }

        /**
         * Ordinal based: reordering the constants changes the mapping, and an out-of-range value
         * throws ArrayIndexOutOfBoundsException.
         */
        public static ImageFor forValue(int value)
        {
            return values()[value];
        }

	}
	// ---------------------------------------------------

	// --- MenuType enum -----------------------------
	public enum MenuType {
		MENU,
		PROGRAM,
		OSCOMMAND,
		SEPARATOR,
		SYSTEM_EVENT,
		INTERNAL_EVENT,
		USER_EVENT,
		WINDOW_MENU_ENTRY;

		
		 public int getValue()
	        {
	            return ordinal();
	        }

	        /**
	         * Ordinal based, like ImageFor: keep the constant order fixed for stored values to
	         * keep their meaning.
	         */
	        public static MenuType forValue(int value)
	        {
	            return values()[value];
	        }
		
		
	}

	// ---------------------------------------------------

	public int menuUid() {
		return _menuUid;
	}

	public void setUid(int uid) {
		_menuUid = uid;
	}

	public void setType(MenuType type) {
		_menuType = type;
	}

	public MenuType menuType() {
		return _menuType;
	}

	// --- c'tor -------------------------------------------
	 public GuiMenuEntry() {
		// init is overridable; an override must call super.init() or the three tables stay null
		// and every lookup below throws.
		this.init();
	}

	// --- init constructor's members --------------------------
	protected void init() {
		ParentMenuEntry = null;
		AccessKey = null;

		_instantiatedPullDown = new Hashtable();
		_instantiatedContext = new Hashtable();
		_instantiatedToolItem = new Hashtable();
	}

	// ----------------------------------------------------------------------
	// Get the text associated with this menu item
	// ----------------------------------------------------------------------
	protected String _text;

	/**
	 * Keeps at most one reference per form and style; calling again for the same form replaces the
	 * earlier reference. A form of null makes Hashtable.put throw.
	 */
	protected MenuReference setMenuIsInstantiated(GuiMgForm form, MenuStyle menuStyle) {
		MenuReference menuReference = new MenuReference(form);
		if (menuStyle == MenuStyle.MENU_STYLE_PULLDOWN)
			_instantiatedPullDown.put(form, menuReference);
		else if (menuStyle == MenuStyle.MENU_STYLE_CONTEXT)
			_instantiatedContext.put(form, menuReference);
		else if (menuStyle == MenuStyle.MENU_STYLE_TOOLBAR)
			_instantiatedToolItem.put(form, menuReference);
		else {
			// With assertions off, an unknown style still gets a reference back, but it is stored
			// nowhere.
			assert (false);
		}
		return menuReference;
	}

	/*
	 * Get an instantiated PullDownObject given a form or null.
	 * return null if no menu with the given instantiated form exists.
	 */
	public MenuReference getInstantiatedMenu(GuiMgForm form, MenuStyle menuStyle) {
		// Returns null when the form has no menu of this style, or when the style is not one of
		// the three.
		MenuReference menuReference = null;
		if (menuStyle == MenuStyle.MENU_STYLE_PULLDOWN)
			menuReference = (MenuReference) _instantiatedPullDown.get(form);
		else if (menuStyle == MenuStyle.MENU_STYLE_CONTEXT)
			menuReference = (MenuReference) _instantiatedContext.get(form);
		else if (menuStyle == MenuStyle.MENU_STYLE_TOOLBAR)
			menuReference = (MenuReference) _instantiatedToolItem.get(form);
		else {
			assert (false);
		}
		return menuReference;
	}

	/**
	 * Returns a live view of the table, not a copy, or null for any other style including null.
	 */
	public Collection getInstantiatedMenus(MenuStyle menuStyle) {
		Collection list = null;

		if (menuStyle == MenuStyle.MENU_STYLE_PULLDOWN )
			list = _instantiatedPullDown.values();
		else if ( menuStyle == MenuStyle.MENU_STYLE_CONTEXT ) 
			list = _instantiatedContext.values();
		else if ( menuStyle == MenuStyle.MENU_STYLE_TOOLBAR ) 
			list = _instantiatedToolItem.values();

		return list;
	}

	public Collection getInstantiatedMenus(boolean addToolBar) {
		// A null form collects the menus of every form; pull-down and context are always included.
		return getInstantiatedMenus(null, addToolBar, true, true);
	}

	/**
	 * Always returns a new list, possibly empty, in the order pull-down, context, tool bar. With a
	 * form it holds at most one reference per style.
	 */
	public Collection getInstantiatedMenus(GuiMgForm form, boolean addToolBar, boolean addPullDown, boolean addContext) {
		ArrayList list = new ArrayList();

		if (form == null) {
			if (addPullDown) {
				Collection listPullDown = getInstantiatedMenus(MenuStyle.MENU_STYLE_PULLDOWN);
				if (listPullDown != null)
					GlobalClass.AddRange(list, listPullDown);
			}

			if (addContext) {
				Collection listContext = getInstantiatedMenus(MenuStyle.MENU_STYLE_CONTEXT);
				if (listContext != null)
					GlobalClass.AddRange(list, listContext);
			}

			if (addToolBar) {
				Collection listToolbar = getInstantiatedMenus(MenuStyle.MENU_STYLE_TOOLBAR);
				if (listToolbar != null)
					GlobalClass.AddRange(list, listToolbar);
			}
		} else {
			if (addPullDown) {
				MenuReference listPullDown = getInstantiatedMenu(form, MenuStyle.MENU_STYLE_PULLDOWN);
				if (listPullDown != null)
					list.add(listPullDown);
			}

			if (addContext) {
				MenuReference listContext = getInstantiatedMenu(form, MenuStyle.MENU_STYLE_CONTEXT);
				if (listContext != null)
					list.add(listContext);
			}

			if (addToolBar) {
				MenuReference listToolbar = getInstantiatedMenu(form, MenuStyle.MENU_STYLE_TOOLBAR);
				if (listToolbar != null)
					list.add(listToolbar);
			}
		}
		return list;
	}

	/**
	 * An unknown style is ignored here, unlike the lookups above, which assert.
	 */
	public void removeMenuIsInstantiated(GuiMgForm guiMgForm, MenuStyle style) {

		if (style == MenuStyle.MENU_STYLE_PULLDOWN)
			_instantiatedPullDown.remove(guiMgForm);
		else if (style == MenuStyle.MENU_STYLE_CONTEXT)
			_instantiatedContext.remove(guiMgForm);
		else if (style == MenuStyle.MENU_STYLE_TOOLBAR)
			_instantiatedToolItem.remove(guiMgForm);
	}


	/**
	 * Same table as the tool bar style of setMenuIsInstantiated, so either call replaces the
	 * other's reference for that form.
	 */
	public MenuReference setToolItemInstantiated(GuiMgForm form) {
		MenuReference menuReference = new MenuReference(form);
		_instantiatedToolItem.put(form, menuReference);
		return menuReference;
	}

	/*
	 * Get an instantiated ToolItem given a form or null.
	 * return null if no tool item with the given instantiated form exists.
	 */
	public MenuReference getInstantiatedToolItem(GuiMgForm form) {
		return (MenuReference) _instantiatedToolItem.get(form);
	}

	public ArrayList getInstantiatedToolItems() {
		// A snapshot copy, so later changes to the table do not show in it.
		return new ArrayList(_instantiatedToolItem.values());
	}

	/**
	 * Reads the state's fields directly; they are false until set through MenuState.
	 */
	public boolean getEnabled() {
		return _menuState.Enabled;
	}
	public boolean getChecked() {
		return _menuState.Checked;
	}
	public boolean getVisible() {
		return _menuState.Visible;
	}

	/**
	 * Sets the ToolTip in the default language.
	 * 
	 * @param pToolTip
	 *            the tool tip
	 */
	public void toolTip(String pToolTip) {
		// Unlike the ToolTip(String) setter, this also refreshes ToolTipMLS, so the two stay in
		// step.
		ToolTip = pToolTip;
		ToolTipMLS = Events.Translate( ToolTip );
	}

	
	
}
