package com.torrazo.richclient.local.data.commands;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.CommandsProcessorBase;
import com.torrazo.richclient.commands.ClientToServer.CommandFactory;
import com.torrazo.richclient.commands.ClientToServer.DataViewOutputCommand;
import com.torrazo.richclient.commands.IClientCommand;
import com.torrazo.richclient.data.Field;
import com.torrazo.richclient.data.Record;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceId;
import com.torrazo.richclient.remote.RemoteCommandsProcessor;
import com.torrazo.richclient.rt.ResultValue;
import com.torrazo.richclient.util.ReturnResult;
import com.torrazo.richclient.util.ReturnResultBase;
import com.torrazo.unipaas.management.data.FieldsTable;
import com.torrazo.util.Logger;
import com.torrazo.util.MsgInterface;

import java.util.ArrayList;

/**
 * Dataview to datasource command.
 * It begins as a dataview output command which is executed locally.
 * The records of the dataview are serialized to an xml string which is
 * then used to update the destination datasource on the server. The XML
 * starts with a dataview tag and can contain numerous records.
 **/
public class LocalDataViewToDataSourceCommand extends LocalDataViewOutputCommandBase {

  private StringBuilder dataViewContent = null;
  private ArrayList<Boolean> selectedFldIdxList = null;
  private DataViewOutputCommand command;
  private boolean recordFound;

  public LocalDataViewToDataSourceCommand(DataViewOutputCommand dataViewOutputCommand) {
    super(dataViewOutputCommand);
    command = dataViewOutputCommand;
    recordFound = false;
  }

  /**
   * Validate that the destination data source exists and is not a local
   * data source. After that collect the records of the data view and
   * send them to the server to update the destination data source.
   */
  @Override
  public ReturnResultBase execute() throws Exception {
    ReturnResultBase result = new ReturnResult();
    int destDataSourceNumber = command.getDestinationDataSourceNumber();
    DataSourceId destDataSourceId = ClientManager.getInstance().getDataSourceId(
            getTask().getCtlIdx(),destDataSourceNumber);
    if (destDataSourceId != null) {
          // A destination with no local data source definition is treated as remote; only then is
          // the dataview output run and sent.
          if (ClientManager.getInstance()
            .getLocalManager().getApplicationDefinitions()
            .getDataSourceDefinitionManager().
                  getDataSourceDefinition(getTask().getCtlIdx(), destDataSourceNumber) == null) {
          result = super.execute();
          if (result.getSuccess()) {
            // Nothing is sent to the server unless the local output succeeded.
            boolean updateResult = updateDataViewToRemoteDataSource();
            if (!updateResult) {
              Logger.getInstance().
                  writeErrorToLog("DataViewToDataSource - Failed to update destination data source.");
              result = new ReturnResult(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED);
            }
          }
        }
        else {
          Logger.getInstance().writeErrorToLog("The main data source and destination data source cannot be both be on the local database.");
          result = new ReturnResult(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED);
        }
      }
      else {
        Logger.getInstance().writeErrorToLog("DataViewToDataSource - Invalid data source.");
        result = new ReturnResult(MsgInterface.STR_DATAVIEW_TO_DATASOURCE_OPERATION_FAILED);
      }
    return result;
  }

  @Override
  public void init() {
    FieldsTable fldTab;
    fldTab = getTask().DataView().getFieldsTab();
    Field fld;
    dataViewContent = new StringBuilder();
    // One flag per field position, in the fields table order; serialize reads it by the same index
    // to decide which fields to shrink.
    selectedFldIdxList = new ArrayList<Boolean>();
    for (int i = 0; i < fldTab.getSize(); i++) {
      fld = (Field) fldTab.getField(i);
      //check if the field was selected
      boolean isFieldSelected = getSelectedFields().contains(fld);
      selectedFldIdxList.add(i,isFieldSelected);
    }
    // The opening tag is always written; terminate closes it or discards the whole buffer.
    dataViewContent.append("<dataview>");
  }

  @Override
  public void terminate() {
    // In case no record was serialized
    // delete the dataviewContent.
    if (recordFound){
      dataViewContent.append("</dataview>");
    }
    else {
      dataViewContent = null;
    }
  }

  @Override
  public void serialize(Record rec) {
    FieldsTable fldTab = getTask().DataView().getFieldsTab();
    // Only shrink the fields which were not selected
    // Selected fields should not be shrunk since they
    // will be send the server to be updated in the
    // data source
    for (int i = 0; i < fldTab.getSize(); i++) {
      if (!selectedFldIdxList.get(i)) {
        rec.setShrinkFlag(i);
      }
    }
    try {
      rec.buildXML(dataViewContent, false, true);
      // Set only after a record's XML has been built, so terminate keeps the content only when at
      // least one record was written.
      recordFound = true;
    } 
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean updateDataViewToRemoteDataSource() throws Exception {
    boolean updated = false;
    // The content is null when terminate found no serialized record, so an empty dataview sends
    // nothing and returns false, which execute reports as a failed operation.
    if (dataViewContent != null) {
      IClientCommand cmd = CommandFactory.
          createUpdateDataViewToDataSourceCommand(getTask().getTaskTag(),
        command.getTaskVarNames(), command.getDestinationDataSourceNumber(),
        command.getDestinationDataSourceName(), command.getDestinationColumns(), dataViewContent.toString());
      ResultValue res = new ResultValue();
      // The command is queued on the task's command list and then sent with ONLY_COMMANDS, so only
      // queued commands travel in this round trip.
      getTask().getMGData().getCmdsToServer().add(cmd);
      RemoteCommandsProcessor.getInstance().execute(CommandsProcessorBase.SendingInstruction.ONLY_COMMANDS,CommandsProcessorBase.SessionStage.NORMAL, res);      
      // The server reports success with the value "1"; any other value counts as a failed update.
      updated = res.getValue().equals("1");
    }
    return updated;
  }
}
