package com.torrazo.richclient.commands.ServerToClient;

import java.util.Map;

import com.torrazo.richclient.commands.ClientToServer.UpdateDataViewToDataSourceEventCommand;
import com.torrazo.richclient.rt.IResultValue;
import com.torrazo.richclient.tasks.Task;

/**
 * Records of a server view (its &lt;dataview&gt; XML) for a local table: the offline task's
 * dataview manager writes them into its data source
 */
public class DataViewToDataSourceCommand extends ClientTargetedCommandBase {

	public DataViewToDataSourceCommand(Map<String, String> attributes) {
		super(attributes);
	}

	public void execute(IResultValue res) throws Exception {
		Task task = getExistingTask();
		// a failure is shown by the local error handler
		task.getDataviewManager().execute(new UpdateDataViewToDataSourceEventCommand(getTaskTag(),
				getAttribute("varNames", ""), Integer.parseInt(getAttribute("destDataSource", "0")), getAttribute("destDataSourceName", ""),
				getAttribute("destColumns", ""), getAttribute(CONTENT, "")));
	}
}
