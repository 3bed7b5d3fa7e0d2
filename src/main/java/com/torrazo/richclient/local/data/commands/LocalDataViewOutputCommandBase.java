/*
 * Exports chosen task variables from a task's data view. prepareColumnsList turns the
 * comma-separated variable names in the output command into fields. If every name resolves,
 * execute sets a static fetch callback that sends each fetched record to serialize, then runs a
 * FETCH_ALL data view command between init and terminate. Subclasses supply init, serialize and
 * terminate. The callback lives in a static field of LocalDataViewFetcherCommand, so it is shared
 * by every instance and the latest assignment replaces earlier ones.
 */
package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.commands.ClientToServer.CommandFactory;
import com.torrazo.richclient.commands.ClientToServer.DataViewOutputCommand;
import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.data.Field;
import com.torrazo.richclient.data.Record;
import com.torrazo.richclient.local.data.DataViewCommandType;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.richclient.tasks.Task;
import com.torrazo.richclient.util.ReturnResult;
import com.torrazo.richclient.util.ReturnResultBase;
import com.torrazo.unipaas.management.data.FieldsTable;
import com.torrazo.unipaas.management.exp.GuiExpressionEvaluator;
import com.torrazo.util.Logger;
import com.torrazo.util.MsgInterface;
import com.torrazo.util.StorageAttribute_Class;
import com.torrazo.util.StrUtil;

import java.util.ArrayList;

public class LocalDataViewOutputCommandBase extends LocalDataViewCommandBase {

	private ArrayList<Field> selectedFields;
	DataViewOutputCommand command;
	private Task task;

	@Override
	protected Task getTask() {
		return task;
	}

	public ArrayList<Field> getSelectedFields() {
		return selectedFields;
	}

	public LocalDataViewOutputCommandBase(DataViewOutputCommand dataViewOutputCommand) {
		super(dataViewOutputCommand);
		command = dataViewOutputCommand;
		
		// The task is looked up by tag and then resolved to its context task for the command's
		// generation; if getContextTask throws, the trace is printed and task keeps its default
		// value.
		Task currtask = MGDataCollection.getInstance().GetTaskByID(dataViewOutputCommand.getTaskTag());
		try {
			task = (Task) GuiExpressionEvaluator.getContextTask(currtask, dataViewOutputCommand.getGeneration());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ReturnResultBase execute() throws Exception {
		// The cast holds because every path in prepareColumnsList builds a ReturnResult.
		ReturnResult result = (ReturnResult) prepareColumnsList();
		if (result.getSuccess()) {
			// Assigned before the fetch runs, so each record fetched by FETCH_ALL reaches this
			// instance's serialize.
			LocalDataViewFetcherCommand.OnRecordFetchEvent = new LocalDataViewFetcherCommand.OnRecordFetchDelegate() {

				@Override
				public void invoke(Record record) {
					serialize(record);
				}
			};

			// init runs before any record is serialized and terminate after the fetch returns; an
			// exception from execute skips terminate.
			init();
			IClientCommand dataViewCommand = CommandFactory.createDataViewCommand(getTask().getTaskTag(), DataViewCommandType.FETCH_ALL);
			result = getTask().getDataviewManager().execute(dataViewCommand);
			terminate();
		}
		return result;
	}

	// Overridden by inheriting classes.
	public void init() {
	}

	// Overridden by inheriting classes.
	public void terminate() {
	}

	// Overridden by inheriting classes.
	public void serialize(Record record) {
	}

	private ReturnResultBase prepareColumnsList() {
		ReturnResultBase result = new ReturnResult();
		selectedFields = new ArrayList<Field>();
		StringBuilder invalidVariableNames = new StringBuilder();
		String taskVarList = command.getTaskVarNames();
		// trim white spaces
		taskVarList = taskVarList.trim();
		FieldsTable fieldsTable = getTask().DataView().getFieldsTab();
		ArrayList<String> taskVariableNames = createList(taskVarList);
		for (String taskVariableName : taskVariableNames) {
			boolean variableFound = false;
			// The first field whose variable name matches decides the outcome, and vector or .NET
			// fields count as not found.
			for (int j = 0; j < fieldsTable.getSize(); j++) {
				Field field = (Field) fieldsTable.getField(j);
				if (taskVariableName.equals(field.getVarName())) {
					if (field.getType() != StorageAttribute_Class.StorageAttribute.BLOB_VECTOR && field.getType() != StorageAttribute_Class.StorageAttribute.DOTNET) {
						selectedFields.add(field);
						variableFound = true;
						break;
					}else{
						// vector and .NET variables are illegal
						variableFound = false;
						break;
					}

				}
			}
			// The outer loop stops at the first unresolved name, so the log lists only that one
			// name.
			if (!variableFound) {
				invalidVariableNames.append(taskVariableName);
				break;
			}
		}
		// Fewer selected fields than names means a name was unresolved, and the whole operation
		// fails.
		if (selectedFields.size() < taskVariableNames.size()) {
			Logger.getInstance().writeErrorToLog(String.format("DataViewToDataSource - Illegal task variables specified : %s", invalidVariableNames.toString()));
			result = new ReturnResult(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED);
		}
		return result;
	}

	/**
	 * Creates a list of task variable names.
	 * <p>
	 * Task names can include a comma, and in order to escape this character the previous character
	 * must be a backslash.
	 * <p>
	 * The function returns a list of task variable names separated by commas, excluding commas
	 * preceded by a '\'.
	 * 
	 * @param varStr the comma separated variable names
	 * @return the list of variable names
	 */
	private ArrayList<String> createList(String varStr) {
		// i always equals retList.size(), so i - 1 indexes the last element added.
		int i = 0;
		ArrayList<String> retList = new ArrayList<String>();

		String[] tokens = StrUtil.tokenize(varStr, ",");
		for (String strToken : tokens) {
			// A token whose predecessor ends in a backslash is joined to it with a comma and the
			// backslash is dropped; for tokens "a\", "b", "c" the list becomes "a,b" and "c".
			if ((retList.size() > 0) && (retList.get(i - 1).endsWith("\\"))) {
				StringBuilder merged = new StringBuilder();
				merged.append(retList.get(i - 1));
				merged.deleteCharAt(merged.length() - 1);
				merged.append(",");
				merged.append(strToken);
				retList.set(i - 1, merged.toString());
			}
			else {
				retList.add(strToken);
				i++;
			}
		}
		return retList;
	}

}
