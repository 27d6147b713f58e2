package com.telmelio.babycare.editors;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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

/**
 * Job 6 (harmless mistakes refused with nothing wrong stored) and the timing rules the editors
 * rest on: paused time, side totals, end before start and unit conversion.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest extends EditorTestSupport {

	@Test
	public void sideMinutesLongerThanTheFeedGiveTimeError() {
		Activity breast = open(BreastActivity.class, -1, 2, yesterdayAt(8, 0).getTimeInMillis());
		pickTime(breast, R.id.button_end_time_picker, yesterdayAt(8, 40));
		click(breast, R.id.radio_button_left_right);
		drag(breast, R.id.seekbar_left, 30);
		drag(breast, R.id.seekbar_right, 20);
		assertEquals(app.getString(R.string.time_error), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		click(breast, R.id.btn_save);
		assertEquals(app.getString(R.string.time_error), ShadowToast.getTextOfLatestToast());
		assertEquals(0, data.getMaxEventId());
	}

	@Test
	public void endBeforeStartIsRefused() {
		Activity sleep = open(SleepActivity.class, -1, 2, yesterdayAt(10, 0).getTimeInMillis());
		click(sleep, R.id.button_finish);
		pickTime(sleep, R.id.button_end_time_picker, yesterdayAt(9, 0));
		assertEquals(app.getString(R.string.end_time_later_than_start_time), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		click(sleep, R.id.button_ok);
		assertEquals(app.getString(R.string.end_time_later_than_start_time), ShadowToast.getTextOfLatestToast());
		assertEquals(0, data.getMaxEventId());
	}

	@Test
	public void amountThatIsNotANumberIsRefused() {
		Activity bottle = open(BottleActivity.class, -1, 1, null);
		click(bottle, R.id.btn_liquid_value);
		typeInDialog("12x");
		click(bottle, R.id.btn_bottle_ok);
		assertEquals(app.getString(R.string.number_illegal), ShadowToast.getTextOfLatestToast());
		assertEquals(0f, lastEvent().getAmount(), 0f);
	}

	@Test
	public void pausedTimeIsTheSpanLessTheActiveTime() {
		// A finished record: 60 minutes from start to end, 45 of them active.
		long start = yesterdayAt(10, 0).getTimeInMillis();
		int finished = insert(EventType.SLEEP, EventStatus.HAPPENDED_LASTEST, start, start + 60 * MIN, 45 * MIN, 0, "");
		Activity sleep = open(SleepActivity.class, finished, 2, null);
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
		BreastAndPumpingMilk feed = new BreastAndPumpingMilk();
		long start = minutesAgo(10).getTimeInMillis();
		feed.setBabyID(prefs.getInt("babyid", 1));
		feed.setEventType(EventType.BREASTFEED);
		feed.setRecordStatus(RecordStatus.NORMAL);
		feed.setEventStatus(EventStatus.HAPPENDING);
		feed.setSubType(1);
		feed.setStartTime(start);
		feed.setLeftBreastStartTime(start);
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
	public void amountsAreStoredInMlAndShownInTheChosenUnit() {
		prefs.edit().putInt("feed_unit", LiquidUnit.OZ.ordinal()).commit();
		Activity bottle = open(BottleActivity.class, -1, 1, null);
		click(bottle, R.id.btn_liquid_value);
		typeInDialog("4");
		click(bottle, R.id.btn_bottle_ok);
		Event saved = lastEvent();
		assertEquals(4 * 29.5735f, saved.getAmount(), 0.01f);

		Activity reopened = open(BottleActivity.class, saved.getEventID(), 2, null);
		assertEquals("4.00 oz", text(reopened, R.id.btn_liquid_value));
	}
}
