/*
 * Wraps java.io file calls, Android assets and raw resources for the client. Reads go through
 * readStream, which drains a stream into a byte array and then closes it; the text readers decode
 * the bytes with a charset named after the Xml.Encoding constant. Writes go through writeToFile,
 * which can create the missing parent folders. File times are passed around as text, and
 * timeToSeconds converts both accepted forms to seconds.
 */
package com.torrazo.richclient.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import android.content.Context;
import android.util.Xml;

import com.quavatia.myact.GlobalClass;
import com.torrazo.util.DateTimeUtils;

/**
 * File helpers for the client's files and cache. None throws a checked exception: a failure to
 * read gives null, a failure to write is thrown as a RuntimeException.
 */
public class HandleFiles
{
	public static boolean isExists(String fileName)
	{
		return new File(fileName).exists();
	}

	public static File getFile(String fileName)
	{
		return new File(fileName);
	}

	public static boolean deleteFile(String fileName)
	{
		return new File(fileName).delete();
	}

	public static void createDir(String dirName)
	{
		// The result of mkdirs is ignored, so an existing folder is not an error.
		new File(dirName).mkdirs();
	}

	/**
	 * Renames over the destination, which is removed first.
	 */
	public static boolean renameFile(String from, String to)
	{
		File dest = new File(to);
		// The destination is deleted first because File.renameTo may fail on some platforms when
		// the target exists.
		if (dest.exists())
			dest.delete();
		return new File(from).renameTo(dest);
	}

	/**
	 * The file's text, or null when it cannot be read.
	 */
	public static String readToString(String fileName, Xml.Encoding encoding)
	{
		// A missing or unreadable file gives null before any decoding.
		byte[] content = readToByteArray(fileName, "");
		return content != null ? new String(content, charsetName(encoding)) : null;
	}

	/**
	 * The text of a raw resource, or null when it cannot be read.
	 */
	public static String readToString(int resourceId, Context context, Xml.Encoding encoding)
	{
		try {
			// Any exception, including an unknown resource id, gives null.
			return new String(readStream(context.getResources().openRawResource(resourceId)), charsetName(encoding));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The file's bytes, or null when it does not exist or cannot be read. The second parameter
	 * is not used.
	 */
	public static byte[] readToByteArray(String fileName, String unused)
	{
		try {
			// A missing file raises FileNotFoundException, which is an IOException, so it also
			// gives null.
			return readStream(new FileInputStream(fileName));
		} catch (IOException e) {
			return null;
		}
	}

	public static void writeToFile(String fileName, byte[] content)
	{
		// Overwrites the file and creates any missing parent folders.
		writeToFile(getFile(fileName), content, false, true);
	}

	/**
	 * Writes (or with append adds) the content; with createDirs the missing folders are made.
	 */
	public static void writeToFile(File file, byte[] content, boolean append, boolean createDirs)
	{
		if (createDirs && file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(file, append);
			// The inner finally closes the stream even when the write fails; an IOException from
			// either step is rethrown unchecked.
			try {
				out.write(content);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sets the file's modification time to a server time: seconds since 1970 as digits, or
	 * "dd/MM/yyyy HH:mm:ss".
	 */
	public static void setFileTime(String fileName, String time)
	{
		// Seconds are multiplied into the milliseconds that File.setLastModified takes; e.g.
		// "1000" sets 1000000 ms.
		new File(fileName).setLastModified(timeToSeconds(time) * 1000);
	}

	/**
	 * The file's modification time in seconds since 1970, or null when the file does not exist.
	 */
	public static String getFileTime(String fileName)
	{
		File file = new File(fileName);
		// Milliseconds are truncated to whole seconds, so 1500 ms gives "1", the digits form that
		// setFileTime accepts.
		return file.exists() ? String.valueOf(file.lastModified() / 1000) : null;
	}

	/**
	 * True when two times (in either form of setFileTime) are the same second.
	 */
	public static boolean equals(String time1, String time2)
	{
		if (time1 == null || time2 == null)
			return false;
		try {
			// Compared in seconds, so "60" equals the same instant written in date form; a
			// RuntimeException while parsing gives false.
			return timeToSeconds(time1) == timeToSeconds(time2);
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static boolean isAssetsFolder(String path)
	{
		try {
			// A path counts as a folder only when list returns entries, so an empty folder or a
			// plain file gives false.
			String[] items = GlobalClass.GetApp().getAssets().list(path);
			return items != null && items.length > 0;
		} catch (IOException e) {
			return false;
		}
	}

	public static void copyAssetsFile(String assetPath, String destFileName)
	{
		try {
			// readStream reads and closes the asset stream before the file is written.
			writeToFile(getFile(destFileName), readStream(GlobalClass.GetApp().getAssets().open(assetPath)), false, true);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static long timeToSeconds(String time)
	{
		time = time.trim();
		// A string of digits only is taken as seconds since 1970; anything else goes to
		// DateTimeUtils.Parse.
		if (time.matches("\\d+"))
			return Long.parseLong(time);
		return DateTimeUtils.Parse(time).getTime() / 1000;
	}

	private static Charset charsetName(Xml.Encoding encoding)
	{
		// Swaps underscores for dashes in the enum name, e.g. UTF_8 becomes UTF-8.
		return Charset.forName(encoding.name().replace('_', '-'));
	}

	private static byte[] readStream(InputStream in) throws IOException
	{
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reads 8192-byte chunks until read returns -1.
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
			return out.toByteArray();
		} finally {
			// The stream is closed in finally, so it is released even when a read fails.
			in.close();
		}
	}
}
