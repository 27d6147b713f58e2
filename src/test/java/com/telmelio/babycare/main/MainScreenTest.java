/*
 * Starts BabyCareMain under Robolectric and checks what it does. Helpers insert babies, events and
 * reminders through DataCenter, commit the current baby in the app preferences, start the activity
 * and run the main looper. Other helpers find a page's list, the row of an event type, the action
 * bar's spinner and the next started intent. Results are read from the database, the preferences,
 * the started intents, the dialogs and the notification manager. Tests that call start() again get
 * a fresh activity, which reads whatever the previous one saved.
 */
package com.telmelio.babycare.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telmelio.babycare.activity.AddPhoto;
import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.BabyGrowth;
import com.telmelio.babycare.activity.BabyInfoEdit;
import com.telmelio.babycare.activity.BottleActivity;
import com.telmelio.babycare.activity.DateWidget;
import com.telmelio.babycare.activity.DiaryBook;
import com.telmelio.babycare.activity.EventStatisticalComparison;
import com.telmelio.babycare.activity.History;
import com.telmelio.babycare.activity.ReminderManager;
import com.telmelio.babycare.activity.SleepActivity;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.Gender;
import com.telmelio.babycare.provider.EnumManager.RecordStatus;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.MainActivityFragment;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.AlarmAlertWakeLock;
import com.telmelio.util.MyNotificationManager;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.TimeZone;

