/*
 * Base for the Robolectric editor tests. Before each test it stores one baby in a new DataCenter
 * and writes that baby's id to the app preferences, so editors started later with open() and rows
 * written with insert() belong to that baby. The helpers act the way a user would, with clicks,
 * dialog buttons, list items, date and time pickers and seek bar drags. Each helper that acts
 * idles the main looper afterwards, so queued handlers and dialog callbacks have run before a test
 * reads the database or the main list. controller holds the editor started last, so a test can
 * drive that editor's lifecycle.
 */
package com.telmelio.babycare.editors;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.Gender;
import com.telmelio.babycare.provider.EnumManager.RecordStatus;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.ListAdapter;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSeekBar;

import java.util.Calendar;

/**
 * Shared steps of the editor tests: one baby, the editors started with the extras the app sends,
 * clicks, the dialogs the editors open, and reads from the database and the main list.
 */
abstract class EditorTestSupport {
	/**
	 * One minute in milliseconds. The expression 30L * 24 * 60 * MIN puts the baby's birth 30 days
	 * before now.
	 */
	static final long MIN = 60 * 1000L;

	BabyCarePlus app;
	DataCenter data;
	SharedPreferences prefs;
	/**
	 * Replaced by each open() call, so after a second open it drives only the newer editor.
	 */
	ActivityController<? extends Activity> controller;

	@Before
	public void setUpBaby() {
		app = (BabyCarePlus) RuntimeEnvironment.getApplication();
		// The list is static and outlives a single test in the same process, so it is emptied
		// before each test.
		ThemeSettings.activityList.clear();
		data = new DataCenter(app);
		long now = System.currentTimeMillis();
		data.insertBabyInfo(new BabyInfo(1, "Mia", now - 30L * 24 * 60 * MIN, Gender.GIRL, now, now, null, 0, 0,
				"", null, null, null, RecordStatus.NORMAL, 0));
		prefs = app.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
		// With one baby stored, the largest baby id is that baby's. Storing it under BABY_ID makes
		// it the current baby for the editors and for insert().
		prefs.edit().putInt(BabyCarePlus.BABY_ID, data.getBabyMaxId()).commit();
	}

	/** Starts an editor as the main list (1), History (2) or duplicate (3) does. */
	<T extends Activity> T open(Class<T> editor, int id, int activityId, Long startDate) {
		// The tests pass id -1 for a new record. StartDate is put in the extras only when a value
		// is given, so an editor opened with null sees no such extra.
		Bundle extras = new Bundle();
		extras.putInt("id", id);
		extras.putInt("activityId", activityId);
		if (startDate != null) {
			extras.putLong("StartDate", startDate);
		}
		Intent intent = new Intent(app, editor).putExtras(extras);
		// setup() takes the activity through create, start, resume and visible, so its views are
		// ready for clicks.
		ActivityController<T> started = Robolectric.buildActivity(editor, intent).setup();
		controller = started;
		// Lets work posted during startup finish before the test touches the screen.
		idle();
		return started.get();
	}

	static void idle() {
		// Runs every task now queued on the main looper. Without it, posted click results and
		// dialog callbacks would not yet have reached the database.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity activity, int viewId) {
		activity.findViewById(viewId).performClick();
		idle();
	}

	static String text(Activity activity, int viewId) {
		return ((TextView) activity.findViewById(viewId)).getText().toString();
	}

	static AlertDialog lastDialog() {
		// The cast fails for date or time picker dialogs, so the picker helpers call
		// getLatestDialog directly.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		idle();
	}

