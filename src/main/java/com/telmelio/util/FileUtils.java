package com.telmelio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.telmelio.babycareplus.BabyCarePlus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Locations of the database, the settings file and their backups. Backups live in
 * BabyCareData/autobackup under the shared storage root.
 */
public class FileUtils {
	private static final String DB_NAME = "BabyCarePlus.db";
	private static final String BACKUP_DIR = "/BabyCareData/autobackup";
	private static final String AUTHORITY = "com.telmelio.babycareplus.fileprovider";

	/**
	 * The app's database file.
	 */
	public static File getDBInData(Context context) {
		return context.getDatabasePath(DB_NAME);
	}

	/**
	 * The database backup kept directly in BabyCareData.
	 */
	public static File getDBInSd(Context context) {
		return new File(getStoragePath(context, true) + "/BabyCareData", "BabyCare.db");
	}

	/**
	 * A file of the given name in the backup folder; the folder is created when missing.
	 */
	public static File getDBfileInSd(Context context, String name) {
		File dir = new File(getStoragePath(context, true) + BACKUP_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	/**
	 * The preferences file of the app (BabyCarePlus.PREFS_NAME).
	 */
	public static File getSettingConfigDataInData(Context context) {
		return new File(context.getApplicationInfo().dataDir + "/shared_prefs", BabyCarePlus.PREFS_NAME + ".xml");
	}

	/**
	 * The shared storage root when sdCard is set, otherwise the app's private files folder.
	 */
	public static String getStoragePath(Context context, boolean sdCard) {
		if (sdCard) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return context.getFilesDir().getPath();
	}

	/**
	 * The display name of a folder picked with ACTION_OPEN_DOCUMENT_TREE.
	 */
	public static String getDirectoryName(Context context, Uri uri) {
		DocumentFile folder = DocumentFile.fromTreeUri(context, uri);
		if (folder != null && folder.getName() != null) {
			return folder.getName();
		}
		return uri.getLastPathSegment();
	}

	/**
	 * A content URI other apps may read, through the app's FileProvider.
	 */
	public static Uri getUri(Context context, File file) {
		return FileProvider.getUriForFile(context, AUTHORITY, file);
	}

	/**
	 * Writes the bitmap as name.png into the app's external cache (or cache) folder; null when it
	 * cannot be written.
	 */
	public static File saveBitmap(Bitmap bitmap, String name, Context context) {
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file;
		} catch (IOException e) {
			Log.e("saveBitmap", e.toString());
			return null;
		}
	}
}
