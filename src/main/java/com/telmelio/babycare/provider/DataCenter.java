package com.telmelio.babycare.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmelio.babycare.provider.EnumManager.BreastOrPumpingStatus;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.Gender;
import com.telmelio.babycare.provider.EnumManager.RecordStatus;
import com.telmelio.babycare.provider.EnumManager.Unit;
import com.telmelio.babycare.util.MyAlarmManager;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads and writes everything the screens store, through one BabyCareSQLiteOpenHelper per
 * application (see the schema there). The connection stays open for the life of the process:
 * openDataBase and closeDataBase only take and drop this object's reference, and every method
 * works without them.
 */
public class DataCenter {
	private static BabyCareSQLiteOpenHelper SQLITE_OPENHELPER;
	/** One helper per application; the app has one, a test host starts a new one per test. */
	private static final Map<Context, BabyCareSQLiteOpenHelper> HELPERS = new HashMap<Context, BabyCareSQLiteOpenHelper>();

	private static final String RUNNING = String.valueOf(EventStatus.HAPPENDING.ordinal());
	private static final String PAUSED = String.valueOf(EventStatus.HAPPENDING_PAUSE.ordinal());
	private static final String FINISHED = String.valueOf(EventStatus.HAPPENDED_LASTEST.ordinal());

	private final Context mContext;
	private final BabyCareSQLiteOpenHelper mHelper;
	private SQLiteDatabase mDatabase;

	public DataCenter(Context context) {
		mContext = context.getApplicationContext();
		synchronized (DataCenter.class) {
			BabyCareSQLiteOpenHelper helper = HELPERS.get(mContext);
			if (helper == null) {
				helper = new BabyCareSQLiteOpenHelper(mContext);
				HELPERS.put(mContext, helper);
				SQLITE_OPENHELPER = helper;
			}
			mHelper = helper;
		}
	}

	/**
	 * The helper shared by all DataCenters, null before the first one is made.
	 */
	public static BabyCareSQLiteOpenHelper getSQLITE_OPENHELPER() {
		return SQLITE_OPENHELPER;
	}

	public void openDataBase() {
		mDatabase = db();
	}

	public void closeDataBase() {
		mDatabase = null;
	}

	private SQLiteDatabase db() {
		return mHelper.getWritableDatabase();
	}

