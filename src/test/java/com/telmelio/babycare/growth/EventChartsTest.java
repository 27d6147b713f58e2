/*
 * Seeds one baby with events of every type, dated today and on the days before, and opens
 * EventStatisticalCharts once for each showEventType. For each chart it reads the achartengine
 * dataset from the screen's chart layout and checks the series values and the summary text. Events
 * today use earlierToday so they fall on today without lying in the future. A solid entry nine
 * days back checks that older events are left out. The teeth chart is opened afterwards, once
 * TEETH events with fixed dates exist, to check its summary, its dated list and the toasts shown
 * when a tooth is tapped.
 */
package com.telmelio.babycare.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;

import com.telmelio.babycare.activity.EventStatisticalCharts;
import com.telmelio.babycare.activity.TeethChartActivity;
import com.telmelio.babycare.provider.BreastAndPumpingMilk;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.R;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/**
 * J53: the seven-day chart of each event type (showEventType 0-6), day 6 being today, and the
 * teeth chart.
 */
public class EventChartsTest extends GrowthTestBase {

	@Test
	public void chartsOfEachTypeAndTheTeethChart() throws Exception {
		// The baby was born 200 days ago, so all seven chart days fall after birth.
		int baby = addBaby("Mia", System.currentTimeMillis() - 200 * DAY, EnumManager.Gender.GIRL, 0);
		long today = earlierToday();
		// This is built by hand because the breastfeed helper fills only the left side; here left
		// 15 and right 10 make a total of 25.
		BreastAndPumpingMilk both = new BreastAndPumpingMilk();
		both.setBabyID(baby);
		both.setEventType(EventType.BREASTFEED);
		both.setStartTime(today);
		both.setEndTime(today + 25 * MIN);
		both.setLeftBreastDuration(15 * MIN);
		both.setRightBreastDuration(10 * MIN);
		both.setLeftRightTotalDuration(25 * MIN);
		dataCenter.insertBreast(both);
		breastfeed(baby, today - DAY, 20);
		event(baby, EventType.BOTTLE, 1, today, 0, 120);
		// The 1000 ms offset keeps start times distinct on the same day. Bottle subtype n lands in
		// series n - 1 in the assertions below.
		event(baby, EventType.BOTTLE, 3, today + 1000, 0, 30);
		event(baby, EventType.BOTTLE, 5, today - 2 * DAY, 0, 90);
		event(baby, EventType.SOLID, 1, today, 0, 50);
		event(baby, EventType.SOLID, 1, today - DAY, 0, 30);
		event(baby, EventType.DIAPER, 1, today, 0, 0);
		event(baby, EventType.DIAPER, 2, today + 1000, 0, 0);
		event(baby, EventType.DIAPER, 3, today + 2000, 0, 0);
		// Sleep uses a 90-minute duration and no amount; chart 4 shows it as 1.5 for today.
		event(baby, EventType.SLEEP, 0, today, 90, 0);
		event(baby, EventType.PUMPINGMILK, 1, today, 0, 80);
		event(baby, EventType.HEALTH, 1, today, 0, 37.2f);
		event(baby, EventType.HEALTH, 1, today - DAY, 0, 38.4f);
		// Nine days ago: outside the seven days.
		event(baby, EventType.SOLID, 1, today - 9 * DAY, 0, 500);

		// Breastfeeding minutes: left, right, in all; today 15 + 10, yesterday 20 on the left.
		EventStatisticalCharts chart = chart(0);
		XYMultipleSeriesDataset data = dataset(chart);
		// Series 0, 1 and 2 are left, right and total. Yesterday had only 20 on the left; today
		// had 15 left and 10 right.
		assertDays(data, 0, 5, 20, 15);
		assertDays(data, 1, 5, 0, 10);
		assertDays(data, 2, 5, 20, 25);
		// 45 = 25 today + 20 yesterday, and 45 / 7 = 6.43, shown to one decimal as 6.4.
		assertTrue(text(chart, R.id.chart_summary).endsWith("Total: 45 in 7 days, 6.4 a day"));
		// Bottles by drink (formula, milk, water, juice, breast milk, other) and in all.
		data = dataset(chart(1));
		assertDays(data, 0, 5, 0, 120);
		assertDays(data, 2, 5, 0, 30);
		// Day 4 is two days ago, when the subtype 5 bottle of 90 was recorded.
		assertEquals(90, data.getSeriesAt(4).getY(4), 0.001);
		// Series 6 sums every drink: today 120 + 30 = 150. Nothing was given yesterday, so that
		// day is 0.
		assertDays(data, 6, 5, 0, 150);
		// Solid food: 30 g yesterday, 50 g today; 80 g in 7 days is 11.4 a day.
		chart = chart(2);
		assertDays(dataset(chart), 0, 5, 30, 50);
		// The exact match shows that the 500 g from nine days ago is left out; counting it would
		// make 580.
		assertEquals(app.getString(R.string.solid_category) + ": 80 in 7 days, 11.4 a day", text(chart, R.id.chart_summary));
		// Diapers: 3 changes, 2 with poo, 2 with pee.
		data = dataset(chart(3));
		assertEquals(3, data.getSeriesAt(0).getY(6), 0);
		assertEquals(2, data.getSeriesAt(1).getY(6), 0);
		assertEquals(2, data.getSeriesAt(2).getY(6), 0);
		assertEquals(1.5, dataset(chart(4)).getSeriesAt(0).getY(6), 0.001);
		// Chart 5 is pumped milk, with today's single 80.
		assertEquals(80, dataset(chart(5)).getSeriesAt(0).getY(6), 0.001);
		// Temperatures: one point per reading, x in days from today's midnight.
		chart = chart(6);
		data = dataset(chart);
		assertEquals(2, data.getSeriesAt(0).getItemCount());
		assertEquals(38.4, data.getSeriesAt(0).getY(0), 0.001);
		// Yesterday's reading sits before today's midnight, at a negative x; today's sits at zero
		// or above.
		assertTrue(data.getSeriesAt(0).getX(0) < 0 && data.getSeriesAt(0).getX(1) >= 0);
		// The highest value is yesterday's 38.4, not today's 37.2.
		assertEquals("2 readings, highest 38.4", text(chart, R.id.chart_summary));

		// Teeth: the upper right central incisor (5) twice, the lower right one (16) once.
		event(baby, EventType.TEETH, 5, date(2024, 8, 1, 9), 0, 0);
		event(baby, EventType.TEETH, 5, date(2024, 9, 1, 9), 0, 0);
		event(baby, EventType.TEETH, 16, date(2024, 6, 15, 9), 0, 0);
		TeethChartActivity teeth = open(TeethChartActivity.class, null);
		assertEquals("2 of 20 teeth", text(teeth, R.id.teeth_chart_summary));
		String aug = TimeFormatter.getSystemDateFormat(app).format(new Date(date(2024, 8, 1, 9)));
		String jun = TimeFormatter.getSystemDateFormat(app).format(new Date(date(2024, 6, 15, 9)));
		LinearLayout list = (LinearLayout) teeth.findViewById(R.id.teeth_chart_list);
		// The list is oldest first, and tooth 5 shows its earlier August date even though a
		// September event exists.
		assertEquals(jun + "  16. Lower right central incisor", ((android.widget.TextView) list.getChildAt(0)).getText().toString());
		assertEquals(aug + "  5. Upper right central incisor", ((android.widget.TextView) list.getChildAt(1)).getText().toString());
		((LinearLayout) teeth.findViewById(R.id.teeth_upper_row)).getChildAt(4).performClick();
		assertEquals("Upper right central incisor: " + aug, ShadowToast.getTextOfLatestToast());
		((LinearLayout) teeth.findViewById(R.id.teeth_upper_row)).getChildAt(0).performClick();
		assertEquals("Upper right second molar: not yet", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The chart type travels as the showEventType extra; open runs the full setup and idles the
	 * looper.
	 */
	static EventStatisticalCharts chart(int type) {
		return open(EventStatisticalCharts.class, new Intent().putExtra("showEventType", type));
	}

	/** The value of the series on day `day` and on today (day 6). */
	static void assertDays(XYMultipleSeriesDataset data, int series, int day, double onDay, double onToday) {
		// The 0.001 tolerance absorbs float rounding of the stored amounts and durations.
		assertEquals(onDay, data.getSeriesAt(series).getY(day), 0.001);
		assertEquals(onToday, data.getSeriesAt(series).getY(6), 0.001);
	}
}
