package com.torrazo.richclient.sources;

import android.util.Xml;

import com.prirara.java.elemnts.DotNetToJavaStringHelper;
import com.prirara.java.elemnts.RefObject;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.CommandsProcessorManager;
import com.torrazo.richclient.cache.CacheUtils;
import com.torrazo.richclient.cache.PersistentOnlyCacheManager;
import com.torrazo.richclient.http.HttpManager;
import com.torrazo.richclient.http.client.HttpUtility;
import com.torrazo.richclient.local.OfflineRequiredMetadataCollection;
import com.torrazo.richclient.remote.RemoteCommandsProcessor;
import com.torrazo.richclient.util.HandleFiles;
import com.torrazo.util.Logger;
import com.torrazo.util.MsgInterface;

import java.util.ArrayList;

public class ApplicationSourcesManager
{
	private static ApplicationSourcesManager _instance;

	private ArrayList<String> _commitList = new ArrayList<String>();
	private SourcesSyncStatus sourcesSyncStatus;
	private boolean _enableSourcesIntegrity = true;
	private OfflineRequiredMetadataCollection offlineRequiredMetadataCollection;

	// ---------------------------------------------------------------------------------------//
	// Ctors //
	// ---------------------------------------------------------------------------------------//
	private ApplicationSourcesManager()
	{
		setSourcesSyncStatus(new SourcesSyncStatus());
		setOfflineRequiredMetadataCollection(new OfflineRequiredMetadataCollection());
	}

	// ---------------------------------------------------------------------------------------//
	// Properties //
	// ---------------------------------------------------------------------------------------//

	public SourcesSyncStatus getSourcesSyncStatus()
	{
		return sourcesSyncStatus;
	}

	private void setSourcesSyncStatus(SourcesSyncStatus value)
	{
		this.sourcesSyncStatus = value;
	}

	public OfflineRequiredMetadataCollection getOfflineRequiredMetadataCollection()
	{
		return offlineRequiredMetadataCollection;
	}

	private void setOfflineRequiredMetadataCollection(OfflineRequiredMetadataCollection offlineRequiredMetadataCollection)
	{
		this.offlineRequiredMetadataCollection = offlineRequiredMetadataCollection;
	}

	// ---------------------------------------------------------------------------------------//
	// Methods //
	// ---------------------------------------------------------------------------------------//

