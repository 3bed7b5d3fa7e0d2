package com.torrazo.richclient.local.application.DataSources;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.CommandsProcessorManager;
import com.torrazo.richclient.local.application.DataSources.Converter.DataSourceConverter;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceId;
import com.torrazo.richclient.sources.ApplicationSourcesManager;
import com.torrazo.util.Xml.XmlParser;

import java.util.Hashtable;
import java.util.List;

import junit.framework.Assert;

/**
 * Reads data source definitions from the shared client XML parser and keeps them in a table keyed
 * by id. fillData walks tags through initInnerObjects, which moves the parser's index past each
 * tag it handles. A DBH or dbhDataId tag makes the builder build a definition, which is then
 * stored. A dbhDataIdsUrl tag names a separate source that is parsed into the same table, and in a
 * remote session that source is also handed to a new converter.
 */
public class DataSourceDefinitionManager {
  /**
   * Public and keyed by DataSourceId; storing a definition whose id is already present replaces
   * the earlier one.
   */
  public Hashtable<DataSourceId, DataSourceDefinition> DataSourceDefinitions = new Hashtable<DataSourceId, DataSourceDefinition>();
  DataSourceBuilder                                    builder                = new DataSourceBuilder();
  String                                               dataDefinitionIdsUrl;

  public DataSourceBuilder DataSourceBuilder() {
    return builder;
  }

  /**
   * The loop ends when initInnerObjects returns false, either because the parser has no next tag
   * or because the tag is not one it handles. That unhandled tag is still skipped past its closing
   * '>' before the loop stops.
   */
  public void fillData() throws Exception {

    String nextTag;
    boolean found;
    do {
      nextTag = ClientManager.getInstance().getParser().getNextTag();
      found = initInnerObjects(nextTag);
    } while (found);
  }

  public DataSourceDefinition getDataSourceDefinition(DataSourceId dataSourceId) {
    if (DataSourceDefinitions.containsKey(dataSourceId)) {
      return DataSourceDefinitions.get(dataSourceId);
    } else {
      return null;
    }
  }

  /**
   * The id comes from the client manager by control index and real index. The lookup then goes
   * through the application's registered manager rather than this instance, and yields null when
   * no id is found.
   */
  public DataSourceDefinition getDataSourceDefinition(int taskCtlIdx, int realIdx) {
    DataSourceId dataSourceId = ClientManager.getInstance().getDataSourceId(taskCtlIdx, realIdx);
    return dataSourceId != null ? ClientManager.getInstance().getLocalManager().getApplicationDefinitions().getDataSourceDefinitionManager().getDataSourceDefinition(dataSourceId)
        : null;
  }

  private boolean initInnerObjects(String foundTagName) throws Exception {
    XmlParser parser = ClientManager.getInstance().getParser();
    boolean found = false;
    if (foundTagName != null) {
      if (foundTagName.equals("DBHS")) {

        parser.setCurrIndex(parser.getXMLdata().indexOf(">", parser.getCurrIndex()) + 1);
        found = true;
      }

      else if ((foundTagName.equals("DBH")) || (foundTagName.equals("dbhDataId"))) {
        // builder.Build() yields the definition, which is stored under its own id.
        DataSourceDefinition dataSource = builder.Build();
        DataSourceDefinitions.put(dataSource.getId(), dataSource);
        found = true;
      }
     
      else if (foundTagName.equals("/DBH")) {

        parser.setCurrIndex(parser.getXMLdata().indexOf(">", parser.getCurrIndex()) + 1);
        found = true;
      }
      
      else if (foundTagName.equals("dbhDataIdsUrl")) {
        // An exception from reading the url, the definitions or converting the tables reaches the
        // caller.
        FillUrl();
        found = true;
      } else {
        // Both branches move past the next '>', and found stays false, so a closing DBHS tag or
        // any unknown tag ends fillData.
        if (foundTagName.equals("/DBHS"))
          parser.setCurrIndex(parser.getXMLdata().indexOf(">", parser.getCurrIndex()) + 1);
        else
          parser.setCurrIndex(parser.getXMLdata().indexOf(">", parser.getCurrIndex()) + 1);
      }
    }
    return found;
  }

  private void FillUrl() throws Exception {
    XmlParser parser = ClientManager.getInstance().getParser();
    // The index lands one character past the end of the attribute name: if the name starts at 100,
    // the index becomes 100 + 13 + 1 = 114.
    parser.setCurrIndex(parser.getXMLdata().indexOf("dbhDataIdsUrl", parser.getCurrIndex()) + "dbhDataIdsUrl".length() + 1); // +1 is for "
    int valueEndPos = parser.getXMLdata().indexOf(">", parser.getCurrIndex());

    // The tag content ends at the next '>', whose position is also used below to resume parsing.
    String tagContent = parser.getXMLsubstring(valueEndPos);

    // the url is on an attribute named val.
    List<String> tokens = XmlParser.getTokens(tagContent, "\"");
    Assert.assertTrue(tokens.get(0).equals("val"));
    dataDefinitionIdsUrl = XmlParser.unescape(tokens.get(1));

    // Reading the definitions uses its own byte buffer, so the shared parser index set below is
    // not disturbed by it.
    GetDataSourceDefinitions();

    // Parsing resumes just after the '>' that closes this tag.
    parser.setCurrIndex(valueEndPos + ">".length());

  }

  private byte[] getDataSourceBuffer(String dataSourcePath) throws Exception {
    return ApplicationSourcesManager.getInstance().readSource(dataSourcePath);
  }

  /***
   * fills this manager with all of the data source definitions of the application
   * @throws Exception
   */
  private void GetDataSourceDefinitions() throws Exception {
    byte[] buffer = ApplicationSourcesManager.getInstance().readSource(dataDefinitionIdsUrl);

    // The reader is set before the SAX handler runs, so the builder can fetch each data source's
    // own content by path through getDataSourceBuffer.
    DataSourceBuilder().setDataSourceReader(new DataSourceReaderDelegate() {
      @Override
      public byte[] invoke(String dataSourcePath) throws Exception {
        return getDataSourceBuffer(dataSourcePath);
      }
    });

    new DataSourceDefinitionManagerSaxHandler(buffer, this);//we will enter each dataSource here and to the builder and build it 

    // in a remote session, hand the repository contents to a new converter:
    if (CommandsProcessorManager.getSessionStatus() == CommandsProcessorManager.SessionStatusEnum.REMOTE) {
      // A new converter replaces the local manager's current one on each call, and it is given the
      // same raw buffer that was just parsed.
      ClientManager.getInstance().getLocalManager().setDataSourceConverter(new DataSourceConverter());
      DataSourceConverter dataSourceConverter = ClientManager.getInstance().getLocalManager().getDataSourceConverter();
      dataSourceConverter.setNewDataSourceRepositoryContents(buffer);

      dataSourceConverter.handleRepositoryChanges(this, dataDefinitionIdsUrl);
    }
  }
}
