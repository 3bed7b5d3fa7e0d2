/*
 * Keeps two flags about the application sources in a properties file in the cache folder. The
 * constructor reads the last saved values, and the setters change them in memory only. saveToFile
 * or clear write them back, so a later run sees what this one last stored.
 */
package com.torrazo.richclient.sources;

import com.torrazo.richclient.cache.CacheUtils;
import com.torrazo.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The synchronization status of the application sources, kept in a file of the application's
 * cache folder so that a commit cut off in the middle is known to the next run.
 */
public class SourcesSyncStatus {
	private static final String FILE_NAME = "SourcesSyncStatus.properties";
	private static final String INVALID_SOURCES = "InvalidSources";
	private static final String TABLES_INCOMPATIBLE = "TablesIncompatibleWithDataSources";

	private boolean invalidSources;
	private boolean tablesIncompatibleWithDataSources;

	/**
	 * Loads the status saved by the previous run, if any.
	 */
	public SourcesSyncStatus() {
		File file = getFile();
		// With no file, both flags start false.
		if (file.exists()) {
			Properties props = new Properties();
			try (InputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				// A read failure is only logged; the flags are then parsed from whatever was
				// loaded, and a missing key parses as false.
				Logger.getInstance().writeErrorToLog("SourcesSyncStatus: " + e.getMessage());
			}
			invalidSources = Boolean.parseBoolean(props.getProperty(INVALID_SOURCES));
			tablesIncompatibleWithDataSources = Boolean.parseBoolean(props.getProperty(TABLES_INCOMPATIBLE));
		}
	}

	/**
	 * Changes memory only, until saveToFile is called.
	 */
	public void setInvalidSources(boolean value) {
		invalidSources = value;
	}

	public boolean getTablesIncompatibleWithDataSources() {
		return tablesIncompatibleWithDataSources;
	}

	public void setTablesIncompatibleWithDataSources(boolean value) {
		tablesIncompatibleWithDataSources = value;
	}

	public void saveToFile() throws IOException {
		Properties props = new Properties();
		props.setProperty(INVALID_SOURCES, Boolean.toString(invalidSources));
		props.setProperty(TABLES_INCOMPATIBLE, Boolean.toString(tablesIncompatibleWithDataSources));
		File file = getFile();
		// Creates the cache folder when it does not exist yet; the file is overwritten each time,
		// not appended to.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		}
	}

	/**
	 * Marks the sources as valid and saves the status.
	 */
	public void clear() throws IOException {
		// Resets both flags before saving, so the flags in memory are reset even if the save then
		// throws IOException.
		invalidSources = false;
		tablesIncompatibleWithDataSources = false;
		saveToFile();
	}

	private static File getFile() {
		return new File(CacheUtils.getAppCacheFolderName(), FILE_NAME);
	}
}
