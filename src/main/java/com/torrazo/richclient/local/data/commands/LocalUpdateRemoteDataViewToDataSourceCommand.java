/*
 * Copies the rows of a task's data view into a local destination data source. The rows arrive as
 * XML in an UpdateDataViewToDataSourceEventCommand. execute checks the destination definition, the
 * requested columns and the type compatibility of each task variable with its paired column. Then
 * updateDataViewToDataSource opens the file, prepares a write cursor and walks the "rec" tags
 * through the shared client parser. Each record's values are converted column by column and
 * inserted. When the file already existed, a duplicate-key or constraint failure turns the insert
 * into a ranged fetch and update on the unique key.
 */
package com.torrazo.richclient.local.data.commands;

import com.prirara.java.elemnts.DotNetToJavaStringHelper;
import com.prirara.java.elemnts.RefObject;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.commands.ClientToServer.UpdateDataViewToDataSourceEventCommand;
import com.torrazo.richclient.data.DataView;
import com.torrazo.richclient.data.Record;
import com.torrazo.richclient.local.application.DataSources.Converter.DataSourceConverter;
import com.torrazo.richclient.local.data.TaskTransactionManager;
import com.torrazo.richclient.local.data.cursor.MainCursorBuilder;
import com.torrazo.richclient.local.data.cursor.RuntimeCursor;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gateways.commands.GatewayCommandCloseTransaction;
import com.torrazo.richclient.local.data.gateways.commands.GatewayCommandsFactory;
import com.torrazo.richclient.local.data.gatewaytypes.DbPos;
import com.torrazo.richclient.local.data.gatewaytypes.FieldValue;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.local.data.gatewaytypes.RangeData;
import com.torrazo.richclient.local.data.gatewaytypes.RangeType;
import com.torrazo.richclient.local.data.gatewaytypes.TransactionModes;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBField;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBKey;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBSegment;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceId;
import com.torrazo.richclient.tasks.MGDataCollection;
import com.torrazo.richclient.util.ReturnResult;
import com.torrazo.richclient.util.ReturnResultBase;
import com.torrazo.unipaas.management.data.FieldDef;
import com.torrazo.unipaas.management.data.FieldsTable;
import com.torrazo.unipaas.management.gui.DisplayConvertor;
import com.torrazo.unipaas.management.tasks.Task;
import com.torrazo.util.Enums;
import com.torrazo.util.Logger;
import com.torrazo.util.MsgInterface;
import com.torrazo.util.StorageAttribute_Class;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalUpdateRemoteDataViewToDataSourceCommand extends LocalDataViewCommandBase {

	private UpdateDataViewToDataSourceEventCommand updateDataViewToDataSourceCommand;
	private DataSourceDefinition destinationDataSourceDefinition;
	private Task task;
	/**
	 * Destination columns paired by position with the source variable list; set in execute before
	 * any record is written.
	 */
	private ArrayList<DBField> destinationColumnList;
	/**
	 * Maps a destination column name to the fields-table index of the task variable paired with
	 * it; read through tryGetValue.
	 */
	private HashMap<String, Integer> destinationToSourceFieldIndexMapping;
	/**
	 * Set only when the destination file already exists; used to check the column list and to
	 * range the fetch in the update path.
	 */
	private DBKey uniqueKey;

	/**
	 * Constructor
	 * 
	 * @param command
	 */
	public LocalUpdateRemoteDataViewToDataSourceCommand(UpdateDataViewToDataSourceEventCommand command) {
		super(command);
		updateDataViewToDataSourceCommand = command;

		destinationToSourceFieldIndexMapping = new HashMap<String, Integer>();

		// The task is found by its tag, and the destination definition is looked up under the
		// task's ctlIdx; a null definition is reported by execute, not here.
		task = MGDataCollection.getInstance().GetTaskByID(updateDataViewToDataSourceCommand.getTaskTag());
		destinationDataSourceDefinition = ClientManager.getInstance().getLocalManager()
				.getApplicationDefinitions().getDataSourceDefinitionManager()
				.getDataSourceDefinition(task.getCtlIdx(), updateDataViewToDataSourceCommand.getDestDataSource());

	}

	@Override
	public ReturnResultBase execute() throws Exception {
        
		ReturnResultBase result = null;
		// if no declaration found for specified data source then check if it is a dynamic datasource located on database
		// server
		if (destinationDataSourceDefinition == null) {
			// Both branches fail; this lookup only chooses which message goes to the log.
			DataSourceId dsID = ClientManager.getInstance().getDataSourceId(task.getCtlIdx(),
					updateDataViewToDataSourceCommand.getDestDataSource());
			if (dsID == null) {
				Logger.getInstance().writeErrorToLog("DataViewToDataSource - Invalid data source.");
			} else {
				Logger.getInstance().writeErrorToLog(
						"DataViewToDataSource- The main data source and destination data source cannot both be on the server database");
			}
			return new ReturnResult(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED);
		} else if (!areDestinationColumnsValid()) {
			return new ReturnResult(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED);
		} else {
			// Variables and columns are paired by position, so the destination list is cut to the
			// number of source variables found.
			ArrayList<FieldDef> sourceVarList = prepareSourceFieldList();
			destinationColumnList = prepareDestinationFieldList(sourceVarList.size());

			// Must run after destinationColumnList is set, since it walks that list.
			prepareDestinationToSourceFieldIndexMapping(sourceVarList);
			boolean areTypesCompatible = areTypesCompatible(sourceVarList, destinationColumnList);
            if (!areTypesCompatible) {
				Logger.getInstance().writeErrorToLog("DataViewToDataSource - Source and destination types are incompatible.");
				return new ReturnResult(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED);
			} else {
				result = updateDataViewToDataSource();
			}
		}
		return result;
	}


		/**
		 * Returns the result of the last gateway call made, or a failure when an existing file
		 * lacks a usable unique key. Once the file has opened, the cursor and file are always
		 * released.
		 */
		private ReturnResultBase updateDataViewToDataSource() throws Exception {
			boolean insertMode = false;
			boolean transactionOpened = false;
			// The destination name is translated through the environment parameters; an empty
			// result falls back to the definition's own name.
			String filenameToOpen = ClientManager.getInstance().getEnvParamsTable().translate(updateDataViewToDataSourceCommand.getDestDataSourceName());
			if (DotNetToJavaStringHelper.isNullOrEmpty(filenameToOpen))
				filenameToOpen = destinationDataSourceDefinition.getName();
			GatewayResult result = GatewayCommandsFactory.createFileExistCommand(filenameToOpen, destinationDataSourceDefinition, ClientManager.getInstance().getLocalManager()).execute();
			// When the file is not found, every record is only inserted, so the unique-key checks
			// below are skipped.
			insertMode = result.getSuccess() ? false : true;
			if(!insertMode) {
				uniqueKey = getUniqueKey();
				if (uniqueKey == null) {
					Logger.getInstance().writeErrorToLog("DataViewToDataSource - When using the DataViewtoDataSource function, a unique index must be defined in the destination data source .");
					return new ReturnResult(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED);
				} else if(!checkDestinationColumnListContainUniqueKeyColumns()) {
					Logger.getInstance().writeErrorToLog("DataViewToDataSource - When using the DataViewtoDataSource function, all the segments of the unique index must be selected.");
					return new ReturnResult(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED);
				}
			}
			result = GatewayCommandsFactory.createFileOpenCommand(filenameToOpen, destinationDataSourceDefinition, Enums.Access.WRITE, ClientManager.getInstance().getLocalManager()).execute();
			if(result.getSuccess()) {
				MainCursorBuilder cursorBuilder = new MainCursorBuilder(null);
				//build cursor definition and cursor data
				RuntimeCursor destinationRuntimeCursor = cursorBuilder.build(destinationDataSourceDefinition, Enums.Access.WRITE);				
				destinationRuntimeCursor.getCursorDefinition().setStartPosition(new DbPos(true));
				destinationRuntimeCursor.getCursorDefinition().setCurrentPosition(new DbPos(true));
				result = GatewayCommandsFactory.createCursorPrepareCommand(destinationRuntimeCursor, ClientManager.getInstance().getLocalManager()).execute();
				
				// A transaction is opened here only when no local transaction is already open;
				// otherwise the rows join the open one, which this method neither commits nor
				// aborts.
				if (result.getSuccess() && TaskTransactionManager.LocalOpenedTransactionsCount == 0) {
					result = GatewayCommandsFactory.createGatewayCommandOpenTransaction(ClientManager.getInstance().getLocalManager()).execute();
					transactionOpened = true;
				}
				
				try {
					if (result.getSuccess()){
						// Pushes the parser state; the matching pop is in the finally below, so
						// the shared parser is restored even when a record throws.
						setDataToRuntimeParser();
						try {
							Record record = getRecord();
							while (record != null){
								if (insertMode) {
									buildCurrentValues(destinationRuntimeCursor, record);							
									result = GatewayCommandsFactory.createCursorInsertCommand(destinationRuntimeCursor, ClientManager.getInstance().getLocalManager()).execute();
								} else {
									buildCurrentValues(destinationRuntimeCursor, record);
									result = GatewayCommandsFactory.createCursorInsertCommand(destinationRuntimeCursor, ClientManager.getInstance().getLocalManager()).execute();
									// An existing key makes the insert fail; the row is then
									// located by an exact range on the unique key and updated in
									// place. Any other insert failure ends the loop.
									if (result.getErrorCode() == GatewayErrorCode.DUPLICATE_KEY || result.getErrorCode() == GatewayErrorCode.CONSTRAINT_FAIL){
										buildRanges(record, destinationRuntimeCursor);
										GatewayCommandsFactory.createCursorOpenCommand(destinationRuntimeCursor, ClientManager.getInstance().getLocalManager()).execute();
										result = GatewayCommandsFactory.createCursorFetchCommand(destinationRuntimeCursor, ClientManager.getInstance().getLocalManager()).execute();
										// Values are set again after the fetch so that the update
										// writes the record's values.
										buildCurrentValues(destinationRuntimeCursor, record);
										if (result.getSuccess()) {
											result  = GatewayCommandsFactory.createGatewayCommandCursorUpdateRecord(destinationRuntimeCursor, ClientManager.getInstance().getLocalManager()).execute();
										}
										// Closing after each update lets the next duplicate reopen
										// the cursor with new ranges.
										GatewayCommandsFactory.createCursorCloseCommand(destinationRuntimeCursor, ClientManager.getInstance().getLocalManager()).execute();
									}
								}
								// the first record that fails stops the copy, and the transaction is aborted
								record = result.getSuccess() ? getRecord() : null;
							}
						} catch (Exception e) {
							// a record that cannot be read or converted aborts the copy as a failed one does
							result = new GatewayResult(GatewayErrorCode.TRANSACTION_ABORT, e.getMessage());
							// Setting result before rethrowing makes the outer finally choose
							// abort.
							throw e;
						} finally {
							ClientManager.getInstance().getParser().pop();
						}
					}
				} finally {
					// Commit or abort depends on the result of the last gateway call made in the
					// loop, which is the failed one when a record failed or the transaction did not open.
					if(transactionOpened)
					{
						GatewayCommandCloseTransaction closeTransactionCommand= GatewayCommandsFactory.createGatewayCommandCloseTransaction(ClientManager.getInstance().getLocalManager());
						if(result.getSuccess())
						{
							closeTransactionCommand.setTransactionModes(TransactionModes.COMMIT);
						}
						else
						{
							closeTransactionCommand.setTransactionModes(TransactionModes.ABORT);
						}
						closeTransactionCommand.execute();
					}
					// Release and file close run whether or not the copy succeeded.
					GatewayCommandsFactory.createCursorReleaseCommand(destinationRuntimeCursor, ClientManager.getInstance().getLocalManager()).execute();
					GatewayCommandsFactory.createFileCloseCommand(destinationDataSourceDefinition, ClientManager.getInstance().getLocalManager()).execute();
				}
			}
			return result;
		}

		/**
		 * Walks destinationColumnList in step with sourceVarList and stores, for each column name,
		 * the fields-table index of the variable with the same name. For example, variables A,B
		 * against columns X,Y give X mapped to A's index and Y mapped to B's.
		 */
		private void prepareDestinationToSourceFieldIndexMapping(ArrayList<FieldDef> sourceVarList) {

			FieldsTable fieldsTab = ((DataView) task.DataView()).getFieldsTab();
			int sourceFieldIndex = 0;
			for (DBField dbfield : destinationColumnList) {
				FieldDef field = sourceVarList.get(sourceFieldIndex++);
				for (int fieldIndex = 0; fieldIndex < fieldsTab.getSize(); ++fieldIndex) {
					if (field.getVarName().equals(fieldsTab.getField(fieldIndex).getVarName())) {
						destinationToSourceFieldIndexMapping.put(dbfield.getName(), fieldIndex);
						break;
					}
				}
			}
		}

		/**
		 * Points the shared parser just past the first "dataview" text and one more character. For
		 * example, in "<dataview><rec..." indexOf gives 1, and 1 plus 8 plus 1 is 10, the start of
		 * "<rec".
		 */
		private void setDataToRuntimeParser() {
			ClientManager.getInstance().getParser().push();
			ClientManager.getInstance().getParser().setXMLdata(updateDataViewToDataSourceCommand.getDataViewContent());
			int index = ClientManager.getInstance().getParser().getXMLdata().indexOf("dataview") + "dataview".length() + ">".length();
			ClientManager.getInstance().getParser().setCurrIndex(index);

		}

		/**
		 * Only a "rec" tag yields a record, filled from the XML at the parser's position; any
		 * other tag, or null, returns null and ends the copy loop.
		 */
		private Record getRecord() throws Exception {
			Record record = null;
			Task task = MGDataCollection.getInstance().GetTaskByID(updateDataViewToDataSourceCommand.getTaskTag());
			String foundTagName = ClientManager.getInstance().getParser().getNextTag();
			if (foundTagName != null && (foundTagName.equals("rec"))) {
				record = new Record((DataView) task.DataView());
				record.fillData(); // fill into the record the data source content of that field from the xml
			}
			return record;
		}

		/**
		 * Set destinationFieldList value
		 */
		private ArrayList<DBField> prepareDestinationFieldList(int srcVarListCount) {
			// Names are split on plain commas and matched exactly, with no trimming. Only the
			// first min(source count, name count) names are kept; with 3 source variables and 5
			// names, that is the first 3.
			String[] fieldNamesList = updateDataViewToDataSourceCommand.getDestColumnList().split(",");

			int destinationColumnCount;
			if (srcVarListCount >= fieldNamesList.length)
				destinationColumnCount = fieldNamesList.length;
			else {
				destinationColumnCount = srcVarListCount;
			}

			ArrayList<DBField> destinationFieldList = new ArrayList<DBField>();

			for (int fieldNameIndex = 0; fieldNameIndex < destinationColumnCount; ++fieldNameIndex) {
				String fieldName = fieldNamesList[fieldNameIndex];

				for (DBField dbField : destinationDataSourceDefinition.Fields) {
					if (dbField.getName().equals(fieldName)) {
						destinationFieldList.add(dbField);
						break;
					}
				}
			}
			return destinationFieldList;
		}

		/**
		 * Set sourceFieldList value
		 */
		private ArrayList<FieldDef> prepareSourceFieldList() {
			// names are separated by commas; "\," is a comma within a name
			String[] fieldNamesList = updateDataViewToDataSourceCommand.getTaskVarList().split("(?<!\\\\),");
			ArrayList<FieldDef> sourceFieldList = new ArrayList<FieldDef>();

			// Each name is unescaped before matching, so "B\,C" matches a variable named "B,C".
			// Names with no matching variable are dropped, which shifts the position pairing with
			// the destination columns.
			for (String fieldName : fieldNamesList) {
				fieldName = fieldName.replace("\\,", ",");
				for (int fieldIndex = 0; fieldIndex < task.DataView().getFieldsTab().getSize(); ++fieldIndex) {
					FieldDef field = task.DataView().getFieldsTab().getField(fieldIndex);
					if (field.getVarName().equals(fieldName)) {
						sourceFieldList.add(field);
						break;
					}
				}
			}
			return sourceFieldList;
		}

		/**
		 * Verify that all segments of the unique key exist in the destination columns list
		 */
		private boolean checkDestinationColumnListContainUniqueKeyColumns() {
			// Stops at the first unique-key segment whose field is not a destination column and
			// returns false; a null key also yields false.
			boolean segmentFound = false;
			if (uniqueKey != null) {
				for (DBSegment segment : uniqueKey.Segments) {
					segmentFound = false;
					for (DBField dbField : destinationColumnList) {
						if (dbField.getName().equals(segment.getField().getName())) {
							segmentFound = true;
							break;
						}
					}
					if (!segmentFound) {
						break;
					}
				}
			}
			return segmentFound;

		}

		/**
		 * build the cursor ranges on the unique key segments from the record values
		 */
		private void buildRanges(Record record, RuntimeCursor runtimeCursor) {
			int recordFieldIndex = 0;
			RefObject<Integer> refRecordFieldIndex =  new RefObject<Integer>(recordFieldIndex);

			if (uniqueKey != null) {
				// create the ranges based on unique key
				runtimeCursor.getRuntimeCursorData().setRanges(new ArrayList<RangeData>());
				// Each segment gets a range whose min and max share one value: the record's value
				// for that column, converted from its display string. The fetch therefore matches
				// exactly that key. The range list is replaced on each call, so a previous
				// record's ranges do not carry over.
				for (DBSegment segment : uniqueKey.Segments) {
					for (int fldIndex = 0; fldIndex < destinationColumnList.size(); fldIndex++) {
						DBField dbField = destinationColumnList.get(fldIndex);
						if (dbField.equals(segment.getField())) {
							RangeData rngData = new RangeData();
							rngData.setFieldIndex(dbField.getIndexInRecord());
							rngData.getMax().setType(RangeType.RANGE_PARAM);
							rngData.getMax().setDiscard(false);
							rngData.getMin().setType(RangeType.RANGE_PARAM);
							rngData.getMin().setDiscard(false);
							FieldValue fieldValue = new FieldValue();
							// The record's field index comes from the destination-to-source map.
							tryGetValue(dbField.getName(), refRecordFieldIndex);
							recordFieldIndex = refRecordFieldIndex.argvalue;
							fieldValue.setValue(DisplayConvertor.stringValueToMgValue(
									record.getFieldValue(recordFieldIndex), record.getFieldsTab().getField(recordFieldIndex).getType()));
							rngData.getMax().setValue(fieldValue);
							rngData.getMin().setValue(fieldValue);
							runtimeCursor.getRuntimeCursorData().getRanges().add(rngData);
							break;
						}
					}
				}
			}
		}

		/**
		 * Set the cursor's current values from the record
		 */
		private void buildCurrentValues(RuntimeCursor runtimeCursor, Record record) {
			// Walks every destination field by position j, which must line up with the cursor's
			// update flags and current values. Selected columns are flagged updated and get the
			// converted value and null state; all other fields are flagged not updated and set
			// null.
			for (int j = 0; j < destinationDataSourceDefinition.Fields.size(); j++) {
				DBField dbfield = destinationDataSourceDefinition.Fields.get(j);
				boolean fieldExist = false;
				for (DBField destinationDbField : destinationColumnList) {
					if (dbfield.getName().equals(destinationDbField.getName())) {
						fieldExist = true;
						break;
					}
				}
				if (fieldExist) {
						runtimeCursor.getCursorDefinition().getIsFieldUpdated().set(j, true);
					
						FieldValue ConvertedFieldValue = convertSourceValue(record, dbfield);
						runtimeCursor.getRuntimeCursorData().getCurrentValues().get(j).setValue(ConvertedFieldValue.getValue());
						runtimeCursor.getRuntimeCursorData().getCurrentValues().get(j).setIsNull(ConvertedFieldValue.getIsNull());
				}
				else
				{
					runtimeCursor.getCursorDefinition().getIsFieldUpdated().set(j, false);
					runtimeCursor.getRuntimeCursorData().getCurrentValues().get(j).setIsNull(true);
				}
			}
		}

		/**
		 * Describes the source variable as a DBField, with its storage attribute, picture, null
		 * permission and, for blobs, storage from content type. DataSourceConverter can then
		 * convert the value into the destination column's format. Non-blob variables and unknown
		 * blob content keep the default storage.
		 */
		private FieldValue convertSourceValue(Record record, DBField destinationDbField) {
			DataSourceConverter dataSourceConverter = new DataSourceConverter();
			int recordFieldIndex = 0;
			RefObject<Integer> refRecordFieldIndex =  new RefObject<Integer>(recordFieldIndex);
			tryGetValue(destinationDbField.getName(), refRecordFieldIndex);
			recordFieldIndex = refRecordFieldIndex.argvalue;
			FieldValue sourceFieldValue = new FieldValue();
			FieldValue destinationFieldValue = new FieldValue();

			sourceFieldValue.setValue(record.getFieldValue(recordFieldIndex));
			sourceFieldValue.setIsNull(record.isNull(recordFieldIndex));
			FieldDef sourceField = record.getFieldsTab().getField(recordFieldIndex);
			DBField sourceDbField = new DBField();

			sourceDbField.setAttr((char) sourceField.getType().getValue());
			sourceDbField.setPicture(sourceField.getPicture());
			sourceDbField.setAllowNull(sourceField.NullAllowed());

			if (sourceField.getType() == StorageAttribute_Class.StorageAttribute.BLOB) {
				switch (Enums.BlobContent.forValue(sourceField.getContentType())) {
				case ANSI:
					sourceDbField.setStorage(Enums.FldStorage.ANSI_BLOB);
					break;
				case UNICODE:
					sourceDbField.setStorage(Enums.FldStorage.UNICODE_BLOB);
					break;
				case BINARY:
					sourceDbField.setStorage(Enums.FldStorage.BLOB);
					break;
				default:
					break;
				}
			}

			dataSourceConverter.convertFieldValue(sourceDbField, destinationDbField, sourceFieldValue, destinationFieldValue);

			return destinationFieldValue;
		}

		/**
		 * Compares source variable i with destination column i and stops at the first incompatible
		 * pair; an empty destination list gives false.
		 */
		private boolean areTypesCompatible(ArrayList<FieldDef> sourceVarList, ArrayList<DBField> destinationColumnList) {
			boolean isTypeCompatible = false;

			for (int fieldIndex = 0; fieldIndex < destinationColumnList.size(); ++fieldIndex) {
				isTypeCompatible = StorageAttribute_Class.StorageAttributeCheck.isTypeCompatibile(sourceVarList.get(fieldIndex).getType(), StorageAttribute_Class.StorageAttribute.forValue(destinationColumnList.get(fieldIndex).getAttr()));

				if (!isTypeCompatible) {
					break;
				}
			}
			return isTypeCompatible;
		}

		/**
		 * When the name is mapped, writes its fields-table index into the reference and returns
		 * true. Otherwise the reference is unchanged and false is returned, so callers that start
		 * from 0 read field 0.
		 */
		public final boolean tryGetValue(String destinationFieldName, RefObject<Integer> refSourceFieldIndex) {
			if (destinationToSourceFieldIndexMapping.containsKey(destinationFieldName)) {
				refSourceFieldIndex.argvalue = destinationToSourceFieldIndexMapping.get(destinationFieldName);

				return refSourceFieldIndex.argvalue == refSourceFieldIndex.argvalue;
			}
			return false;
		}

		// check if there are columns in the colum list argument that not part of the destination data source definition
		private boolean areDestinationColumnsValid() {
			// Each comma-separated name must match a destination field name exactly; the first one
			// that does not is logged and ends the check with false.
			boolean isValidColumn = false;
			String[] fieldNamesList = updateDataViewToDataSourceCommand.getDestColumnList().split(",");

			for (String fieldName : fieldNamesList) {
				isValidColumn = false;
				for (DBField dbField : destinationDataSourceDefinition.Fields) {
					if (fieldName.equals(dbField.getName())) {
						isValidColumn = true;
						break;
					}
				}

				if (!isValidColumn) {
					Logger.getInstance().writeErrorToLog(
							String.format("DataViewToDataSource - Illegal destination columns specified : %s", fieldName));
					break; // find one invalid column is enough
				}
			}
			return isValidColumn;
		}

		/**
		 * get the key - unique
		 */
		private DBKey getUniqueKey() {
			// When getPositionIsn() is zero or less, the last key with the unique mask wins, since
			// the loop does not stop at the first; otherwise the position key is used. Null when
			// neither gives one.
			DBKey uniqueKey = null;

			if (destinationDataSourceDefinition != null) {
				if (destinationDataSourceDefinition.getPositionIsn() <= 0) {
					for (DBKey key : destinationDataSourceDefinition.Keys) {
						if (key.checkMask(DBKey.KeyMasks.UNIQUE_KEY_MODE_MASK))
							uniqueKey = key;
					}
				} else {
					uniqueKey = destinationDataSourceDefinition.getPositionKey();
				}
			}
			return uniqueKey;
		}
	}
