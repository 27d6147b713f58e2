/*
 * Drives the app's local backup and restore. onCreate reads action_type. An automatic backup runs
 * autoBackup and finishes before any layout is set. A restore shows a folder box and a browse
 * button, and its start button goes through askRestore to restoreFolder. A backup hides both and
 * shows DataBackupDialog at once and again on each press. restoreFolder runs restoreDatabase, then
 * restoreSettings, then copies the baby picture, and calls reloadData last, after the rows and
 * settings it reads have been replaced. The static methods take only a Context and do not touch
 * this activity's fields.
 */
package com.telmelio.babycare.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.util.Xml;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.dialog.DataBackupDialog;
import com.telmelio.babycare.dialog.FolderPicker;
import com.telmelio.babycare.provider.BabyCareSQLiteOpenHelper;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.FileUtils;
import com.telmelio.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Local backup and restore, started from the main menu. Without "action_type" it opens the
 * backup dialog (DataBackupDialog); with 2 it restores the database, the settings and the baby
 * picture from a chosen folder; with 3 (exit with automatic backup) it backs them up into
 * BabyCareData/autobackup and closes at once.
 */
public class BackupRestoreActivity extends AppCompatActivity {

	private static final String TAG = "BackupRestoreActivity";
	/**
	 * Intent extra read in onCreate; when it is missing, the screen backs up.
	 */
	public static final String ACTION_TYPE = "action_type";
	public static final int ACTION_BACKUP = 1;
	public static final int ACTION_RESTORE = 2;
	public static final int ACTION_AUTO_BACKUP = 3;
	/** The preference that holds the backup folder (DataBackupDialog reads it too). */
	public static final String BACKUP_FOLDER_KEY = "sdcard/BabyCareData";
	/**
	 * File name of the database copy, both where the autobackup folder is written and where
	 * findBackupDatabase looks.
	 */
	public static final String BACKUP_DB_NAME = "BabyCare.db";

