/*
 * Writes log lines to the Android log and appends them to a text file in the kernel data folder,
 * and wraps plain file operations so that an I/O error goes to that log instead of being thrown.
 * Reading, copying, renaming, listing and temp folder creation use java.io directly. The three
 * root variants build shell command lines and hand them to SysFS_Helper.execCommand. writeLog is
 * synchronized so concurrent callers append whole lines, and because it calls prepareLog itself,
 * no setup call is needed first.
 */
package de.evdezo.boeffla_config_v2;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// File helpers of the app: its log, plain file operations and the ones that need root.
public class FS_Helper
{
	private static final String LOG_TAG = "BoefflaConfig";
	private static final String LOG_FILE = Const.KERNEL_DATA_DIRECTORY + "boeffla-config-log.txt";

	// make sure the kernel data folder, which holds the log, exists
	public static void prepareLog()
	{
		new File(Const.KERNEL_DATA_DIRECTORY).mkdirs();
	}

	// append a time stamped line to the log
	public static synchronized void writeLog(String strText)
	{
		Log.i(LOG_TAG, strText);

		// Locale.US keeps the time stamp's digits the same whatever the device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US);

		try
		{
			prepareLog();
			// The true argument opens the file in append mode, so earlier lines stay. If this
			// fails, the error goes only to the Android log, since writing it to the file would
			// fail again.
			FileWriter writer = new FileWriter(LOG_FILE, true);
			writer.write(sdf.format(new Date()) + ": " + strText + "\n");
			writer.close();
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "Log not writable", e);
		}
	}

	public static void writeLogException(Exception e)
	{
		writeLog("Exception: " + Log.getStackTraceString(e));
	}

	public static boolean checkFileExists(String strFilePath)
	{
		return new File(strFilePath).exists();
	}

	// content of a file, "" if it cannot be read
	public static String loadFileToString(String strFilePath)
	{
		try
		{
			InputStream in = new FileInputStream(strFilePath);
			// The buffer is sized from the file length at this moment, so a file whose length
			// reads as 0 gives "". The loop stops early at end of stream, and only the bytes
			// actually read are decoded as UTF-8.
			byte[] data = new byte[(int) new File(strFilePath).length()];
			int read = 0;
			while (read < data.length)
			{
				int n = in.read(data, read, data.length - read);
				if (n < 0)
					break;
				read += n;
			}
			in.close();
			return new String(data, 0, read, "UTF-8");
		}
		catch (IOException e)
		{
			writeLogException(e);
			return "";
		}
	}

	public static void createFile(String strFilePath, String strContent)
	{
		try
		{
			FileWriter writer = new FileWriter(strFilePath);
			writer.write(strContent);
			writer.close();
		}
		catch (IOException e)
		{
			writeLogException(e);
		}
	}

	public static void copyFile(String strSource, String strTarget)
	{
		try
		{
			InputStream in = new FileInputStream(strSource);
			OutputStream out = new FileOutputStream(strTarget);
			byte[] buffer = new byte[65536];
			// Copies in 64 KiB chunks until read no longer returns a positive count, which at end
			// of stream is -1.
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			in.close();
			out.close();
		}
		catch (IOException e)
		{
			writeLogException(e);
		}
	}

	public static void renameFile(String strSource, String strTarget)
	{
		// renameTo reports failure only through its return value, so the failure is logged here
		// rather than thrown.
		if (!new File(strSource).renameTo(new File(strTarget)))
			writeLog("Could not rename " + strSource + " to " + strTarget);
	}

	public static void deleteFile(String strFilePath)
	{
		new File(strFilePath).delete();
	}

	public static long getFileSize(String strFilePath)
	{
		return new File(strFilePath).length();
	}

	// create a new empty folder inside strBaseDirectory, return its path ("" on failure)
	public static String createTempDirectory(String strBaseDirectory)
	{
		try
		{
			// createTempFile reserves a unique name starting with bctemp as an empty file.
			// Deleting that file and making a folder of the same name turns it into a directory,
			// and if either step fails the method returns "".
			File dir = File.createTempFile("bctemp", "", new File(strBaseDirectory));
			if (dir.delete() && dir.mkdir())
				return dir.getPath();
		}
		catch (IOException e)
		{
			writeLogException(e);
		}
		return "";
	}

	// name of the newest kernel archive in strDirectory (zip for CM, tar.md5 for Samsung), "" if none
	public static String getLatestKernelFlashFile(String strDirectory, boolean isCm)
	{
		// With isCm, only names starting "boeffla-kernel-CM-" and ending ".zip" count; otherwise
		// "boeffla-kernel-" with ".tar.md5".
		String strPrefix = isCm ? "boeffla-kernel-CM-" : "boeffla-kernel-";
		String strExtension = isCm ? ".zip" : ".tar.md5";
		String strLatest = "";
		long latestModified = 0;

		File[] files = new File(strDirectory).listFiles();
		if (files == null)
			return strLatest;

		for (File file : files)
		{
			String name = file.getName();
			// The test is >=, so among equal times the file listed later wins. Example: matching
			// files modified at 100 and 200 give the one at 200. A null listing from a missing or
			// unreadable folder returns "" at once.
			if (file.isFile() && name.startsWith(strPrefix) && name.endsWith(strExtension)
				&& file.lastModified() >= latestModified)
			{
				strLatest = name;
				latestModified = file.lastModified();
			}
		}
		return strLatest;
	}

	// the ...WithRoot variants go through the root shell
	public static void createFileWithRoot(String strFilePath, String strContent)
	{
		// echo adds a newline, so the written file ends with one after strContent.
		new SysFS_Helper().execCommand("echo '" + strContent + "' > " + strFilePath, " ");
	}

	public static void deleteFileWithRoot(String strFilePath)
	{
		new SysFS_Helper().execCommand("busybox rm -f " + strFilePath, " ");
	}

	public static void deleteDirectoryWithRoot(String strDirectory)
	{
		// -r removes the folder with everything in it, and -f keeps a missing path from being an
		// error.
		new SysFS_Helper().execCommand("busybox rm -rf " + strDirectory, " ");
	}
}
