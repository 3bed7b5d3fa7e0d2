package com.torrazo.richclient.commands.ClientToServer;

/**
 * Incremental locate: the characters typed in a field of a query task
 */
public class LocateQueryEventCommand extends TaskCommandBase {
	private int _fldId;
	private String _incrementalSearchString;
	private boolean _resetIncrementalSearch;

	public LocateQueryEventCommand(String taskTag, int fldId, String incrementalSearchString, boolean resetIncrementalSearch) {
		super(taskTag);
		_fldId = fldId;
		_incrementalSearchString = incrementalSearchString;
		_resetIncrementalSearch = resetIncrementalSearch;
	}

	public int getFldId() {
		return _fldId;
	}

	public String getIncrmentalSearchString() {
		return _incrementalSearchString;
	}

	public boolean getResetIncrementalSearch() {
		return _resetIncrementalSearch;
	}

	@Override
	protected String getCommandTypeAttribute() {
		return "locateQuery";
	}

	@Override
	protected void serializeParams(StringBuilder message) {
		super.serializeParams(message);
		appendAttribute(message, "fldId", _fldId);
		appendAttribute(message, "text", _incrementalSearchString);
		appendAttribute(message, "reset", _resetIncrementalSearch ? "Y" : "N");
	}
}
