package com.telmelio.babycare.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telmelio.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's SQLite database, file BabyCarePlus.db (no write-ahead log, so the file alone is a
 * complete copy). Times are milliseconds since the epoch; enums are stored as their ordinal, -1
 * for none. Columns are listed in table order, which is the column order of "select *" cursors.
 *
 * <pre>
 * baby         _id, name, birth_date, gender (Gender), create_time, update_time, img_uri,
 *              weight (kg, latest growth record), height (cm, latest growth record), remark,
 *              time_zone, record_status (RecordStatus), due_date (0 = none)
 * events       _id, baby_id, event_type (EventType code), sub_type (1-based list position; for
 *              SOLID a sum of FoodType values), event_status (EventStatus), record_status,
 *              start_time, end_time, create_time, update_time,
 *              duration (active time in ms as of update_time; breast/pumping: both sides),
 *              amount (ml for BOTTLE and PUMPINGMILK, g for SOLID, degrees Celsius for HEALTH,
 *              the dose for MEDICINE), amount_note, unit (medicine dose Unit), note, time_zone,
 *              sequence, left_status, right_status (BreastOrPumpingStatus of each side),
 *              left_start_time, right_start_time, left_duration, right_duration
 * photo        event_id (events._id of a PHOTO event), image_path, min_image_path
 * life_record  event_id (events._id of a GROWTH event), weight (kg), height (cm), head_size (cm)
 * diary        _id, baby_id, event_type (DIARY), create_time (the day of the note), update_time,
 *              note, is_milestone (1 = milestone), milestone (its title), time_zone,
 *              record_status, extra1, extra2 (unused), start_time
 * reminder     _id, baby_id, reminder_type (EventType code), message, time (interval in
 *              seconds), vibrate (0/1), active (0/1), music_type, music_uri, status,
 *              predict_end_time (alarm time), time_zone
 * </pre>
 */
public class BabyCareSQLiteOpenHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "BabyCarePlus.db";
	private static final int DATABASE_VERSION = 1;

	public BabyCareSQLiteOpenHelper(Context context) {
		super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onConfigure(SQLiteDatabase db) {
		db.disableWriteAheadLogging();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE baby (_id INTEGER PRIMARY KEY, name TEXT, birth_date INTEGER, gender INTEGER,"
				+ " create_time INTEGER, update_time INTEGER, img_uri TEXT, weight REAL DEFAULT 0,"
				+ " height REAL DEFAULT 0, remark TEXT, time_zone TEXT, record_status INTEGER DEFAULT 0,"
				+ " due_date INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, baby_id INTEGER, event_type INTEGER,"
				+ " sub_type INTEGER DEFAULT 0, event_status INTEGER DEFAULT -1, record_status INTEGER DEFAULT 0,"
				+ " start_time INTEGER DEFAULT 0, end_time INTEGER DEFAULT 0, create_time INTEGER DEFAULT 0,"
				+ " update_time INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, amount REAL DEFAULT 0,"
				+ " amount_note TEXT, unit INTEGER DEFAULT -1, note TEXT, time_zone TEXT,"
				+ " sequence INTEGER DEFAULT 0, left_status INTEGER DEFAULT -1, right_status INTEGER DEFAULT -1,"
				+ " left_start_time INTEGER DEFAULT 0, right_start_time INTEGER DEFAULT 0,"
				+ " left_duration INTEGER DEFAULT 0, right_duration INTEGER DEFAULT 0)");
		db.execSQL("CREATE INDEX events_baby_type ON events (baby_id, event_type, start_time)");
		db.execSQL("CREATE TABLE photo (event_id INTEGER PRIMARY KEY, image_path TEXT, min_image_path TEXT)");
		db.execSQL("CREATE TABLE life_record (event_id INTEGER PRIMARY KEY, weight REAL DEFAULT 0,"
				+ " height REAL DEFAULT 0, head_size REAL DEFAULT 0)");
		db.execSQL("CREATE TABLE diary (_id INTEGER PRIMARY KEY, baby_id INTEGER, event_type INTEGER,"
				+ " create_time INTEGER, update_time INTEGER, note TEXT, is_milestone INTEGER DEFAULT 0,"
				+ " milestone TEXT, time_zone TEXT, record_status INTEGER DEFAULT 0, extra1 TEXT, extra2 TEXT,"
				+ " start_time INTEGER)");
		db.execSQL("CREATE TABLE reminder (_id INTEGER PRIMARY KEY, baby_id INTEGER, reminder_type INTEGER,"
				+ " message TEXT, time INTEGER, vibrate INTEGER, active INTEGER, music_type INTEGER,"
				+ " music_uri TEXT, status INTEGER, predict_end_time INTEGER DEFAULT 0, time_zone TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Copies the database file from to the file to (a backup, or a restore when to is the app's
	 * database). With closeFirst set, the open database is closed before copying, so a restored
	 * file is read afresh on the next access. The second argument is not used; callers pass null.
	 */
	public void backupDatabase(boolean closeFirst, Object unused, String from, String to) {
		if (closeFirst) {
			close();
		}
		File target = new File(to);
		if (target.getParentFile() != null && !target.getParentFile().exists()) {
			target.getParentFile().mkdirs();
		}
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			Log.e("backupDatabase", e.toString());
		}
	}

	/**
	 * Sets the note, the time and the image file of a photo event.
	 */
	public void updateEventNoteAndPath(int eventId, String note, long time, String path) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues event = new ContentValues();
		event.put("note", note);
		event.put("start_time", time);
		event.put("end_time", time);
		event.put("create_time", time);
		event.put("update_time", System.currentTimeMillis());
		db.update("events", event, "_id=?", new String[] { String.valueOf(eventId) });
		ContentValues photo = new ContentValues();
		photo.put("image_path", path);
		photo.put("min_image_path", path);
		db.update("photo", photo, "event_id=?", new String[] { String.valueOf(eventId) });
	}
}
