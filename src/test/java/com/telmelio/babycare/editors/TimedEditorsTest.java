/*
 * Runs the sleep, other-activity and bath editors through the same runTimer scenario and checks
 * the stored Event after each step. The start is set by the pickers, the first tap makes the row
 * HAPPENDING, a second tap makes it HAPPENDING_PAUSE, and resume returns it to HAPPENDING. Paused
 * minutes, a note, an end time and save then leave the row as HAPPENDED_LASTEST, with the paused
 * minutes taken off its duration. A separate test deletes a running record, first from a new
 * editor and then from a duplicate.
 */
package com.telmelio.babycare.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.HygieneActivity;
import com.telmelio.babycare.activity.OtherActivity;
import com.telmelio.babycare.activity.SleepActivity;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * Job 4: sleep, other activity and bath run as a live timer from the main list: start, pause,
 * resume, paused minutes, start and end times, a note, finish and save; a running one is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class TimedEditorsTest extends EditorTestSupport {

	@Test
	public void sleepRunsPausesAndIsSaved() {
		Event saved = runTimer(SleepActivity.class, EventType.SLEEP, false);
		// No subtype is chosen for sleep, so it stays 0.
		assertEquals(0, saved.getSubType());
	}

	@Test
	public void otherActivityRunsWithItsTypeAndIsSaved() {
		Event saved = runTimer(OtherActivity.class, EventType.OTHER, true);
		// The list shows play, tummy time, other; the second item is stored as 2.
		assertEquals(2, saved.getSubType());
	}

	@Test
	public void bathRunsPausesAndIsSaved() {
		runTimer(HygieneActivity.class, EventType.HYGIENE, false);
	}

	@Test
	public void runningOtherActivityIsDeleted() {
		Activity other = open(OtherActivity.class, -1, 1, null);
		// The first tap on the duration button starts the timer and inserts the row at once.
		click(other, R.id.btn_duration_time_show);
		int id = data.getMaxEventId();
		assertEquals(EventStatus.HAPPENDING, data.getEventByID(id).getEventStatus());

		click(other, R.id.delete_record);
		press(lastDialog(), DialogInterface.BUTTON_POSITIVE);

		assertNull(data.getEventByID(id));
		// After the delete, the editor sends the user to the main list.
		assertEquals(BabyCareMain.class, nextStarted(other));

		// Deleted from a copy (activity 3), leaving the screen writes nothing back.
		int running = insert(EventType.OTHER, EventStatus.HAPPENDING, minutesAgo(10).getTimeInMillis(), 0, 0, 1, "");
		Activity copy = open(OtherActivity.class, running, 3, null);
		click(copy, R.id.delete_record);
		press(lastDialog(), DialogInterface.BUTTON_POSITIVE);
		controller.pause().stop();
		// A largest id of 0 means no event rows remain. Both deletes took effect, and stopping the
		// duplicate wrote nothing back.
		assertEquals(0, data.getMaxEventId());
	}

	/**
	 * withSubType picks the second subtype before the start. The id read right after the timer
	 * starts must still be the largest id after save, which shows that save updated the same row
	 * instead of inserting one.
	 */
	private Event runTimer(Class<? extends Activity> editor, EventType type, boolean withSubType) {
		Activity screen = open(editor, -1, 1, null);
		if (withSubType) {
			click(screen, R.id.button_sub_type);
			chooseInDialog(1);
		}
		// One hour back, on a whole minute, so the picked time matches the stored start exactly.
		Calendar start = minutesAgo(60);
		pickDateTime(screen, R.id.button_start_date_picker, R.id.button_start_time_picker, start);

		click(screen, R.id.btn_duration_time_show);
		int id = data.getMaxEventId();
		assertEquals(EventStatus.HAPPENDING, data.getEventByID(id).getEventStatus());
		assertEquals(start.getTimeInMillis(), data.getEventByID(id).getStartTime());
		// A second tap on the same button pauses the timer.
		click(screen, R.id.btn_duration_time_show);
		assertEquals(EventStatus.HAPPENDING_PAUSE, data.getEventByID(id).getEventStatus());
		click(screen, R.id.img_button_resume);
		assertEquals(EventStatus.HAPPENDING, data.getEventByID(id).getEventStatus());

		setPausedMinutes(screen, 10);
		click(screen, R.id.button_write_note);
		typeInDialog("after lunch");

		click(screen, R.id.button_finish);
		Calendar end = (Calendar) start.clone();
		// The end is 50 minutes after the start. Only the time picker is used for the end.
		end.add(Calendar.MINUTE, 50);
		pickTime(screen, R.id.button_end_time_picker, end);
		click(screen, R.id.button_ok);

		Event saved = data.getEventByID(id);
		assertEquals(id, data.getMaxEventId());
		assertEquals(type, saved.getEventType());
		assertEquals(EventStatus.HAPPENDED_LASTEST, saved.getEventStatus());
		assertEquals(start.getTimeInMillis(), saved.getStartTime());
		assertEquals(end.getTimeInMillis(), saved.getEndTime());
		// 50 minutes from start to end, 10 of them paused.
		assertEquals(40 * MIN, saved.getDuration());
		assertEquals("after lunch", saved.getNote());
		assertEquals(BabyCareMain.class, nextStarted(screen));
		// The main list row for the type begins with the formatted start time.
		assertTrue(mainListRecord(type).startsWith(app.getFormatTime(start.getTimeInMillis())));
		return saved;
	}
}
