/*
 * Keeps the application's menus, read from the server's XML, in one shared table by name. fillData
 * reads them and records each entry that needs a user right. It then calls destroyAndRebuild,
 * which sets each such entry's visibility from the current user rights. Forms and controls look
 * their menus up here by the name in their menu properties.
 */
package com.torrazo.unipaas.management.gui;

import java.util.HashMap;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.tasks.XmlElement;
import com.torrazo.unipaas.Manager;
import com.torrazo.unipaas.gui.GuiMenuEntry.MenuType;
import com.torrazo.util.Xml.XmlParser;

/**
 * The application's menus by name, as the server's &lt;menus&gt; sends them. Rebuilt when the user
 * rights change: an entry that needs a right the user lacks is hidden.
 */
public class MenusTable implements Manager.IMenuManager {
	/**
	 * Created on first use by getInstance and kept for the rest of the run.
	 */
	private static MenusTable _instance;
	private HashMap<String, MgMenu> _menus = new HashMap<String, MgMenu>();
	/**
	 * Only entries that carried a right attribute are keys here, so only they are shown or hidden
	 * by destroyAndRebuild.
	 */
	private HashMap<MenuEntry, String> _entryRights = new HashMap<MenuEntry, String>(); // "ctlIdx,rightIdx"

	public static MenusTable getInstance() {
		if (_instance == null)
			_instance = new MenusTable();
		return _instance;
	}

	/**
	 * @return the menu of that name, null when there is none
	 */
	public MgMenu getMenu(String name) {
		return name == null ? null : _menus.get(name);
	}

	/**
	 * Reads &lt;menus&gt;&lt;menu name&gt;&lt;entry uid type text [enabled visible checked image right]/&gt;...
	 * &lt;/menu&gt;...&lt;/menus&gt;, replacing the menus of the same names
	 */
	public void fillData() throws Exception {
		XmlParser parser = ClientManager.getInstance().getParser();
		// A self-closing <menus/> has no children and no end tag, so it returns without reading
		// further or rebuilding.
		if (XmlElement.read(parser).isEmpty())
			return;
		while ("menu".equals(XmlElement.nextTag(parser))) {
			XmlElement menuElem = XmlElement.read(parser);
			MgMenu menu = new MgMenu(menuElem.get("name", ""));
			// A self-closing <menu/> makes an empty menu and has no </menu> to read.
			if (!menuElem.isEmpty()) {
				while ("entry".equals(XmlElement.nextTag(parser))) {
					XmlElement elem = XmlElement.read(parser);
					MenuEntry entry;
					try {
						// A missing type defaults to USER_EVENT; a name that is not a MenuType
						// constant becomes a checked Exception naming it.
						entry = new MenuEntry(MenuType.valueOf(elem.get("type", "USER_EVENT")), menu);
					} catch (IllegalArgumentException e) {
						throw new Exception("unknown menu entry type " + elem.get("type"));
					}
					entry.setUid(elem.getInt("uid", 0));
					entry.TextMLS(elem.get("text", ""));
					if (elem.has("image"))
						entry.ImageFile(elem.get("image"));
					entry.setEnabled(elem.getBool("enabled", true));
					entry.setVisible(elem.getBool("visible", true));
					entry.setChecked(elem.getBool("checked", false));
					if (elem.has("right"))
						_entryRights.put(entry, elem.get("right"));
					menu.add(entry);
					// Only an entry with child content has an end tag, which must be read before
					// the next nextTag call.
					if (!elem.isEmpty())
						XmlElement.readEnd(parser, "entry");
				}
				XmlElement.readEnd(parser, "menu");
			}
			// A menu of a name already present replaces the earlier one.
			_menus.put(menu.getName(), menu);
		}
		XmlElement.readEnd(parser, "menus");
		destroyAndRebuild();
	}

	/**
	 * Shows the entries whose right the user holds and hides the others
	 */
	public void destroyAndRebuild() {
		for (MenuEntry entry : _entryRights.keySet()) {
			// The right must be two integers separated by a comma: "3, 7" asks getRight(3, 7). The
			// result overwrites the visible flag read from the XML.
			String[] right = _entryRights.get(entry).split(",");
			entry.setVisible(ClientManager.getInstance().getUserRights().getRight(Integer.parseInt(right[0].trim()),
					Integer.parseInt(right[1].trim())));
		}
	}
}
