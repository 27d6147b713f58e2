/*
 * Shared fixture for the history tests. Before each test it opens the app's DataCenter, inserts
 * one baby and commits her id as the current baby in the app preferences. It then inserts seven
 * events and a diary note at fixed offsets from yesterday's and today's day start. Helpers open
 * History, run the main looper, pick a day in the date picker and turn a page's list into
 * "item_type:text" strings that the subclasses assert on. After each test, FileProviderRoots is
 * reset.
 */
package com.telmelio.babycare.history;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telmelio.babycare.activity.History;
import com.telmelio.babycare.FileProviderRoots;
import com.telmelio.babycare.provider.BabyDiary;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.Gender;
import com.telmelio.babycare.provider.EnumManager.RecordStatus;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.HistoryDataFactory;
import com.telmelio.babycare.provider.HistoryFragment;
import com.telmelio.babycare.provider.HistoryViewpaeAdapter;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * One baby, Mia, with records on two days entered the way the editors save them: yesterday a
 * breastfeed, a poo diaper and a sleep; today a 120 ml bottle, a pee diaper, a sleep, 50 g of solid
 * food and a diary note.
 */
abstract class HistoryTestBase {
	/**
	 * Millisecond units for the offsets from a day start, for example 8 * HOUR = 28,800,000 ms.
	 */
	static final long MIN = 60 * 1000L;
	static final long HOUR = 60 * MIN;
	static final long DAY = 24 * HOUR;

	BabyCarePlus app;
	DataCenter data;
	SharedPreferences prefs;
	int babyId;
	/**
	 * Day-start timestamps set in setUp; every record and every expected uri is placed relative to
	 * them.
	 */
	long today;
	long yesterday;

	@Before
	public void setUpRecords() {
		app = (BabyCarePlus) RuntimeEnvironment.getApplication();
		// A static list, cleared so that entries from an earlier test in the same run do not
		// remain.
		ThemeSettings.activityList.clear();
		data = new DataCenter(app);
		data.openDataBase();
		long now = System.currentTimeMillis();
		data.insertBabyInfo(new BabyInfo(1, "Mia", now - 60 * DAY, Gender.GIRL, now, now, null, 0, 0, "", null, null,
				null, RecordStatus.NORMAL, 0));
		// The new baby's id is read back as the highest id and committed under BABY_ID before any
		// activity or factory is created.
		babyId = data.getBabyMaxId();
		prefs = app.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
		prefs.edit().putInt(BabyCarePlus.BABY_ID, babyId).commit();
		today = HistoryDataFactory.getDayStart(now);
		// Going 12 hours back from today's start lands in the middle of yesterday, so the day
		// start found is yesterday's even on a 23-hour day, where today - DAY would fall into the
		// day before.
		yesterday = HistoryDataFactory.getDayStart(today - 12 * HOUR);
		// The diaper subtypes are 2 for yesterday's poo and 1 for today's pee, which
		// getAllDayContent shows as "Diaper Pee" and the statistics count separately.
		addEvent(EventType.BREASTFEED, 1, yesterday + 8 * HOUR, yesterday + 8 * HOUR + 20 * MIN, 0);
		addEvent(EventType.DIAPER, 2, yesterday + 9 * HOUR, yesterday + 9 * HOUR, 0);
		addEvent(EventType.SLEEP, 1, yesterday + 13 * HOUR, yesterday + 14 * HOUR + 30 * MIN, 0);
		// The amounts show up as 120.00ml for the bottle and 50.00g for the solid food in the day
		// statistics.
		addEvent(EventType.BOTTLE, 1, today + 7 * HOUR, today + 7 * HOUR + 15 * MIN, 120);
		addEvent(EventType.DIAPER, 1, today + 7 * HOUR + 30 * MIN, today + 7 * HOUR + 30 * MIN, 0);
		addEvent(EventType.SLEEP, 1, today + 10 * HOUR, today + 11 * HOUR, 0);
		addEvent(EventType.SOLID, 1, today + 12 * HOUR, today + 12 * HOUR + 10 * MIN, 50);
		// The 09:00 note goes through insertBabyNote, not insertEvent. It appears as the "0" row
		// "First smile".
		data.insertBabyNote(new BabyDiary(0, babyId, (byte) EventType.DIARY.ordinal(), today + 9 * HOUR, now,
				"First smile", (byte) 0, null, null, (byte) 0, null, null, today + 9 * HOUR));
	}

	@After
	public void forgetFileProviderRoots() {
		FileProviderRoots.forget();
	}

	Event addEvent(EventType type, int subType, long start, long end, float amount) {
		Event event = new Event();
		event.setBabyID(babyId);
		event.setEventType(type);
		event.setSubType(subType);
		event.setStartTime(start);
		event.setEndTime(end);
		event.setAmount(amount);
		// Every fixture event is saved as finished, the status a running event reaches when it is
		// stopped on the main screen.
		event.setEventStatus(EventStatus.HAPPENDED_LASTEST);
		event.setRecordStatus(RecordStatus.NORMAL);
		event.setCreateTime(start);
		event.setUpdateTime(start);
		data.insertEvent(event);
		// The id is read back as the highest event id after the insert, so tests can match the
		// returned event against query results.
		event.setEventID(data.getMaxEventId());
		return event;
	}

	static void idle() {
		// Runs every task queued on the main looper, such as fragment loads and click handlers,
		// which Robolectric's paused looper would otherwise leave pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	History openHistory(Intent intent) {
		// setup() takes the activity through create, start and resume; idle() then runs what those
		// callbacks posted.
		History history = Robolectric.buildActivity(History.class, intent).setup().get();
		idle();
		return history;
	}

	/** Taps the selected day's tab again and picks the day of time in the date picker. */
	static void pickDay(History history, long time) {
		((ViewGroup) ((ViewGroup) history.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(1).performClick();
		// The tab click opens a date picker, which is taken as the most recently shown dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar picked = Calendar.getInstance();
		picked.setTimeInMillis(time);
		// Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so the fields pass
		// straight through.
		picker.updateDate(picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The list of History page 1 (the day), 2 (earlier records) or 3 (one category). */
	static ListView list(Activity history, int page) {
		androidx.viewpager.widget.ViewPager pager = history.findViewById(R.id.pager);
		HistoryViewpaeAdapter adapter = (HistoryViewpaeAdapter) pager.getAdapter();
		// Any page number other than 1 or 2 selects the category fragment.
		HistoryFragment fragment = page == 1 ? adapter.mHistoryToday : page == 2 ? adapter.mHistoryEarlier
				: adapter.mCategoryShow;
		// The fragment must already have a view, meaning the pager has created that page.
		return fragment.getView().findViewById(R.id.history_list);
	}

	/** The rows of a History list as "item_type:text" lines. */
	@SuppressWarnings("unchecked")
	static List<String> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each adapter item must be a Map. A missing key prints as "null" in the joined line.
			Map<String, Object> item = (Map<String, Object>) adapter.getItem(i);
			rows.add(item.get("item_type") + ":" + item.get("text"));
		}
		return rows;
	}
}
