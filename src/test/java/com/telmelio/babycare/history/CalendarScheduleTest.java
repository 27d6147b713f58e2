/*
 * Drives the History, DateWidget, SelectEventInCalendar and Schedular activities under
 * Robolectric, using the events stored for `today` and `yesterday`. Robolectric does not launch
 * activities, so each step takes the next started intent from the shadow and builds the target
 * activity from it by hand. The chooser stores each picked record type as an int under
 * `BabyCarePlus.EVENTINDER` plus a slot index, starting at slot 0, and a slot that is not set
 * reads as the -1 default. The calendar draws its day markers from those slots, and tapping a day
 * reopens History on that day.
 */
package com.telmelio.babycare.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.babycare.activity.DateWidget;
import com.telmelio.babycare.activity.History;
import com.telmelio.babycare.activity.Schedular;
import com.telmelio.babycare.activity.SelectEventInCalendar;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarScheduleTest extends HistoryTestBase {

	private static void clickRow(ListView list, int position) {
		// Gets the row's view from the adapter and passes it to `performItemClick`, so the list's
		// item listener runs as on a real tap; the position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The position of a day in the calendar grid, going back a month when it is not shown. */
	private static int cellOf(DateWidget calendar, long day) {
		GridView grid = calendar.findViewById(R.id.calendar_grid);
		// Compares each cell's `Calendar` millis with `day` exactly, so `day` has to be the same
		// instant a cell holds; null items are passed over.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Calendar cell = (Calendar) grid.getAdapter().getItem(i);
			if (cell != null && cell.getTimeInMillis() == day) {
				return i;
			}
		}
		// When the day is not in the shown month, goes back one month and searches again, so `day`
		// has to lie in the shown month or an earlier one.
		calendar.findViewById(R.id.btn_prev_month).performClick();
		return cellOf(calendar, day);
	}

	private static int markers(DateWidget calendar, int position) {
		GridView grid = calendar.findViewById(R.id.calendar_grid);
		View cell = grid.getAdapter().getView(position, null, grid);
		int shown = 0;
		// Counts how many of the four marker views are visible, so the result lies between 0 and
		// 4: one for each chosen type that has records on that day.
		for (int id : new int[] { R.id.cell_marker0, R.id.cell_marker1, R.id.cell_marker2, R.id.cell_marker3 }) {
			shown += cell.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void calendarMarksDaysOfTheChosenTypesAndOpensThePickedDayInHistory() {
		History history = openHistory(new Intent(app, History.class));
		history.findViewById(R.id.img_calendar).performClick();
		Intent toCalendar = shadowOf(history).getNextStartedActivity();
		// The calendar button passes `activityId` 2 and finishes History, so the calendar is built
		// from this intent rather than on top of History.
		assertEquals(2, toCalendar.getIntExtra("activityId", 0));
		assertTrue(history.isFinishing());
		ActivityController<DateWidget> controller = Robolectric.buildActivity(DateWidget.class, toCalendar).setup();
		DateWidget calendar = controller.get();

		// choose the marked types: sleep (1) and bottle (4)
		calendar.findViewById(R.id.btn_select_event).performClick();
		Intent toChooser = shadowOf(calendar).getNextStartedActivity();
		assertEquals(SelectEventInCalendar.class.getName(), toChooser.getComponent().getClassName());
		SelectEventInCalendar chooser = Robolectric.buildActivity(SelectEventInCalendar.class, toChooser).setup().get();
		ListView types = chooser.findViewById(R.id.listview_select_event_calendar);
		clickRow(types, 1);
		clickRow(types, 4);
		chooser.findViewById(R.id.btn_sure).performClick();
		// Rows 1 and 4 are saved in slots 0 and 1 in the order they were tapped, and slot 2 stays
		// unset.
		assertEquals(1, prefs.getInt(BabyCarePlus.EVENTINDER + 0, -1));
		assertEquals(4, prefs.getInt(BabyCarePlus.EVENTINDER + 1, -1));
		assertEquals(-1, prefs.getInt(BabyCarePlus.EVENTINDER + 2, -1));

		// Pausing and resuming makes the calendar read the new slots again; the markers are
		// counted only after this.
		controller.pause().resume();
		// Today has both a sleep and a bottle, so it gets two markers; yesterday has a sleep but
		// no bottle, so it gets one.
		assertEquals(2, markers(calendar, cellOf(calendar, today)));
		int yesterdayCell = cellOf(calendar, yesterday);
		assertEquals(1, markers(calendar, yesterdayCell));

		GridView grid = calendar.findViewById(R.id.calendar_grid);
		// Tapping a grid cell starts History with `SelectedTime` set to that day's start and
		// `setviewpageposition` true.
		grid.performItemClick(grid.getAdapter().getView(yesterdayCell, null, grid), yesterdayCell, yesterdayCell);
		Intent toHistory = shadowOf(calendar).getNextStartedActivity();
		assertEquals(yesterday, toHistory.getLongExtra("SelectedTime", 0));
		assertTrue(toHistory.getBooleanExtra("setviewpageposition", false));
		History onDay = openHistory(toHistory);
		List<String> day = rows(list(onDay, 1));
		// no note that day, then its three events
		assertEquals(4, day.size());
		// Row 1 and row 3 hold the first and last of yesterday's events, and they are matched by
		// the end of the row text.
		assertTrue(day.get(1), day.get(1).endsWith("Sleep"));
		assertTrue(day.get(3), day.get(3).endsWith("Breastfeed"));
	}

	@Test
	public void chooserFromTheCalendarTakesAtMostFourTypes() {
		// This flag puts the chooser in calendar mode, which caps the selection at four types.
		prefs.edit().putBoolean(BabyCarePlus.IS_FROM_CALENDAR, true).commit();
		SelectEventInCalendar chooser = Robolectric.buildActivity(SelectEventInCalendar.class).setup().get();
		ListView types = chooser.findViewById(R.id.listview_select_event_calendar);
		for (int i = 0; i < 5; i++) {
			clickRow(types, i);
		}
		assertTrue(ShadowToast.showedToast("At most 4 kinds of records can be marked"));
		chooser.findViewById(R.id.btn_sure).performClick();
		// Types 0 to 3 fill slots 0 to 3; the fifth tap is refused with a toast, so slot 4 stays
		// empty.
		assertEquals(3, prefs.getInt(BabyCarePlus.EVENTINDER + 3, -1));
		assertEquals(-1, prefs.getInt(BabyCarePlus.EVENTINDER + 4, -1));
	}

	@Test
	public void fullChooserClearsEverySlotItNoLongerFills() {
		// the calendar chooser rewrote slots 0 to 3; slots 4 and 5 are left from the full chooser
		int[] slots = { 0, 1, 2, 5, 4, 5 };
		for (int i = 0; i < slots.length; i++) {
			prefs.edit().putInt(BabyCarePlus.EVENTINDER + i, slots[i]).commit();
		}
		// The chooser is built without the calendar flag, so it runs as the full chooser and
		// starts from the six preset slots.
		SelectEventInCalendar chooser = Robolectric.buildActivity(SelectEventInCalendar.class).setup().get();
		clickRow(chooser.findViewById(R.id.listview_select_event_calendar), 4);
		chooser.findViewById(R.id.btn_sure).performClick();
		// After the row 4 tap, slot 3 still holds 5 and slot 4 falls back to the -1 default, so a
		// slot past the end of the new list is removed rather than left with its old value.
		assertEquals(5, prefs.getInt(BabyCarePlus.EVENTINDER + 3, -1));
		assertEquals(-1, prefs.getInt(BabyCarePlus.EVENTINDER + 4, -1));
	}

	private static List<String> scheduleRows(Schedular schedule) {
		ListView list = schedule.findViewById(R.id.schedular_list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The time view of each row holds both the time or time span and the type name, as in
			// "07:00-07:15 Bottle".
			rows.add(((TextView) row.findViewById(R.id.schedular_item_time)).getText().toString());
		}
		return rows;
	}

	@Test
	public void scheduleShowsTheDayEventsInTimeOrder() {
		History history = openHistory(new Intent(app, History.class));
		history.findViewById(R.id.img_scheduler).performClick();
		Intent toSchedule = shadowOf(history).getNextStartedActivity();
		Schedular schedule = Robolectric.buildActivity(Schedular.class, toSchedule).setup().get();
		List<String> rows = scheduleRows(schedule);
		// Today's four events are listed by start time; events with a length show start and end,
		// while a moment such as a diaper shows one time.
		assertEquals(4, rows.size());
		assertEquals("07:00-07:15 Bottle", rows.get(0));
		assertEquals("07:30 Diaper", rows.get(1));
		assertEquals("10:00-11:00 Sleep", rows.get(2));
		assertEquals("12:00 Solid food", rows.get(3));

		// The previous button moves the schedule back one day, to yesterday's three events, which
		// begin with the 08:00 breastfeed.
		schedule.findViewById(R.id.btn_schedular_prev).performClick();
		rows = scheduleRows(schedule);
		assertEquals(3, rows.size());
		assertEquals("08:00-08:20 Breastfeed", rows.get(0));
	}
}