	private static String[] args(Object... values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = String.valueOf(values[i]);
		}
		return result;
	}

	/** Reads one value from the current row of a cursor. */
	private interface RowReader<T> {
		T read(Cursor c);
	}

	/** Every row of the query, each read by reader. */
	private <T> List<T> queryList(String sql, RowReader<T> reader, Object... values) {
		List<T> rows = new ArrayList<T>();
		Cursor c = db().rawQuery(sql, args(values));
		try {
			while (c.moveToNext()) {
				rows.add(reader.read(c));
			}
		} finally {
			c.close();
		}
		return rows;
	}

	private long queryLong(String sql, Object... values) {
		Cursor c = db().rawQuery(sql, args(values));
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	private static int ordinal(Enum<?> value) {
		return value == null ? -1 : value.ordinal();
	}

	private static <T> T fromOrdinal(T[] values, int ordinal) {
		return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
	}

	private static String orderOf(String order) {
		return order != null && order.trim().equalsIgnoreCase("asc") ? " ASC" : " DESC";
	}

	// ---------------------------------------------------------------- babies

	public int getBabyCount() {
		return (int) queryLong("SELECT COUNT(*) FROM baby");
	}

	/**
	 * The id of the baby inserted last (the largest id).
	 */
	public int getBabyID() {
		return getBabyMaxId();
	}

	public int getBabyMaxId() {
		return (int) queryLong("SELECT MAX(_id) FROM baby");
	}

	public ArrayList<Integer> getAllBabyIDs() {
		return new ArrayList<Integer>(queryList("SELECT _id FROM baby ORDER BY _id", c -> c.getInt(0)));
	}

	public List<BabyInfo> getAllBabyInfo() {
		return queryList("SELECT * FROM baby ORDER BY _id", DataCenter::toBabyInfo);
	}

	/**
	 * null when there is no baby with this id.
	 */
	public BabyInfo getBabyInfoByID(int babyId) {
		Cursor c = db().rawQuery("SELECT * FROM baby WHERE _id=?", args(babyId));
		try {
			return c.moveToFirst() ? toBabyInfo(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * The due date of the baby, 0 when none is stored.
	 */
	public long getbabytime(int babyId) {
		return queryLong("SELECT due_date FROM baby WHERE _id=?", babyId);
	}

	/**
	 * Inserts a baby; the next free id is taken (1 in an empty table), whatever id the object
	 * holds. getBabyID() returns it afterwards.
	 */
	public void insertBabyInfo(BabyInfo babyInfo) {
		db().insert("baby", null, babyValues(babyInfo));
	}

	public void updateBabyInfo(BabyInfo babyInfo) {
		db().update("baby", babyValues(babyInfo), "_id=?", args(babyInfo.babyID));
	}

	/**
	 * Deletes the baby with its events, photos, growth records, notes and reminders.
	 */
	public void deleteBabyInfo(int babyId) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			db.execSQL("DELETE FROM photo WHERE event_id IN (SELECT _id FROM events WHERE baby_id=?)",
					args(babyId));
			db.execSQL("DELETE FROM life_record WHERE event_id IN (SELECT _id FROM events WHERE baby_id=?)",
					args(babyId));
			db.delete("events", "baby_id=?", args(babyId));
			db.delete("diary", "baby_id=?", args(babyId));
			db.delete("reminder", "baby_id=?", args(babyId));
			db.delete("baby", "_id=?", args(babyId));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static ContentValues babyValues(BabyInfo b) {
		ContentValues v = new ContentValues();
		v.put("name", b.babyName);
		v.put("birth_date", b.birthDate);
		v.put("gender", ordinal(b.gender));
		v.put("create_time", b.createTime);
		v.put("update_time", b.updateTime);
		v.put("img_uri", b.imgUri);
		v.put("weight", b.weight);
		v.put("height", b.height);
		v.put("remark", b.remark);
		v.put("time_zone", b.timeZoneId);
		v.put("record_status", ordinal(b.recordStatus));
		v.put("due_date", b.dueDate);
		return v;
	}

	private static BabyInfo toBabyInfo(Cursor c) {
		return new BabyInfo(c.getInt(c.getColumnIndexOrThrow("_id")), c.getString(c.getColumnIndexOrThrow("name")),
				c.getLong(c.getColumnIndexOrThrow("birth_date")),
				fromOrdinal(Gender.values(), c.getInt(c.getColumnIndexOrThrow("gender"))),
				c.getLong(c.getColumnIndexOrThrow("create_time")), c.getLong(c.getColumnIndexOrThrow("update_time")),
				c.getString(c.getColumnIndexOrThrow("img_uri")), c.getFloat(c.getColumnIndexOrThrow("weight")),
				c.getFloat(c.getColumnIndexOrThrow("height")), c.getString(c.getColumnIndexOrThrow("remark")),
				c.getString(c.getColumnIndexOrThrow("time_zone")), null, null,
				fromOrdinal(RecordStatus.values(), c.getInt(c.getColumnIndexOrThrow("record_status"))),
				c.getLong(c.getColumnIndexOrThrow("due_date")));
	}

	// ---------------------------------------------------------------- events

	/**
	 * null when there is no event with this id.
	 */
	public Event getEventByID(int eventId) {
		Cursor c = db().rawQuery("SELECT * FROM events WHERE _id=?", args(eventId));
		try {
			return c.moveToFirst() ? toEvent(c) : null;
		} finally {
			c.close();
		}
	}

	public void insertEvent(Event event) {
		db().insert("events", null, eventValues(event));
	}

	public void updateEvent(Event event) {
		db().update("events", eventValues(event), "_id=?", args(event.eventID));
	}

	/**
	 * Deletes an event, with its photo or growth values (growth record ids are event ids).
	 */
	public void deletedEvent(int eventId) {
		SQLiteDatabase db = db();
		db.delete("photo", "event_id=?", args(eventId));
		db.delete("life_record", "event_id=?", args(eventId));
		db.delete("events", "_id=?", args(eventId));
	}

	/**
	 * The largest event id, which is the id of the event inserted last; 0 when there is none.
	 */
	public int getMaxEventId() {
		return (int) queryLong("SELECT MAX(_id) FROM events");
	}

	/**
	 * The id of the baby's running or paused event of this type, -1 when there is none.
	 */
	public int getNowEventId(int babyId, int eventType) {
		Event now = queryEvent("SELECT * FROM events WHERE baby_id=? AND event_type=? AND event_status IN (?,?)"
				+ " ORDER BY start_time DESC, _id DESC LIMIT 1", babyId, eventType, RUNNING, PAUSED);
		return now == null ? -1 : now.eventID;
	}

	/**
	 * The type of the baby's latest paused event, -1 when none is paused.
	 */
	public int getPausedEventType(int babyId) {
		Event paused = queryEvent("SELECT * FROM events WHERE baby_id=? AND event_status=?"
				+ " ORDER BY update_time DESC, _id DESC LIMIT 1", babyId, PAUSED);
		return paused == null ? -1 : paused.eventType.ordinal();
	}

	/**
	 * The number of the baby's running (not paused) events.
	 */
	public int getRunningEventCount(int babyId) {
		return (int) queryLong("SELECT COUNT(*) FROM events WHERE baby_id=? AND event_status=?", babyId, RUNNING);
	}

	/**
	 * Pauses every running event of the baby: the time run since the last update is added to its
	 * duration (and to the side running).
	 */
	public void pauseRunningEvent(int babyId) {
		long now = System.currentTimeMillis();
		for (Event e : queryEvents("SELECT * FROM events WHERE baby_id=? AND event_status=?", babyId, RUNNING)) {
			addRunningTime(e, now, BreastOrPumpingStatus.PAUSE);
			e.eventStatus = EventStatus.HAPPENDING_PAUSE;
			e.endTime = now;
			updateEvent(e);
		}
	}

	/**
	 * Finishes every running event of the baby.
	 */
	public void finishRunningEvent(int babyId) {
		long now = System.currentTimeMillis();
		for (Event e : queryEvents("SELECT * FROM events WHERE baby_id=? AND event_status=?", babyId, RUNNING)) {
			finish(e, now);
		}
	}

	/**
	 * Finishes a running or paused event: its running time is added, it ends now and becomes
	 * the latest finished event of its type.
	 */
	public void finishEvent(int babyId, Event event) {
		Event e = getEventByID(event.getEventID());
		if (e != null && (e.eventStatus == EventStatus.HAPPENDING || e.eventStatus == EventStatus.HAPPENDING_PAUSE)) {
			finish(e, System.currentTimeMillis());
		}
	}

	/**
	 * Lets a paused event run again from now on.
	 */
	public void continuePauseEvent(int babyId, Event event) {
		Event e = getEventByID(event.getEventID());
		if (e != null && e.eventStatus == EventStatus.HAPPENDING_PAUSE) {
			resume(e, System.currentTimeMillis());
		}
	}

	/**
	 * Lets every paused event of the given type of the baby run again.
	 */
	public void continueAllPauseEvent(int babyId, int pausedEventType) {
		long now = System.currentTimeMillis();
		for (Event e : queryEvents("SELECT * FROM events WHERE baby_id=? AND event_type=? AND event_status=?", babyId,
				pausedEventType, PAUSED)) {
			resume(e, now);
		}
	}

	private void finish(Event e, long now) {
		if (e.eventStatus == EventStatus.HAPPENDING) {
			addRunningTime(e, now, BreastOrPumpingStatus.STOP);
		}
		if (e.status1 != null) {
			e.status1 = BreastOrPumpingStatus.STOP;
		}
		if (e.status2 != null) {
			e.status2 = BreastOrPumpingStatus.STOP;
		}
		e.eventStatus = EventStatus.HAPPENDED_LASTEST;
		e.endTime = now;
		e.updateTime = now;
		updateEvent(e);
	}

	private void resume(Event e, long now) {
		if (isSided(e)) {
			boolean left = e.status1 == BreastOrPumpingStatus.PAUSE;
			boolean right = e.status2 == BreastOrPumpingStatus.PAUSE;
			if (!left && !right) {
				// no side was paused: the side the sub type starts with runs (2 right, 4 right->left)
				right = e.subType == 2 || e.subType == 4;
				left = !right;
			}
			if (left) {
				e.status1 = BreastOrPumpingStatus.ONGOING;
			}
			if (right) {
				e.status2 = BreastOrPumpingStatus.ONGOING;
			}
		}
		e.eventStatus = EventStatus.HAPPENDING;
		e.updateTime = now;
		updateEvent(e);
	}

	/**
	 * Adds the time since the last update to the duration; for breast and pumping to each
	 * running side, which then takes sideState.
	 */
	private static void addRunningTime(Event e, long now, BreastOrPumpingStatus sideState) {
		long elapsed = Math.max(0, now - e.updateTime);
		if (isSided(e)) {
			if (e.status1 == BreastOrPumpingStatus.ONGOING) {
				e.duration1 += elapsed;
				e.status1 = sideState;
			}
			if (e.status2 == BreastOrPumpingStatus.ONGOING) {
				e.duration2 += elapsed;
				e.status2 = sideState;
			}
			// sub type 5 times both sides together and keeps the same time on each
			e.duration = e.subType == 5 ? e.duration1 : e.duration1 + e.duration2;
		} else {
			e.duration += elapsed;
		}
		e.updateTime = now;
	}

	private static boolean isSided(Event e) {
		return e.eventType == EventType.BREASTFEED || e.eventType == EventType.PUMPINGMILK;
	}

	/**
	 * For each type named in eventDisplayInfo ("type#enabled##list,..."), the latest finished
	 * event, the running or paused one and the reminder of the baby; then a DIARY entry with
	 * the latest note.
	 */
	public EventStatusInfo[] getLastestEvents(int babyId, BabyCarePlus app, String eventDisplayInfo) {
		List<EventStatusInfo> infos = new ArrayList<EventStatusInfo>();
		for (String item : eventDisplayInfo.split(",")) {
			int code;
			try {
				code = Integer.parseInt(item.split("#")[0].trim());
			} catch (NumberFormatException e) {
				continue;
			}
			EventType type = fromOrdinal(EventType.values(), code);
			if (type == null) {
				continue;
			}
			Event last = queryEvent("SELECT * FROM events WHERE baby_id=? AND event_type=?"
					+ " AND event_status NOT IN (?,?) ORDER BY start_time DESC, _id DESC LIMIT 1", babyId, code,
					RUNNING, PAUSED);
			Event now = queryEvent("SELECT * FROM events WHERE baby_id=? AND event_type=?"
					+ " AND event_status IN (?,?) ORDER BY start_time DESC, _id DESC LIMIT 1", babyId, code, RUNNING,
					PAUSED);
			infos.add(new EventStatusInfo(type, last, now, getReminder(babyId, code), null));
		}
		BabyDiary diary = null;
		Cursor c = db().rawQuery("SELECT * FROM diary WHERE baby_id=? ORDER BY create_time DESC, _id DESC LIMIT 1",
				args(babyId));
		try {
			if (c.moveToFirst()) {
				diary = toDiary(c);
			}
		} finally {
			c.close();
		}
		infos.add(new EventStatusInfo(EventType.DIARY, null, null, getReminder(babyId, EventType.DIARY.ordinal()),
				diary));
		return infos.toArray(new EventStatusInfo[0]);
	}

	/**
	 * The baby's events from from to to (start time), oldest first, without photos, voice
	 * records and growth records.
	 */
	public List<Event> getAllEventButPhotoAndRecordForShare(int babyId, long from, long to) {
		return queryEvents("SELECT * FROM events WHERE baby_id=? AND start_time>=? AND start_time<=?"
				+ " AND event_type NOT IN (?,?,?) ORDER BY start_time ASC, _id ASC", babyId, from, to,
				EventType.PHOTO.ordinal(), EventType.VOICERECORD.ordinal(), EventType.GROWTH.ordinal());
	}

	private Event queryEvent(String sql, Object... values) {
		List<Event> events = queryEvents(sql, values);
		return events.isEmpty() ? null : events.get(0);
	}

	private List<Event> queryEvents(String sql, Object... values) {
		return queryList(sql, DataCenter::toEvent, values);
	}

	private static Event toEvent(Cursor c) {
		return readEvent(c, new Event());
	}

	private static <E extends Event> E readEvent(Cursor c, E e) {
		e.eventID = c.getInt(c.getColumnIndexOrThrow("_id"));
		e.babyID = c.getInt(c.getColumnIndexOrThrow("baby_id"));
		e.eventType = fromOrdinal(EventType.values(), c.getInt(c.getColumnIndexOrThrow("event_type")));
		e.subType = c.getInt(c.getColumnIndexOrThrow("sub_type"));
		e.eventStatus = fromOrdinal(EventStatus.values(), c.getInt(c.getColumnIndexOrThrow("event_status")));
		e.recordStatus = fromOrdinal(RecordStatus.values(), c.getInt(c.getColumnIndexOrThrow("record_status")));
		e.startTime = c.getLong(c.getColumnIndexOrThrow("start_time"));
		e.endTime = c.getLong(c.getColumnIndexOrThrow("end_time"));
		e.createTime = c.getLong(c.getColumnIndexOrThrow("create_time"));
		e.updateTime = c.getLong(c.getColumnIndexOrThrow("update_time"));
		e.duration = c.getLong(c.getColumnIndexOrThrow("duration"));
		e.amount = c.getFloat(c.getColumnIndexOrThrow("amount"));
		e.amountNote = c.getString(c.getColumnIndexOrThrow("amount_note"));
		e.unit = fromOrdinal(Unit.values(), c.getInt(c.getColumnIndexOrThrow("unit")));
		e.note = c.getString(c.getColumnIndexOrThrow("note"));
		e.timeZoneId = c.getString(c.getColumnIndexOrThrow("time_zone"));
		e.duration1 = c.getLong(c.getColumnIndexOrThrow("left_duration"));
		e.duration2 = c.getLong(c.getColumnIndexOrThrow("right_duration"));
		e.status1 = fromOrdinal(BreastOrPumpingStatus.values(), c.getInt(c.getColumnIndexOrThrow("left_status")));
		e.status2 = fromOrdinal(BreastOrPumpingStatus.values(), c.getInt(c.getColumnIndexOrThrow("right_status")));
		return e;
	}

	private static ContentValues eventValues(Event e) {
		ContentValues v = new ContentValues();
		v.put("baby_id", e.babyID);
		v.put("event_type", ordinal(e.eventType));
		v.put("sub_type", e.subType);
		v.put("event_status", ordinal(e.eventStatus));
		v.put("record_status", ordinal(e.recordStatus));
		v.put("start_time", e.startTime);
		v.put("end_time", e.endTime);
		v.put("create_time", e.createTime);
		v.put("update_time", e.updateTime);
		v.put("duration", e.duration);
		v.put("amount", e.amount);
		v.put("amount_note", e.amountNote);
		v.put("unit", ordinal(e.unit));
		v.put("note", e.note);
		v.put("time_zone", e.timeZoneId != null ? e.timeZoneId : TimeZone.getDefault().getID());
		v.put("left_duration", e.duration1);
		v.put("right_duration", e.duration2);
		v.put("left_status", ordinal(e.status1));
		v.put("right_status", ordinal(e.status2));
		return v;
	}

	// ---------------------------------------------------------------- breast feeding and pumping

	/**
	 * null when there is no event with this id.
	 */
	public BreastAndPumpingMilk getBreastFeedByEventId(int eventId) {
		Cursor c = db().rawQuery("SELECT * FROM events WHERE _id=?", args(eventId));
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			BreastAndPumpingMilk b = readEvent(c, new BreastAndPumpingMilk());
			b.sequence = (byte) c.getInt(c.getColumnIndexOrThrow("sequence"));
			b.leftBreastStartTime = c.getLong(c.getColumnIndexOrThrow("left_start_time"));
			b.rightBreastStartTime = c.getLong(c.getColumnIndexOrThrow("right_start_time"));
			return b;
		} finally {
			c.close();
		}
	}

	public void insertBreast(BreastAndPumpingMilk breast) {
		db().insert("events", null, breastValues(breast));
	}

	public void updateBreast(BreastAndPumpingMilk breast) {
		db().update("events", breastValues(breast), "_id=?", args(breast.eventID));
	}

	private static ContentValues breastValues(BreastAndPumpingMilk b) {
		ContentValues v = eventValues(b);
		v.put("sequence", b.sequence);
		v.put("left_start_time", b.leftBreastStartTime);
		v.put("right_start_time", b.rightBreastStartTime);
		return v;
	}

	// ---------------------------------------------------------------- photos

	/**
	 * Stores a photo as a finished PHOTO event with its file names.
	 */
	public void insertPhoto(BabyPhoto photo) {
		SQLiteDatabase db = db();
		ContentValues v = new ContentValues();
		v.put("baby_id", photo.babyID);
		v.put("event_type", EventType.PHOTO.ordinal());
		v.put("sub_type", photo.subType);
		v.put("event_status", EventStatus.HAPPENDED_LASTEST.ordinal());
		v.put("record_status", ordinal(photo.recordStatus));
		v.put("start_time", photo.startTime);
		v.put("end_time", photo.endTime);
		v.put("create_time", photo.createTime);
		v.put("update_time", System.currentTimeMillis());
		v.put("note", photo.note);
		v.put("time_zone", photo.timeZoneId);
		long id = db.insert("events", null, v);
		ContentValues p = new ContentValues();
		p.put("event_id", id);
		p.put("image_path", photo.imagePath);
		p.put("min_image_path", photo.minImagePath);
		db.insert("photo", null, p);
	}

	/**
	 * null when there is no photo with this (event) id.
	 */
	public BabyPhoto getBabyPhotoByID(int id) {
		Cursor c = db().rawQuery("SELECT e.*, p.image_path, p.min_image_path FROM events e JOIN photo p"
				+ " ON p.event_id=e._id WHERE e._id=?", args(id));
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			BabyPhoto photo = new BabyPhoto(c.getInt(c.getColumnIndexOrThrow("baby_id")),
					c.getInt(c.getColumnIndexOrThrow("sub_type")), c.getLong(c.getColumnIndexOrThrow("start_time")),
					c.getLong(c.getColumnIndexOrThrow("end_time")), c.getString(c.getColumnIndexOrThrow("note")),
					c.getString(c.getColumnIndexOrThrow("image_path")), EventType.PHOTO,
					c.getLong(c.getColumnIndexOrThrow("create_time")),
					c.getString(c.getColumnIndexOrThrow("min_image_path")),
					c.getString(c.getColumnIndexOrThrow("time_zone")),
					fromOrdinal(RecordStatus.values(), c.getInt(c.getColumnIndexOrThrow("record_status"))), "", "");
			photo.eventID = c.getInt(c.getColumnIndexOrThrow("_id"));
			return photo;
		} finally {
			c.close();
		}
	}

	/**
	 * The current baby's photos taken from start to end, oldest first, each as "eventId,imagePath".
	 */
	public ArrayList<String> getBabyAllPhotoUrisInDay(long start, long end) {
		int babyId = mContext.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE)
				.getInt(BabyCarePlus.BABY_ID, 1);
		return new ArrayList<String>(queryList("SELECT e._id, p.image_path FROM events e JOIN photo p ON p.event_id=e._id"
				+ " WHERE e.baby_id=? AND e.start_time>=? AND e.start_time<=? ORDER BY e.start_time, e._id",
				c -> c.getInt(0) + "," + c.getString(1), babyId, start, end));
	}

	// ---------------------------------------------------------------- diary

	/**
	 * The baby's notes dated from start to end, all columns of the diary table (0 id, 3 date,
	 * 5 text, 6 milestone flag, 7 milestone title, 12 start), ordered by date " asc " or " desc ".
	 */
	public Cursor getNoteInDay(int babyId, long start, long end, String order) {
		return db().rawQuery("SELECT * FROM diary WHERE baby_id=? AND create_time>=? AND create_time<=?"
				+ " ORDER BY create_time" + orderOf(order) + ", _id" + orderOf(order), args(babyId, start, end));
	}

	/**
	 * null when there is no note with this id.
	 */
	public BabyDiary getBabyNoteByID(int noteId) {
		Cursor c = db().rawQuery("SELECT * FROM diary WHERE _id=?", args(noteId));
		try {
			return c.moveToFirst() ? toDiary(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Inserts a note; a note id of 0 or less takes the next free id.
	 */
	public void insertBabyNote(BabyDiary diary) {
		ContentValues v = diaryValues(diary);
		if (diary.noteID > 0) {
			v.put("_id", diary.noteID);
		}
		db().insert("diary", null, v);
	}

	public void updateBabyNote(BabyDiary diary) {
		db().update("diary", diaryValues(diary), "_id=?", args(diary.noteID));
	}

	public void deleteBabyNote(int noteId) {
		db().delete("diary", "_id=?", args(noteId));
	}

	/**
	 * The number of the baby's notes, only those whose text or milestone contains query when it
	 * is not empty.
	 */
	public int getBabyDiaryCount(int babyId, String query) {
		if (query == null || query.length() == 0) {
			return (int) queryLong("SELECT COUNT(*) FROM diary WHERE baby_id=?", babyId);
		}
		String like = "%" + query + "%";
		return (int) queryLong("SELECT COUNT(*) FROM diary WHERE baby_id=? AND (note LIKE ? OR milestone LIKE ?)",
				babyId, like, like);
	}

	/**
	 * A page of the baby's notes, newest first: count notes after skipping offset.
	 */
	public List<BabyDiary> getDiaryByOffset(int babyId, int count, int offset) {
		return queryDiaries("SELECT * FROM diary WHERE baby_id=? ORDER BY create_time DESC, _id DESC LIMIT ? OFFSET ?",
				babyId, count, offset);
	}

	/**
	 * Like getDiaryByOffset, for the notes whose text or milestone contains query.
	 */
	public List<BabyDiary> getDiarySearchResult(String query, int babyId, int count, int offset) {
		String like = "%" + query + "%";
		return queryDiaries("SELECT * FROM diary WHERE baby_id=? AND (note LIKE ? OR milestone LIKE ?)"
				+ " ORDER BY create_time DESC, _id DESC LIMIT ? OFFSET ?", babyId, like, like, count, offset);
	}

	private List<BabyDiary> queryDiaries(String sql, Object... values) {
		return queryList(sql, DataCenter::toDiary, values);
	}

	private static BabyDiary toDiary(Cursor c) {
		return new BabyDiary(c.getInt(0), c.getInt(1), (byte) c.getInt(2), c.getLong(3), c.getLong(4), c.getString(5),
				(byte) c.getInt(6), c.getString(7), c.getString(8), (byte) c.getInt(9), c.getString(10),
				c.getString(11), c.getLong(12));
	}

	private static ContentValues diaryValues(BabyDiary d) {
		ContentValues v = new ContentValues();
		v.put("baby_id", d.babyID);
		v.put("event_type", d.eventType);
		v.put("create_time", d.createTime);
		v.put("update_time", d.updateTime);
		v.put("note", d.note);
		v.put("is_milestone", d.isMileStone);
		v.put("milestone", d.mileStonesContent);
		v.put("time_zone", d.timeZoneId);
		v.put("record_status", d.recordStatus);
		v.put("extra1", d.extra1);
		v.put("extra2", d.extra2);
		v.put("start_time", d.startTime);
		return v;
	}

	// ---------------------------------------------------------------- growth records

	/**
	 * Copies the baby's latest measured weight and height into its baby row.
	 */
	public void getLatestLifeRecords(int babyId) {
		String latest = "SELECT l.%1$s FROM life_record l JOIN events e ON e._id=l.event_id"
				+ " WHERE e.baby_id=? AND l.%1$s<>0 ORDER BY e.start_time DESC, e._id DESC LIMIT 1";
		Cursor w = db().rawQuery(String.format(latest, "weight"), args(babyId));
		Cursor h = db().rawQuery(String.format(latest, "height"), args(babyId));
		try {
			ContentValues v = new ContentValues();
			v.put("weight", w.moveToFirst() ? w.getFloat(0) : 0f);
			v.put("height", h.moveToFirst() ? h.getFloat(0) : 0f);
			db().update("baby", v, "_id=?", args(babyId));
		} finally {
			w.close();
			h.close();
		}
	}

	/**
	 * All growth records of the baby, newest first for order 0, oldest first otherwise; null
	 * when there are none.
	 */
	public LifeRecord[] getAllLifeRecords(int babyId, int order) {
		return queryLifeRecords("e.baby_id=?", order == 0 ? " DESC" : " ASC", babyId);
	}

	/**
	 * The growth records measured from from to to, oldest first; null when there are none.
	 */
	public LifeRecord[] getLifeRecordByTime(int babyId, long from, long to) {
		return queryLifeRecords("e.baby_id=? AND e.start_time>=? AND e.start_time<=?", " ASC", babyId, from, to);
	}

	/**
	 * The records with a height, oldest first (newest first for order 0), taken since birth,
	 * or since the due date when fromBirth is false; null when there are none.
	 */
	public LifeRecord[] getHeightLifeRecords(int babyId, int order, boolean fromBirth) {
		return queryLifeRecords("e.baby_id=? AND l.height<>0 AND e.start_time>=?", order == 0 ? " DESC" : " ASC", babyId,
				referenceTime(babyId, fromBirth));
	}

	/**
	 * Like getHeightLifeRecords, for head size.
	 */
	public LifeRecord[] getHeadSizeLifeRecords(int babyId, int order, boolean fromBirth) {
		return queryLifeRecords("e.baby_id=? AND l.head_size<>0 AND e.start_time>=?", order == 0 ? " DESC" : " ASC",
				babyId, referenceTime(babyId, fromBirth));
	}

	/**
	 * Like getHeightLifeRecords, for weight, oldest first.
	 */
	public LifeRecord[] getWeightLifeRecords(int babyId, boolean fromBirth) {
		return queryLifeRecords("e.baby_id=? AND l.weight<>0 AND e.start_time>=?", " ASC", babyId,
				referenceTime(babyId, fromBirth));
	}

	/**
	 * null when there is no growth record with this id.
	 */
	public LifeRecord getLifeRecordByID(int lifeRecordId) {
		LifeRecord[] records = queryLifeRecords("e._id=?", " ASC", lifeRecordId);
		return records == null ? null : records[0];
	}

	/**
	 * Stores a growth record as a finished GROWTH event measured at its start time.
	 */
	public void insertLifeRecord(LifeRecord record) {
		SQLiteDatabase db = db();
		long id = db.insert("events", null, lifeEventValues(record));
		ContentValues v = lifeValues(record);
		v.put("event_id", id);
		db.insert("life_record", null, v);
	}

	public void updateLifeRecord(LifeRecord record) {
		SQLiteDatabase db = db();
		db.update("events", lifeEventValues(record), "_id=?", args(record.lifeRecordID));
		db.update("life_record", lifeValues(record), "event_id=?", args(record.lifeRecordID));
	}

	private static ContentValues lifeEventValues(LifeRecord r) {
		ContentValues v = new ContentValues();
		v.put("baby_id", r.babyID);
		v.put("event_type", EventType.GROWTH.ordinal());
		v.put("event_status", EventStatus.HAPPENDED_LASTEST.ordinal());
		v.put("start_time", r.startTime);
		v.put("end_time", r.startTime);
		v.put("create_time", r.createTime);
		v.put("update_time", System.currentTimeMillis());
		v.put("note", r.note);
		v.put("time_zone", TimeZone.getDefault().getID());
		return v;
	}

	private static ContentValues lifeValues(LifeRecord r) {
		ContentValues v = new ContentValues();
		v.put("weight", r.weight);
		v.put("height", r.height);
		v.put("head_size", r.headSize);
		return v;
	}

	private long referenceTime(int babyId, boolean fromBirth) {
		return queryLong("SELECT " + (fromBirth ? "birth_date" : "due_date") + " FROM baby WHERE _id=?", babyId);
	}

	private LifeRecord[] queryLifeRecords(String where, String order, Object... values) {
		List<LifeRecord> records = queryList("SELECT e._id, e.baby_id, e.start_time, e.create_time, l.weight, l.height,"
				+ " l.head_size, e.note FROM events e JOIN life_record l ON l.event_id=e._id WHERE " + where
				+ " ORDER BY e.start_time" + order + ", e._id" + order,
				c -> new LifeRecord(c.getInt(0), c.getInt(1), c.getLong(2), c.getLong(3), c.getFloat(4),
						c.getFloat(5), c.getFloat(6), c.getString(7)), values);
		return records.isEmpty() ? null : records.toArray(new LifeRecord[0]);
	}

	// ---------------------------------------------------------------- statistics

	/**
	 * Feeding sums of the baby over the span of time ending at end (start times after end - span,
	 * up to end): [0] solid grams, [1] solid count, [2] breast-feeding time in ms, [3] breast-feeding
	 * count, [4] bottle ml, [5] bottle count.
	 */
	public double[] getFeedsByTime(int babyId, long end, long span) {
		double[] feeds = new double[6];
		Cursor c = db().rawQuery("SELECT event_type, SUM(amount), COUNT(*), SUM(duration) FROM events"
				+ " WHERE baby_id=? AND start_time>? AND start_time<=? AND event_type IN (?,?,?) GROUP BY event_type",
				args(babyId, end - span, end, EventType.SOLID.ordinal(), EventType.BREASTFEED.ordinal(),
						EventType.BOTTLE.ordinal()));
		try {
			while (c.moveToNext()) {
				int type = c.getInt(0);
				if (type == EventType.SOLID.ordinal()) {
					feeds[0] = c.getDouble(1);
					feeds[1] = c.getInt(2);
				} else if (type == EventType.BREASTFEED.ordinal()) {
					feeds[2] = c.getDouble(3);
					feeds[3] = c.getInt(2);
				} else {
					feeds[4] = c.getDouble(1);
					feeds[5] = c.getInt(2);
				}
			}
		} finally {
			c.close();
		}
		return feeds;
	}

	/**
	 * The number of breast and bottle feeds started from start (inclusive) to end (exclusive).
	 */
	public float getFeedTimesInDay(int babyId, long start, long end) {
		return queryLong("SELECT COUNT(*) FROM events WHERE baby_id=? AND start_time>=? AND start_time<?"
				+ " AND event_type IN (?,?)", babyId, start, end, EventType.BREASTFEED.ordinal(),
				EventType.BOTTLE.ordinal());
	}

	/**
	 * The ml of the bottles started from start (inclusive) to end (exclusive).
	 */
	public float getFeedAmountInDay(int babyId, long start, long end) {
		Cursor c = db().rawQuery("SELECT SUM(amount) FROM events WHERE baby_id=? AND start_time>=? AND start_time<?"
				+ " AND event_type=?", args(babyId, start, end, EventType.BOTTLE.ordinal()));
		try {
			return c.moveToFirst() ? c.getFloat(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * The number of baths (HYGIENE events) in the seven days from time on.
	 */
	public int getBathStatsLast7Day(int babyId, long time) {
		return (int) queryLong("SELECT COUNT(*) FROM events WHERE baby_id=? AND event_type=? AND start_time>=?"
				+ " AND start_time<?", babyId, EventType.HYGIENE.ordinal(), time, time + 7 * 86400000L);
	}

	/**
	 * The start of the latest bath from time on, 0 when there is none.
	 */
	public long getLastBathTime(int babyId, long time) {
		return queryLong("SELECT MAX(start_time) FROM events WHERE baby_id=? AND event_type=? AND start_time>=?",
				babyId, EventType.HYGIENE.ordinal(), time);
	}

	// ---------------------------------------------------------------- reminders

	/**
	 * All reminder rows of the baby (column 2 is the reminder type), in insertion order.
	 */
	public Cursor getAllReminderTypeInfo(int babyId) {
		return db().rawQuery("SELECT * FROM reminder WHERE baby_id=? ORDER BY _id", args(babyId));
	}

	/**
	 * null when there is no reminder with this id.
	 */
	public Reminder getReminderInfo(int reminderId) {
		return queryReminder("SELECT * FROM reminder WHERE _id=?", reminderId);
	}

	private Reminder getReminder(int babyId, int type) {
		return queryReminder("SELECT * FROM reminder WHERE baby_id=? AND reminder_type=? ORDER BY _id LIMIT 1", babyId,
				type);
	}

	/**
	 * The baby's active reminder that goes off next, null when none will.
	 */
	public Reminder getNearestReminderInfo(int babyId) {
		return queryReminder("SELECT * FROM reminder WHERE baby_id=? AND active=1 AND predict_end_time>=?"
				+ " ORDER BY predict_end_time LIMIT 1", babyId, System.currentTimeMillis());
	}

	public boolean isThereActiveReminder() {
		return queryLong("SELECT COUNT(*) FROM reminder WHERE active=1") > 0;
	}

	/**
	 * Inserts a reminder; an id of 0 or less takes the next free id.
	 */
	public void insertReminderInfo(Reminder reminder) {
		ContentValues v = reminderValues(reminder);
		if (reminder.reminderID > 0) {
			v.put("_id", reminder.reminderID);
		}
		db().insert("reminder", null, v);
	}

	/**
	 * True when the reminder's row was found and written.
	 */
	public boolean updateReminderInfo(Reminder reminder) {
		return db().update("reminder", reminderValues(reminder), "_id=?", args(reminder.reminderID)) > 0;
	}

	/**
	 * Switches off every reminder of the baby and cancels their alarms.
	 */
	public void disableAllReminder(int babyId) {
		Cursor c = db().rawQuery("SELECT _id FROM reminder WHERE baby_id=? AND active=1", args(babyId));
		try {
			while (c.moveToNext()) {
				MyAlarmManager.unRegisterAlarm(mContext, c.getInt(0));
			}
		} finally {
			c.close();
		}
		ContentValues v = new ContentValues();
		v.put("active", 0);
		db().update("reminder", v, "baby_id=?", args(babyId));
	}

	/**
	 * Switches off the active reminders whose alarm time has passed.
	 */
	public void closeHadPassedReminder() {
		ContentValues v = new ContentValues();
		v.put("active", 0);
		db().update("reminder", v, "active=1 AND predict_end_time<?", args(System.currentTimeMillis()));
	}

	/**
	 * Gives every reminder of the event type (of all babies) the message name.
	 */
	public void updateSomeWrongReminderName(int reminderType, String name) {
		ContentValues v = new ContentValues();
		v.put("message", name);
		db().update("reminder", v, "reminder_type=?", args(reminderType));
	}

	private Reminder queryReminder(String sql, Object... values) {
		Cursor c = db().rawQuery(sql, args(values));
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			Reminder r = new Reminder(c.getInt(0), c.getInt(1), c.getString(3), c.getInt(4), c.getInt(5) == 1,
					c.getInt(6) == 1, (byte) c.getInt(7), c.getString(8), (byte) c.getInt(2), c.getInt(9),
					c.getString(11));
			r.predictEndTime = c.getLong(10);
			return r;
		} finally {
			c.close();
		}
	}

	private static ContentValues reminderValues(Reminder r) {
		ContentValues v = new ContentValues();
		v.put("baby_id", r.babyID);
		v.put("reminder_type", r.reminderType);
		v.put("message", r.message);
		v.put("time", r.time);
		v.put("vibrate", r.viberate ? 1 : 0);
		v.put("active", r.active ? 1 : 0);
		v.put("music_type", r.musicType);
		v.put("music_uri", r.musicUri);
		v.put("status", r.status);
		v.put("predict_end_time", r.predictEndTime);
		v.put("time_zone", r.timeZoneId);
		return v;
	}

	// ---------------------------------------------------------------- backup files

	/**
	 * The automatic database backup, BabyCareData/autobackup/BabyCare.db.
	 */
	public File getAutoDbInSd() {
		return com.telmelio.util.FileUtils.getDBfileInSd(mContext, "BabyCare.db");
	}

	/**
	 * The backup file in the folder path: 1 the settings file, 2 the baby's picture; null for
	 * anything else. The folder is created when missing.
	 */
	public File getDBfileInSd(String path, int which) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		switch (which) {
		case 1:
			return new File(dir, BabyCarePlus.PREFS_NAME + ".xml");
		case 2:
			return new File(dir, "BabyIcon.jpg");
		default:
			return null;
		}
	}

	/**
	 * Copies the file from to the file to, creating its folder; failures are only logged.
	 */
	public void copyFile(File from, File to) {
		if (to.getParentFile() != null && !to.getParentFile().exists()) {
			to.getParentFile().mkdirs();
		}
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			Log.e("copyFile", e.toString());
		}
	}

	// Queries for other screens (SQL takes values as parameters; the schema is at the top of
	// BabyCareSQLiteOpenHelper)

	/**
	 * Keeps the audio file of a VOICERECORD event in the photo table, where the day's gallery
	 * (getBabyAllPhotoUrisInDay) finds it.
	 */
	public void saveRecordPath(int eventId, String path) {
		db().execSQL("INSERT OR REPLACE INTO photo (event_id, image_path, min_image_path) VALUES (?, ?, ?)",
				new Object[] { eventId, path, path });
	}

	/**
	 * The image files of the baby's photos, newest first (the photo widget).
	 */
	public List<String> getBabyPhotoPaths(int babyId) {
		return queryList("SELECT p.image_path FROM events e JOIN photo p ON p.event_id=e._id"
				+ " WHERE e.baby_id=? AND e.event_type=? ORDER BY e.start_time DESC, e._id DESC",
				c -> c.getString(0), babyId, EventType.PHOTO.ordinal());
	}

	/**
	 * All the baby's events (every type) that start from from to to, oldest first (History,
	 * its statistics, the calendar and the schedule).
	 */
	public List<Event> getEventsInTime(int babyId, long from, long to) {
		return queryEvents("SELECT * FROM events WHERE baby_id=? AND start_time>=? AND start_time<=?"
				+ " ORDER BY start_time ASC, _id ASC", babyId, from, to);
	}
}
