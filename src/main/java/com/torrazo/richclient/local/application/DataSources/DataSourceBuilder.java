/*
 * Turns DBH XML into a DataSourceDefinition by reading tags directly from the shared runtime
 * parser. Build() reads the current tag, and a dbhDataId tag redirects to Build(path), which loads
 * the referenced file through the reader, swaps its text into the parser, recurses into Build()
 * and then restores the parser. Fields, keys and segments are read in document order, which
 * matters because a segment finds its field only among those already read.
 */
package com.torrazo.richclient.local.application.DataSources;

import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBField;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBKey;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBSegment;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceId;
import com.torrazo.richclient.sources.ApplicationSourcesManager;
import com.torrazo.util.Enums;
import com.torrazo.util.Xml.XmlParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds a DataSourceDefinition from the runtime parser. The parser stands on either
 * <DBH ctl_idx isn name database posisn binary> with <fld .../> and <key isn unique><seg fld/></key>
 * children (the parser is left on its </DBH>), or on <dbhDataId path="url"/>, whose file holds
 * such a DBH element and is read through the data source reader (by default the application's
 * sources).
 */
public class DataSourceBuilder {
	/**
	 * setDataSourceReader replaces this default for every later build.
	 */
	private DataSourceReaderDelegate dataSourceReader = new DataSourceReaderDelegate() {
		@Override
		public byte[] invoke(String dataSourcePath) throws Exception {
			return ApplicationSourcesManager.getInstance().readSource(dataSourcePath);
		}
	};

	public void setDataSourceReader(DataSourceReaderDelegate dataSourceReader) {
		this.dataSourceReader = dataSourceReader;
	}

	public DataSourceDefinition Build() throws UnsupportedEncodingException {
		XmlParser parser = ClientManager.getInstance().getParser();
		String tagName = parser.getNextTag();
		HashMap<String, String> attributes = readTag(parser);
		if (tagName.equals("dbhDataId")) {
			try {
				// Only UnsupportedEncodingException is declared here, so other checked failures
				// from reading the file are wrapped in RuntimeException.
				return Build(attributes.get("path"));
			} catch (UnsupportedEncodingException e) {
				throw e;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		DataSourceDefinition definition = new DataSourceDefinition();
		definition.setId(new DataSourceId(intValue(attributes.get("ctl_idx")), intValue(attributes.get("isn"))));
		definition.setName(attributes.get("name"));
		definition.setDatabaseName(attributes.get("database"));
		definition.setPositionIsn(intValue(attributes.get("posisn")));
		if ("Y".equals(attributes.get("binary")))
			definition.setMask(DataSourceDefinition.DbhMask.BINARY_TABLE_MASK);

		DBKey key = null;
		// Stops at </DBH> or at the end of the data; each tag's attributes are read before the tag
		// is classified, so unknown child tags are passed over.
		while ((tagName = parser.getNextTag()) != null && !tagName.equals("/DBH")) {
			attributes = readTag(parser);
			if (tagName.equals("fld"))
				definition.Fields.add(buildField(attributes, definition.Fields.size()));
			else if (tagName.equals("key")) {
				key = new DBKey();
				key.setIsn(intValue(attributes.get("isn")));
				if ("Y".equals(attributes.get("unique")))
					key.setMask(DBKey.KeyMasks.UNIQUE_KEY_MODE_MASK);
				definition.Keys.add(key);
			} else if (tagName.equals("seg") && key != null)
				key.Segments.add(new DBSegment(findField(definition.Fields, intValue(attributes.get("fld")))));
		}
		return definition;
	}

	/**
	 * Builds the definition held in the data source file at the path; the runtime parser is
	 * restored afterwards.
	 */
	public DataSourceDefinition Build(String dataSourcePath) throws Exception {
		byte[] contents = dataSourceReader.invoke(dataSourcePath);
		XmlParser parser = ClientManager.getInstance().getParser();
		// push saves the parser state and pop in finally restores it even when building throws, so
		// the caller's parsing continues where it was.
		parser.push();
		try {
			parser.setXMLdata(new String(contents, "UTF-8"));
			// Starting at index 0 lets the nested Build read the file's first tag.
			parser.setCurrIndex(0);
			return Build();
		} finally {
			parser.pop();
		}
	}

	private DBField buildField(HashMap<String, String> attributes, int indexInRecord) {
		DBField field = new DBField();
		field.setIsn(intValue(attributes.get("isn")));
		field.setName(attributes.get("name"));
		field.setDbName(attributes.get("dbname"));
		field.setDbType(attributes.get("dbtype"));
		field.setAttr(attributes.get("attr").charAt(0));
		field.setStorage(Enums.FldStorage.forValue(intValue(attributes.get("storage"))));
		field.setLength(intValue(attributes.get("length")));
		field.setWhole(intValue(attributes.get("whole")));
		field.setDec(intValue(attributes.get("dec")));
		field.setAllowNull("Y".equals(attributes.get("nullallowed")));
		field.setPartOfDateTime(intValue(attributes.get("datetime")));
		if (attributes.get("diffupdate") != null)
			field.setDiffUpdate(attributes.get("diffupdate").charAt(0));
		field.setPicture(attributes.get("picture"));
		field.setDbInfo(attributes.get("dbinfo"));
		field.setIndexInRecord(indexInRecord);
		return field;
	}

	private static DBField findField(ArrayList<DBField> fields, int isn) {
		for (DBField field : fields)
			if (field.getIsn() == isn)
				return field;
		return null;
	}

	/**
	 * Reads the attributes of the tag the parser stands on and moves past its end.
	 */
	static HashMap<String, String> readTag(XmlParser parser) {
		// Expects the current index on the tag's '<': the name runs from the next character to the
		// first whitespace, '/' or '>', and the attribute text from there to '>', leaving out a
		// closing '/'. The text is split on double quotes and the tokens are taken in pairs as
		// name and value, with a trailing odd token dropped.
		String data = parser.getXMLdata();
		int end = data.indexOf('>', parser.getCurrIndex());
		int nameEnd = parser.getCurrIndex() + 1;
		while (nameEnd < end && !Character.isWhitespace(data.charAt(nameEnd)) && data.charAt(nameEnd) != '/')
			nameEnd++;
		String content = data.substring(nameEnd, data.charAt(end - 1) == '/' ? end - 1 : end);
		// The index moves just past '>', ready for the next getNextTag.
		parser.setCurrIndex(end + 1);

		HashMap<String, String> attributes = new HashMap<String, String>();
		if (content.trim().length() > 0) {
			ArrayList<String> tokens = XmlParser.getTokens(content, "\"");
			for (int i = 0; i + 1 < tokens.size(); i += 2)
				attributes.put(tokens.get(i), XmlParser.unescape(tokens.get(i + 1)));
		}
		return attributes;
	}

	/**
	 * null or "" gives 0, and " 7" gives 7.
	 */
	private static int intValue(String value) {
		return (value == null || value.length() == 0) ? 0 : Integer.parseInt(value.trim());
	}
}
