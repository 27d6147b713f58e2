/*
 * Tests the data layer against a fresh Robolectric database. setUp opens DataCenter, stores one
 * baby and saves that baby's id in the application's preferences. Each test then writes rows
 * through DataCenter, sometimes shaped like the rows the editors store, and reads them back in two
 * ways: directly, and through the application object's loadEventInfos per-type state. Where that
 * state was already loaded, the test calls clear before loading it again. The tests cover
 * reminders, pausing, continuing and finishing a running event, the main list, feed statistics,
 * diary paging and search, and backup copies.
 */
package com.telmelio.babycare.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmelio.babycare.provider.BabyCareSQLiteOpenHelper;
import com.telmelio.babycare.provider.BabyDiary;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.BreastAndPumpingMilk;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.EnumManager.BreastOrPumpingStatus;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.EventStatusInfo;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * The data layer as the screens use it: the application object started by Robolectric on a
 * fresh database, and DataCenter called the way the editors, the main list, the statistics and
 * the diary call it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCenterTest {
	/**
	 * Milliseconds per minute; DAY follows from it as 24 × 60 × 60,000 = 86,400,000 ms.
	 */
	private static final long MIN = 60 * 1000L;
	private static final long DAY = 24 * 60 * MIN;

	private BabyCarePlus app;
	private DataCenter dataCenter;
	/**
	 * Read back from getBabyID after the insert rather than assumed; the first test checks that it
	 * is 1.
	 */
	private int babyId;

	@Before
	public void setUp() {
		app = (BabyCarePlus) RuntimeEnvironment.getApplication();
		dataCenter = new DataCenter(app);
		// Opened before any insert, since every later DataCenter call in setUp writes to or reads
		// from this database.
		dataCenter.openDataBase();
		// the first baby, as BabyCareMain.judgeHadDataWhenRestore stores it
		long now = System.currentTimeMillis();
		// The baby was born 60 days ago; the same value is passed again as the last argument.
		dataCenter.insertBabyInfo(new BabyInfo(1, "Mia", now - 60 * DAY, EnumManager.Gender.GIRL, now, now, "", 0f,
				0f, "", TimeZone.getDefault().getID(), null, null, EnumManager.RecordStatus.NORMAL, now - 60 * DAY));
		babyId = dataCenter.getBabyID();
		// commit, unlike apply, writes before returning, so the id is stored under BABY_ID before
		// any test body calls the application.
		app.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt(BabyCarePlus.BABY_ID, babyId).commit();
	}

	/**
	 * Returns the set of reminder types found in column 2 of the cursor. Set.add returns false on
	 * a repeat, so a second reminder of the same type fails the test. The cursor is closed before
	 * returning.
	 */
	private Set<Integer> reminderTypes() {
		Set<Integer> types = new HashSet<Integer>();
		Cursor c = dataCenter.getAllReminderTypeInfo(babyId);
		while (c.moveToNext()) {
			assertTrue("one reminder per type", types.add((int) c.getShort(2)));
		}
		c.close();
		return types;
	}

	@Test
	public void applicationStartsOnFreshDatabaseAndAddsMissingRemindersOnce() {
		assertEquals(1, babyId);
		assertEquals(1, dataCenter.getBabyCount());
		// BabyInfoEdit inserts 12 default reminders for a new baby; TEETH is not among them
		int[] editorTypes = { 0, 1, 2, 6, 7, 8, 9, 12, 13, 4, 5, 15 };
		for (int type : editorTypes) {
			dataCenter.insertReminderInfo(new Reminder(0, babyId, "r" + type, 7200, false, false, (byte) 0, null,
					(byte) type, 0, TimeZone.getDefault().getID()));
		}
		// The first call returns true and brings the set to 13 types including TEETH; the second
		// call returns false and adds nothing, so repeated start-ups do not duplicate reminders.
		assertTrue(app.judgeShouldInsertReminderWhichLost());
		Set<Integer> types = reminderTypes();
		assertEquals(13, types.size());
		assertTrue(types.contains(EventType.TEETH.ordinal()));
		// the counts now match the display list: nothing more is inserted
		assertFalse(app.judgeShouldInsertReminderWhichLost());
		assertEquals(13, reminderTypes().size());

		// an active reminder whose alarm time has passed is switched off, a future one stays on
		Reminder passed = dataCenter.getReminderInfo(1);
		passed.setStatus(true);
		passed.setPredictEndTime(System.currentTimeMillis() - MIN);
		assertTrue(dataCenter.updateReminderInfo(passed));
		Reminder coming = dataCenter.getReminderInfo(2);
		coming.setStatus(true);
		coming.setPredictEndTime(System.currentTimeMillis() + 30 * MIN);
		dataCenter.updateReminderInfo(coming);
		app.closeHadPassedReminder();
		assertFalse(dataCenter.getReminderInfo(1).isActive());
		assertTrue(dataCenter.getReminderInfo(2).isActive());
		assertEquals(2, dataCenter.getNearestReminderInfo(babyId).getReminderID());

		// With no events stored, the SLEEP entry still exists and has a reminder of its own type,
		// but no last or current event.
		app.loadEventInfos();
		EventStatusInfo sleep = app.getEventStatusInfo(EventType.SLEEP);
		assertNotNull(sleep);
		assertNull(sleep.getLastEvent());
		assertNull(sleep.getNowEvent());
		assertEquals(EventType.SLEEP.ordinal(), sleep.getReminder().getReminderType());
	}

	/**
	 * Stores a running sleep whose endTime and updateTime mark the last save and whose duration
	 * holds the active milliseconds up to then. The row is re-read by the highest event id, so the
	 * new row must be the newest one.
	 */
	private Event sleepRunningSince(long start, long lastSave, long activeMillis) {
		// what BaseHaveDurationTimeEventActivity.saveData stores for a running timer
		Event e = new Event();
		e.setBabyID(babyId);
		e.setEventType(EventType.SLEEP);
		e.setEventStatus(EventStatus.HAPPENDING);
		e.setStartTime(start);
		e.setEndTime(lastSave);
		e.setCreateTime(start);
		e.setUpdateTime(lastSave);
		e.setDuration(activeMillis);
		dataCenter.insertEvent(e);
		return dataCenter.getEventByID(dataCenter.getMaxEventId());
	}

	@Test
	public void runningEventIsPausedContinuedAndFinished() {
		long now = System.currentTimeMillis();
		// Started 30 minutes ago and last saved 10 minutes ago with 20 active minutes.
		Event sleep = sleepRunningSince(now - 30 * MIN, now - 10 * MIN, 20 * MIN);
		assertEquals(1, dataCenter.getRunningEventCount(babyId));
		assertEquals(sleep.getEventID(), dataCenter.getNowEventId(babyId, EventType.SLEEP.getValue()));
		// -1 means no event of any type is paused.
		assertEquals(-1, dataCenter.getPausedEventType(babyId));

		// "pause" in the main list's time-conflict dialog: the 10 minutes since the save count
		dataCenter.pauseRunningEvent(babyId);
		Event paused = dataCenter.getEventByID(sleep.getEventID());
		assertEquals(EventStatus.HAPPENDING_PAUSE, paused.getEventStatus());
		// 20 stored minutes + 10 minutes since the last save = 30 minutes; the 2,000 ms tolerance
		// covers the clock moving during the test.
		assertEquals(30 * MIN, paused.getDuration(), 2000);
		assertEquals(0, dataCenter.getRunningEventCount(babyId));
		assertEquals(EventType.SLEEP.ordinal(), dataCenter.getPausedEventType(babyId));
		// getNowEventId still returns the paused event, so a paused event counts as the type's
		// current event.
		assertEquals(sleep.getEventID(), dataCenter.getNowEventId(babyId, EventType.SLEEP.getValue()));

		// the editors' "continue the paused event?" dialog
		dataCenter.continueAllPauseEvent(babyId, EventType.SLEEP.ordinal());
		Event running = dataCenter.getEventByID(sleep.getEventID());
		assertEquals(EventStatus.HAPPENDING, running.getEventStatus());
		// Continuing keeps the 30 minutes and resets updateTime to now, so later active time is
		// measured from the resume and not from the old save.
		assertEquals(30 * MIN, running.getDuration(), 2000);
		assertEquals(System.currentTimeMillis(), running.getUpdateTime(), 2000);

		// the stop button of the main list row
		app.loadEventInfos();
		Event nowEvent = app.getEventStatusInfo(EventType.SLEEP).getNowEvent();
		// finishEvent is given the event object taken from the application's loaded state, as the
		// main list row passes it.
		dataCenter.finishEvent(babyId, nowEvent);
		Event finished = dataCenter.getEventByID(sleep.getEventID());
		assertEquals(EventStatus.HAPPENDED_LASTEST, finished.getEventStatus());
		assertEquals(System.currentTimeMillis(), finished.getEndTime(), 2000);
		// Once the event is finished, the type has no current event left.
		assertEquals(-1, dataCenter.getNowEventId(babyId, EventType.SLEEP.getValue()));
		// Cleared and reloaded so the finished event moves from the current slot to the last-event
		// slot.
		app.clear();
		app.loadEventInfos();
		assertNull(app.getEventStatusInfo(EventType.SLEEP).getNowEvent());
		assertEquals(sleep.getEventID(), app.getEventStatusInfo(EventType.SLEEP).getLastEvent().getEventID());
	}

	@Test
	public void pausingBreastFeedAddsTimeToTheRunningSideOnly() {
		long now = System.currentTimeMillis();
		// what BaseBreastPumpingMilkActivity.saveDataSuper stores while the left side runs
		BreastAndPumpingMilk breast = new BreastAndPumpingMilk();
		breast.setBabyID(babyId);
		breast.setEventType(EventType.BREASTFEED);
		breast.setEventStatus(EventStatus.HAPPENDING);
		// Sub-type 3 is the left-then-right sequence, as the breast editor test notes.
		breast.setSubType(3);
		breast.setStartTime(now - 15 * MIN);
		breast.setEndTime(now - 5 * MIN);
		breast.setUpdateTime(now - 5 * MIN);
		breast.setLeftBreastStatus(BreastOrPumpingStatus.ONGOING);
		breast.setRightBreastStatus(BreastOrPumpingStatus.STOP);
		breast.setLeftBreastDuration(2 * MIN);
		breast.setRightBreastDuration(3 * MIN);
		breast.setLeftRightTotalDuration(5 * MIN);
		dataCenter.insertBreast(breast);
		int id = dataCenter.getMaxEventId();

		// Pausing adds the 5 minutes since the save to the running left side only: left 2 + 5 = 7,
		// right stays exactly 3 (no tolerance), and the event's duration becomes 5 + 5 = 10
		// minutes.
		dataCenter.pauseRunningEvent(babyId);
		BreastAndPumpingMilk paused = dataCenter.getBreastFeedByEventId(id);
		assertEquals(EventStatus.HAPPENDING_PAUSE, paused.getEventStatus());
		assertEquals(BreastOrPumpingStatus.PAUSE, paused.getLeftBreastStatus());
		assertEquals(BreastOrPumpingStatus.STOP, paused.getRightBreastStatus());
		assertEquals(7 * MIN, paused.getLeftBreastDuration(), 2000);
		assertEquals(3 * MIN, paused.getRightBreastDuration());
		assertEquals(10 * MIN, dataCenter.getEventByID(id).getDuration(), 2000);

		// Resuming restores only the paused side: left returns to ONGOING, and right, which was
		// STOP, stays STOP.
		dataCenter.continuePauseEvent(babyId, dataCenter.getEventByID(id));
		BreastAndPumpingMilk resumed = dataCenter.getBreastFeedByEventId(id);
		assertEquals(EventStatus.HAPPENDING, resumed.getEventStatus());
		assertEquals(BreastOrPumpingStatus.ONGOING, resumed.getLeftBreastStatus());
		assertEquals(BreastOrPumpingStatus.STOP, resumed.getRightBreastStatus());
	}

	/**
	 * Inserts a row of sub-type 1 that spans from start to start + duration, with updateTime set
	 * at its end.
	 */
	private void addEvent(EventType type, long start, long duration, float amount, EventStatus status) {
		Event e = new Event();
		e.setBabyID(babyId);
		e.setEventType(type);
		e.setSubType(1);
		e.setEventStatus(status);
		e.setStartTime(start);
		e.setEndTime(start + duration);
		e.setCreateTime(start);
		e.setUpdateTime(start + duration);
		e.setDuration(duration);
		e.setAmount(amount);
		dataCenter.insertEvent(e);
	}

	@Test
	public void mainListShowsTheLatestFinishedAndTheRunningEventPerType() {
		long now = System.currentTimeMillis();
		// The bottles are inserted out of time order. The main list must pick the latest start (2
		// hours ago, 90 ml), not the last row inserted (3 hours ago, 60 ml).
		addEvent(EventType.BOTTLE, now - 5 * 60 * MIN, 10 * MIN, 120f, EventStatus.HAPPENDED_LASTEST);
		addEvent(EventType.BOTTLE, now - 2 * 60 * MIN, 10 * MIN, 90f, EventStatus.HAPPENDED_LASTEST);
		addEvent(EventType.BOTTLE, now - 3 * 60 * MIN, 10 * MIN, 60f, EventStatus.HAPPENDED_LASTEST);
		addEvent(EventType.BOTTLE, now - 5 * MIN, 0, 0f, EventStatus.HAPPENDING);
		addEvent(EventType.DIAPER, now - 60 * MIN, 0, 0f, EventStatus.HAPPENDED_LASTEST);

		app.loadEventInfos();
		EventStatusInfo bottle = app.getEventStatusInfo(EventType.BOTTLE);
		assertEquals(90f, bottle.getLastEvent().getAmount(), 0.001);
		assertEquals(EventStatus.HAPPENDING, bottle.getNowEvent().getEventStatus());
		assertEquals(EventType.DIAPER, app.getEventStatusInfo(EventType.DIAPER).getLastEvent().getEventType());
		// SOLID has no rows, so its entry has no last event.
		assertNull(app.getEventStatusInfo(EventType.SOLID).getLastEvent());
		// every type of the display list gets an entry, and the diary one carries no event
		assertNotNull(app.getEventStatusInfo(EventType.TEETH));
		assertNull(app.getEventStatusInfo(EventType.DIARY).getDiaryInfo());
	}

	@Test
	public void feedStatisticsSumTheStoredRowsOfTheDayAndTheWeek() {
		long now = System.currentTimeMillis();
		addEvent(EventType.BREASTFEED, now - 2 * 60 * MIN, 15 * MIN, 0f, EventStatus.HAPPENDED_LASTEST);
		addEvent(EventType.BREASTFEED, now - 60 * MIN, 10 * MIN, 0f, EventStatus.HAPPENDED_LASTEST);
		addEvent(EventType.BOTTLE, now - 30 * MIN, 10 * MIN, 120f, EventStatus.HAPPENDED_LASTEST);
		addEvent(EventType.BOTTLE, now - 3 * DAY, 10 * MIN, 80f, EventStatus.HAPPENDED_LASTEST);
		addEvent(EventType.BREASTFEED, now - 3 * DAY, 20 * MIN, 0f, EventStatus.HAPPENDED_LASTEST);
		addEvent(EventType.BOTTLE, now - 10 * DAY, 10 * MIN, 500f, EventStatus.HAPPENDED_LASTEST);
		addEvent(EventType.SOLID, now - 20 * MIN, 0, 50f, EventStatus.HAPPENDED_LASTEST);

		// EventStatisticalComparison: today's window is the last 5 hours here
		double[] day = dataCenter.getFeedsByTime(babyId, now, 5 * 60 * MIN);
		assertEquals(50, day[0], 0.001);
		assertEquals(1, day[1], 0.001);
		assertEquals(25 * MIN, day[2], 0.001);
		assertEquals(2, day[3], 0.001);
		assertEquals(120, day[4], 0.001);
		assertEquals(1, day[5], 0.001);

		// Seven-day window. Breast: 15 + 10 + 20 = 45 minutes in 3 feeds. Bottle: 120 + 80 = 200
		// ml in 2 feeds. The 500 ml bottle from 10 days ago is excluded.
		double[] week = dataCenter.getFeedsByTime(babyId, now, 7 * DAY);
		assertEquals(45 * MIN, week[2], 0.001);
		assertEquals(3, week[3], 0.001);
		assertEquals(200, week[4], 0.001);
		assertEquals(2, week[5], 0.001);

		// MilkCalculator: feeds and bottle ml of the last 7 days
		assertEquals(5, dataCenter.getFeedTimesInDay(babyId, now - 7 * DAY, now), 0.001);
		assertEquals(200, dataCenter.getFeedAmountInDay(babyId, now - 7 * DAY, now), 0.001);
	}

	/**
	 * Stores a DIARY note whose date is used for both of its times; the milestone flag is 1 only
	 * when milestone text is given.
	 */
	private void addNote(long date, String text, String milestone) {
		// the order of BabyInfoEdit's call
		dataCenter.insertBabyNote(new BabyDiary(-1, babyId, (byte) EventType.DIARY.ordinal(), date, date, text,
				(byte) (milestone != null ? 1 : 0), milestone, TimeZone.getDefault().getID(), (byte) 0, null, null,
				date));
	}

	@Test
	public void diaryIsPagedNewestFirstAndSearched() {
		long now = System.currentTimeMillis();
		// Twenty-five notes, one per day back from now. Days 0, 5, 10, 15 and 20 contain " bath",
		// and day 3 carries a milestone.
		for (int i = 0; i < 25; i++) {
			addNote(now - i * DAY, "day " + i + (i % 5 == 0 ? " bath" : ""), i == 3 ? "first smile" : null);
		}
		// An empty search string counts every note.
		assertEquals(25, dataCenter.getBabyDiaryCount(babyId, ""));
		// DiaryBook loads a page, then the next from the offset reached
		List<BabyDiary> first = dataCenter.getDiaryByOffset(babyId, 10, 0);
		List<BabyDiary> last = dataCenter.getDiaryByOffset(babyId, 10, 20);
		assertEquals(10, first.size());
		assertEquals("day 0 bath", first.get(0).getNote());
		assertEquals("day 9", first.get(9).getNote());
		assertEquals(5, last.size());
		assertEquals("day 24", last.get(4).getNote());

		assertEquals(5, dataCenter.getBabyDiaryCount(babyId, "bath"));
		// The bath matches, newest first, are days 0, 5, 10, 15 and 20. With a page of 3 starting
		// after the third match, only days 15 and 20 remain.
		List<BabyDiary> found = dataCenter.getDiarySearchResult("bath", babyId, 3, 3);
		assertEquals(2, found.size());
		assertEquals("day 15 bath", found.get(0).getNote());
		// Day 3's note text is only "day 3", so this match comes from the milestone text: search
		// looks at milestones too.
		assertEquals(1, dataCenter.getBabyDiaryCount(babyId, "smile"));

		// History and BabyInfoEdit read the day's note by column position
		Cursor c = dataCenter.getNoteInDay(babyId, now - 3 * DAY - MIN, now - 3 * DAY + MIN, " desc ");
		assertTrue(c.moveToFirst());
		assertEquals("day 3", c.getString(5));
		assertEquals(1, c.getShort(6));
		assertEquals("first smile", c.getString(7));
		assertEquals(now - 3 * DAY, c.getLong(3));
		assertEquals("first smile", dataCenter.getBabyNoteByID(c.getInt(0)).getMileStonesContent());
		c.close();

		app.loadEventInfos();
		// The diary entry of the main list holds the newest note.
		assertEquals("day 0 bath", app.getDiaryInfo().getDiaryInfo().getNote());
	}

	@Test
	public void backupCopiesTheDatabaseAndTheSettingsFile() {
		// BabyCareMain.dataBackup: the database goes to the automatic backup file
		BabyCareSQLiteOpenHelper helper = DataCenter.getSQLITE_OPENHELPER();
		File backup = dataCenter.getAutoDbInSd();
		helper.backupDatabase(false, null, FileUtils.getDBInData(app).toString(), backup.toString());
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = copy.rawQuery("SELECT name FROM baby", null);
		assertTrue(c.moveToFirst());
		assertEquals("Mia", c.getString(0));
		c.close();
		copy.close();

		// the settings file is copied into the chosen folder
		String folder = FileUtils.getStoragePath(app, true) + "/BabyCareData";
		// Index 1 gives the settings file's target in the folder, while index 3 yields null.
		File settings = dataCenter.getDBfileInSd(folder, 1);
		dataCenter.copyFile(FileUtils.getSettingConfigDataInData(app), settings);
		assertTrue(settings.length() > 0);
		assertNull(dataCenter.getDBfileInSd(folder, 3));
	}
}
