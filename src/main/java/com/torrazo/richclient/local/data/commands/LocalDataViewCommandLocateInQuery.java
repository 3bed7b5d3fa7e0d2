package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.ClientToServer.LocateQueryEventCommand;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.util.ReturnResultBase;
import com.torrazo.util.StorageAttribute_Class;

/**
 * Locates within a query by keeping an incremental locate string on the dataview manager across
 * commands, then fetching the first chunk from the located position.
 */
public class LocalDataViewCommandLocateInQuery extends LocalDataViewCommandFetchFirstChunk {
	int fldId;
	String searchString;
	LocateQueryEventCommand command;
	private boolean resetIncrementalSearch;

	public int getFldId() {
		return fldId;
	}

	public void setFldId(int newFldId) {
		fldId = newFldId;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String newSearchString) {
		searchString = newSearchString;
	}

	@Override
	public LocateQueryEventCommand getCommand() {
		return command;
	}

	public void setCommand(LocateQueryEventCommand newCommand) {
		command = newCommand;
	}

	public boolean getResetIncrementalSearch() {
		return resetIncrementalSearch;
	}

	public void setResetIncrementalSearch(boolean value) {
		resetIncrementalSearch = value;
	}

	public LocalDataViewCommandLocateInQuery(LocateQueryEventCommand command) {
		super(command);

		// The fetch starts from the position found by the locate, not from the first record.
		this.setUseFirstRecord(false);
		fldId = command.getFldId();
		searchString = command.getIncrmentalSearchString();
		this.setResetIncrementalSearch(command.getResetIncrementalSearch());
		this.command = command;
	}

	public ReturnResultBase execute() throws Exception {
		ReturnResultBase result = new GatewayResult();

		// In the case that we have reset the incremental search string, just
		// start over
		if (this.getResetIncrementalSearch()) {
			// If it is just the reset signal then set incremental locate string
			// to empty string
			if (this.getSearchString().charAt(0) == 255) {
				this.getLocalDataviewManager().setIncrementalLocateString("");
			} else
				// Else set the incremental locate string to the request string
				this.getLocalDataviewManager().setIncrementalLocateString(this.getSearchString());
		} else if (this.getSearchString().charAt(0) == 255) // Backspace
		{
			// construct the incremental locate string by removing the last
			// character
			if (this.getLocalDataviewManager().getIncrementalLocateString().length() > 0) {
				// Backspace drops the last character, e.g. "abc" gives endIndex 2 and becomes
				// "ab"; an already empty string stays empty.
				int endIndex = this.getLocalDataviewManager().getIncrementalLocateString().length() - 1;
				this.getLocalDataviewManager().setIncrementalLocateString(
						this.getLocalDataviewManager().getIncrementalLocateString().substring(0, endIndex));
			}
		}
		else {
			// construct the incremental locate string by adding the new
			// character
			this.getLocalDataviewManager().setIncrementalLocateString(this.getLocalDataviewManager().getIncrementalLocateString() + this.getSearchString());
		}

		// Set the search string to the current incremental locate string
		this.setSearchString(this.getLocalDataviewManager().getIncrementalLocateString());

		// The locate uses the whole accumulated string, not only the characters carried by this
		// command.
		calculateStartPositionFromLocateInstructions(searchString);

		// When the locate finds no position, nothing is fetched and the empty GatewayResult is
		// returned.
		if (startPosition != null) {
			result = super.execute();

			setCursorOffset(searchString);
		}
		return result;
	}

	// For alpha and unicode fields, sets the locate query offset to the length of the search string.
	private void setCursorOffset(String searchString) {
		// fldId is used as the index into the task view's field list.
		StorageAttribute_Class.StorageAttribute storageAttribute = getTaskViews().getFields().get(fldId).getStorageAttribute();
		if (storageAttribute == StorageAttribute_Class.StorageAttribute.ALPHA || storageAttribute == StorageAttribute_Class.StorageAttribute.UNICODE)
			getTask().locateQuery.Offset(searchString.length());
	}

	private void calculateStartPositionFromLocateInstructions(String searchString) throws Exception {
		// The locate itself runs in a separate command that shares this command's managers; its
		// start position drives super.execute().
		LocalDataViewCommandIncrementalLocate localDataViewCommandLocate = new LocalDataViewCommandIncrementalLocate(getCommand(), searchString);
		localDataViewCommandLocate.setDataviewManager(getLocalDataviewManager());
		localDataViewCommandLocate.setLocalManager(getLocalManager());
		localDataViewCommandLocate.execute();
		startPosition = localDataViewCommandLocate.getResultStartPosition();
	}
}
