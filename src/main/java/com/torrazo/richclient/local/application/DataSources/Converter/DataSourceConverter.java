/*
 * Two separate jobs share this class. handleRepositoryChanges needs
 * setNewDataSourceRepositoryContents called first; it reads the previous repository from the cache
 * and compares its dbhDataId entries by id with the new contents and with the definitions already
 * built into the manager. It collects rename and delete commands, then runs them in repository
 * order. convertFieldValue keeps no state and fills a destination FieldValue according to the
 * destination field's storage attribute.
 */
package com.torrazo.richclient.local.application.DataSources.Converter;

import com.prirara.java.elemnts.NameValueCollection;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.cache.CacheUtils;
import com.torrazo.richclient.cache.PersistentOnlyCacheManager;
import com.torrazo.richclient.local.application.DataSources.Converter.commands.DeleteCommand;
import com.torrazo.richclient.local.application.DataSources.Converter.commands.IConvertCommand;
import com.torrazo.richclient.local.application.DataSources.Converter.commands.RenameCommand;
import com.torrazo.richclient.local.application.DataSources.DataSourceDefinitionManager;
import com.torrazo.richclient.local.data.gateways.commands.GatewayCommandsFactory;
import com.torrazo.richclient.local.data.gatewaytypes.FieldValue;
import com.torrazo.richclient.local.data.gatewaytypes.data.DBField;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceDefinition;
import com.torrazo.richclient.local.data.gatewaytypes.data.DataSourceId;
import com.torrazo.richclient.local.data.gatewaytypes.data.GatewayBlob;
import com.torrazo.richclient.sources.ApplicationSourcesManager;
import com.torrazo.richclient.util.HandleFiles;
import com.torrazo.richclient.util.MgSAXHandler;
import com.torrazo.util.Enums;
import com.torrazo.util.Logger;
import com.torrazo.util.MgSAXHandlerInterface;
import com.torrazo.util.StorageAttribute_Class.StorageAttribute;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Compares a newly read data source repository with the one kept from the previous run and
 * converts the local tables: a data source that is gone is dropped, a renamed one is renamed, and
 * one whose definition changed is dropped so that it is created again from the new definition.
 * Also converts runtime values to the form of a destination column.
 */
public class DataSourceConverter {
	private byte[] newDataSourceRepositoryContents;

	public void setNewDataSourceRepositoryContents(byte[] contents) {
		newDataSourceRepositoryContents = contents;
	}

	public void handleRepositoryChanges(DataSourceDefinitionManager dataSourceDefinitionManager, String url) throws Exception {
		byte[] oldContents = readStoredRepository(url);
		// With nothing cached yet, or no new contents set, there is nothing to compare and no
		// table is touched.
		if (oldContents == null || newDataSourceRepositoryContents == null)
			return;

		Map<DataSourceId, String[]> oldEntries = readEntries(oldContents);
		Map<DataSourceId, String[]> newEntries = readEntries(newDataSourceRepositoryContents);

		ArrayList<IConvertCommand> commands = new ArrayList<IConvertCommand>();
		for (Map.Entry<DataSourceId, String[]> oldEntry : oldEntries.entrySet()) {
			DataSourceDefinition oldDefinition = new DataSourceDefinition();
			oldDefinition.setId(oldEntry.getKey());
			oldDefinition.setName(oldEntry.getValue()[0]);
			oldDefinition.setDatabaseName(oldEntry.getValue()[1]);
			String[] newEntry = newEntries.get(oldEntry.getKey());
			DataSourceDefinition newDefinition = dataSourceDefinitionManager.getDataSourceDefinition(oldEntry.getKey());

			// Example: old entry (1,5) {Cust, DB1, a.xml}, new entry (1,5) {Customers, DB1, b.xml}
			// and a built definition named Customers give a rename, because the name test comes
			// first and the path is then not compared; with equal names the path change would give
			// a delete. Ids present only in the new repository produce no command.
			if (newEntry == null || newDefinition == null)
				commands.add(new DeleteCommand(oldDefinition));
			else if (!newDefinition.getName().equals(oldDefinition.getName())) {
				// The rename is queued only when the old table's file exists; otherwise no command
				// is queued for this data source.
				if (GatewayCommandsFactory.createFileExistCommand(oldDefinition.getName(), oldDefinition, ClientManager.getInstance().getLocalManager()).execute().getSuccess())
					commands.add(new RenameCommand(oldDefinition, newDefinition));
			} else if (!equalValues(newEntry[2], oldEntry.getValue()[2]))
				commands.add(new DeleteCommand(oldDefinition));
		}

		// Every command is decided before any runs, so no table change can affect the comparisons.
		try {
			for (IConvertCommand command : commands)
				command.execute();
		} catch (DataSourceConversionFailedException e) {
			Logger.getInstance().writeErrorToLog(e.getMessage());
			ApplicationSourcesManager.getInstance().getSourcesSyncStatus().setTablesIncompatibleWithDataSources(true);
			ApplicationSourcesManager.getInstance().getSourcesSyncStatus().saveToFile();
			throw e;
		}
	}

