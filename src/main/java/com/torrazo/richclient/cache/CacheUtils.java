/*
 * Builds the local paths for cached server files and keeps the cache in step with the installed
 * package. Folder names are built from the app's private "cache" directory, the application name,
 * and the server host and protocol taken from ClientManager. Server URLs and paths are flattened
 * into single file names: the part after "CACHE=" has its separators replaced.
 * PersistentOnlyCacheManager.urlToFileName then places the result under the app cache folder. The
 * remaining methods copy bundled assets into that cache, track the package's last update time in
 * shared preferences, and set cached files' times from the "cachelist.txt" asset.
 */
package com.torrazo.richclient.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Xml;

import com.prirara.java.elemnts.Path;
import com.torrazo.richclient.ClientManager;
import com.torrazo.richclient.http.client.HttpUtility;
import com.torrazo.richclient.util.HandleFiles;
import com.quavatia.myact.GlobalClass;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class CacheUtils {
	
	public static String getRootCacheFolderName() {		
		return getAppCacheFolderName() + "/" + "uniRIACache";
	}
	
	public static String getAppCacheFolderName() {		
		// The path is lowercased with the device's default locale, so folder names do not depend
		// on the app name's case.
		String returnValue = GlobalClass.GetApp().ActiveWindow.getDir("cache", Context.MODE_PRIVATE)
				.getAbsolutePath() + "/" + ClientManager.getInstance().getAppName();
		
		return returnValue.toLowerCase(Locale.getDefault());
	}

	public static String getCacheFolderName() {
		String cacheFolder = getRootCacheFolderName();
		
		// remove port suffix from the server name (if one exists)
		String serverName = ClientManager.getInstance().getServer();
		// Example: server "host:8080" becomes "host"; with protocol "https" the folder is
		// <root>/host/https, which keeps HTTP and HTTPS caches apart.
		int indexOfColon = serverName.indexOf(':');
		if (indexOfColon != -1)
			serverName = serverName.substring(0, indexOfColon);

		cacheFolder = cacheFolder + Path.DirectorySeparatorChar() + serverName;
		if (ClientManager.getInstance().getProtocol().equalsIgnoreCase("https"))
			cacheFolder = cacheFolder + Path.DirectorySeparatorChar() + "https";

		return cacheFolder;
	}
	
	/**
	 * Returns the full name of a local cached file, for a server URL; in Android it
	 * is the full name of the local file that corresponds to the server URL that was
	 * cached.
	 */
	public static String urlToCachedFileName(String url) {
		// The URL is decoded as UTF-8 before CACHE= is looked for, so encoded characters in the
		// file part are matched in decoded form.
		String relativeFileName = urlToFileName(HttpUtility.UrlDecode(url, Xml.Encoding.UTF_8));
		return PersistentOnlyCacheManager.getInstance().urlToFileName(relativeFileName);
	}

	/*
	 * Returns FileName resulting from decoding the source url param.
	 *  URL format - "URL?CACHE=FILE"
	 *  If the url does not contain the "CACHE=" part will not perform any string factoring
	 */
	public static String urlToFileName(String url) {
		String fileName;
		final String cacheIndentifier = "CACHE=";
		int indexOfCacheToken = url.indexOf(cacheIndentifier);
		if (indexOfCacheToken == -1) {	
			// not a cache url
			fileName = url;
		}
		else {
			// Everything from the first '|' is dropped before the name is cut out. Example:
			// "x?CACHE=img/a:b.png|99" gives "img/a:b.png", which becomes "/img_a_b.png".
			url = url.split("\\|")[0];
			fileName = url.substring(indexOfCacheToken + cacheIndentifier.length());
			fileName = serverFilePathToFileName(fileName);
		}

		return fileName;
	}
	
	/*
	 * Creating a unique file name based on the rel. path on the server
	 * '/' prefix to avoid root directory
	 * ':' and '\', '/' are replaced with underscore char '_'
	 */
	public static String serverFileToCachedFileName(String serverFileName) {
		String fileName  = serverFilePathToFileName(serverFileName);
		return PersistentOnlyCacheManager.getInstance().urlToFileName(fileName);
	}
	
	/*
	 * replaces ':', '\' and '/' in a server file path with '_' and adds a '/' prefix
	 */
	private static String serverFilePathToFileName(String fileName) {
		// Every separator is flattened, so server subfolders collapse into one name; "dir\sub/f:1"
		// becomes "/dir_sub_f_1".
		return  "/" + fileName.replace(':','_').replace('\\','_').replace("/","_"); 
	}
	
	/*
	 * returns true if the timestamp is changed since the last retrieve of this package info 
	 * (cache lives at the package level(apk)).
	 */
	public static boolean packageWasUpdated() {
		boolean isUpdated = false;	
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GlobalClass.GetApp().getBaseContext());
		
        // With no stored value the default is Long.MIN_VALUE, so the first call after a fresh
        // install returns true.
        Long packageLastUpdateTime = pref.getLong("packageLastUpdateTime", Long.MIN_VALUE);
         
		// check the package(apk) last update time	
		if (getPackageInfo().lastUpdateTime>packageLastUpdateTime)
		{			
			SharedPreferences.Editor edit = pref.edit();			
			// The new time is stored at once, so only the first call after an update reports true.
			edit.putLong("packageLastUpdateTime", getPackageInfo().lastUpdateTime);
			edit.commit();		
			isUpdated = true;
		}
		
		return isUpdated;
	}
	
	/**
	 * Copies the assets under the specified location to the cache folder. Sub folders
	 * are copied recursively.
	 * @param assetLocation Path to asset, relative to app's assets path.
	 * @throws IOException Thrown if anything went wrong with copying the assets.
	 */
	public static void copyAssetsTree(String assetLocation)throws IOException {
		AssetManager assetManager = GlobalClass.GetApp().getBaseContext().getAssets();
		String[] assets = assetManager.list(assetLocation);
		
		for(String item : assets) {
			String assetsFilePath = assetLocation + "/" + item;
			if(!HandleFiles.isAssetsFolder(assetsFilePath)) {	
				String userAssetsFilePath = assetsFileToCachedFileName(assetsFilePath);
				HandleFiles.copyAssetsFile(assetsFilePath, userAssetsFilePath);
			} 	
			else if(item.length() > 0) {
				copyAssetsTree(assetsFilePath);	
			}
		}
	}
	
	public static String assetsFileToCachedFileName(String assetsFilePath) {
		// Every "cache/" occurrence is removed, so "cache/img/a.png" maps like the server path
		// "img/a.png".
		String userAssetsFilePath = assetsFilePath.replace("cache/","");
		userAssetsFilePath = serverFileToCachedFileName(userAssetsFilePath);
		return userAssetsFilePath;
	}

	public static PackageInfo getPackageInfo() {
		PackageInfo packageInfo = null;
		String packageName = GlobalClass.GetApp().getBaseContext().getPackageName();
		try {
			packageInfo = GlobalClass.GetApp().getBaseContext().getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	public static boolean cacheListFileExists() {	
		boolean retValue = true;
			AssetManager assets = GlobalClass.GetApp().getBaseContext().getAssets();
			try {
				// Existence is tested by opening the asset; any IOException counts as missing.
				assets.open("cachelist.txt").close(); 
			} catch (IOException e) {
				retValue = false;
			}
		return retValue;
	}

	// you should make sure that the file exists before you call this method
	public static void updateAssetsTimeStamp() throws IOException {
		InputStream stream;
		AssetManager assetManager = GlobalClass.GetApp().getBaseContext().getAssets();
		int size;
		String[] fileNameTimeStampList;
		
		if (assetManager != null) {
			stream = assetManager.open("cachelist.txt");	
			size = stream.available();
		    byte[] buffer = new byte[size];
			
		    stream.read(buffer);
		    stream.close();
		    
		    // The file is read as alternating name and time fields split on commas or line breaks;
		    // "a.png,123\nb.js,456" gives pairs (a.png, 123) and (b.js, 456).
		    fileNameTimeStampList = new String(buffer).split("(,)|(\\r?\\n)"); 
		    if (fileNameTimeStampList.length >= 2) { // at least one pair
				for (int i = 0; i < fileNameTimeStampList.length; i+=2) {
					// Each asset name is mapped to its cached file name, and that file's time is
					// set to the listed value.
					HandleFiles.setFileTime(CacheUtils.assetsFileToCachedFileName(fileNameTimeStampList[i]),fileNameTimeStampList[i+1]);
				}
		    }		    
		}
	}		    	     	    	    
}