	/** Types into the EditText of the latest dialog (note or amount) and presses OK. */
	static void typeInDialog(String value) {
		AlertDialog dialog = lastDialog();
		// Amount dialogs hold an EditText with this id inside their view. The note dialog's whole
		// view is the EditText, so the lookup falls back to that view when the id is not found.
		EditText edit = (EditText) shadowOf(dialog).getView().findViewById(R.id.edittxt_amount_value);
		if (edit == null) {
			edit = (EditText) shadowOf(dialog).getView();
		}
		edit.setText(value);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	static void chooseInDialog(int item) {
		// Item indexes start at 0, so 1 picks the second entry in the list.
		shadowOf(lastDialog()).clickOnItem(item);
		idle();
	}

	/** Clicks a date picker button and then its time picker button and sets both to when. */
	static void pickDateTime(Activity activity, int dateButton, int timeButton, Calendar when) {
		click(activity, dateButton);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is 0-based, as updateDate expects, so the value passes through unchanged.
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		press(date, DialogInterface.BUTTON_POSITIVE);
		pickTime(activity, timeButton, when);
	}

	static void pickTime(Activity activity, int timeButton, Calendar when) {
		click(activity, timeButton);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
		press(time, DialogInterface.BUTTON_POSITIVE);
	}

	/** Sets the paused minutes in the paused-time dialog of the timed editors. */
	static void setPausedMinutes(Activity activity, int minutes) {
		click(activity, R.id.txt_paused_time_show);
		AlertDialog paused = lastDialog();
		((SeekBar) shadowOf(paused).getView().findViewById(R.id.seekbar_pause)).setProgress(minutes);
		press(paused, DialogInterface.BUTTON_POSITIVE);
	}

	/** Drags a seek bar to the given minutes, as the user does with a finger. */
	static void drag(Activity activity, int seekBarId, int minutes) {
		SeekBar bar = (SeekBar) activity.findViewById(seekBarId);
		// setProgress alone reports fromUser as false. Calling the start and stop tracking
		// callbacks around it imitates a real drag, so code that runs when the touch ends also
		// runs.
		SeekBar.OnSeekBarChangeListener listener = ((ShadowSeekBar) shadowOf(bar)).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(minutes);
		listener.onStopTrackingTouch(bar);
		idle();
	}

	/** A whole minute some minutes before now. */
	static Calendar minutesAgo(int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, -minutes);
		// Seconds and milliseconds are cleared because the pickers set only hours and minutes. A
		// time picked from this value can then equal getTimeInMillis() exactly.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	static Calendar yesterdayAt(int hour, int minute) {
		// One day back from now, then set to the given hour and minute with seconds cleared.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** A record as an editor stores it, put straight into the database; returns its id. */
	int insert(EventType type, EventStatus status, long start, long end, long duration, int subType, String note) {
		Event event = new Event();
		// Falls back to baby id 1 when no id is stored.
		event.setBabyID(prefs.getInt(BabyCarePlus.BABY_ID, 1));
		event.setEventType(type);
		event.setEventStatus(status);
		event.setRecordStatus(RecordStatus.NORMAL);
		event.setStartTime(start);
		event.setEndTime(end);
		event.setDuration(duration);
		event.setCreateTime(start);
		// A record with end 0, such as a running one, is marked as updated at its start time.
		event.setUpdateTime(end == 0 ? start : end);
		event.setSubType(subType);
		event.setNote(note);
		data.insertEvent(event);
		// The new row's id is read back as the largest event id, which holds while nothing else
		// inserts in between.
		return data.getMaxEventId();
	}

	Event lastEvent() {
		return data.getEventByID(data.getMaxEventId());
	}

	/** The "last record" line of the type's row on the main list. */
	String mainListRecord(EventType type) {
		// Clears and reloads the app's cached event info, so the list shows rows written since the
		// last load.
		app.clear();
		app.loadEventInfos();
		// Searches the favourites adapter first and then the other one. The first row whose item
		// id equals the type's ordinal wins, and null means neither list shows the type.
		for (boolean favourites : new boolean[] { true, false }) {
			ListAdapter adapter = new ListAdapter(app, favourites, 0);
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItemId(i) == type.ordinal()) {
					return ((TextView) adapter.getView(i, null, null).findViewById(R.id.item_record)).getText()
							.toString();
				}
			}
		}
		return null;
	}

	static Class<?> nextStarted(Activity activity) {
		// Takes the next started intent off the queue, so a second call returns the one after it.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : classOf(next);
	}

	static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// Rethrown as AssertionError so the test fails instead of needing a checked exception.
			throw new AssertionError(e);
		}
	}
}
