package com.telmelio.babycare.growth;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.telmelio.babycare.activity.EventStatisticalCharts;
import com.telmelio.babycare.activity.EventStatisticalComparison;
import com.telmelio.babycare.activity.MilkCalculator;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycareplus.R;

import org.junit.Test;

/**
 * J36: today against the last seven days, from the events stored for the baby. The seven-day
 * figures are per day: totals divided by 7.
 */
public class StatisticsTest extends GrowthTestBase {

	@Test
	public void todayAgainstTheLastSevenDays() throws Exception {
		int baby = addBaby("Mia", System.currentTimeMillis() - 60 * DAY, EnumManager.Gender.GIRL, 0);
		long today = earlierToday();
		// Today: breastfeeds of 15 and 25 min, bottles of 120 and 120 ml, 50 g of solid food, a
		// 90 min sleep, diapers pee, poo and both, 80 ml pumped.
		breastfeed(baby, today, 15);
		breastfeed(baby, today + 1000, 25);
		event(baby, EventType.BOTTLE, 1, today + 2000, 0, 120);
		event(baby, EventType.BOTTLE, 1, today + 3000, 0, 120);
		event(baby, EventType.SOLID, 1, today + 4000, 0, 50);
		event(baby, EventType.SLEEP, 0, today + 5000, 90, 0);
		event(baby, EventType.DIAPER, 1, today + 6000, 0, 0);
		event(baby, EventType.DIAPER, 2, today + 7000, 0, 0);
		event(baby, EventType.DIAPER, 3, today + 8000, 0, 0);
		event(baby, EventType.PUMPINGMILK, 1, today + 9000, 0, 80);
		// Earlier: five 10 min breastfeeds and a bath three days ago, five 100 ml bottles two days ago.
		for (int i = 0; i < 5; i++) {
			breastfeed(baby, today - 3 * DAY + i * 1000, 10);
			event(baby, EventType.BOTTLE, 1, today - 2 * DAY + i * 1000, 0, 100);
		}
		event(baby, EventType.HYGIENE, 1, today - 3 * DAY, 10, 0);

		EventStatisticalComparison screen = open(EventStatisticalComparison.class, null);
		String g = app.getString(R.string.unit_g);
		// Breastfeeds: today 40 min in 2; 7 days 90 min in 7: 1.0 a day, 90/7 = 12 min each and a day.
		assertTexts(screen, new int[] {R.id.bf_times_today, R.id.bf_amount_avg, R.id.total_bf_amount_today,
				R.id.bf_times_lastest, R.id.bf_amount_avg_lastest, R.id.total_bf_amount_latest},
				"2 breastfeeds", "20 min each", "40 min in all", "1.0 breastfeeds a day", "12 min each", "12 min a day");
		// Bottles: today 240 ml in 2; 7 days 740 ml in 7: 740/7 = 105.71 ml.
		assertTexts(screen, new int[] {R.id.bottle_times_today, R.id.bottle_amount_avg, R.id.bottle_amount_total,
				R.id.bottle_times_lastest, R.id.bottle_amount_avg_lastest, R.id.bottle_amount_total_lastest},
				"2 bottles", "120.00ml each", "240.00ml in all", "1.0 bottles a day", "105.71ml each", "105.71ml a day");
		assertTexts(screen, new int[] {R.id.feed_times_today, R.id.feed_amount_avg, R.id.total_feed_amount_today},
				"1 times", "50.00" + g + " each", "50.00" + g + " in all");
		// Sleep: 1.5 h today; over 7 days 1/7 = 0.1 sleeps and 1.5/7 = 0.2 h a day.
		assertTexts(screen, new int[] {R.id.sleep_times, R.id.sleep_longest_time, R.id.sleep_amount_avg,
				R.id.total_sleep_duration_today, R.id.sleep_times_avg, R.id.sleep_longest_time_lastest,
				R.id.sleep_amount_avg_lastest, R.id.total_sleep_duration_lastest},
				"1 sleeps", "longest 1.5 h", "1.5 h each", "1.5 h in all", "0.1 sleeps a day", "longest 1.5 h",
				"1.5 h each", "0.2 h a day");
		assertTexts(screen, new int[] {R.id.diaper_times_avg, R.id.poo_times, R.id.pee_times,
				R.id.diaper_times_lastest, R.id.poo_times_avg_lastest, R.id.pee_times_avg_lastest},
				"3 diapers", "2 poo", "2 pee", "0.4 diapers a day", "0.3 poo a day", "0.3 pee a day");
		assertTexts(screen, new int[] {R.id.txt_pumping_times_today, R.id.txt_pumping_avg_today,
				R.id.txt_pumping_total_today, R.id.txt_pumping_times_lastest},
				"1 times", "80.00ml each", "80.00ml in all", "0.1 times a day");
		// One bath in 7 days: 1/7 = 0.1 a day; none since yesterday.
		assertTexts(screen, new int[] {R.id.other_times, R.id.other_times_avg_lastest},
				"Hours since the last bath: n/a", "0.1 baths a day");

		// The chart buttons open the charts of their type; the calculator button the calculator.
		int[] buttons = {R.id.btn_show_breast, R.id.btn_show_bottle, R.id.btn_show_feed_amount, R.id.btn_show_diaper,
				R.id.btn_show_nap, R.id.btn_show_pumping_milk};
		for (int type = 0; type < buttons.length; type++) {
			tap(screen, buttons[type]);
			Intent chart = nextStarted(screen);
			assertEquals(EventStatisticalCharts.class.getName(), chart.getComponent().getClassName());
			assertEquals(type, chart.getIntExtra("showEventType", -1));
		}
		tap(screen, R.id.btn_statistics_pumping_milk_calculator);
		assertEquals(MilkCalculator.class.getName(), nextStarted(screen).getComponent().getClassName());
	}
}
