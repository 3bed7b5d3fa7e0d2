package com.torrazo.richclient.commands.ClientToServer;

/**
 * Tells the server of an event of a task that the server handles: a click, a closed form, a menu
 * entry, a selection, a browser's external event or the idle time
 */
public class EventCommand extends TaskCommandBase {
	public static final String CLICK = "click";
	public static final String CLOSE = "close";
	public static final String MENU = "menu";
	public static final String SELECT = "select";
	public static final String BROWSER = "browser";
	public static final String IDLE = "idle";

	private String _event;
	private String _ctrlName;
	private int _line;
	private int _menuUid = -1;
	private String _value;

	public EventCommand(String taskTag, String event, String ctrlName, int line) {
		super(taskTag);
		_event = event;
		_ctrlName = ctrlName;
		_line = line;
	}

	public String getEvent() {
		return _event;
	}

	public void setMenuUid(int menuUid) {
		_menuUid = menuUid;
	}

	public void setValue(String value) {
		_value = value;
	}

	@Override
	protected String getCommandTypeAttribute() {
		return "event";
	}

	@Override
	protected void serializeParams(StringBuilder message) {
		super.serializeParams(message);
		appendAttribute(message, "event", _event);
		appendAttribute(message, "ctrl", _ctrlName);
		appendAttribute(message, "line", _line);
		if (_menuUid != -1)
			appendAttribute(message, "menuUid", _menuUid);
		appendAttribute(message, "val", _value);
	}
}
