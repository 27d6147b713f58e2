/*
 * Each test builds data through MainScreenTest's static helpers, starts the main screen, then
 * reads single rows of list 1 (called favourites here) and checks their text, visibility and
 * colours as ListAdapter.getView drew them. twoBabies supplies the DataCenter, event and
 * insertReminderInfo add the records, and row picks the row for an event type. Event times are set
 * relative to the clock, so minute counts can be asserted exactly. Clock times are matched only by
 * their shape.
 */
package com.telmelio.babycare.main;

import static com.telmelio.babycare.main.MainScreenTest.MIN;
import static com.telmelio.babycare.main.MainScreenTest.app;
import static com.telmelio.babycare.main.MainScreenTest.event;
import static com.telmelio.babycare.main.MainScreenTest.list;
import static com.telmelio.babycare.main.MainScreenTest.prefs;
import static com.telmelio.babycare.main.MainScreenTest.row;
import static com.telmelio.babycare.main.MainScreenTest.start;
import static com.telmelio.babycare.main.MainScreenTest.text;
import static com.telmelio.babycare.main.MainScreenTest.twoBabies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.babycare.activity.Preferences;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.ListAdapter;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * The status rules of a main-list row (ListAdapter.getView): running, paused and finished
 * events, the time since the last record, and the reminder countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class RowStatusTest {

	/**
	 * Shape of a clock time such as 09:05; the actual digits depend on the current time and time
	 * zone.
	 */
	static final String HHMM = "\\d\\d:\\d\\d";

	@Test
	public void runningAndPausedEventsShowElapsedAndPausedTimeWithTheirButtons() {
		DataCenter dc = twoBabies();
		// Times are offset from this instant; the extra 5000 ms puts each elapsed time a few
		// seconds past the whole minute, so the expected minute count holds while the test runs.
		long now = System.currentTimeMillis();
		event(dc, 1, EventType.SLEEP, EventStatus.HAPPENDING, now - 30 * MIN - 5000, 0, 0);
		// For a paused event the two trailing values are the pause instant and the time run: 30m
		// elapsed minus 20m run gives the 10m paused value.
		event(dc, 1, EventType.BOTTLE, EventStatus.HAPPENDING_PAUSE, now - 30 * MIN - 5000, now - 10 * MIN,
				20 * MIN);
		event(dc, 1, EventType.OTHER, EventStatus.HAPPENDING, now - 5 * MIN - 5000, 0, 0);
		// Events must be written before the screen starts so the list is built from them.
		ListView favourites = list(start(), 1);

		View running = row(favourites, EventType.SLEEP);
		assertEquals("30m", text(running, R.id.item_now));
		assertTrue(text(running, R.id.item_info).matches("from " + HHMM + ".*"));
		assertEquals(View.VISIBLE, running.findViewById(R.id.btn_stop_pause).getVisibility());
		assertEquals(View.INVISIBLE, running.findViewById(R.id.btn_continue).getVisibility());
		assertEquals(View.INVISIBLE, running.findViewById(R.id.paused_time).getVisibility());

		View paused = row(favourites, EventType.BOTTLE);
		// A paused row still counts from the start, so it reads 30m like the running one.
		assertEquals("30m", text(paused, R.id.item_now));
		assertEquals("10m", text(paused, R.id.paused_time_value)); // elapsed minus the time run
		assertEquals(View.VISIBLE, paused.findViewById(R.id.paused_time).getVisibility());
		assertEquals(View.VISIBLE, paused.findViewById(R.id.btn_continue).getVisibility());
		// The cast assumes the paused area's background is a plain colour drawable.
		assertEquals(app().getColor(R.color.pause_gray),
				((ColorDrawable) paused.findViewById(R.id.paused_layout).getBackground()).getColor());

		// OTHER finishes from its own button, shown while its paused area stays hidden
		View other = row(favourites, EventType.OTHER);
		assertEquals(View.VISIBLE, other.findViewById(R.id.btn_other_stop).getVisibility());
		assertEquals(View.INVISIBLE, other.findViewById(R.id.btn_stop_pause).getVisibility());
	}

	@Test
	public void finishedEventsShowTheirRecordAndTimeSinceFromStartOrEnd() {
		DataCenter dc = twoBabies();
		long now = System.currentTimeMillis();
		// Started 300 min ago, ended 180 min 5 s ago, run 120 min: the record reads start-end plus
		// 2h 0m.
		event(dc, 1, EventType.SLEEP, EventStatus.HAPPENDED_LASTEST, now - 300 * MIN, now - 180 * MIN - 5000,
				120 * MIN);
		// No end instant or duration, so the record shows a single time and the count runs from
		// the start: 90 min reads 1h 30m.
		event(dc, 1, EventType.DIAPER, EventStatus.HAPPENDED_LASTEST, now - 90 * MIN - 5000, 0, 0);
		// Ended 40 min 5 s ago and started 60 min 5 s ago, so the two calculation settings give
		// 40m and 1h 0m.
		event(dc, 1, EventType.BREASTFEED, EventStatus.HAPPENDED_LASTEST, now - 60 * MIN - 5000,
				now - 40 * MIN - 5000, 20 * MIN);
		// both sides: 15 minutes left, 5 minutes right
		DataCenter.getSQLITE_OPENHELPER().getWritableDatabase().execSQL(
				"UPDATE events SET sub_type=5, left_duration=?, right_duration=? WHERE event_type=?",
				new Object[] { 15 * MIN, 5 * MIN, EventType.BREASTFEED.ordinal() });
		ListView favourites = list(start(), 1);

		View sleep = row(favourites, EventType.SLEEP);
		assertTrue(text(sleep, R.id.item_record).matches(HHMM + "-" + HHMM + ".*: 2h 0m"));
		assertEquals("3h 0m ago", text(sleep, R.id.item_now)); // sleep counts from its end
		assertEquals(View.INVISIBLE, sleep.findViewById(R.id.btn_stop_pause).getVisibility());

		View diaper = row(favourites, EventType.DIAPER);
		// The lookahead rejects a dash and digit after the time, so no end time may follow.
		assertTrue(text(diaper, R.id.item_record).matches(HHMM + "(?!-\\d).*"));
		assertEquals("1h 30m ago", text(diaper, R.id.item_now)); // other types count from the start

		assertEquals("40m ago", text(row(favourites, EventType.BREASTFEED), R.id.item_now)); // default: end
		// The L and R parts come from the left and right durations written by the UPDATE above.
		assertTrue(text(row(favourites, EventType.BREASTFEED), R.id.item_record).endsWith(", L 15m&R 5m"));
		// The same list is read again after this, so the new setting takes effect without
		// restarting the screen.
		prefs().edit().putInt(Preferences.FEED_CALCULATE_METHOD, 0).commit();
		assertEquals("1h 0m ago", text(row(favourites, EventType.BREASTFEED), R.id.item_now)); // 0: start
	}

	@Test
	public void reminderCountdownShowsIntervalAndAlarmTimeOnlyWhileActive() {
		DataCenter dc = twoBabies();
		// An interval of 5400 is shown as 1h 30m, so it is counted in seconds.
		Reminder reminder = new Reminder(0, 1, "Solid reminder", 5400, false, true, (byte) 0, null,
				(byte) EventType.SOLID.ordinal(), 0, TimeZone.getDefault().getID());
		reminder.setPredictEndTime(System.currentTimeMillis() + 60 * MIN);
		dc.insertReminderInfo(reminder);
		ListView favourites = list(start(), 1);

		TextView active = row(favourites, EventType.SOLID).findViewById(R.id.item_remainder);
		assertTrue(active.getText().toString().matches("1h 30m, alarm at \\d\\d " + HHMM));
		// An active reminder is drawn in item_green; the switched-off one below is drawn in
		// item_gray.
		assertEquals(app().getColor(R.color.item_green), active.getCurrentTextColor());

		TextView inactive = row(favourites, EventType.BOTTLE).findViewById(R.id.item_remainder);
		assertEquals("2h 0m", inactive.getText().toString()); // the default reminder, switched off
		assertEquals(app().getColor(R.color.item_gray), inactive.getCurrentTextColor());
	}

	@Test
	public void withNoBabyEveryRowAsksToAddOne() {
		prefs().edit().putInt(BabyCarePlus.BABY_ID, 0).commit();
		// Built directly, without starting the activity, so only the no-baby path is exercised.
		ListAdapter adapter = new ListAdapter(app(), true, 0);
		View row = adapter.getView(0, null, null);
		assertEquals(app().getString(R.string.click_to_add_event), text(row, R.id.item_now));
		assertEquals("", text(row, R.id.item_remainder));
	}
}
