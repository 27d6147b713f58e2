/*
 * Base for the growth tests under RobolectricTestRunner. Before each test it fetches the app,
 * opens a DataCenter on it and gets the app's preferences. Its helpers write babies, events,
 * breastfeeds and life records straight into that store, and then open screens, type, tap, answer
 * dialogs and read chart datasets. open, tap, answer, tapRow and check idle the main looper after
 * acting, so dialogs and started intents are in place before the next assertion. settle also
 * sleeps to give work off the main thread time to finish. Times are epoch milliseconds in the
 * default time zone.
 */
package com.telmelio.babycare.growth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.BreastAndPumpingMilk;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.LifeRecord;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A fresh app with one baby, and the few steps the growth tests take as a user: open a screen
 * with the intent the app sends, type, tap, answer a dialog.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GrowthTestBase {
	/**
	 * These are long, so int counts multiplied by them, as in 90 * DAY or minutes * MIN, are
	 * computed in long and do not overflow.
	 */
	static final long MIN = 60 * 1000L;
	static final long HOUR = 60 * MIN;
	static final long DAY = 24 * HOUR;

	BabyCarePlus app;
	DataCenter dataCenter;
	SharedPreferences prefs;

	@Before
	public void setUpApp() {
		app = (BabyCarePlus) RuntimeEnvironment.getApplication();
		// openDataBase must run before any insert or query on this DataCenter.
		dataCenter = new DataCenter(app);
		dataCenter.openDataBase();
		// These are the app's own preferences, so values written here are read by the screens
		// under test.
		prefs = app.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Stores a baby as BabyInfoEdit does and makes it the current one. */
	int addBaby(String name, long birth, EnumManager.Gender gender, long due) {
		// The current time is used as both the create and update time of the baby.
		long now = System.currentTimeMillis();
		dataCenter.insertBabyInfo(new BabyInfo(0, name, birth, gender, now, now, "", 0f, 0f, "",
				TimeZone.getDefault().getID(), null, null, EnumManager.RecordStatus.NORMAL, due));
		// The id read after the insert is the one stored as the current baby and returned.
		int id = dataCenter.getBabyID();
		prefs.edit().putInt(BabyCarePlus.BABY_ID, id).commit();
		return id;
	}

	static long date(int year, int month, int day, int hour) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field, so the result has no leftover minutes, seconds or
		// milliseconds from now.
		c.clear();
		// The month argument is one-based and Calendar's is zero-based: date(2024, 3, 25, 8) is 25
		// March 2024 at 08:00 local time.
		c.set(year, month - 1, day, hour, 0);
		return c.getTimeInMillis();
	}

	/** The middle of the part of today that has passed: a time that is today and not later than now. */
	static long earlierToday() {
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		// At 14:00 this gives 07:00; just after midnight it gives a time just after midnight.
		return midnight.getTimeInMillis() + (System.currentTimeMillis() - midnight.getTimeInMillis()) / 2;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs the activity through create, start, resume and visible; idling then runs
		// the work it posted.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the screen named by an intent the app started. */
	static Activity open(Intent started) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
		return open(screen, started);
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Lets background work (AsyncTask, Filter) finish and its results reach the screen. */
	static void settle() throws InterruptedException {
		// 20 rounds of 25 ms give about half a second, and idling after each sleep lets posted
		// results reach the views.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			idle();
		}
	}

	/**
	 * Unlike tap, this does not idle, since it only sets the field's text.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static AlertDialog dialog() {
		// The cast fails if the latest dialog is not an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void answer(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	static Intent nextStarted(Activity activity) {
		// Each call takes the next intent from Robolectric's queue, and returns null once the
		// queue is empty.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Some app that takes shared text, so the screens' share actions find a receiver. */
	void installShareTarget() {
		// The package and class names only need to resolve; nothing starts that activity.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "mail.app";
		info.activityInfo.name = "mail.app.Compose";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	static void tapRow(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// The row view and item id come from the adapter, as on a real tap, so the click listener
		// sees the same arguments.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
		idle();
	}

	static void assertTexts(Activity screen, int[] ids, String... expected) {
		for (int i = 0; i < ids.length; i++) {
			// The text is trimmed, so padding in the views does not affect the comparison.
			assertEquals(expected[i], text(screen, ids[i]).trim());
		}
	}

	/**
	 * Only the left side is filled, so the total equals the left duration; the other helpers set
	 * the same event and record status.
	 */
	void breastfeed(int baby, long start, int minutes) {
		BreastAndPumpingMilk breast = new BreastAndPumpingMilk();
		breast.setBabyID(baby);
		breast.setEventType(EventType.BREASTFEED);
		breast.setEventStatus(EnumManager.EventStatus.HAPPENDED_LASTEST);
		breast.setRecordStatus(EnumManager.RecordStatus.NORMAL);
		breast.setStartTime(start);
		breast.setEndTime(start + minutes * MIN);
		breast.setCreateTime(start);
		breast.setUpdateTime(start);
		breast.setLeftBreastDuration(minutes * MIN);
		breast.setLeftRightTotalDuration(minutes * MIN);
		dataCenter.insertBreast(breast);
	}

	/**
	 * The end time is start plus minutes, the duration is the same span, and the amount is stored
	 * as given.
	 */
	void event(int baby, EventType type, int subType, long start, int minutes, float amount) {
		Event event = new Event();
		event.setBabyID(baby);
		event.setEventType(type);
		event.setSubType(subType);
		event.setEventStatus(EnumManager.EventStatus.HAPPENDED_LASTEST);
		event.setRecordStatus(EnumManager.RecordStatus.NORMAL);
		event.setStartTime(start);
		event.setEndTime(start + minutes * MIN);
		event.setCreateTime(start);
		event.setUpdateTime(start);
		event.setDuration(minutes * MIN);
		event.setAmount(amount);
		dataCenter.insertEvent(event);
	}

	void record(int baby, long time, float kg, float cm, float headCm) {
		// The measured time is used as both record times, and the note text is empty.
		dataCenter.insertLifeRecord(new LifeRecord(0, baby, time, time, kg, cm, headCm, ""));
	}

	static XYMultipleSeriesDataset dataset(Activity chart) {
		// The chart layout's first child is the GraphicalView, so the dataset reflects what the
		// screen last drew.
		LinearLayout layout = (LinearLayout) chart.findViewById(R.id.chart);
		return ((GraphicalView) layout.getChildAt(0)).getChart().getDataset();
	}

	static void check(Activity activity, int group, int button) {
		((RadioGroup) activity.findViewById(group)).check(button);
		idle();
	}

	static void assertSeries(XYSeries series, double[] x, double[] y) {
		// The counts are checked first, so a series that is too short fails here rather than with
		// an index error.
		assertEquals(x.length, series.getItemCount());
		for (int i = 0; i < x.length; i++) {
			assertEquals(x[i], series.getX(i), 0.0001);
			assertEquals(y[i], series.getY(i), 0.0001);
		}
	}
}
