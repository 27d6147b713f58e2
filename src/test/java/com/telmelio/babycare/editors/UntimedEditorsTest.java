/*
 * Drives each editor that has no timer by setting its checkboxes, spinners and text fields
 * directly, pressing its OK button and reading back the newest Event. The tests expect spinner
 * position p to store subtype p + 1. Amounts are checked after conversion from the display unit,
 * and text that does not parse as a number must show a toast, store nothing and leave the editor
 * open. Other tests cover editing from History, copying the last record through the menu,
 * duplicating a record, and the add-event list opening an editor on an earlier day.
 */
package com.telmelio.babycare.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.telmelio.babycare.activity.AddEventActivity;
import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.DiaperActivity;
import com.telmelio.babycare.activity.HealthActivity;
import com.telmelio.babycare.activity.History;
import com.telmelio.babycare.activity.MedicineActivity;
import com.telmelio.babycare.activity.MoodActivity;
import com.telmelio.babycare.activity.SolidActivity;
import com.telmelio.babycare.activity.TeethActivity;
import com.telmelio.babycare.activity.VaccinationActivity;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.Unit;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * Issue 6: the editors without a timer (solid food, diaper, medicine, vaccination, health, mood
 * and teeth) and the add-event picker, each saving through DataCenter as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class UntimedEditorsTest extends EditorTestSupport {

	@Test
	public void solidFoodStoresFoodFlagsAndGrams() {
		prefs.edit().putInt("solid_unit", 1).commit(); // ounces on screen
		Activity solid = open(SolidActivity.class, -1, 1, null);
		((CheckBox) solid.findViewById(R.id.cbox_cereal)).setChecked(true);
		((CheckBox) solid.findViewById(R.id.cbox_egg)).setChecked(true);
		// 2 in ounces, the display unit chosen above.
		type(solid, R.id.edittxt_solidfood_feed_total, "2");
		type(solid, R.id.edittxt_solidfood_note, "first egg");
		click(solid, R.id.btn_solid_ok);

		Event saved = lastEvent();
		assertEquals(EventType.SOLID, saved.getEventType());
		// the default solid type (cereal and fruit) stays ticked beside egg
		assertEquals(1 + 2 + 128, saved.getSubType());
		// 2 oz is about 56.7 g, so the amount is stored in grams.
		assertEquals(56.7f, saved.getAmount(), 0.1f);
		assertEquals("first egg", saved.getNote());
		assertEquals(BabyCareMain.class, nextStarted(solid));
		assertTrue(mainListRecord(EventType.SOLID).contains("2"));
	}

	@Test
	public void solidFoodFlagsOfAStoredRecordAreCheckedAgain() {
		// Bits 1, 4 and 512 are set. The boxes asserted as checked below are cereal, vegetables
		// and other, and fruit is asserted as not checked.
		int id = insert(EventType.SOLID, EventStatus.HAPPENDED_LASTEST, minutesAgo(30).getTimeInMillis(), 0, 0,
				1 + 4 + 512, "");
		// activityId 2 loads the stored row into the editor.
		Activity solid = open(SolidActivity.class, id, 2, null);
		assertTrue(((CheckBox) solid.findViewById(R.id.cbox_cereal)).isChecked());
		assertTrue(((CheckBox) solid.findViewById(R.id.cbox_vegetables)).isChecked());
		assertTrue(((CheckBox) solid.findViewById(R.id.cbox_other)).isChecked());
		assertFalse(((CheckBox) solid.findViewById(R.id.cbox_fruit)).isChecked());
	}

	@Test
	public void solidFoodAmountThatIsNotANumberIsRefused() {
		Activity solid = open(SolidActivity.class, -1, 1, null);
		// "2x" does not parse as a number, so the save must be refused.
		type(solid, R.id.edittxt_solidfood_feed_total, "2x");
		click(solid, R.id.btn_solid_ok);
		assertEquals(solid.getString(R.string.number_illegal), ShadowToast.getTextOfLatestToast());
		assertEquals(0, data.getMaxEventId());
		assertFalse(solid.isFinishing());
	}

	@Test
	public void diaperStoresPeePooOrBoth() {
		Activity diaper = open(DiaperActivity.class, -1, 1, null);
		// Position 2 is expected to be stored as subtype 3.
		select(diaper, R.id.spinner_subType, 2);
		click(diaper, R.id.button_ok);
		assertEquals(EventType.DIAPER, lastEvent().getEventType());
		assertEquals(3, lastEvent().getSubType());
	}

	@Test
	public void medicineStoresTypeDoseAndUnit() {
		Activity medicine = open(MedicineActivity.class, -1, 1, null);
		select(medicine, R.id.spinner_subType, 4);
		// Position 4 of the dose spinner is expected to save Unit.TSP.
		select(medicine, R.id.spinner_dose, 4);
		type(medicine, R.id.edittext_dose_value, "2.5");
		click(medicine, R.id.button_ok);

		Event saved = lastEvent();
		assertEquals(EventType.MEDICINE, saved.getEventType());
		assertEquals(5, saved.getSubType());
		assertEquals(Unit.TSP, saved.getUnit());
		assertEquals(2.5f, saved.getAmount(), 0.001f);
	}

	@Test
	public void medicineDoseThatIsNotANumberIsRefused() {
		Activity medicine = open(MedicineActivity.class, -1, 1, null);
		type(medicine, R.id.edittext_dose_value, "2..5x");
		click(medicine, R.id.button_ok);
		assertEquals(medicine.getString(R.string.number_illegal), ShadowToast.getTextOfLatestToast());
		assertEquals(0, data.getMaxEventId());
		assertFalse(medicine.isFinishing());
	}

	@Test
	public void medicineCopiedFromTheLastRecordKeepsItsType() {
		// Saves a first record with the default type and then reloads the cache, so
		// copy_last_record can find that record.
		click(open(MedicineActivity.class, -1, 1, null), R.id.button_ok);
		assertEquals(1, lastEvent().getSubType()); // the first type of the list
		app.clear();
		app.loadEventInfos();
		Activity copy = open(MedicineActivity.class, -1, 1, null);
		shadowOf(copy).clickMenuItem(R.id.copy_last_record);
		// Saving after the copy keeps the copied subtype 1.
		click(copy, R.id.button_ok);
		assertEquals(1, lastEvent().getSubType());
	}

	@Test
	public void vaccinationStoresItsType() {
		Activity vaccination = open(VaccinationActivity.class, -1, 1, null);
		select(vaccination, R.id.spinner_subType, 7);
		click(vaccination, R.id.button_ok);
		assertEquals(EventType.VACCINATION, lastEvent().getEventType());
		assertEquals(8, lastEvent().getSubType());
	}

	@Test
	public void healthStoresSymptomAndCelsiusFromFahrenheit() {
		// 1 selects Fahrenheit, as the units screen test shows.
		prefs.edit().putInt("temperature_unit", 1).commit();
		Activity health = open(HealthActivity.class, -1, 1, null);
		select(health, R.id.sp_health_subType, 3);
		type(health, R.id.edittext_temperature_value, "100.4");
		click(health, R.id.botton_health_ok);

		Event saved = lastEvent();
		assertEquals(EventType.HEALTH, saved.getEventType());
		assertEquals(4, saved.getSubType());
		// (100.4 − 32) × 5 / 9 = 38.0, so the temperature is stored in Celsius.
		assertEquals(38.0f, saved.getAmount(), 0.01f);
	}

	@Test
	public void moodAndTeethAreRecorded() {
		Activity mood = open(MoodActivity.class, -1, 1, null);
		select(mood, R.id.spinner_subType, 4);
		type(mood, R.id.edit_text_editmood_note, "after nap");
		click(mood, R.id.btn_editmood_ok);
		assertEquals(EventType.MOOD, lastEvent().getEventType());
		assertEquals(5, lastEvent().getSubType());
		assertEquals("after nap", lastEvent().getNote());

		Activity teeth = open(TeethActivity.class, -1, 1, null);
		// Position 14 is expected to be stored as subtype 15.
		select(teeth, R.id.spinner_subType, 14);
		click(teeth, R.id.btn_edittooth_ok);
		assertEquals(EventType.TEETH, lastEvent().getEventType());
		assertEquals(15, lastEvent().getSubType());
		assertTrue(mainListRecord(EventType.TEETH).length() > 0);
	}

	@Test
	public void existingRecordIsEditedCopiedAndDuplicated() {
		int id = insert(EventType.VACCINATION, EventStatus.HAPPENDED_LASTEST, minutesAgo(90).getTimeInMillis(), 0,
				0, 3, "clinic");
		// from History (activityId 2): the same row is updated and History comes back
		Activity edit = open(VaccinationActivity.class, id, 2, null);
		select(edit, R.id.spinner_subType, 5);
		click(edit, R.id.button_ok);
		assertEquals(6, data.getEventByID(id).getSubType());
		// The largest id is unchanged, so the edit rewrote the same row instead of inserting one.
		assertEquals(id, data.getMaxEventId());
		assertEquals(History.class, nextStarted(edit));

		// a new record copies the last one through the menu
		app.clear();
		app.loadEventInfos();
		Activity copy = open(VaccinationActivity.class, -1, 1, null);
		shadowOf(copy).clickMenuItem(R.id.copy_last_record);
		// The copied subtype 6 shows again at spinner position 5, and the note is copied as well.
		assertEquals(5, ((Spinner) copy.findViewById(R.id.spinner_subType)).getSelectedItemPosition());
		assertEquals("clinic", text(copy, R.id.edittext_note));

		// duplicate (activityId 3) always inserts a new row
		Activity duplicate = open(VaccinationActivity.class, id, 3, null);
		click(duplicate, R.id.button_ok);
		// A new row is added, holding the edited subtype 6.
		assertNotEquals(id, data.getMaxEventId());
		assertEquals(6, lastEvent().getSubType());

		// the history menu item opens History on the type's category
		Activity menu = open(DiaperActivity.class, -1, 1, null);
		shadowOf(menu).clickMenuItem(R.id.menu_chart_history);
		Intent history = shadowOf(menu).getNextStartedActivity();
		// The menu item can start more than one screen, so intents for other screens are skipped
		// until the one for History.
		while (history != null && !History.class.getName().equals(history.getComponent().getClassName())) {
			history = shadowOf(menu).getNextStartedActivity();
		}
		// The diaper editor is expected to open History on category 2.
		assertEquals(2, history.getIntExtra("history_category_type", -1));
	}

	@Test
	public void addEventPickerOpensTheEditorOnTheChosenDay() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -2);
		Bundle extras = new Bundle();
		extras.putLong("StartDate", day.getTimeInMillis());
		extras.putBoolean("AddAll", true);
		// The baby id is passed in the extras, and the test expects the picker to forward it to
		// the editor.
		extras.putInt(BabyCarePlus.BABY_ID, prefs.getInt(BabyCarePlus.BABY_ID, 0));
		AddEventActivity picker = Robolectric
				.buildActivity(AddEventActivity.class, new Intent(app, AddEventActivity.class).putExtras(extras))
				.setup().get();
		// The picker's list is the first child of its content view.
		ListView rows = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(15, rows.getAdapter().getCount());
		// Position 4 is the diaper row.
		shadowOf(rows).performItemClick(4); // diaper
		Intent opened = shadowOf(picker).getNextStartedActivity();
		assertEquals(DiaperActivity.class.getName(), opened.getComponent().getClassName());
		// The picker opens the editor the way History does, with activityId 2, and the editor then
		// returns to History.
		assertEquals(2, opened.getIntExtra("activityId", 0));
		assertEquals(prefs.getInt(BabyCarePlus.BABY_ID, 0), opened.getIntExtra(BabyCarePlus.BABY_ID, 0));

		Activity diaper = Robolectric.buildActivity(DiaperActivity.class, opened).setup().get();
		idle();
		click(diaper, R.id.button_ok);
		Event saved = lastEvent();
		Calendar stored = Calendar.getInstance();
		stored.setTimeInMillis(saved.getStartTime());
		// The saved start falls on the same day of the year as the day chosen two days back, so
		// StartDate reached the editor and was used.
		assertEquals(day.get(Calendar.DAY_OF_YEAR), stored.get(Calendar.DAY_OF_YEAR));
		assertEquals(prefs.getInt(BabyCarePlus.BABY_ID, 0), saved.getBabyID());
		assertEquals(History.class, nextStarted(diaper));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void select(Activity activity, int spinnerId, int position) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		spinner.setSelection(position);
		// Idling lets the spinner's selection callback run before the test saves.
		idle();
	}
}
