/*
 * Renames the file of one data source to the file of another definition through a gateway
 * file-rename command, logging entry and exit to the support log. Any failure reported by the
 * gateway is turned into a DataSourceConversionFailedException.
 */
package com.torrazo.richclient.local.application.DataSources.Converter.commands;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.local.application.DataSources.Converter.DataSourceConversionFailedException;
import com.torrazo.richclient.local.data.gateways.GatewayResult;
import com.torrazo.richclient.local.data.gateways.commands.GatewayCommandFileRename;
import com.torrazo.richclient.local.data.gateways.commands.GatewayCommandsFactory;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.util.Logger;

public class RenameCommand implements IConvertCommand {
  /**
   * The source definition is read only for its name in the log; the gateway command gets both
   * definitions.
   */
  DataSourceDefinition fromDataSourceDefinition;
  DataSourceDefinition toDataSourceDefinition;
  
  public RenameCommand(DataSourceDefinition fromDataSourceDefinition, DataSourceDefinition toDataSourceDefinition) {
    this.fromDataSourceDefinition = fromDataSourceDefinition;
    this.toDataSourceDefinition = toDataSourceDefinition;
  }

  @Override
  public void execute() throws Exception {
    Logger.getInstance().writeSupportToLog("RenameCommand.Execute():>>>>> ", true);
    Logger.getInstance().writeSupportToLog(String.format("RenameCommand.Execute(): renaming table %1$s to %2$s", fromDataSourceDefinition.getName(), toDataSourceDefinition.getName()), true);
    
    GatewayCommandFileRename fileRenameCommand = GatewayCommandsFactory.createFileRenameCommand(fromDataSourceDefinition, toDataSourceDefinition, ClientManager.getInstance().getLocalManager());
    GatewayResult result = fileRenameCommand.execute();

    // Every failed result throws here, including a missing source file, which the delete command
    // treats as success. The exception names the target definition, not the source.
    if (!result.getSuccess()) {
      throw new DataSourceConversionFailedException(toDataSourceDefinition.getName(), result.getErrorDescription());
    }

    Logger.getInstance().writeSupportToLog("RenameCommand.Execute():<<<< ", true);
  }
}
