package com.torrazo.richclient.commands.ClientToServer;

import com.torrazo.richclient.local.data.DataViewCommandType;

/**
 * Writes the records of a task's view into a data source (DataViewToDataSource)
 */
public class DataViewOutputCommand extends DataviewCommand {
	private int _generation;
	private String _taskVarNames;
	private int _destinationDataSourceNumber;
	private String _destinationDataSourceName;
	private String _destinationColumns;

	public DataViewOutputCommand(String taskTag, int generation, String taskVarNames, int destinationDataSourceNumber,
			String destinationDataSourceName, String destinationColumns) {
		super(taskTag, DataViewCommandType.DATAVIEW_TO_DATASOURCE);
		_generation = generation;
		_taskVarNames = taskVarNames;
		_destinationDataSourceNumber = destinationDataSourceNumber;
		_destinationDataSourceName = destinationDataSourceName;
		_destinationColumns = destinationColumns;
	}

	public int getGeneration() {
		return _generation;
	}

	public String getTaskVarNames() {
		return _taskVarNames;
	}

	public int getDestinationDataSourceNumber() {
		return _destinationDataSourceNumber;
	}

	public String getDestinationDataSourceName() {
		return _destinationDataSourceName;
	}

	public String getDestinationColumns() {
		return _destinationColumns;
	}

	@Override
	protected void serializeParams(StringBuilder message) {
		super.serializeParams(message);
		appendAttribute(message, "generation", _generation);
		appendAttribute(message, "varNames", _taskVarNames);
		appendAttribute(message, "destDataSource", _destinationDataSourceNumber);
		appendAttribute(message, "destDataSourceName", _destinationDataSourceName);
		appendAttribute(message, "destColumns", _destinationColumns);
	}
}
