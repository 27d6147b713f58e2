package com.telmelio.babycare.growth;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.telmelio.babycare.activity.BabyGrowUpStatistics;
import com.telmelio.babycare.activity.EventStatisticalComparison;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.StandardChartData;
import com.telmelio.babycareplus.R;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;

/**
 * The rules the growth and statistics screens rest on: unit conversions of records and curves,
 * the age in months a record is plotted at, and the sums and averages of the statistics.
 */
public class GrowthRulesTest extends GrowthTestBase {

	@Test
	public void poundsAndInchesOfRecordsAndCurves() throws Exception {
		// Curves: CDC boys' median birth weight 3.5302 kg = 7.7827 lb; WHO girls' 95 % length at
		// 12 months 74.0150 (1 + 1.64485 x 0.03479) = 78.2505 cm = 30.8073 in.
		assertEquals(7.7827, new StandardChartData(EnumManager.Gender.BOY, false).getWeightStandardData(1).get(2)[0], 0.0001);
		assertEquals(30.8073, new StandardChartData(EnumManager.Gender.GIRL, true).getHeightStandardData(false).get(4)[12],
				0.0001);
		// Records: 3.4 kg = 7.4957 lb and 50 cm = 19.6851 in on the charts.
		prefs.edit().putInt("weight_unit", 1).putBoolean("height_unit", false).commit();
		int baby = addBaby("Leo", date(2024, 1, 10, 8), EnumManager.Gender.BOY, 0);
		record(baby, date(2024, 1, 10, 8), 3.4f, 50f, 35f);
		BabyGrowUpStatistics chart = open(BabyGrowUpStatistics.class, new Intent().putExtra("showLifeRecord", 0));
		assertEquals(7.4957, dataset(chart).getSeriesAt(5).getY(0), 0.0001);
		check(chart, R.id.segment_text, R.id.button_three);
		assertEquals(19.6851, dataset(chart).getSeriesAt(5).getY(0), 0.0001);
	}

	@Test
	public void ageInMonthsOfEachRecord() throws Exception {
		// Born 1 January 2023 at 10:00. 19 days: 19/31 = 0.61; 2 months 15 days: 2.48; 4 months
		// 30 days: a whole month more, 5.0; 1 year 2 months: 14.0.
		int baby = addBaby("Ada", date(2023, 1, 1, 10), EnumManager.Gender.GIRL, 0);
		long[] times = {date(2023, 1, 20, 10), date(2023, 3, 16, 10), date(2023, 5, 31, 10), date(2024, 3, 1, 10)};
		for (long time : times) {
			record(baby, time, 4f, 0f, 0f);
		}
		BabyGrowUpStatistics chart = open(BabyGrowUpStatistics.class, new Intent().putExtra("showLifeRecord", 0));
		XYMultipleSeriesDataset data = dataset(chart);
		assertSeries(data.getSeriesAt(5), new double[] {0.61, 2.48, 5.0, 14.0}, new double[] {4, 4, 4, 4});
	}

	@Test
	public void sumsAndAveragesInOunces() throws Exception {
		prefs.edit().putInt("feed_unit", 1).commit();
		int baby = addBaby("Mia", System.currentTimeMillis() - 60 * DAY, EnumManager.Gender.GIRL, 0);
		long today = earlierToday();
		event(baby, EventType.BOTTLE, 1, today, 0, 120);
		event(baby, EventType.BOTTLE, 1, today + 1000, 0, 120);
		// Eight days ago: outside the seven days.
		event(baby, EventType.BOTTLE, 1, today - 8 * DAY, 0, 500);
		EventStatisticalComparison screen = open(EventStatisticalComparison.class, null);
		// 120 ml = 4.06 oz (29.5735 ml an ounce), 240 ml = 8.12 oz; over 7 days 2/7 = 0.3 bottles
		// and 240/7 ml = 1.16 oz a day. No breastfeed: zeros.
		assertTexts(screen, new int[] {R.id.bottle_times_today, R.id.bottle_amount_avg,
				R.id.bottle_amount_total, R.id.bottle_times_lastest, R.id.bottle_amount_avg_lastest,
				R.id.bottle_amount_total_lastest, R.id.bf_times_today, R.id.bf_times_lastest},
				"2 bottles", "4.06oz each", "8.12oz in all", "0.3 bottles a day", "4.06oz each", "1.16oz a day",
				"0 breastfeeds", "0.00 breastfeeds a day");
	}
}
