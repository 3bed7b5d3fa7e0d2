package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.local.data.DataViewCommandType;

/**
 * Adds a user range (min/max of a field) to the task's view
 */
public class AddUserRangeDataviewCommand extends DataviewCommand {
	private int _fieldId;
	private String _min;
	private String _max;

	public AddUserRangeDataviewCommand(String taskTag, int fieldId, String min, String max) {
		super(taskTag, DataViewCommandType.ADD_USER_RANGE);
		_fieldId = fieldId;
		_min = min;
		_max = max;
	}

	public int getFieldId() {
		return _fieldId;
	}

	public String getMin() {
		return _min;
	}

	public String getMax() {
		return _max;
	}

	@Override
	protected void serializeParams(StringBuilder message) {
		super.serializeParams(message);
		appendAttribute(message, "fldId", _fieldId);
		appendAttribute(message, "min", _min);
		appendAttribute(message, "max", _max);
	}
}
