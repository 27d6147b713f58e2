/*
 * Tests the pumping editor. Starting both sides at once sets one subtype, hides the right-side
 * controls and gives both sides the same start time and duration. An amount typed in ounces is
 * saved converted to millilitres, and a typed amount stays on screen after a trip to the
 * calculator. The units screen writes each choice to preferences, and the editor shows the new
 * unit when it resumes.
 */
package com.telmelio.babycare.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telmelio.babycare.activity.MeasurementsActivity;
import com.telmelio.babycare.activity.PumpingMilkActivity;
import com.telmelio.babycare.provider.BreastAndPumpingMilk;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.LiquidUnit;
import com.telmelio.babycare.provider.Events;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 2: pumping with both sides together and an amount typed in the chosen unit, which is
 * stored in ml; the unit screen the pumping editor opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PumpingEditorTest extends EditorTestSupport {

	@Test
	public void bothSidesTogetherWithAmountInOuncesStoredInMl() {
		// Storing OZ's ordinal under feed_unit makes the editor show and read amounts in ounces.
		prefs.edit().putInt("feed_unit", LiquidUnit.OZ.ordinal()).commit();
		Activity pumping = open(PumpingMilkActivity.class, -1, 1, null);

		click(pumping, R.id.btn_both_side_start);
		int id = data.getMaxEventId();
		// The both-sides start inserts the row at once and stores subtype 5. It then hides the
		// right-side view and the both-sides button.
		assertEquals(5, data.getBreastFeedByEventId(id).getSubType());
		assertEquals(View.GONE, pumping.findViewById(R.id.right).getVisibility());
		assertEquals(View.GONE, pumping.findViewById(R.id.btn_both_side_start).getVisibility());

		click(pumping, R.id.button_add_value);
		typeInDialog("2");
		assertEquals("2 oz", text(pumping, R.id.button_add_value));
		click(pumping, R.id.button_finish);
		click(pumping, R.id.btn_save);

		BreastAndPumpingMilk saved = data.getBreastFeedByEventId(id);
		assertEquals(EventStatus.HAPPENDED_LASTEST, saved.getEventStatus());
		// The stored amount must equal the app's own conversion of 2 oz to ml, about 2 × 29.57 =
		// 59.15 ml, checked again as a literal on the next line.
		assertEquals(Events.getFeedAmountByUnit(LiquidUnit.OZ, LiquidUnit.ML, 2f), saved.getAmount(), 0.001f);
		assertEquals(59.15f, saved.getAmount(), 0.01f);
		// Both sides ran together, so both carry the same time.
		assertEquals(saved.getLeftBreastDuration(), saved.getRightBreastDuration());
		assertEquals(saved.getLeftBreastStartTime(), saved.getRightBreastStartTime());
		// The main list shows the amount back in ounces.
		assertTrue(mainListRecord(EventType.PUMPINGMILK).contains("oz"));
	}

	@Test
	public void amountTypedBeforeTheCalculatorIsKeptOnReturn() {
		Activity pumping = open(PumpingMilkActivity.class, -1, 1, null);
		click(pumping, R.id.button_add_value);
		typeInDialog("80");
		click(pumping, R.id.button_calculate);
		// Stops and restarts the editor, as happens while another screen covers it. The 80 typed
		// before must still show afterwards.
		controller.pause().stop().restart().start().resume();
		idle();
		assertEquals("80 ml", text(pumping, R.id.button_add_value));
		click(pumping, R.id.btn_both_side_start);
		// The amount typed before the start is saved with the row that the start inserts.
		assertEquals(80f, data.getBreastFeedByEventId(data.getMaxEventId()).getAmount(), 0.001f);
	}

	@Test
	public void unitScreenChangesTheUnitsTheEditorsShow() {
		Activity pumping = open(PumpingMilkActivity.class, -1, 1, null);
		assertTrue(text(pumping, R.id.button_add_value).endsWith("ml"));
		click(pumping, R.id.btn_solid_amount_unit);
		Intent unitIntent = shadowOf(pumping).getNextStartedActivity();
		assertEquals(MeasurementsActivity.class, classOf(unitIntent));
		// The editor passes the current feed unit to the units screen, and 0 means ml here.
		assertEquals(0, unitIntent.getIntExtra("amount_unit", -1));

		Activity units = Robolectric.buildActivity(MeasurementsActivity.class, unitIntent).setup().get();
		click(units, R.id.radio_feed_unit_oz);
		click(units, R.id.radio_solid_unit_oz);
		click(units, R.id.radio_temperature_unit_fahrenheit);
		// Each ounce or Fahrenheit radio button stores 1 under its preference key, and the ml
		// button stores 0 again.
		assertEquals(1, prefs.getInt("feed_unit", 0));
		assertEquals(1, prefs.getInt("solid_unit", 0));
		assertEquals(1, prefs.getInt("temperature_unit", 0));
		click(units, R.id.radio_feed_unit_ml);
		assertEquals(0, prefs.getInt("feed_unit", 1));
		// Switches back to ounces so that the editor shows oz after it resumes.
		click(units, R.id.radio_feed_unit_oz);

		// Pausing and resuming the editor makes it show the ounce unit now held in preferences.
		controller.pause().resume();
		idle();
		assertTrue(text(pumping, R.id.button_add_value).endsWith("oz"));
	}
}
