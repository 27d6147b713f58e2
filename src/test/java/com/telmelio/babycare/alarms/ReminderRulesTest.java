/*
 * Checks the scheduling rules against MyAlarmManager, the app's loadEventInfos and ReminderEdit,
 * and reads the results from the shadow AlarmManager, the stored Reminder and the posted
 * notifications. The helper fire registers an alarm for the current time and fires whichever alarm
 * is scheduled next, so it relies on that alarm being next. The helper edit opens ReminderEdit for
 * one reminder so a test can change fields and save.
 */
package com.telmelio.babycare.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.telmelio.babycare.activity.AlarmTriggerFullScreen;
import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.ReminderEdit;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycare.util.MyAlarmManager;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The timing rules the reminders rest on: one alarm per reminder, a passed alarm is dropped,
 * an edit keeps or restarts the countdown, and what an alarm shows while another one is shown or
 * while the device is locked.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest extends AlarmsTestBase {

	@Test
	public void aReminderHasOneAlarmAndAPassedOneIsDropped() {
		int baby = addBaby("Mia", 30);
		long now = System.currentTimeMillis();
		int bottle = addReminder(baby, EventType.BOTTLE, 3600, true, now + 60 * MIN);
		// Registering twice for the same reminder must replace the first alarm, not add a second
		// one: one alarm remains, at the later 60-minute time.
		MyAlarmManager.registerAlarm(app, bottle, now + 30 * MIN);
		MyAlarmManager.registerAlarm(app, bottle, now + 60 * MIN);
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(now + 60 * MIN, alarms().peekNextScheduledAlarm().triggerAtTime);

		// An active reminder whose time has passed loses its alarm when the events are loaded.
		int sleep = addReminder(baby, EventType.SLEEP, 3600, true, now - MIN);
		MyAlarmManager.registerAlarm(app, sleep, now - MIN);
		// Before loading there are two alarms, the bottle's and the already passed sleep one.
		assertEquals(2, alarms().getScheduledAlarms().size());
		// Loading the events cancels the passed alarm and leaves the bottle's alarm untouched.
		app.loadEventInfos();
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(now + 60 * MIN, alarms().peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void editKeepsTheAlarmTimeUnlessTheIntervalChanges() {
		int baby = addBaby("Mia", 30);
		long alarmAt = System.currentTimeMillis() + 25 * MIN;
		// A 3600 s medicine reminder, active, due 25 minutes from now.
		int id = addReminder(baby, EventType.MEDICINE, 3600, true, alarmAt);

		// Only the vibration changes: the alarm keeps its time.
		Activity editor = edit(id);
		// The click toggles the vibrate box, turning vibration off.
		editor.findViewById(R.id.cbx_viberate).performClick();
		editor.findViewById(R.id.btnSave).performClick();
		Reminder medicine = data.getReminderInfo(id);
		assertFalse(medicine.getViberate());
		// Exact equality, not assertNear: a save that leaves the interval alone must keep the
		// stored end time and the scheduled alarm time unchanged.
		assertEquals(alarmAt, medicine.getPredictEndTime());
		assertEquals(alarmAt, alarms().peekNextScheduledAlarm().triggerAtTime);

		// A new interval counts from the current minute.
		editor = edit(id);
		((EditText) editor.findViewById(R.id.reminder_minute)).setText("45");
		// The hour field still shows 1 from the 3600 s interval, so entering 45 minutes gives 1 h
		// 45 min, and the new end is thisMinute() plus 105 minutes.
		editor.findViewById(R.id.btnSave).performClick();
		assertNear(thisMinute() + 105 * MIN, data.getReminderInfo(id).getPredictEndTime());

		// Switched off: no alarm is left.
		editor = edit(id);
		// Clicking "remind me" toggles the active reminder off.
		editor.findViewById(R.id.checkbox_reminder_me).performClick();
		editor.findViewById(R.id.btnSave).performClick();
		assertFalse(data.getReminderInfo(id).isActive());
		// Saving an inactive reminder must cancel its alarm, leaving none scheduled.
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void alarmWhileAnotherIsShownIsPostedAsMissed() {
		int baby = addBaby("Mia", 30);
		int id = addReminder(baby, EventType.DIAPER, 3600, true, System.currentTimeMillis());
		// With the triggering flag already set, the new alarm counts as arriving while another is
		// on screen; the flag lives on the shared app object, so it is cleared again at the end.
		app.setTimerTriggering(true);
		fire(id);
		Notification missed = notifications().getNotification(0);
		// The overlapping alarm becomes a notification with the "missing" ticker and the baby and
		// reminder in its text, opening the main screen instead of the alarm screen.
		assertEquals(app.getString(R.string.missing), missed.tickerText.toString());
		assertEquals("Mia: DIAPER reminder", shadowOf(missed).getContentText().toString());
		Intent opens = shadowOf(missed.contentIntent).getSavedIntent();
		assertEquals(BabyCareMain.class.getName(), opens.getComponent().getClassName());
		// The missed reminder is still switched off, as a shown one would be.
		assertFalse(data.getReminderInfo(id).isActive());
		app.setTimerTriggering(false);
	}

	@Test
	public void lockedDeviceGetsTheFullScreenAlarm() {
		int baby = addBaby("Mia", 30);
		int id = addReminder(baby, EventType.DIAPER, 3600, true, System.currentTimeMillis());
		// Restricted input mode makes the keyguard report a locked device, which should route the
		// alarm to the full-screen activity.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		fire(id);
		Intent alarm = shadowOf(notifications().getNotification(0).fullScreenIntent).getSavedIntent();
		assertEquals(AlarmTriggerFullScreen.class.getName(), alarm.getComponent().getClassName());
		// The full-screen intent carries the diaper event's icon; the default of 0 makes a missing
		// extra fail.
		assertEquals(R.drawable.ic_diaper_bullet, alarm.getIntExtra("Icon", 0));
	}

	/**
	 * Registers an alarm due now for the reminder, fires the next scheduled alarm and runs the
	 * queued work, so the notification exists when the caller checks it.
	 */
	private void fire(int reminderId) {
		MyAlarmManager.registerAlarm(app, reminderId, System.currentTimeMillis());
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();
	}

	/**
	 * Builds ReminderEdit with the baby and reminder IDs it reads from its intent and returns the
	 * created activity.
	 */
	private Activity edit(int reminderId) {
		Intent intent = new Intent(app, ReminderEdit.class).putExtra(BabyCarePlus.BABY_ID, 1)
				.putExtra(BabyCarePlus.REMINDER_ID, reminderId);
		return Robolectric.buildActivity(ReminderEdit.class, intent).setup().get();
	}
}
