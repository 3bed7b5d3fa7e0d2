/*
 * Deletes the file behind one data source through a gateway file-delete command, and logs entry
 * and exit to the support log. A gateway failure becomes a DataSourceConversionFailedException
 * unless it only reports that the file does not exist.
 */
package com.torrazo.richclient.local.application.DataSources.Converter.commands;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.local.application.DataSources.Converter.DataSourceConversionFailedException;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gateways.commands.GatewayCommandFileDelete;
import com.torrazo.richclient.local.data.gateways.commands.GatewayCommandsFactory;
import com.torrazo.richclient.local.data.gatewaytypes.GatewayErrorCode;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.util.Logger;

public class DeleteCommand implements IConvertCommand {
  DataSourceDefinition dataSourceDefinition;
  
  public DeleteCommand(DataSourceDefinition dataSourceDefinition) {
    this.dataSourceDefinition = dataSourceDefinition;
  }

  @Override
  public void execute() throws Exception {
    Logger.getInstance().writeSupportToLog("DeleteCommand.Execute():>>>>> ", true);
    Logger.getInstance().writeSupportToLog(String.format("DeleteCommand.Execute(): deleting table %1$s", dataSourceDefinition.getName()), true);
    
    // The data source name is passed as the file name, and the same definition is passed alongside
    // it; the local manager comes from the client singleton.
    GatewayCommandFileDelete fileDeleteCommand = GatewayCommandsFactory.createFileDeleteCommand(dataSourceDefinition.getName(), dataSourceDefinition, ClientManager.getInstance().getLocalManager());
    GatewayResult result = fileDeleteCommand.execute();

    // A missing file counts as done, so deleting a table that is already gone does not stop the
    // caller. Any other failure throws with the name and the gateway's description, and the exit
    // line is then not logged.
    if (!result.getSuccess() && (result.getErrorCode() != GatewayErrorCode.FILE_NOT_EXIST)) {
      throw new DataSourceConversionFailedException(dataSourceDefinition.getName(), result.getErrorDescription());
    }

    Logger.getInstance().writeSupportToLog("DeleteCommand.Execute():<<<< ", true);
  }
}
