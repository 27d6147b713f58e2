/*
 * Drives the shared editor screens through their options menu and the modes the open helper takes.
 * The third argument decides both the kind of save and the next screen: 1 from the main list, 2
 * edits in place or opens from History, 3 inserts a duplicate of the given record. Menu items are
 * clicked through the Robolectric activity shadow, and the intents that were started are inspected
 * for their target class and extras. Dialogs are answered through the helper that presses a button
 * on the last dialog shown.
 */
package com.telmelio.babycare.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.BreastActivity;
import com.telmelio.babycare.activity.EventStatisticalCharts;
import com.telmelio.babycare.activity.History;
import com.telmelio.babycare.activity.HygieneActivity;
import com.telmelio.babycare.activity.OtherActivity;
import com.telmelio.babycare.activity.SleepActivity;
import com.telmelio.babycare.provider.BreastAndPumpingMilk;
import com.telmelio.babycare.provider.EnumManager.BreastOrPumpingStatus;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.RecordStatus;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5: the editor menu (copy the last record, history, chart), editing and duplicating an
 * existing record, Delete, where the editor goes after a save, and the offer to continue a paused
 * other activity.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorMenuTest extends EditorTestSupport {

	@Test
	public void copyLastRecordTakesTypeAndNoteIntoANewRecord() {
		long start = minutesAgo(120).getTimeInMillis();
		// The insert helper takes type, status, start, end, duration, sub-type and note, and
		// returns the new id.
		int first = insert(EventType.OTHER, EventStatus.HAPPENDED_LASTEST, start, start + 30 * MIN, 30 * MIN, 2, "park");
		// The application's per-type state is cleared and reloaded so that it holds this record
		// before the editor opens.
		app.clear();
		app.loadEventInfos();
		Activity other = open(OtherActivity.class, -1, 1, null);

		// Copying shows a toast and fills in the last record's sub-type 2 (tummy time) and its
		// note. The save then makes a new row, id first + 1, rather than changing the old one.
		shadowOf(other).clickMenuItem(R.id.copy_last_record);
		idle();
		assertEquals(app.getString(R.string.duplicated_from_the_last_record), ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.tummy_time), text(other, R.id.button_sub_type));
		assertEquals("park", text(other, R.id.button_write_note));
		click(other, R.id.button_finish);
		click(other, R.id.button_ok);

		Event copy = lastEvent();
		assertEquals(first + 1, copy.getEventID());
		assertEquals(2, copy.getSubType());
		assertEquals("park", copy.getNote());
	}

	@Test
	public void historyAndChartOpenForTheEditorsType() {
		Activity sleep = open(SleepActivity.class, -1, 1, null);
		// The history intent carries SLEEP's ordinal under history_category_type. The chart
		// intent's showEventType value is checked as a literal number: 4 here, 0 for
		// breastfeeding.
		shadowOf(sleep).clickMenuItem(R.id.menu_chart_history);
		Intent history = shadowOf(sleep).getNextStartedActivity();
		assertEquals(History.class, classOf(history));
		assertEquals(EventType.SLEEP.ordinal(), history.getIntExtra("history_category_type", -1));
		shadowOf(sleep).clickMenuItem(R.id.menu_sitch_chart);
		Intent chart = shadowOf(sleep).getNextStartedActivity();
		assertEquals(EventStatisticalCharts.class, classOf(chart));
		assertEquals(4, chart.getIntExtra("showEventType", -1));

		Activity breast = open(BreastActivity.class, -1, 1, null);
		shadowOf(breast).clickMenuItem(R.id.menu_sitch_chart);
		assertEquals(0, shadowOf(breast).getNextStartedActivity().getIntExtra("showEventType", -1));

		Activity bath = open(HygieneActivity.class, -1, 1, null);
		shadowOf(bath).clickMenuItem(R.id.menu_chart_history);
		assertEquals(EventType.HYGIENE.ordinal(),
				shadowOf(bath).getNextStartedActivity().getIntExtra("history_category_type", -1));

		// The other-activity editor has no chart.
		Activity other = open(OtherActivity.class, -1, 1, null);
		// The menu is built directly so the test can check which items exist without clicking
		// them.
		RoboMenu menu = new RoboMenu(other);
		other.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.copy_last_record));
		assertNull(menu.findItem(R.id.menu_sitch_chart));
	}

	@Test
	public void existingRecordIsEditedFromHistoryAndDuplicated() {
		long start = yesterdayAt(20, 0).getTimeInMillis();
		int id = insert(EventType.SLEEP, EventStatus.HAPPENDED_LASTEST, start, start + 120 * MIN, 110 * MIN, 0, "");

		// Mode 2 edits in place: the highest id is unchanged, the stored 110-minute duration
		// survives the note edit, and the editor returns to History.
		Activity edit = open(SleepActivity.class, id, 2, null);
		click(edit, R.id.button_write_note);
		typeInDialog("woke once");
		click(edit, R.id.button_ok);
		Event edited = data.getEventByID(id);
		assertEquals(id, data.getMaxEventId());
		assertEquals("woke once", edited.getNote());
		assertEquals(110 * MIN, edited.getDuration());
		assertEquals(History.class, nextStarted(edit));

		// Mode 3 saves a copy with id + 1 and the same start, leaving the original and its note
		// untouched.
		Activity duplicate = open(SleepActivity.class, id, 3, null);
		click(duplicate, R.id.button_ok);
		assertEquals(id + 1, data.getMaxEventId());
		assertEquals(start, data.getEventByID(id + 1).getStartTime());
		assertEquals("woke once", data.getEventByID(id).getNote());
		assertEquals(History.class, nextStarted(duplicate));
	}

	@Test
	public void runningBreastfeedIsDeleted() {
		// A running left-side feed is stored directly so that the Delete path runs on a HAPPENDING
		// breastfeed.
		BreastAndPumpingMilk running = new BreastAndPumpingMilk();
		long start = minutesAgo(10).getTimeInMillis();
		running.setBabyID(prefs.getInt("babyid", 1));
		running.setEventType(EventType.BREASTFEED);
		running.setRecordStatus(RecordStatus.NORMAL);
		running.setEventStatus(EventStatus.HAPPENDING);
		running.setSubType(1);
		running.setStartTime(start);
		running.setLeftBreastStartTime(start);
		running.setUpdateTime(start);
		running.setLeftBreastStatus(BreastOrPumpingStatus.ONGOING);
		running.setRightBreastStatus(BreastOrPumpingStatus.STOP);
		data.insertBreast(running);
		int id = data.getMaxEventId();

		Activity breast = open(BreastActivity.class, id, 1, null);
		click(breast, R.id.delete_record);
		// Confirming the dialog removes the row, so getEventByID returns null, and the editor
		// returns to the main list.
		press(lastDialog(), DialogInterface.BUTTON_POSITIVE);
		assertNull(data.getEventByID(id));
		assertEquals(BabyCareMain.class, nextStarted(breast));
	}

	@Test
	public void saveOffersToContinueAPausedOtherActivity() {
		long start = minutesAgo(90).getTimeInMillis();
		int paused = insert(EventType.OTHER, EventStatus.HAPPENDING_PAUSE, start, 0, 20 * MIN, 1, "");

		// From History (2) the editor goes straight back to History.
		Activity fromHistory = open(SleepActivity.class, -1, 2, yesterdayAt(13, 0).getTimeInMillis());
		click(fromHistory, R.id.button_finish);
		pickTime(fromHistory, R.id.button_end_time_picker, yesterdayAt(14, 0));
		click(fromHistory, R.id.button_ok);
		assertEquals(History.class, nextStarted(fromHistory));
		// Saving from History leaves the paused OTHER event as it was.
		assertEquals(EventStatus.HAPPENDING_PAUSE, data.getEventByID(paused).getEventStatus());

		// From the main list (1) the paused event is offered first.
		Activity sleep = open(SleepActivity.class, -1, 1, null);
		// Starting and then finishing the timer, then saving, brings up the continue dialog.
		// Confirming it resumes the paused OTHER event before the main list opens.
		click(sleep, R.id.btn_duration_time_show);
		click(sleep, R.id.button_finish);
		click(sleep, R.id.button_ok);
		assertEquals(app.getString(R.string.continue_pause_event),
				shadowOf(lastDialog()).getMessage().toString());
		press(lastDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(EventStatus.HAPPENDING, data.getEventByID(paused).getEventStatus());
		assertEquals(BabyCareMain.class, nextStarted(sleep));
	}
}