	/**
	 * The repository as cached by the previous run (a new one is kept apart until the sources are
	 * committed), or null when there is none.
	 */
	private byte[] readStoredRepository(String url) throws Exception {
		byte[] contents = HandleFiles.readToByteArray(CacheUtils.urlToCachedFileName(url), null);
		if (contents == null)
			return null;
		// ENCRYPTED=N in the URL means the cached bytes are plain, as in
		// LocalCommandsProcessor.getContent.
		if (url.indexOf("ENCRYPTED=N") == -1)
			contents = PersistentOnlyCacheManager.getInstance().decrypt(contents);
		return contents;
	}

	/**
	 * The dbhDataId entries of a repository: id -> {name, database, path}.
	 */
	private static Map<DataSourceId, String[]> readEntries(byte[] repository) {
		final LinkedHashMap<DataSourceId, String[]> entries = new LinkedHashMap<DataSourceId, String[]>();
		new MgSAXHandler(new MgSAXHandlerInterface() {
			@Override
			public void endElement(String localName, String value, NameValueCollection attributes) {
				// Entries keep repository order; a repeated id overwrites the earlier value but
				// keeps its first position, and a missing ctl_idx or isn makes Integer.parseInt
				// throw.
				if (localName.equals("dbhDataId"))
					entries.put(new DataSourceId(Integer.parseInt(attributes.get("ctl_idx")), Integer.parseInt(attributes.get("isn"))),
							new String[] { attributes.get("name"), attributes.get("database"), attributes.get("path") });
			}
		}).parse(repository);
		return entries;
	}

	/**
	 * Two nulls count as equal, one null as different.
	 */
	private static boolean equalValues(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Converts a runtime value of the source field (alpha/unicode text, numeric text with '.',
	 * date "YYYYMMDD", time "HHMMSS", boolean "1"/"0") to the form the gateway takes for the
	 * destination column.
	 */
	public void convertFieldValue(DBField sourceField, DBField destinationField, FieldValue sourceValue, FieldValue destinationValue) {
		destinationValue.setIsNull(sourceValue.getIsNull());
		Object value = sourceValue.getValue();
		// A null flag or a null object both give a null destination with no value, and the switch
		// is never reached.
		if (sourceValue.getIsNull() || value == null) {
			destinationValue.setIsNull(true);
			destinationValue.setValue(null);
			return;
		}

		String text = value.toString();
		switch (StorageAttribute.forValue(destinationField.getAttr())) {
		case ALPHA:
		case UNICODE:
			// Length 0 means no limit; with length 5, "abcdefg" becomes "abcde".
			if (destinationField.getLength() > 0 && text.length() > destinationField.getLength())
				text = text.substring(0, destinationField.getLength());
			destinationValue.setValue(text);
			break;
		case NUMERIC:
			text = text.trim();
			if (text.length() == 0)
				text = "0";
			// " 12 " gives Long 12 and empty text gives Long 0, while "1.5", or "12" into a column
			// with decimals, gives a Double; text that is not a number makes valueOf throw
			// NumberFormatException.
			if (destinationField.getDec() > 0 || text.indexOf('.') != -1)
				destinationValue.setValue(Double.valueOf(text));
			else
				destinationValue.setValue(Long.valueOf(text));
			break;
		case DATE:
		case TIME:
			text = text.trim();
			// Dates are padded on the left to 8 digits and times to 6, so "123" becomes "00000123"
			// or "000123"; longer text is kept as it is.
			int width = destinationField.getAttr() == (char) StorageAttribute.DATE.getValue() ? 8 : 6;
			while (text.length() < width)
				text = "0" + text;
			destinationValue.setValue(text);
			break;
		case BOOLEAN:
			text = text.trim();
			// "1" or "true" in any case gives 1 and anything else 0, stored as a short.
			destinationValue.setValue((short) ((text.equals("1") || text.equalsIgnoreCase("true")) ? 1 : 0));
			break;
		case BLOB:
			GatewayBlob blob = new GatewayBlob();
			// Text going into a real BLOB from a non-BLOB field is stored as its bytes in the
			// platform charset; otherwise the value itself is kept, and its size is the array
			// length or the text length, doubled for a UNICODE_BLOB, so "abc" counts 6.
			if (destinationField.getStorage() == Enums.FldStorage.BLOB && sourceField.getStorage() != Enums.FldStorage.BLOB) {
				blob.Blob = text.getBytes();
				blob.BlobSize = ((byte[]) blob.Blob).length;
			} else {
				blob.Blob = value;
				blob.BlobSize = (value instanceof byte[]) ? ((byte[]) value).length
						: text.length() * (destinationField.getStorage() == Enums.FldStorage.UNICODE_BLOB ? 2 : 1);
			}
			destinationValue.setValue(blob);
			break;
		default:
			destinationValue.setValue(text);
			break;
		}
	}
}
