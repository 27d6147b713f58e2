/*
 * Checks that the editors refuse bad input without storing wrong values, and the timing rules they
 * follow. Rows are set up through DataCenter or the local feed builder, then an editor is opened
 * on them and its text views are compared with the stored times. Toasts are read through
 * ShadowToast and reset between checks. Paused and active minutes are derived from the start, end,
 * duration and updateTime stored on each row.
 */
package com.telmelio.babycare.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telmelio.babycare.activity.BottleActivity;
import com.telmelio.babycare.activity.BreastActivity;
import com.telmelio.babycare.activity.SleepActivity;
import com.telmelio.babycare.provider.BreastAndPumpingMilk;
import com.telmelio.babycare.provider.EnumManager.BreastOrPumpingStatus;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.LiquidUnit;
import com.telmelio.babycare.provider.EnumManager.RecordStatus;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Job 6 (harmless mistakes refused with nothing wrong stored) and the timing rules the editors
 * rest on: paused time, side totals, end before start and unit conversion.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest extends EditorTestSupport {

	@Test
	public void sideMinutesLongerThanTheFeedGiveTimeError() {
		// A 40-minute feed. Left 30 + right 20 = 50 minutes exceeds the span, so the time error
		// shows on the drag and again on save, and no row is stored.
		Activity breast = open(BreastActivity.class, -1, 2, yesterdayAt(8, 0).getTimeInMillis());
		pickTime(breast, R.id.button_end_time_picker, yesterdayAt(8, 40));
		click(breast, R.id.radio_button_left_right);
		drag(breast, R.id.seekbar_left, 30);
		drag(breast, R.id.seekbar_right, 20);
		assertEquals(app.getString(R.string.time_error), ShadowToast.getTextOfLatestToast());

		// Reset so the next check sees a toast raised by the save, not the one left over from the
		// drag.
		ShadowToast.reset();
		click(breast, R.id.btn_save);
		assertEquals(app.getString(R.string.time_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, data.getMaxEventId());
	}

	@Test
	public void endBeforeStartIsRefused() {
		Activity sleep = open(SleepActivity.class, -1, 2, yesterdayAt(10, 0).getTimeInMillis());
		click(sleep, R.id.button_finish);
		// An end at 9:00 against a start at 10:00.
		pickTime(sleep, R.id.button_end_time_picker, yesterdayAt(9, 0));
		assertEquals(app.getString(R.string.end_time_later_than_start_time), ShadowToast.getTextOfLatestToast());

		// The refused end is moved to now; the start stays as it was.
		click(sleep, R.id.button_ok);
		Event saved = lastEvent();
		assertEquals(yesterdayAt(10, 0).getTimeInMillis(), saved.getStartTime());
		// An end later than yesterday 23:59 shows the refused end was replaced by a time today.
		assertTrue(saved.getEndTime() > yesterdayAt(23, 59).getTimeInMillis());
	}

	@Test
	public void amountThatIsNotANumberIsRefused() {
		Activity bottle = open(BottleActivity.class, -1, 1, null);
		click(bottle, R.id.btn_liquid_value);
		typeInDialog("12x");
		click(bottle, R.id.btn_bottle_ok);
		// The bad amount is refused, and the saved row keeps amount 0.
		assertEquals(app.getString(R.string.number_illegal), ShadowToast.getTextOfLatestToast());
		assertEquals(0f, lastEvent().getAmount(), 0f);

		// An amount stored before is kept.
		Event saved = lastEvent();
		// Storing 120 first shows that a refused entry on edit leaves the earlier amount in place.
		saved.setAmount(120f);
		data.updateEvent(saved);
		Activity edit = open(BottleActivity.class, saved.getEventID(), 2, null);
		click(edit, R.id.btn_liquid_value);
		typeInDialog("12x");
		click(edit, R.id.btn_bottle_ok);
		assertEquals(120f, data.getEventByID(saved.getEventID()).getAmount(), 0.001f);
	}

	@Test
	public void pausedTimeIsTheSpanLessTheActiveTime() {
		// A finished record: 60 minutes from start to end, 45 of them active.
		long start = yesterdayAt(10, 0).getTimeInMillis();
		int finished = insert(EventType.SLEEP, EventStatus.HAPPENDED_LASTEST, start, start + 60 * MIN, 45 * MIN, 0, "");
		Activity sleep = open(SleepActivity.class, finished, 2, null);
		// Paused time is 60 − 45 = 15 minutes, passed as 900 seconds to the same formatter the
		// editor uses.
		assertEquals(PublicFunction.getBtnDurationTxtDayHourMin(15 * 60, sleep), text(sleep, R.id.txt_paused_time_show));
		assertEquals(" 45", text(sleep, R.id.txt_minute_values));

		// A running record stored 20 active minutes 5 minutes ago: those 5 minutes count as active.
		int running = insert(EventType.SLEEP, EventStatus.HAPPENDING, minutesAgo(40).getTimeInMillis(), 0, 20 * MIN, 0, "");
		Event event = data.getEventByID(running);
		event.setUpdateTime(System.currentTimeMillis() - 5 * MIN);
		data.updateEvent(event);
		Activity reopened = open(SleepActivity.class, running, 1, null);
		assertEquals(" 25", text(reopened, R.id.txt_minute_values));
	}

	@Test
	public void ongoingSideKeepsCountingWhileTheEditorIsClosed() {
		// Started 10 minutes ago with the left side ONGOING, 2 minutes stored and the last save 5
		// minutes ago.
		BreastAndPumpingMilk feed = feed(minutesAgo(10).getTimeInMillis(), EventStatus.HAPPENDING, 1);
		feed.setLeftBreastDuration(2 * MIN);
		feed.setUpdateTime(System.currentTimeMillis() - 5 * MIN);
		feed.setLeftBreastStatus(BreastOrPumpingStatus.ONGOING);
		feed.setRightBreastStatus(BreastOrPumpingStatus.STOP);
		data.insertBreast(feed);

		// 2 minutes stored plus the 5 since the last save.
		Activity breast = open(BreastActivity.class, data.getMaxEventId(), 1, null);
		assertEquals("07", text(breast, R.id.txt_time_min_show_left));
		assertEquals("00", text(breast, R.id.txt_time_min_show_right));
	}

	@Test
	public void pausedTimeKeepsGrowingWhenAPausedFeedIsReopened() throws InterruptedException {
		// Left 10 minutes, then right 5 minutes, both paused; the rest of the half hour is paused.
		long start = minutesAgo(30).getTimeInMillis();
		// Saved at start + 15 with 10 left and 5 right minutes, both sides paused, so the other 15
		// of the 30 minutes are paused time.
		BreastAndPumpingMilk feed = feed(start, EventStatus.HAPPENDING_PAUSE, 3);
		feed.setRightBreastStartTime(start + 10 * MIN);
		feed.setLeftBreastDuration(10 * MIN);
		feed.setRightBreastDuration(5 * MIN);
		feed.setUpdateTime(start + 15 * MIN);
		feed.setLeftBreastStatus(BreastOrPumpingStatus.PAUSE);
		feed.setRightBreastStatus(BreastOrPumpingStatus.PAUSE);
		data.insertBreast(feed);
		Activity breast = open(BreastActivity.class, data.getMaxEventId(), 1, null);

		// The time the screen stays open paused does not go to left when it resumes.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(breast, R.id.left_resume_button);
		assertEquals("10", text(breast, R.id.txt_time_min_show_left));
		assertEquals("00", text(breast, R.id.txt_time_sec_show_left));
	}

	/**
	 * Builds an unsaved breastfeed whose left side starts with the event. Callers set durations,
	 * statuses and updateTime, then insert it.
	 */
	private BreastAndPumpingMilk feed(long start, EventStatus status, int subType) {
		BreastAndPumpingMilk feed = new BreastAndPumpingMilk();
		feed.setBabyID(prefs.getInt("babyid", 1));
		feed.setEventType(EventType.BREASTFEED);
		feed.setRecordStatus(RecordStatus.NORMAL);
		feed.setEventStatus(status);
		feed.setSubType(subType);
		feed.setStartTime(start);
		feed.setLeftBreastStartTime(start);
		return feed;
	}

	@Test
	public void amountsAreStoredInMlAndShownInTheChosenUnit() {
		prefs.edit().putInt("feed_unit", LiquidUnit.OZ.ordinal()).commit();
		Activity bottle = open(BottleActivity.class, -1, 1, null);
		click(bottle, R.id.btn_liquid_value);
		typeInDialog("4");
		click(bottle, R.id.btn_bottle_ok);
		Event saved = lastEvent();
		// The amount is stored in millilitres: 4 oz × 29.5735 = 118.294 ml. The editor converts it
		// back to "4.00 oz" for display.
		assertEquals(4 * 29.5735f, saved.getAmount(), 0.01f);

		Activity reopened = open(BottleActivity.class, saved.getEventID(), 2, null);
		assertEquals("4.00 oz", text(reopened, R.id.btn_liquid_value));
	}
}