	/**
	 * Gets the current instance of sources manager. if null it generates new one. It is a singleton
	 * 
	 * @return ApplicationSourcesManager instance
	 */
	public static ApplicationSourcesManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new ApplicationSourcesManager();
		}
		return _instance;
	}

	/**
	 * Get cached source. In case of a remote session it saves the fetched source to a temporary file. It
	 * decrypts cache contents
	 * 
	 * @param fileUrl url of the source to read
	 * @return source contents in byte array format
	 * @throws Exception
	 */
	public byte[] readSource(String fileUrl) throws Exception
	{
		byte[] sourceContents;
		Logger.getInstance().writeSupportToLog("ReadSource():>>>>> ", true);
		// After disableSourceIntegrity() this condition is always false, and every source is read
		// through the else branch.
		if (_enableSourcesIntegrity && CommandsProcessorManager.getSessionStatus() == CommandsProcessorManager.SessionStatusEnum.REMOTE)
		{
			boolean writeToCache = false;// the file should be saved only to temp file name
			boolean readFromCache = false;
			RefObject<Boolean> refReadFromCache = new RefObject<Boolean>(readFromCache);
			// getContent sets refReadFromCache.argvalue to tell whether the bytes came from the
			// cache or were freshly fetched.
			sourceContents = RemoteCommandsProcessor.getInstance().getContent(fileUrl, null, null, false, writeToCache, refReadFromCache);
			if (!refReadFromCache.argvalue)//the file not from cache
			{
				// Fresh content is stored under the temp name with the remote time before it is
				// decrypted. Only commit() moves it over the original file.
				writeToTemporarySourceFile(fileUrl, sourceContents); // save file with temp name
				if (!this._commitList.contains(fileUrl)) // a url read again before the commit has one temp file
					this._commitList.add(fileUrl);//add to list of commits
			}
			else//the file from cache, need to note this
			{
				getOfflineRequiredMetadataCollection().collect(fileUrl);
			}
			// Both branches of the remote path hand back cache-format bytes, so decryption is
			// applied to each of them, unless the source was sent unencrypted (ENCRYPTED=N).
			if (HttpUtility.UrlDecode(fileUrl, Xml.Encoding.UTF_8).indexOf("ENCRYPTED=N") == -1)
				sourceContents = com.torrazo.richclient.cache.PersistentOnlyCacheManager.getInstance().decrypt(
					sourceContents);
		}
		else//the file from cache
		{
			sourceContents = CommandsProcessorManager.getContent(fileUrl, true);
			getOfflineRequiredMetadataCollection().collect(fileUrl);
		}

		Logger.getInstance().writeSupportToLog("ReadSource():<<<< ", true);
		return sourceContents;
	}

	/**
	 * Commit the list of temp files
	 * 
	 * @throws InvalidSourcesException
	 */
	public void commit() throws Exception
	{
		Logger.getInstance().writeSupportToLog("Commit():>>>> ", true);
		boolean success = true;
		String tempSourceFileFullName;
		String orginalSourceFileFullName;
		String tempFileName;

		// Set SourcesSyncStatus bool to true and save it to file - sign that we are working now and if we get
		// killed in the middle - we will do a fetch on the next run
		getSourcesSyncStatus().setInvalidSources(true);
		// The invalid-sources flag is persisted before any rename. A crash part way through the
		// loop leaves it set, so the next run knows the sources need to be fetched again.
		getSourcesSyncStatus().saveToFile();

		// Go through the list of all files that are currently saved with _tmp
		for (String item : this._commitList)
		{
			// Build the full path
			tempFileName = buildTemporarySourceFileName(getFileNameFromURL(item));
			tempSourceFileFullName = PersistentOnlyCacheManager.getInstance().urlToFileName(tempFileName);
			orginalSourceFileFullName = PersistentOnlyCacheManager.getInstance().urlToFileName(getFileNameFromURL(item));
			String remoteTime = getRemoteTime(item);

			// A missing temp file or one whose time differs from the time in its url is a failure,
			// like a failed rename: the sources stay invalid, so the next run fetches them again.
			if (!isFileExistWithRequestedTime(tempSourceFileFullName, remoteTime)) {
                success = false;
                break;
            }

			// If file exists, rename it to the original file name and set its time to the remote time
			Logger.getInstance().writeSupportToLog(String.format("commit(): renaming %1$s", tempFileName), true);

			success = HandleFiles.renameFile(tempSourceFileFullName, orginalSourceFileFullName);
			if (!success) {
                // The first failed rename stops the loop. Later items keep their temp names, and
                // the exception below is thrown with the invalid flag still saved.
                break;
            }

			HandleFiles.setFileTime(orginalSourceFileFullName, remoteTime);

        // If this file is new (not from cache), need to note this
		    getOfflineRequiredMetadataCollection().collect(item);
        }

		if (!success)
		{
			String errorMessage;

			// The message depends on the saved sync status. Either way, the commit fails with
			// InvalidSourcesException.
			if (getSourcesSyncStatus().getTablesIncompatibleWithDataSources())
			{
				errorMessage = ClientManager.getInstance().getMessageString(MsgInterface.RC_ERROR_INCOMPATIBLE_DATASOURCES);
			}
			else
			{
				errorMessage = ClientManager.getInstance().getMessageString(MsgInterface.RC_ERROR_INVALID_SOURCES);
			}
			throw new InvalidSourcesException(errorMessage, null);
		}

		this._commitList.clear();

		// Set bool to false and save it to file - sign that we are ok (all sources are valid)
		getSourcesSyncStatus().clear();

		Logger.getInstance().writeSupportToLog("Commit():<<<< ", true);
	}

	/**
	 * Rollback the list of temp files
	 */
	public void rollBack()
	{
		// the temporary files are kept; only the list of pending commits is cleared
		this._commitList.clear();
	}

	public void disableSourceIntegrity()
	{
		this._enableSourcesIntegrity = false;
	}

	/*
	 * private helper functions
	 */

	private String buildTemporarySourceFileName(String sourceUrl)
	{
		// The first '.' is used, so "a.b.xml" becomes "a_tmp.b.xml" and "prog.xml" becomes
		// "prog_tmp.xml". commit() rebuilds the same name from the same url to find the file
		// again.
		int extentionLocation = sourceUrl.indexOf('.');
		return DotNetToJavaStringHelper.insert(sourceUrl, extentionLocation, "_tmp");
	}

	private String getFileNameFromURL(String url)
	{
		// Takes the part of the decoded url before the first '|', so the time suffix never reaches
		// the cache file name.
		String urlCachedByRequest = HttpUtility.UrlDecode(url, Xml.Encoding.UTF_8).split("\\|")[0];
		return CacheUtils.urlToFileName(urlCachedByRequest);
	}

	/**
	 * The url holds the time stamp of the remote file; we use this function to read the
	 * remote file time and use it to set it on the local file
	 * 
	 * @return remote file time
	 */
	private String getRemoteTime(String url)
	{
		// The same time (without an 'ENCRYPTED=N' token) as HttpManager uses for the cache, e.g.
		// "prog.xml|123" gives "123".
		return HttpManager.GetInstance().GetRemoteTime(url);
	}

	/**
	 * Check whether a file exists and its time corresponds to the time mentioned in the request
	 * 
	 * @param fileFullName
	 * @param remoteTime
	 * @return true if the file exists with the requested time
	 * @throws Exception
	 */
	private boolean isFileExistWithRequestedTime(String fileFullName, String remoteTime) throws Exception
	{
		String localTime;
		try
		{
			// Check if the file exists. If it doesn't, it means that something happened with it (the user
			// deleted it, for instance). Do Fetch tables again.
			if (HandleFiles.isExists(fileFullName))
			{
				// Check file's creation time. If it's not the same time as we got from the server, we also need
				// reload the files.
				localTime = HandleFiles.getFileTime(fileFullName);

				if (!HandleFiles.equals(localTime, remoteTime))
				{
					return false;
				}
			}
			else
			{
				// Error while saving one of the files. Do Fetch.
				return false;
			}
		}
		catch (Exception exception)
		{
			Logger.getInstance().writeErrorToLog(exception.getMessage());
			// The exception is logged and then rethrown, so commit() aborts with the
			// invalid-sources flag still set.
			throw exception;
		}

		return true;
	}

	/*
	 * Save the content to a Temporary source file name in the cache.
	 *  Note : This function will just save and will not rename files.
	 */
	private void writeToTemporarySourceFile(String url, byte[] content)
	{
		// Get the temporary source file name
		String tempSourceFileUrl = buildTemporarySourceFileName(getFileNameFromURL(url));
		String remoteTime = getRemoteTime(url);
		// The remote time goes with the file so that isFileExistWithRequestedTime can later
		// compare against it.
		PersistentOnlyCacheManager.getInstance().putFile(tempSourceFileUrl,content,remoteTime);

	}
}