/**
 * The main screen's jobs (issue 4), each run as a user would: BabyCareMain is started, its views
 * are clicked and the results are read back from the database, the preferences and the screens
 * it starts. Babies, events and reminders are entered through the app's own DataCenter.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * One minute in milliseconds; all times below are built from it.
	 */
	static final long MIN = 60 * 1000L;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, opening the same preference file the app uses.
		return app().getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
	}

	/** Two babies (ids 1 and 2), no tips dialog; baby 1 is the current one. */
	static DataCenter twoBabies() {
		DataCenter dc = new DataCenter(app());
		long now = System.currentTimeMillis();
		dc.insertBabyInfo(new BabyInfo(1, "Mia", now - 100L * 24 * 60 * MIN, Gender.GIRL, now, now, "", 0f, 0f,
				"", TimeZone.getDefault().getID(), null, null, RecordStatus.NORMAL, 0));
		dc.insertBabyInfo(new BabyInfo(2, "Leo", now - 10L * 24 * 60 * MIN, Gender.BOY, now, now, "", 0f, 0f,
				"", TimeZone.getDefault().getID(), null, null, RecordStatus.NORMAL, 0));
		// Both values are committed synchronously, so they are in place before any activity is
		// built.
		prefs().edit().putInt(BabyCarePlus.BABY_ID, 1).putInt("is_update", 99999).commit();
		return dc;
	}

	static Event event(DataCenter dc, int babyId, EventType type, EventStatus status, long start, long end,
			long duration) {
		Event e = new Event();
		e.setBabyID(babyId);
		e.setEventType(type);
		e.setEventStatus(status);
		e.setRecordStatus(RecordStatus.NORMAL);
		e.setStartTime(start);
		e.setEndTime(end);
		e.setCreateTime(start);
		e.setUpdateTime(System.currentTimeMillis());
		e.setDuration(duration);
		dc.insertEvent(e);
		// Returns the event as reloaded by the highest id, so the copy carries the database id
		// used in later comparisons.
		return dc.getEventByID(dc.getMaxEventId());
	}

	static BabyCareMain start(ActivityController<BabyCareMain> controller) {
		// Runs the main looper after setup so posted work, such as the pager creating its pages,
		// is done before the test reads views.
		BabyCareMain activity = controller.setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static BabyCareMain start() {
		// A new controller on each call, so each start() gives a new activity that reads the
		// current database and preferences.
		return start(Robolectric.buildActivity(BabyCareMain.class));
	}

	static Fragment page(BabyCareMain activity, int pageNum) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			// Pages are matched by their "pageNum" argument. Fragments of other types are skipped,
			// and a page that was never created fails the test.
			if (f instanceof MainActivityFragment && f.getArguments().getInt("pageNum") == pageNum) {
				return f;
			}
		}
		throw new AssertionError("no page " + pageNum);
	}

	/** Page 1 (favourites) or 2 (more), scrolled to, with its list. */
	static ListView list(BabyCareMain activity, int pageNum) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(pageNum);
		// Moving the pager and running the looper makes it create that page's fragment before
		// page() searches for it. The fragment's root view is the ListView.
		ShadowLooper.idleMainLooper();
		return (ListView) page(activity, pageNum).getView();
	}

	static int positionOf(ListView list, EventType type) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows use the EventType ordinal as their item id, and the first matching position is
			// returned.
			if (list.getAdapter().getItemId(i) == type.ordinal()) {
				return i;
			}
		}
		throw new AssertionError(type + " not listed");
	}

	static View row(ListView list, EventType type) {
		// Builds a new row view with no view to reuse, so it reflects the adapter's data at call
		// time. Tests call it again after a click to see the change.
		return list.getAdapter().getView(positionOf(list, type), null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The action bar's baby list. */
	static Spinner babyList(View view) {
		// Depth-first search of the view tree. The first Spinner found is taken as the baby list,
		// and null is returned if there is none.
		if (view instanceof Spinner) {
			return (Spinner) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Spinner found = babyList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Intent next(BabyCareMain activity) {
		// Takes the next intent from the shadow's queue of started activities; each call consumes
		// one, and null means none are left.
		return shadowOf(activity).getNextStartedActivity();
	}

	static AlertDialog alert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void firstStartWithEmptyDatabaseMakesDefaultBabyPromptAndReminders() {
		BabyCareMain activity = start();
		DataCenter dc = new DataCenter(app());

		// On an empty database the first start creates one baby with the baby_name string and
		// selects id 1. It also adds one reminder type per comma-separated entry of
		// EVENT_DISPLAY_INFO.
		assertEquals(1, dc.getBabyCount());
		assertEquals(activity.getString(R.string.baby_name), dc.getBabyInfoByID(1).getBabyName());
		assertEquals(1, prefs().getInt(BabyCarePlus.BABY_ID, -1));
		assertEquals(BabyCarePlus.EVENT_DISPLAY_INFO.split(",").length, dc.getAllReminderTypeInfo(1).getCount());

		AlertDialog firstUse = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The first-use dialog is found by its message among all shown dialogs, because
			// another dialog is shown as well and may be the latest.
			if (d instanceof AlertDialog && activity.getString(R.string.first_use_prompt)
					.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				firstUse = (AlertDialog) d;
			}
		}
		assertNotNull(firstUse);
		assertTrue(ShadowDialog.getShownDialogs().size() >= 2); // the what's-new tips come too
		firstUse.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent edit = next(activity);
		assertEquals(BabyInfoEdit.class.getName(), edit.getComponent().getClassName());
		// Its positive button opens BabyInfoEdit with IS_UPDATE set to true.
		assertTrue(edit.getBooleanExtra(BabyCarePlus.IS_UPDATE, false));
	}

	@Test
	public void screenShowsNameAgePagesAndRowsFromTheDatabase() {
		DataCenter dc = twoBabies();
		long now = System.currentTimeMillis();
		// The bottle ended 170 minutes ago, which the row shows as "2h 50m ago" (170 = 2 × 60 +
		// 50).
		event(dc, 1, EventType.BOTTLE, EventStatus.HAPPENDED_LASTEST, now - 180 * MIN, now - 170 * MIN, 10 * MIN);
		// The 7200-second interval is two hours, shown on the row as "2h 0m". The reminder is
		// active, with its alarm predicted 90 minutes ahead.
		Reminder reminder = new Reminder(0, 1, "Bottle reminder", 7200, false, true, (byte) 0, null,
				(byte) EventType.BOTTLE.ordinal(), 0, TimeZone.getDefault().getID());
		reminder.setPredictEndTime(now + 90 * MIN);
		dc.insertReminderInfo(reminder);

		BabyCareMain activity = start();

		assertEquals("Mia", babyList(activity.getWindow().getDecorView()).getSelectedItem());
		assertTrue(text(activity.getWindow().getDecorView(), R.id.baby_day).length() > 0);
		TabPageIndicator indicator = activity.findViewById(R.id.indicator);
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals(activity.getString(R.string.main_page_favorites),
				((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getPageTitle(1));
		assertTrue(indicator.isShown());

		ListView favourites = list(activity, 1);
		ListView more = list(activity, 2);
		assertEquals(8, favourites.getAdapter().getCount()); // the "##2" entries of the default display
		// The "more" page lists the five remaining types of the default display.
		assertEquals(5, more.getAdapter().getCount());
		View bottle = row(favourites, EventType.BOTTLE);
		assertEquals(activity.getString(R.string.bottle), text(bottle, R.id.item_name));
		assertTrue(text(bottle, R.id.item_record).matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
		assertEquals("2h 50m ago", text(bottle, R.id.item_now));
		assertTrue(text(bottle, R.id.item_remainder).startsWith("2h 0m, alarm at "));
		assertEquals(activity.getString(R.string.click_to_add_event),
				text(row(favourites, EventType.SLEEP), R.id.item_now));
	}

	@Test
	public void tappingARowWhileAnotherRunsAsksTimeConflictAndOpensTheEditor() {
		DataCenter dc = twoBabies();
		long now = System.currentTimeMillis();
		// A HAPPENDING sleep with end time 0 and no duration is a running event.
		Event sleep = event(dc, 1, EventType.SLEEP, EventStatus.HAPPENDING, now - 30 * MIN, 0, 0);
		BabyCareMain activity = start();
		ListView favourites = list(activity, 1);

		// the running type itself opens its editor on the running event
		int sleepAt = positionOf(favourites, EventType.SLEEP);
		// The click passes no view; the position and id are the row's as given by the adapter.
		favourites.performItemClick(null, sleepAt, favourites.getAdapter().getItemId(sleepAt));
		Intent editor = next(activity);
		assertEquals(SleepActivity.class.getName(), editor.getComponent().getClassName());
		// Tapping the running type opens its editor with the running event's id in the "id" extra.
		assertEquals(sleep.getEventID(), editor.getIntExtra("id", 0));

		int bottleAt = positionOf(favourites, EventType.BOTTLE);
		favourites.performItemClick(null, bottleAt, favourites.getAdapter().getItemId(bottleAt));
		// Tapping a different type while the sleep runs raises the time-conflict dialog first.
		assertEquals(activity.getString(R.string.time_conflict), shadowOf(alert()).getTitle().toString());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Pause
		ShadowLooper.idleMainLooper();

		// Its positive button pauses the running sleep. It then opens the bottle editor for a new
		// event: id -1, activityId 1, and the "num" preference set to 1.
		assertEquals(EventStatus.HAPPENDING_PAUSE, dc.getEventByID(sleep.getEventID()).getEventStatus());
		editor = next(activity);
		assertEquals(BottleActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(-1, editor.getIntExtra("id", 0));
		assertEquals(1, editor.getIntExtra("activityId", 0));
		assertEquals(1, prefs().getInt("num", -1));
	}

	@Test
	public void rowButtonsResumeAndFinishARunningEvent() {
		DataCenter dc = twoBabies();
		long now = System.currentTimeMillis();
		// A paused sleep started 30 minutes ago, paused 10 minutes ago, with 20 minutes of
		// duration recorded.
		Event sleep = event(dc, 1, EventType.SLEEP, EventStatus.HAPPENDING_PAUSE, now - 30 * MIN, now - 10 * MIN,
				20 * MIN);
		ListView favourites = list(start(), 1);

		View paused = row(favourites, EventType.SLEEP);
		assertEquals(View.VISIBLE, paused.findViewById(R.id.btn_continue).getVisibility());
		// Continue sets the event back to HAPPENDING. A row built afterwards hides the continue
		// button.
		paused.findViewById(R.id.btn_continue).performClick();
		assertEquals(EventStatus.HAPPENDING, dc.getEventByID(sleep.getEventID()).getEventStatus());

		View running = row(favourites, EventType.SLEEP);
		assertEquals(View.INVISIBLE, running.findViewById(R.id.btn_continue).getVisibility());
		// Stopping ends the event with HAPPENDED_LASTEST and an end time no earlier than this
		// test's now. The row then shows how long ago it ended.
		running.findViewById(R.id.btn_stop_pause).performClick();
		Event finished = dc.getEventByID(sleep.getEventID());
		assertEquals(EventStatus.HAPPENDED_LASTEST, finished.getEventStatus());
		assertTrue(finished.getEndTime() >= now);
		assertTrue(text(row(favourites, EventType.SLEEP), R.id.item_now).endsWith("ago"));
	}

	/** Long-presses the row of type and picks the menu entry titled by stringId. */
	static void longPressMenu(BabyCareMain activity, ListView list, EventType type, int stringId) {
		// Scrolls the row into view, because a ListView has child views only for visible rows. The
		// child index is the position minus the first visible position.
		list.setSelection(positionOf(list, type));
		ShadowLooper.idleMainLooper();
		View child = list.getChildAt(positionOf(list, type) - list.getFirstVisiblePosition());
		// The long press must be handled. Its menu appears as an AlertDialog list, and the entry
		// is matched by its title string.
		assertTrue(list.showContextMenuForChild(child));
		ShadowLooper.idleMainLooper();
		AlertDialog menu = alert();
		String title = activity.getString(stringId);
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
			if (title.equals(String.valueOf(menu.getListView().getAdapter().getItem(i)))) {
				shadowOf(menu).clickOnItem(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError(title + " not in the menu");
	}

	@Test
	public void longPressMenuSwitchesReminderMovesHidesAndOpensHistory() {
		DataCenter dc = twoBabies();
		BabyCareMain activity = start();
		// The display settings for baby 1 are stored under this key as comma-separated entries,
		// and the test checks the entry text after each change.
		String displayKey = "1all_event_type_display";

		longPressMenu(activity, list(activity, 1), EventType.BOTTLE, R.string.reminder_on);
		// The bottle's reminder is found through the app's event status info, then reloaded from
		// the database to see what was saved.
		Reminder bottle = ((BabyCarePlus) app()).getEventStatusInfo(EventType.BOTTLE).getReminder();
		bottle = dc.getReminderInfo(bottle.getReminderID());
		assertTrue(bottle.isActive());
		// Switching the reminder on sets its predicted end about two hours ahead, more than 119
		// minutes from now, and schedules an alarm.
		assertTrue(bottle.getPredictEndTime() > System.currentTimeMillis() + 119 * MIN);
		assertNotNull(shadowOf((android.app.AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm());

		// Each step starts a new activity, so its menu reflects the change the previous step
		// saved.
		activity = start();
		longPressMenu(activity, list(activity, 1), EventType.BOTTLE, R.string.reminder_off);
		assertFalse(dc.getReminderInfo(bottle.getReminderID()).isActive());

		activity = start();
		longPressMenu(activity, list(activity, 1), EventType.DIAPER, R.string.move_to_more);
		assertTrue(prefs().getString(displayKey, "").contains("2#1##1"));

		activity = start();
		longPressMenu(activity, list(activity, 2), EventType.HEALTH, R.string.move_to_favorites);
		assertTrue(prefs().getString(displayKey, "").contains("13#1##2"));

		activity = start();
		longPressMenu(activity, list(activity, 1), EventType.MOOD, R.string.hide_event);
		assertTrue(prefs().getString(displayKey, "").startsWith("12#0##2,"));

		activity = start();
		assertEquals(7, list(activity, 1).getAdapter().getCount()); // 8 - diaper + health - mood
		longPressMenu(activity, list(activity, 1), EventType.SLEEP, R.string.history);
		Intent history = next(activity);
		// Skips other started intents until the History one.
		while (history != null && !History.class.getName().equals(history.getComponent().getClassName())) {
			history = next(activity);
		}
		assertNotNull(history);
		// The "events_history" extra carries the ordinal of the row's type.
		assertEquals(EventType.SLEEP.ordinal(), history.getIntExtra("events_history", -1));
	}

	@Test
	public void switchingTheBabyFromTheActionBarList() {
		twoBabies();
		BabyCareMain activity = start();
		assertEquals(4, activity.getSupportActionBar().getNavigationItemCount()); // Mia, Leo, add, edit

		// Selecting index 1, Leo, commits baby 2, sets is_changed_baby and restarts BabyCareMain.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		ShadowLooper.idleMainLooper();

		assertEquals(2, prefs().getInt(BabyCarePlus.BABY_ID, -1));
		assertTrue(prefs().getBoolean("is_changed_baby", false));
		assertEquals(BabyCareMain.class.getName(), next(activity).getComponent().getClassName());
		// The restarted screen shows Leo, selected at index 1, with his age filled in.
		BabyCareMain leo = start();
		assertTrue(text(leo.getWindow().getDecorView(), R.id.baby_day).length() > 0);
		assertEquals(1, leo.getSupportActionBar().getSelectedNavigationIndex());

		leo.getSupportActionBar().setSelectedNavigationItem(2); // "Add baby"
		ShadowLooper.idleMainLooper();
		Intent add = next(leo);
		assertEquals(BabyInfoEdit.class.getName(), add.getComponent().getClassName());
		// A new baby opens the editor with IS_UPDATE false, unlike the first-use prompt.
		assertFalse(add.getBooleanExtra(BabyCarePlus.IS_UPDATE, true));
	}

	@Test
	public void tabBarAndFeaturesPageOpenTheirScreens() {
		twoBabies();
		BabyCareMain activity = start();
		Class<?>[] targets = { History.class, EventStatisticalComparison.class, DiaryBook.class, BabyGrowth.class };
		int[] tabs = { R.id.tabHistoryLinearLayout, R.id.tabStatisticsLinearLayout, R.id.tabDiaryLinearLayout,
				R.id.tabGrowthUpLinearLayout };
		// The two arrays are parallel. Each tab must start its screen with
		// FLAG_ACTIVITY_SINGLE_TOP set.
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			Intent intent = next(activity);
			assertEquals(targets[i].getName(), intent.getComponent().getClassName());
			assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		}
		activity.findViewById(R.id.tabHomeLinearLayout).performClick(); // already home
		// The home tab starts nothing while the main screen is already shown.
		assertEquals(null, next(activity));

		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
		View features = page(activity, 0).getView();
		features.findViewById(R.id.ibtn_feature_calender).performClick();
		Intent calendar = next(activity);
		assertEquals(DateWidget.class.getName(), calendar.getComponent().getClassName());
		// The calendar button passes activityId 1, the same value the bottle editor received.
		assertEquals(1, calendar.getIntExtra("activityId", 0));
		features.findViewById(R.id.ibtn_feature_photos).performClick();
		assertEquals(AddPhoto.class.getName(), next(activity).getComponent().getClassName());
		// The photos button also sets isFreshPhoto in the "savePhotoTemporary" preferences.
		assertTrue(app().getSharedPreferences("savePhotoTemporary", 0).getBoolean("isFreshPhoto", false));
		features.findViewById(R.id.ibtn_feature_reminder).performClick();
		assertEquals(ReminderManager.class.getName(), next(activity).getComponent().getClassName());
		features.findViewById(R.id.ibtn_feature_help).performClick();
		// The help button starts an ACTION_VIEW intent rather than an app screen.
		assertEquals(Intent.ACTION_VIEW, next(activity).getAction());

		features.findViewById(R.id.ibtn_feature_theme).performClick();
		// Picking the pink skin commits 1 under the key "1" and restarts BabyCareMain.
		alert().findViewById(R.id.pinkSkin).performClick();
		assertEquals(1, prefs().getInt("1", 0));
		assertEquals(BabyCareMain.class.getName(), next(activity).getComponent().getClassName());
	}

	@Test
	public void keepScreenOnHoldsTheScreenWakeLockWhileShown() {
		twoBabies();
		prefs().edit().putBoolean("keep_screen_on", true).commit();
		// Released before the activity starts, so the held state checked below comes from this
		// start.
		AlarmAlertWakeLock.release();
		ActivityController<BabyCareMain> controller = Robolectric.buildActivity(BabyCareMain.class);
		start(controller);

		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertNotNull(lock);
		assertTrue(lock.isHeld());
		// Pausing the activity releases the lock.
		controller.pause();
		assertFalse(lock.isHeld());
	}

	@Test
	public void statusBarIconShowsTheNearestReminder() {
		DataCenter dc = twoBabies();
		prefs().edit().putBoolean("show_icon_in_statusbar", true).commit();
		Reminder reminder = new Reminder(0, 1, "Bottle reminder", 7200, false, true, (byte) 0, null,
				(byte) EventType.BOTTLE.ordinal(), 0, TimeZone.getDefault().getID());
		reminder.setPredictEndTime(System.currentTimeMillis() + 90 * MIN);
		dc.insertReminderInfo(reminder);
		list(start(), 1);

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The status bar icon is posted with notification id 0. Its ticker is the reminder's name,
		// and its text starts with the alarm time.
		Notification shown = shadowOf(nm).getNotification(0);
		assertEquals("Bottle reminder", String.valueOf(shown.tickerText));
		assertTrue(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("alarm at "));
		// The notification is ongoing, so it stays in the status bar.
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// the boot path passes no texts: the manager reads the nearest reminder itself
		nm.cancelAll();
		new MyNotificationManager(app()).updateIconStatus(0, new Intent(app(), BabyCareMain.class), 2, 201326592,
				R.drawable.ic_stat_babycare, 4, null, null, null);
		// After cancelAll, the direct call posts id 0 again with the reminder's name as ticker.
		assertEquals("Bottle reminder", String.valueOf(shadowOf(nm).getNotification(0).tickerText));
	}
}
