/*
 * Parses XML bytes as soon as it is constructed, so creating it is the whole call. Each closing
 * database element becomes a DatabaseDefinition filled from that element's attributes and added to
 * the given manager under its name.
 */
package com.torrazo.richclient.local.application.Databases;

import com.prirara.java.elemnts.NameValue;
import com.prirara.java.elemnts.NameValueCollection;
import com.prirara.java.elemnts.RefObject;
import com.torrazo.richclient.local.data.gatewaytypes.data.DatabaseDefinition;
import com.torrazo.richclient.util.MgSAXHandler;
import com.torrazo.util.IntUtil;
import com.torrazo.util.MgSAXHandlerInterface;

import java.util.Iterator;
import java.util.Locale;

public class DatabaseDefinitionsSaxParser implements MgSAXHandlerInterface {
  DatabaseDefinitionsManager databaseDefinitionsManager;

  public DatabaseDefinitionsSaxParser(byte[] xmlData, DatabaseDefinitionsManager databaseDefinitionsManager) {
    this.databaseDefinitionsManager = databaseDefinitionsManager;

    MgSAXHandler mgSAXHandler = new MgSAXHandler(this);
    mgSAXHandler.parse(xmlData);
  }

  @Override
  public void endElement(String localName, String value, NameValueCollection attributes) throws Exception {
    // Elements other than database are ignored, and the element's text value is not used.
    if (localName.equals("database")) {
      DatabaseDefinition databaseDefinition = new DatabaseDefinition();
      setAttributes(databaseDefinition, attributes);
      // A later database with the same name replaces the earlier one in the manager.
      databaseDefinitionsManager.Add(databaseDefinition.getName(), databaseDefinition);
    }
  }

  private void setAttributes(DatabaseDefinition databaseDefinition, NameValueCollection attributes) throws Exception {
    // Each attribute key is taken from the iterator, and its value is then looked up by that key
    // in the collection.
    for (Iterator<NameValue> i = attributes.iterator(); i.hasNext();) {
      String attr = i.next().get_Key();
      String value = attributes.get(attr);

      setAttribute(databaseDefinition, attr, value);
    }
  }

  /**
   * Returns false for an attribute it does not know; setAttributes ignores the result, so unknown
   * attributes are skipped.
   */
  protected boolean setAttribute(DatabaseDefinition databaseDefinition, String attr, String value) throws Exception {
    String upperValue;
    int databaseType = 0;

    if (attr.equals("name")) {
      // Upper-casing uses the default locale, so names that differ only in case end up under one
      // key. A null name stays null.
      upperValue = (value != null) ? value.toUpperCase(Locale.getDefault()) : null;
      databaseDefinition.setName(upperValue);
    } else if (attr.equals("location")) {
      databaseDefinition.setLocation(value);
    } else if (attr.equals("dbtype")) {
      // The holder starts at 0, and the database type is whatever value TryParse leaves in it.
      RefObject<Integer> refDatabaseType = new RefObject<Integer>(databaseType);
      IntUtil.TryParse(value, refDatabaseType);
      databaseType = refDatabaseType.argvalue.intValue();
      databaseDefinition.setDatabaseType(databaseType);
    } else {
      return false;
    }

    return true;
  }
}
