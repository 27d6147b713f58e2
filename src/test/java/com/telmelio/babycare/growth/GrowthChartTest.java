package com.telmelio.babycare.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telmelio.babycare.activity.BabyGrowUpStatistics;
import com.telmelio.babycare.activity.BabyInfoEdit;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.Test;

/**
 * J35: the baby's weight, height and head size against the 5-95 % curves, CDC and WHO, counted
 * from birth and from the due date. Series 0-4 are the curves, 5 the baby's records, 6 the last
 * record carried on to today.
 */
public class GrowthChartTest extends GrowthTestBase {

	@Test
	public void chartsAgainstPercentileCurves() throws Exception {
		// Leo, born 10 Jan 2024 at 08:00, due 24 Jan; measured at birth and on 25 March at 08:00.
		int baby = addBaby("Leo", date(2024, 1, 10, 8), EnumManager.Gender.BOY, date(2024, 1, 24, 0));
		record(baby, date(2024, 1, 10, 8), 3.4f, 50f, 35f);
		record(baby, date(2024, 3, 25, 8), 5.6f, 58f, 39f);
		BabyGrowUpStatistics chart = open(BabyGrowUpStatistics.class,
				new Intent().putExtra("showLifeRecord", 0));

		// CDC weight of boys. 50 %: M at birth, 3.5302 kg. 5 %: M (1 + L S z)^(1/L) with
		// L 1.8152, S 0.15239, z -1.64485 gives 3.5302 x 0.71578 = 2.5268 kg.
		XYMultipleSeriesDataset data = dataset(chart);
		assertEquals(7, data.getSeriesCount());
		assertEquals(3.5302, data.getSeriesAt(2).getY(0), 0.0001);
		assertEquals(2.5268, data.getSeriesAt(0).getY(0), 0.0005);
		assertEquals(0.5, data.getSeriesAt(2).getX(1), 0);
		// From birth the records are 0 and 2 months 15 days old: 2 + 15/31 = 2.48.
		assertSeries(data.getSeriesAt(5), new double[] {0, 2.48}, new double[] {3.4, 5.6});
		assertEquals(5.6, data.getSeriesAt(6).getY(1), 0.0001);

		// WHO: 50 % at birth 3.3464 kg; 5 %: L 0.3487, S 0.14602 give 3.3464 x 0.77815 = 2.6040.
		check(chart, R.id.segment_text1, R.id.button_who);
		data = dataset(chart);
		assertEquals(3.3464, data.getSeriesAt(2).getY(0), 0.0001);
		assertEquals(2.6040, data.getSeriesAt(0).getY(0), 0.0005);
		assertEquals(1, data.getSeriesAt(2).getX(1), 0);

		// From the due date only the March record counts: 2 months 1 day old, 2 + 1/31 = 2.03.
		check(chart, R.id.segment_text2, R.id.button_due);
		assertSeries(dataset(chart).getSeriesAt(5), new double[] {2.03}, new double[] {5.6});

		// Height, WHO, from the due date: 50 % at birth 49.8842 cm; 95 %: 49.8842 (1 + 1.64485 x 0.03795) = 52.998.
		check(chart, R.id.segment_text, R.id.button_three);
		data = dataset(chart);
		assertEquals(49.8842, data.getSeriesAt(2).getY(0), 0.0001);
		assertEquals(52.998, data.getSeriesAt(4).getY(0), 0.001);
		assertSeries(data.getSeriesAt(5), new double[] {2.03}, new double[] {58});

		// Head size, CDC, from birth: 50 % at birth 35.8137 cm.
		check(chart, R.id.segment_text, R.id.button_four);
		check(chart, R.id.segment_text1, R.id.button_cdc);
		check(chart, R.id.segment_text2, R.id.button_dob);
		data = dataset(chart);
		assertEquals(35.8137, data.getSeriesAt(2).getY(0), 0.0001);
		assertSeries(data.getSeriesAt(5), new double[] {0, 2.48}, new double[] {35, 39});
	}

	@Test
	public void dueDateChartOfABabyWithoutDueDateOpensItsProfileOncePerChart() {
		addBaby("Leo", date(2024, 1, 10, 8), EnumManager.Gender.BOY, date(2024, 1, 24, 0));
		int ada = addBaby("Ada", date(2024, 2, 1, 8), EnumManager.Gender.GIRL, 0);
		record(ada, date(2024, 2, 1, 8), 3.2f, 49f, 34f);
		record(ada, date(2024, 3, 1, 8), 4.1f, 53f, 36f);
		BabyGrowUpStatistics chart = open(BabyGrowUpStatistics.class, new Intent().putExtra("showLifeRecord", 0));
		// tapped as a user does: RadioGroup.check() would tell its listener twice
		tap(chart, R.id.button_due);
		assertOneProfileEdit(chart, ada);
		tap(chart, R.id.button_four);
		assertOneProfileEdit(chart, ada);
	}

	private static void assertOneProfileEdit(BabyGrowUpStatistics chart, int baby) {
		Intent edit = nextStarted(chart);
		assertEquals(BabyInfoEdit.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("isfromgrowth", false));
		assertTrue(edit.getBooleanExtra("isupdate", false));
		assertEquals(baby, edit.getIntExtra(BabyCarePlus.BABY_ID, -1));
		assertNull(nextStarted(chart));
	}
}
