package com.telmelio.babycare.alarms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.Gender;
import com.telmelio.babycare.provider.EnumManager.RecordStatus;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

/**
 * Shared steps of the reminder and widget tests: babies and reminders in the database, and the
 * alarm and notification managers read back.
 */
abstract class AlarmsTestBase {
	static final long MIN = 60 * 1000L;

	BabyCarePlus app;
	DataCenter data;
	SharedPreferences prefs;

	@Before
	public void setUpData() {
		app = (BabyCarePlus) RuntimeEnvironment.getApplication();
		ThemeSettings.activityList.clear();
		data = new DataCenter(app);
		data.openDataBase();
		prefs = app.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Adds a baby born days ago and makes it the current baby. */
	int addBaby(String name, int days) {
		long now = System.currentTimeMillis();
		data.insertBabyInfo(new BabyInfo(0, name, now - days * 24L * 60 * MIN, Gender.GIRL, now, now, null, 0,
				0, "", null, null, null, RecordStatus.NORMAL, 0));
		int id = data.getBabyMaxId();
		prefs.edit().putInt(BabyCarePlus.BABY_ID, id).commit();
		return id;
	}

	/** Adds a reminder of the type with the interval in seconds; returns its id. */
	int addReminder(int babyId, EventType type, int seconds, boolean active, long alarmAt) {
		data.insertReminderInfo(new Reminder(0, babyId, type.name() + " reminder", seconds, true, active,
				(byte) 0, null, (byte) type.ordinal(), 0, "UTC"));
		int id = 0;
		Cursor c = data.getAllReminderTypeInfo(babyId);
		while (c.moveToNext()) {
			id = Math.max(id, c.getInt(0));
		}
		c.close();
		Reminder reminder = data.getReminderInfo(id);
		reminder.setPredictEndTime(alarmAt);
		data.updateReminderInfo(reminder);
		return id;
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The current time with the seconds cleared, as the reminder code counts from. */
	static long thisMinute() {
		Calendar now = Calendar.getInstance();
		now.set(Calendar.SECOND, 0);
		return now.getTimeInMillis();
	}

	/** Times computed here and in the app a moment apart: equal within two seconds. */
	static void assertNear(long expected, long actual) {
		assertTrue(expected + " / " + actual, Math.abs(expected - actual) < 2000);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
