package com.telmelio.babycare.growth;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.telmelio.babycare.activity.MilkCalculator;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * J37: average feeds a day over the last seven days, what remains for today, and the amounts a
 * feed for a number of feeds typed in. The day's milk is 570 (low), 750 (average) or 900 ml (high).
 */
public class MilkCalculatorTest extends GrowthTestBase {

	@Test
	public void averageRemainingAndAmountsPerFeed() throws Exception {
		int baby = addBaby("Mia", System.currentTimeMillis() - 30 * DAY, EnumManager.Gender.GIRL, 0);
		// 3 bottles today and 39 on the six days before: 42 feeds in 7 days, 6 a day.
		long today = earlierToday();
		for (int i = 0; i < 3; i++) {
			event(baby, EventType.BOTTLE, 1, today + i * 1000, 0, 100);
		}
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		int[] perDay = {7, 7, 7, 6, 6, 6};
		for (int d = 0; d < perDay.length; d++) {
			noon.add(Calendar.DAY_OF_MONTH, -1);
			for (int i = 0; i < perDay[d]; i++) {
				event(baby, EventType.BOTTLE, 1, noon.getTimeInMillis() + i * 1000, 0, 100);
			}
		}

		MilkCalculator calculator = open(MilkCalculator.class, null);
		assertEquals("6 ", ((EditText) calculator.findViewById(R.id.edt_avarage_times_per_day)).getHint().toString());
		// 3 of 6 feeds had, half the day's milk remains: 285, 375 and 450 ml.
		assertEquals("285.00ml", text(calculator, R.id.edt_low_amount));
		assertEquals("375.00ml", text(calculator, R.id.edt_avarage_amount));
		assertEquals("450.00ml", text(calculator, R.id.edt_high_amount));
		assertEquals("Mia has had 3 feeds today. Remaining intake: 285.00 ml to 450.00 ml.",
				text(calculator, R.id.notes_content));

		// 8 feeds a day: 750/8 = 93.75, 570/8 = 71.25, 900/8 = 112.5 ml a feed; 5/8 of the day remains.
		type(calculator, R.id.edt_avarage_times_per_day, "8");
		tap(calculator, R.id.btn_calculate);
		assertEquals("93.75ml", text(calculator, R.id.edt_avarage_amount));
		assertEquals("71.25ml", text(calculator, R.id.edt_low_amount));
		assertEquals("112.50ml", text(calculator, R.id.edt_high_amount));
		assertEquals("Mia has had 3 feeds today. Remaining intake: 356.25 ml to 562.50 ml.",
				text(calculator, R.id.notes_content));

		// Something that is no number is refused.
		type(calculator, R.id.edt_avarage_times_per_day, "8..5");
		tap(calculator, R.id.btn_calculate);
		assertEquals(app.getString(R.string.number_illegal), ShadowToast.getTextOfLatestToast());
		assertEquals("93.75ml", text(calculator, R.id.edt_avarage_amount));

		// Reset empties the fields and shows the baby's own figures again.
		tap(calculator, R.id.btn_reset);
		assertEquals("", text(calculator, R.id.edt_avarage_amount));
		assertEquals("", text(calculator, R.id.edt_avarage_times_per_day));
		assertEquals("Mia has had 3 feeds today. Remaining intake: 285.00 ml to 450.00 ml.",
				text(calculator, R.id.notes_content));
	}
}
