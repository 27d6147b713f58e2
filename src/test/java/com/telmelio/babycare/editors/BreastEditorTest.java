/*
 * Drives BreastActivity through the EditorTestSupport helpers and re-reads the
 * BreastAndPumpingMilk row after each step. Side taps write the row immediately, so the id taken
 * after the first tap is the row that later taps update and the save finishes. Other tests check
 * that the per-second tick stops when the screen is destroyed, and that advanced mode stores the
 * sides, the sequence and the minutes entered by hand.
 */
package com.telmelio.babycare.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.BreastActivity;
import com.telmelio.babycare.activity.History;
import com.telmelio.babycare.provider.BreastAndPumpingMilk;
import com.telmelio.babycare.provider.EnumManager.BreastOrPumpingStatus;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

/**
 * Job 1: breastfeeding with the live two-side timer, and in advanced mode with the sides, the
 * sequence and the minutes set by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class BreastEditorTest extends EditorTestSupport {

	@Test
	public void liveTimerSwitchesSidesAndSavesTheirTotals() {
		Activity breast = open(BreastActivity.class, -1, 1, null);
		Calendar start = minutesAgo(30);
		pickDateTime(breast, R.id.button_start_date_picker, R.id.button_start_time_picker, start);

		// The first tap on the left side inserts the running row with the left side ONGOING.
		click(breast, R.id.left_button_linear_layout);
		int id = data.getMaxEventId();
		BreastAndPumpingMilk running = data.getBreastFeedByEventId(id);
		assertEquals(EventStatus.HAPPENDING, running.getEventStatus());
		assertEquals(BreastOrPumpingStatus.ONGOING, running.getLeftBreastStatus());

		// Tapping right pauses left, starts right and records the left-then-right sequence.
		// Tapping right again pauses the whole event.
		click(breast, R.id.right_button_linear_layout);
		running = data.getBreastFeedByEventId(id);
		assertEquals(3, running.getSubType()); // left, then right
		assertEquals(BreastOrPumpingStatus.PAUSE, running.getLeftBreastStatus());
		assertEquals(BreastOrPumpingStatus.ONGOING, running.getRightBreastStatus());
		click(breast, R.id.right_button_linear_layout);
		assertEquals(EventStatus.HAPPENDING_PAUSE, data.getBreastFeedByEventId(id).getEventStatus());

		click(breast, R.id.button_finish);
		click(breast, R.id.btn_save);

		BreastAndPumpingMilk saved = data.getBreastFeedByEventId(id);
		assertEquals(EventStatus.HAPPENDED_LASTEST, saved.getEventStatus());
		assertEquals(start.getTimeInMillis(), saved.getStartTime());
		// Left counted from the picked start until right took over; the rest of the span is paused.
		long left = saved.getLeftBreastDuration();
		long right = saved.getRightBreastDuration();
		assertTrue(left >= 30 * MIN && left <= saved.getEndTime() - saved.getStartTime());
		assertTrue(right < MIN);
		assertTrue(left + right <= saved.getEndTime() - saved.getStartTime());
		Event asListed = data.getEventByID(id);
		// The event duration that the main list reads is the sum of the two side durations.
		assertEquals(saved.getLeftBreastDuration() + saved.getRightBreastDuration(), asListed.getDuration());
		assertEquals(BabyCareMain.class, nextStarted(breast));
		// The main list row for breastfeeding begins with the formatted start time that was
		// picked.
		assertTrue(mainListRecord(EventType.BREASTFEED).startsWith(app.getFormatTime(start.getTimeInMillis())));
	}

	@Test
	public void leftTimerStopsTickingWhenTheScreenIsGone() {
		Activity breast = open(BreastActivity.class, -1, 1, null);
		click(breast, R.id.left_button_linear_layout);
		breast.finish();
		// The activity is taken through pause, stop and destroy. Duration.ZERO from
		// getNextScheduledTaskTime means nothing is left queued on the main looper, so no tick
		// outlives the screen.
		controller.pause().stop().destroy();
		idle();
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void advancedModeStoresSequenceAndMinutesSetByHand() {
		Calendar start = yesterdayAt(8, 0);
		// Mode 2 with a start time opens the editor as History does for a new record at that time.
		Activity breast = open(BreastActivity.class, -1, 2, start.getTimeInMillis());
		pickTime(breast, R.id.button_end_time_picker, yesterdayAt(8, 40));
		// Left-right feed: the seekbars give 15 and 20 minutes, which fit within the 40-minute
		// span. The feed is stored as sub-type 3 with sequence 0, and the editor returns to
		// History.
		click(breast, R.id.radio_button_left_right);
		drag(breast, R.id.seekbar_left, 15);
		drag(breast, R.id.seekbar_right, 20);
		click(breast, R.id.button_write_note);
		typeInDialog("calm");
		click(breast, R.id.btn_save);

		BreastAndPumpingMilk saved = data.getBreastFeedByEventId(data.getMaxEventId());
		assertEquals(EventStatus.HAPPENDED_LASTEST, saved.getEventStatus());
		assertEquals(3, saved.getSubType());
		assertEquals(0, saved.getSequence());
		assertEquals(start.getTimeInMillis(), saved.getStartTime());
		assertEquals(yesterdayAt(8, 40).getTimeInMillis(), saved.getEndTime());
		assertEquals(15 * MIN, saved.getLeftBreastDuration());
		assertEquals(20 * MIN, saved.getRightBreastDuration());
		assertEquals("calm", saved.getNote());
		assertEquals(History.class, nextStarted(breast));
	}
}
