/*
 * Drives the reminder screens and the alarm path end to end under Robolectric. Each test seeds
 * babies and reminders with the AlarmsTestBase helpers, works the real activities by clicks and
 * dialog picks, then reads back the stored Reminder, the shadow AlarmManager and the posted
 * notifications. Intervals are stored in seconds and alarm times in milliseconds, so expected
 * times are built as a start time plus seconds times 1000, and assertNear absorbs the clock moving
 * during a test. The static helpers are shared by the tests: text reads a TextView's string, and
 * chooseInContextMenu finds a list row by its event-type item id, lays the list out so the row
 * exists as a child, and picks a context-menu entry by its label.
 */
package com.telmelio.babycare.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telmelio.babycare.activity.AlarmTrigger;
import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.ReminderEdit;
import com.telmelio.babycare.activity.ReminderManager;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.MainActivityFragment;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycare.util.MyAlarmManager;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.MyBroadcastReceiver;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.widget.BabyWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The reminder jobs: switching a reminder on from the main list, the alarm going off and being
 * dismissed or snoozed, editing and listing reminders, boot, and the status-bar notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest extends AlarmsTestBase {

	@Test
	public void reminderOnFromTheMainListSchedulesItsAlarm() {
		int baby = addBaby("Mia", 30);
		FragmentActivity main = Robolectric.buildActivity(BabyCareMain.class).setup().get();
		idle();
		// Switching the reminder on goes through the same long-press menu a user sees, so the menu
		// entry and the scheduling code are both exercised.
		chooseInContextMenu(main, EventType.DIAPER, R.string.reminder_on);

		Reminder diaper = reminderOf(baby, EventType.DIAPER);
		assertTrue(diaper.isActive());
		// The countdown starts at the current minute, not the current millisecond; an interval of
		// 7200 s, for example, would give thisMinute() plus 7,200,000 ms.
		long expected = thisMinute() + diaper.getTime() * 1000L;
		assertNear(expected, diaper.getPredictEndTime());
		// The next scheduled alarm must fire exactly at the stored end time, and its PendingIntent
		// must carry the AlarmTrigger action and the reminder's ID; the default of -1 makes a
		// missing extra fail the check.
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(diaper.getPredictEndTime(), alarm.triggerAtTime);
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.telmelio.babycare.activity.AlarmTrigger", broadcast.getAction());
		assertEquals(diaper.getReminderID(), broadcast.getIntExtra(BabyCarePlus.REMINDER_ID, -1));
	}

	@Test
	public void alarmGoesOffAndIsDismissed() {
		int baby = addBaby("Mia", 30);
		// A bottle reminder of 3 * 3600 = 10,800 s, already active, whose end time is one minute
		// ahead; registering the alarm at that same time lets fireAlarm deliver it at once.
		int id = addReminder(baby, EventType.BOTTLE, 3 * 3600, true, System.currentTimeMillis() + MIN);
		MyAlarmManager.registerAlarm(app, id, System.currentTimeMillis() + MIN);
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();

		// Firing the alarm switches the reminder off, so it does not ring again until someone
		// restarts it.
		assertFalse(data.getReminderInfo(id).isActive());
		Notification notification = notifications().getNotification(0);
		// The alarm screen is reached through the notification's full-screen intent, whose extras
		// carry the baby name, the reminder ID and the vibrate flag that AlarmTrigger reads.
		Intent alarmIntent = shadowOf(notification.fullScreenIntent).getSavedIntent();
		assertEquals(AlarmTrigger.class.getName(), alarmIntent.getComponent().getClassName());
		assertEquals("Mia", alarmIntent.getStringExtra("BabyName"));
		assertEquals(id, alarmIntent.getIntExtra("ReminderID", -1));
		assertTrue(alarmIntent.getBooleanExtra("Vibrate", false));

		// The activity is built from that captured intent, because Robolectric records started
		// activities instead of launching them.
		Activity alarm = Robolectric.buildActivity(AlarmTrigger.class, alarmIntent).setup().get();
		assertEquals("Mia: BOTTLE reminder", text(alarm, R.id.item_name));
		assertTrue(app.iSTimerTriggering());
		assertTrue(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());

		// Dismissing must undo everything the ringing set up: the activity finishes, the
		// triggering flag clears, notification 0 is removed and the vibrator stops, while the
		// reminder stays off.
		alarm.findViewById(R.id.alarm_dismiss_button).performClick();
		assertTrue(alarm.isFinishing());
		assertFalse(app.iSTimerTriggering());
		assertNull(notifications().getNotification(0));
		assertFalse(shadowOf(app.getSystemService(android.os.Vibrator.class)).isVibrating());
		assertFalse(data.getReminderInfo(id).isActive());
	}

	@Test
	public void snoozeSwitchesTheReminderOnForTheChosenMinutes() {
		int baby = addBaby("Mia", 30);
		int id = addReminder(baby, EventType.SLEEP, 3600, false, 0);
		// The reminder starts inactive with no end time, so only the snooze can switch it on; the
		// intent is built by hand with the extras AlarmTrigger reads.
		Intent intent = new Intent(app, AlarmTrigger.class).putExtra("BabyName", "Mia")
				.putExtra("ReminderID", id).putExtra("Message", "Sleep").putExtra("ReminderTime", 3600);
		Activity alarm = Robolectric.buildActivity(AlarmTrigger.class, intent).setup().get();

		alarm.findViewById(R.id.alarm_snooze_button).performClick();
		idle();
		// the second choice of array_choose_snooze_duration: 10 minutes
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		idle();

		// The expected time is taken after the click, so it is slightly later than the time the
		// snooze set; assertNear covers that gap.
		long expected = System.currentTimeMillis() + 10 * MIN;
		Reminder sleep = data.getReminderInfo(id);
		assertTrue(sleep.isActive());
		assertNear(expected, sleep.getPredictEndTime());
		// The stored end time and the scheduled alarm must agree, so a snooze that updated only
		// one of them would fail here.
		assertEquals(sleep.getPredictEndTime(), alarms().peekNextScheduledAlarm().triggerAtTime);
		assertTrue(alarm.isFinishing());
		assertFalse(app.iSTimerTriggering());
	}

	@Test
	public void reminderIsEditedFromTheReminderList() {
		int baby = addBaby("Mia", 30);
		addReminder(baby, EventType.BOTTLE, 3 * 3600, false, 0);
		int id = addReminder(baby, EventType.DIAPER, 2 * 3600, false, 0);
		Activity list = Robolectric.buildActivity(ReminderManager.class).setup().get();
		idle();
		ListView rows = (ListView) list.findViewById(R.id.alarms_list);
		// The list shows both reminders, and position 1 is the DIAPER one, added second.
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("DIAPER reminder", ((TextView) row.findViewById(R.id.item_name)).getText().toString());

		// Clicking the row is expected to start ReminderEdit; the recorded intent is then used to
		// build the editor by hand.
		rows.performItemClick(row, 1, rows.getAdapter().getItemId(1));
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(ReminderEdit.class.getName(), edit.getComponent().getClassName());
		Activity editor = Robolectric.buildActivity(ReminderEdit.class, edit).setup().get();
		// The hour field shows the stored 7200 s interval as 2 hours.
		assertEquals("2", text(editor, R.id.reminder_hour));

		// A harmless mistake first: no interval at all is refused and nothing is stored.
		((EditText) editor.findViewById(R.id.reminder_hour)).setText("0");
		((EditText) editor.findViewById(R.id.reminder_minute)).setText("");
		editor.findViewById(R.id.btnSave).performClick();
		assertEquals(app.getString(R.string.reminder_interval_illegal), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		// The refused save leaves the stored interval at its old 7200 s.
		assertEquals(2 * 3600, data.getReminderInfo(id).getTime());

		((EditText) editor.findViewById(R.id.reminder_hour)).setText("1");
		((EditText) editor.findViewById(R.id.reminder_minute)).setText("30");
		// The first ringtone choice is expected to store music type 0, checked further down.
		editor.findViewById(R.id.reminder_ringtone_button).performClick();
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		((CheckBox) editor.findViewById(R.id.checkbox_reminder_me)).setChecked(true);
		editor.findViewById(R.id.btnSave).performClick();

		Reminder diaper = data.getReminderInfo(id);
		// 1 hour and 30 minutes entered in the fields are stored as 90 * 60 = 5400 seconds.
		assertEquals(90 * 60, diaper.getTime());
		assertTrue(diaper.isActive());
		assertEquals(0, diaper.getMusicType());
		// Ticking "remind me" on save restarts the countdown from the current minute with the new
		// 90-minute interval.
		assertNear(thisMinute() + 90 * MIN, diaper.getPredictEndTime());
		assertEquals(diaper.getPredictEndTime(), alarms().peekNextScheduledAlarm().triggerAtTime);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void afterBootTheWidgetsAreRedrawnAndTheAppStarts() {
		// The widget was drawn while there was no baby yet.
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// The widget is drawn before any baby exists, so it first shows the no_baby text.
		int widget = widgets.createWidget(BabyWidgetProvider.class, R.layout.babycare_widget);
		assertEquals(app.getString(R.string.no_baby), text(widgets.getViewFor(widget), R.id.widget_baby_name));
		int baby = addBaby("Mia", 30);
		addBaby("Leo", 10);
		// Each widget keeps its baby under a preference key made of this prefix and the widget id;
		// the boot redraw must read it.
		prefs.edit().putInt("TheSelectedBabyIDToWidget" + widget, baby).commit();

		// The receiver is called directly with the boot action, as the system would deliver it.
		new MyBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertEquals("Mia", text(widgets.getViewFor(widget), R.id.widget_baby_name));
		// getNextStartedActivity removes the intent it returns, so the later null check sees only
		// starts made by the second boot.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(BabyCareMain.class.getName(), started.getComponent().getClassName());
		Notification icon = notifications().getNotification(0);
		assertNotNull(icon);
		// The status-bar notification posted at boot is identified by the app's small icon.
		assertEquals(R.drawable.ic_stat_babycare, icon.getSmallIcon().getResId());

		// Without auto start nothing is started.
		prefs.edit().putBoolean("auto_start_status", false).commit();
		new MyBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void statusBarShowsTheNearestReminder() {
		int baby = addBaby("Mia", 30);
		long soon = System.currentTimeMillis() + 20 * MIN;
		// Two active reminders end 50 and 20 minutes ahead; the status bar must pick the nearer
		// one, the bottle, even though the sleep reminder was added first.
		addReminder(baby, EventType.SLEEP, 3600, true, System.currentTimeMillis() + 50 * MIN);
		addReminder(baby, EventType.BOTTLE, 3600, true, soon);
		prefs.edit().putBoolean("show_icon_in_statusbar", true).commit();

		Robolectric.buildActivity(BabyCareMain.class).setup();
		idle();

		Notification icon = notifications().getNotification(0);
		// The content text is the alarm_at string, a space, then the bottle's end time as
		// formatted by TimeFormatter.
		assertEquals(app.getString(R.string.alarm_at) + " "
				+ TimeFormatter.convertMiliSecondsToDDHHMMSS(soon, true),
				shadowOf(icon).getContentText().toString());
		// The ticker names the reminder of that nearest alarm.
		assertEquals("BOTTLE reminder", icon.tickerText.toString());
	}

	/**
	 * Two overloads, one for an Activity and one for a View such as a widget's rendered
	 * RemoteViews, both returning the TextView's text as a String.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * Scans the baby's reminder cursor for the row whose column 2 equals the type's ordinal and
	 * loads that reminder by the ID in column 0; it returns null when no row matches, and the
	 * finally block closes the cursor on every path, the early return included.
	 */
	Reminder reminderOf(int baby, EventType type) {
		android.database.Cursor c = data.getAllReminderTypeInfo(baby);
		try {
			while (c.moveToNext()) {
				if (c.getInt(2) == type.ordinal()) {
					return data.getReminderInfo(c.getInt(0));
				}
			}
			return null;
		} finally {
			c.close();
		}
	}

	/** Long-presses the type's row on the Favourites page and picks the menu entry. */
	static void chooseInContextMenu(FragmentActivity main, EventType type, int entry) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			// Only MainActivityFragment pages that already have a view are searched; others are
			// skipped.
			if (!(fragment instanceof MainActivityFragment) || fragment.getView() == null) {
				continue;
			}
			ListView list = (ListView) fragment.getView().findViewById(R.id.baby_all_event);
			if (list == null) {
				continue;
			}
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Rows on this list use the event type's ordinal as their item id, so the match
				// does not depend on row order.
				if (list.getAdapter().getItemId(i) == type.ordinal()) {
					// Selecting first scrolls the row into the visible range before the list is
					// laid out.
					list.setSelection(i);
					// Without a measure and layout pass the ListView creates no child views and
					// getChildAt would return null; the fixed 480 by 4000 pixel size is tall
					// enough to hold the rows.
					list.measure(0, 0);
					list.layout(0, 0, 480, 4000);
					// Child views are indexed from the first visible row, so the adapter position
					// is shifted by getFirstVisiblePosition to find the row's view.
					View row = list.getChildAt(i - list.getFirstVisiblePosition());
					list.showContextMenuForChild(row);
					idle();
					AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
					String wanted = main.getString(entry);
					// The entry is picked by its label text, so a change in the menu's item order
					// does not break the helper.
					for (int item = 0; item < menu.getListView().getAdapter().getCount(); item++) {
						if (wanted.equals(menu.getListView().getAdapter().getItem(item).toString())) {
							shadowOf(menu).clickOnItem(item);
							idle();
							return;
						}
					}
				}
			}
		}
		// Reached when no fragment, row or menu entry matched, so a missing row fails the test
		// with its type and entry named.
		throw new AssertionError("no row " + type + " with entry " + main.getString(entry));
	}
}
