/*
 * Holds database definitions keyed by name. fillData takes them from database elements inside the
 * shared client XML parser, while fillUrl reads them from a separate source named by a databaseUrl
 * attribute. Both paths parse through DatabaseDefinitionsSaxParser, which calls Add once for each
 * database element.
 */
package com.torrazo.richclient.local.application.Databases;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.local.data.gatewaytypes.data.DatabaseDefinition;
import com.torrazo.richclient.sources.ApplicationSourcesManager;
import com.torrazo.util.Xml.XmlParser;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.List;

import junit.framework.Assert;

public class DatabaseDefinitionsManager {
  private Hashtable<String, DatabaseDefinition> databaseDefinitions = new Hashtable<String, DatabaseDefinition>();
  String                            databaseDefinitionsUrl;

  /**
   * Returns null for an unknown name. The SAX parser stores names upper-cased, so a name given in
   * other case is not matched here.
   */
  public DatabaseDefinition getDatabaseDefinitionByName(String databaseName) {
    if (databaseDefinitions.containsKey(databaseName)) {
      return databaseDefinitions.get(databaseName);
    }

    return null;
  }

  /**
   * Storing a key that is already present replaces the earlier definition.
   */
  public void Add(String key, DatabaseDefinition value) {
    databaseDefinitions.put(key, value);
  }

  public void fillData() throws UnsupportedEncodingException {

    XmlParser parser = ClientManager.getInstance().getParser();
    boolean found = false;

    do {
      // Stops after the first tag that is null or not handled by initInnerObjects.
      found = initInnerObjects(parser, parser.getNextTag());
    } while (found);
  }

  private boolean initInnerObjects(XmlParser parser, String foundTagName) throws UnsupportedEncodingException {
    boolean found = false;
    if (foundTagName != null) {
      if (foundTagName.equals("Databases")) {
        parser.setCurrIndex(parser.getXMLdata().indexOf(">", parser.getCurrIndex()) + 1);
        found = true;
      } else if ((foundTagName.equals("database"))) {
        fillDataInternal(parser);
        found = true;
      } else {
        // Both branches skip past the next '>' and leave found false, so a closing Databases tag
        // or any other tag ends fillData.
        if (foundTagName.equals("/Databases"))
          parser.setCurrIndex(parser.getXMLdata().indexOf(">", parser.getCurrIndex()) + 1);
        else
          parser.setCurrIndex(parser.getXMLdata().indexOf(">", parser.getCurrIndex()) + 1);
      }
    }
    return found;
  }

  public void fillUrl() throws Exception {
    XmlParser parser = ClientManager.getInstance().getParser();
    // The index lands one character past the attribute name: with the name at 40, it becomes 40 +
    // 11 + 1 = 52.
    parser.setCurrIndex(parser.getXMLdata().indexOf("databaseUrl", parser.getCurrIndex()) + "databaseUrl".length() + 1); // + 1 is for "
    // This tag's content ends at "/>", unlike the ">" used for the data source url.
    int valueEndPos = parser.getXMLdata().indexOf("/>", parser.getCurrIndex());

    String tagContent = parser.getXMLsubstring(valueEndPos);

    // the url is on an attribute named val.
    List<String> tokens = XmlParser.getTokens(tagContent, "\"");
    // The first quote-delimited token must be val, and the unescaped second token is the url.
    Assert.assertTrue(tokens.get(0).equals("val"));
    databaseDefinitionsUrl = XmlParser.unescape(tokens.get(1));
    getDatabaseDefinitions();

    // Skips the two characters of "/>" so the next tag is read after this element.
    parser.setCurrIndex(valueEndPos + "/>".length());
  }

  void fillDataInternal(XmlParser parser) throws UnsupportedEncodingException {
    // valueEndPos points one past the '>' of the database tag. The tag text is re-encoded as UTF-8
    // and parsed on its own, so its definition is added through Add.
    int valueEndPos = parser.getXMLdata().indexOf(">", parser.getCurrIndex()) + 1;
    String tagContent = parser.getXMLsubstring(valueEndPos);

    new DatabaseDefinitionsSaxParser(tagContent.getBytes("UTF-8"), this);

    parser.setCurrIndex(valueEndPos);
  }

  /***
   * reads the database definitions from their url and adds them to this manager
   * @throws Exception
   */
  void getDatabaseDefinitions() throws Exception {
    byte[] buffer = ApplicationSourcesManager.getInstance().readSource(databaseDefinitionsUrl);
    new DatabaseDefinitionsSaxParser(buffer, this);
  }
}