	private SharedPreferences mSharedPreferences;
	private int mBabyID;
	private int mBabySkin;
	private int mActionType;
	private EditText mEditTextPath;
	/**
	 * Kept in a field so that the picker's click listener can read the path it chose.
	 */
	private FolderPicker mFolderPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		mSharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE);
		mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
		mBabySkin = mSharedPreferences.getInt(String.valueOf(mBabyID), 0);
		mActionType = getIntent().getIntExtra(ACTION_TYPE, ACTION_BACKUP);

		// Runs before setContentView, so this mode never shows a screen.
		if (mActionType == ACTION_AUTO_BACKUP) {
			autoBackup(this);
			finish();
			return;
		}

		setContentView(R.layout.backup_restore_activity);
		initActionBar();
		TextView description = (TextView) findViewById(R.id.backup_restore_description);
		ThemeSettings.setTextColor(description, mBabySkin);
		mEditTextPath = (EditText) findViewById(R.id.backup_restore_path);
		// The box starts with the stored backup folder, or the default one.
		mEditTextPath.setText(getBackupFolder(this));
		Button browse = (Button) findViewById(R.id.backup_restore_browse);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, browse);
		browse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mFolderPicker = new FolderPicker(BackupRestoreActivity.this, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mEditTextPath.setText(mFolderPicker.getPath());
					}
				}, 0);
				mFolderPicker.show();
			}
		});
		Button start = (Button) findViewById(R.id.backup_restore_start);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, start);

		if (mActionType == ACTION_RESTORE) {
			description.setText(R.string.backup_restore_description);
			start.setText(R.string.backup_restore_start);
			start.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					askRestore(mEditTextPath.getText().toString());
				}
			});
		} else {
			// The backup dialog has its own folder box, so only its button stays here.
			description.setText(R.string.choose_a_folder);
			findViewById(R.id.backup_restore_path).setVisibility(View.GONE);
			browse.setVisibility(View.GONE);
			start.setText(R.string.backup_start);
			start.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showBackupDialog();
				}
			});
			// The dialog opens straight away; the start button only reopens it.
			showBackupDialog();
		}
	}

	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		ThemeSettings.setActionBarBackgroundColor(actionBar, mBabySkin, this);
		int title = mActionType == ACTION_RESTORE ? R.string.backup_restore_title : R.string.data_backup;
		// The title is drawn in white through an HTML font tag.
		actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(title) + "</font>"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showBackupDialog() {
		// Skin 3 gets the dark dialog theme; every other skin gets the light one.
		new DataBackupDialog(this, mBabySkin == 3 ? R.style.BlackDialogTheme : R.style.WhiteDialogTheme);
	}

	/** The backup folder: the stored choice, else BabyCareData on the storage root. */
	public static String getBackupFolder(Context context) {
		// When no folder is stored, the default is BabyCareData under the storage path FileUtils
		// returns.
		return context.getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE).getString(BACKUP_FOLDER_KEY,
				FileUtils.getStoragePath(context, true) + "/BabyCareData");
	}

	/**
	 * The database backup of a folder: BabyCare.db in it, or in its autobackup folder, where
	 * the backup dialog and the automatic backup put it. Null when there is none.
	 */
	public static File findBackupDatabase(String folder) {
		File db = new File(folder, BACKUP_DB_NAME);
		// The folder itself is checked before its autobackup subfolder, so a backup placed
		// directly in the folder wins when both exist.
		if (db.isFile()) {
			return db;
		}
		db = new File(new File(folder, "autobackup"), BACKUP_DB_NAME);
		return db.isFile() ? db : null;
	}

	private void askRestore(final String folder) {
		final File db = findBackupDatabase(folder);
		// A folder without a backup gets a message naming the folder, and nothing is changed.
		if (db == null) {
			new AlertDialog.Builder(this).setTitle(R.string.backup_restore_title)
					.setMessage(getString(R.string.backup_no_backup_in_folder) + "\n" + folder)
					.setPositiveButton(R.string.ok, null).show();
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.backup_restore_title)
				.setMessage(R.string.backup_restore_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The folder is stored as the backup folder before the restore runs,
						// whether or not the restore succeeds.
						mSharedPreferences.edit().putString(BACKUP_FOLDER_KEY, folder).commit();
						boolean done = restoreFolder(BackupRestoreActivity.this, folder, db);
						Toast.makeText(BackupRestoreActivity.this,
								done ? R.string.backup_restore_done : R.string.failed, Toast.LENGTH_LONG).show();
						// On failure the screen stays open with the folder box.
						if (done) {
							finish();
						}
					}
				})
				.setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Exit with automatic backup: the database, the settings and the baby picture go into
	 * BabyCareData/autobackup.
	 */
	public static void autoBackup(Context context) {
		String path = FileUtils.getStoragePath(context, true) + "/BabyCareData/autobackup";
		File folder = new File(path);
		folder.mkdirs();
		// canWrite, tested after mkdirs, decides whether any copy is attempted. When the folder
		// cannot be written, a toast reports it and nothing is copied.
		if (!folder.canWrite()) {
			Toast.makeText(context, R.string.no_sdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		DataCenter dataCenter = new DataCenter(context);
		dataCenter.openDataBase();
		File db = FileUtils.getDBInData(context);
		// The database is copied only when the app's own database file exists.
		if (db.exists()) {
			DataCenter.getSQLITE_OPENHELPER().backupDatabase(false, null, db.toString(),
					FileUtils.getDBfileInSd(context, BACKUP_DB_NAME).toString());
		}
		File settings = FileUtils.getSettingConfigDataInData(context);
		if (settings.exists()) {
			// getDBfileInSd with 1 names the settings file, and with 2 the picture file, inside a
			// folder; restoreFolder looks them up with the same numbers.
			dataCenter.copyFile(settings, dataCenter.getDBfileInSd(path, 1));
		}
		int babyId = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE).getInt(BabyCarePlus.BABY_ID, 1);
		BabyInfo baby = dataCenter.getBabyInfoByID(babyId);
		// The picture is copied only when the current baby has an image path that exists as a
		// file.
		if (baby != null && baby.getImgUri() != null && new File(baby.getImgUri()).exists()) {
			dataCenter.copyFile(new File(baby.getImgUri()), dataCenter.getDBfileInSd(path, 2));
		}
		Toast.makeText(context, R.string.success, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Restores the database found in a backup folder, then the settings and the baby picture
	 * kept beside it (in the folder itself or beside the database), and reloads the app's data.
	 */
	public static boolean restoreFolder(Context context, String folder, File db) {
		// Stops before the settings or the picture are touched when the database cannot be
		// restored.
		if (!restoreDatabase(context, db)) {
			return false;
		}
		DataCenter dataCenter = new DataCenter(context);
		// Files in the chosen folder are preferred. Otherwise the files beside the database are
		// used, for example folder/autobackup when findBackupDatabase fell back to it.
		File settings = dataCenter.getDBfileInSd(folder, 1);
		if (!settings.exists()) {
			settings = dataCenter.getDBfileInSd(db.getParent(), 1);
		}
		if (settings.exists()) {
			restoreSettings(context, settings);
		}
		File picture = dataCenter.getDBfileInSd(folder, 2);
		if (!picture.exists()) {
			picture = dataCenter.getDBfileInSd(db.getParent(), 2);
		}
		// Read after restoreSettings, so this is the restored current baby whose picture path is
		// overwritten.
		int babyId = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE).getInt(BabyCarePlus.BABY_ID, 1);
		BabyInfo baby = dataCenter.getBabyInfoByID(babyId);
		// The backed-up picture is written only over an existing, non-empty image path; a baby
		// without a path gets no picture.
		if (picture.exists() && baby != null && baby.getImgUri() != null && !baby.getImgUri().equals("")) {
			dataCenter.copyFile(picture, new File(baby.getImgUri()));
		}
		// Runs last, so the reloaded events come from the restored rows.
		reloadData(context);
		return true;
	}

	/**
	 * Replaces the rows of each table of the app's database with those of the backup database
	 * file, column by column where both have the column. The open database stays open, so every
	 * screen keeps working on the restored rows. False when the file is no database of this app.
	 */
	public static boolean restoreDatabase(Context context, File backup) {
		new DataCenter(context);
		BabyCareSQLiteOpenHelper helper = DataCenter.getSQLITE_OPENHELPER();
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// ATTACH with a bound path makes the backup file's tables readable as backup.<table>
			// beside main on the same connection; an error here ends the restore before anything
			// changes.
			db.execSQL("ATTACH DATABASE ? AS backup", new Object[] { backup.getAbsolutePath() });
		} catch (Exception e) {
			Log.e(TAG, "not a database: " + backup + " " + e);
			return false;
		}
		try {
			List<String> tables = new ArrayList<>();
			// Lists the backup's own tables and leaves out SQLite's internal tables and Android's
			// locale table.
			Cursor c = db.rawQuery("SELECT name FROM backup.sqlite_master WHERE type=? AND name NOT LIKE ?"
					+ " AND name<>?", new String[] { "table", "sqlite_%", "android_metadata" });
			try {
				while (c.moveToNext()) {
					tables.add(c.getString(0));
				}
			} finally {
				c.close();
			}
			// A file without a baby table is refused before any row is deleted.
			if (!tables.contains("baby")) {
				Log.e(TAG, "no baby table in " + backup);
				return false;
			}
			// One transaction covers all the tables, so any failure rolls back every DELETE and
			// INSERT and the outer catch returns false.
			db.beginTransaction();
			try {
				for (String table : tables) {
					Set<String> mainColumns = columns(db, "main", table);
					// Tables that exist only in the backup are skipped, because main has no
					// columns for them.
					if (mainColumns.isEmpty()) {
						continue;
					}
					StringBuilder common = new StringBuilder();
					// Only columns present in both schemas are copied, each quoted. If the backup
					// has id, name, age and main has id, name, photo, then "id","name" are copied
					// and photo takes its default or NULL.
					for (String column : columns(db, "backup", table)) {
						if (mainColumns.contains(column)) {
							common.append(common.length() == 0 ? "" : ",").append('"').append(column).append('"');
						}
					}
					// The present rows are removed first, so the table holds only the backup's
					// rows and the restored ids cannot collide with old ones.
					db.execSQL("DELETE FROM main.\"" + table + "\"");
					db.execSQL("INSERT INTO main.\"" + table + "\" (" + common + ") SELECT " + common
							+ " FROM backup.\"" + table + "\"");
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "restore failed: " + e);
			return false;
		} finally {
			// Runs on every path once ATTACH has succeeded, including the early return when there
			// is no baby table; by then the transaction has already ended.
			db.execSQL("DETACH DATABASE backup");
		}
	}

	private static Set<String> columns(SQLiteDatabase db, String schema, String table) {
		Set<String> names = new HashSet<>();
		Cursor c = db.rawQuery("PRAGMA " + schema + ".table_info(\"" + table + "\")", null);
		try {
			while (c.moveToNext()) {
				names.add(c.getString(c.getColumnIndex("name")));
			}
		} finally {
			c.close();
		}
		return names;
	}

	/**
	 * Puts the values of a backed-up settings file (the XML of SharedPreferences) back into the
	 * app's settings, in place of the present ones.
	 */
	public static boolean restoreSettings(Context context, File file) {
		SharedPreferences.Editor editor = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE).edit();
		// clear() takes effect on commit together with the puts, so keys absent from the file are
		// removed. If parsing fails, nothing is committed and the present settings stay.
		editor.clear();
		try (InputStream in = new FileInputStream(file)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				String type = parser.getName();
				// In the SharedPreferences XML, numbers and booleans carry their value in an
				// attribute, while strings carry it in the element's text.
				String name = parser.getAttributeValue(null, "name");
				String value = parser.getAttributeValue(null, "value");
				// The root map element has no name and is skipped.
				if (name == null) {
					continue;
				}
				if (type.equals("string")) {
					editor.putString(name, parser.nextText());
				} else if (type.equals("int")) {
					editor.putInt(name, Integer.parseInt(value));
				} else if (type.equals("long")) {
					editor.putLong(name, Long.parseLong(value));
				} else if (type.equals("boolean")) {
					editor.putBoolean(name, Boolean.parseBoolean(value));
				} else if (type.equals("float")) {
					// A tag of any other type, such as a string set, is ignored.
					editor.putFloat(name, Float.parseFloat(value));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "settings not restored: " + e);
			return false;
		}
		// Commits synchronously and returns whether the values were written.
		return editor.commit();
	}

	/** Reloads what the application keeps of the database (the latest events of the baby). */
	public static void reloadData(Context context) {
		BabyCarePlus app = (BabyCarePlus) context.getApplicationContext();
		// The cache is emptied before loading, so no events from before the restore remain.
		app.clear();
		app.loadEventInfos();
	}
}
