package com.torrazo.richclient.commands.ClientToServer;

/**
 * Carries the records of a view (as &lt;dataview&gt; XML) to be written into a data source: sent to
 * the server for a server data source, run locally for a local one
 */
public class UpdateDataViewToDataSourceEventCommand extends TaskCommandBase {
	private String _taskVarList;
	private int _destDataSource;
	private String _destDataSourceName;
	private String _destColumnList;
	private String _dataViewContent;

	public UpdateDataViewToDataSourceEventCommand(String taskTag, String taskVarList, int destDataSource, String destDataSourceName,
			String destColumnList, String dataViewContent) {
		super(taskTag);
		_taskVarList = taskVarList;
		_destDataSource = destDataSource;
		_destDataSourceName = destDataSourceName;
		_destColumnList = destColumnList;
		_dataViewContent = dataViewContent;
	}

	public String getTaskVarList() {
		return _taskVarList;
	}

	public int getDestDataSource() {
		return _destDataSource;
	}

	public String getDestDataSourceName() {
		return _destDataSourceName;
	}

	public String getDestColumnList() {
		return _destColumnList;
	}

	public String getDataViewContent() {
		return _dataViewContent;
	}

	@Override
	protected String getCommandTypeAttribute() {
		return "updateDataViewToDataSource";
	}

	@Override
	protected void serializeParams(StringBuilder message) {
		super.serializeParams(message);
		appendAttribute(message, "varNames", _taskVarList);
		appendAttribute(message, "destDataSource", _destDataSource);
		appendAttribute(message, "destDataSourceName", _destDataSourceName);
		appendAttribute(message, "destColumns", _destColumnList);
	}

	@Override
	protected String getContent() {
		return _dataViewContent;
	}
}
