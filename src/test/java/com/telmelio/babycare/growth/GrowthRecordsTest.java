/*
 * Runs one add, edit, sort, share and delete flow for each unit setting through recordsInUnits.
 * Each pass writes the unit preferences, adds a fresh baby and drives BabyGrowth and
 * BabyGrowUpEdit through menu items, started intents and dialogs. It checks the values stored in
 * kg and cm against the expected conversions, then the row texts, the editor's prefilled fields,
 * the sortTag preference, the shared text and the deletion. Records are queried by the new baby's
 * id, and sortTag is removed at the end, so each pass starts in the default order. The second test
 * checks that, after a re-sort, each record is shared once and that the first row's date text is
 * black.
 */
package com.telmelio.babycare.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.babycare.activity.BabyGrowUpEdit;
import com.telmelio.babycare.activity.BabyGrowth;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.LifeRecord;
import com.telmelio.babycareplus.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/**
 * J34 and J57: growth records added, edited, sorted, shared and deleted, once in each unit
 * setting (kg and cm; lb and inches; lb with oz, inches and cm). Stored values are kg and cm;
 * 1 kg = 2.204622 lb and 1 cm = 0.39372 in, as the list shows them.
 */
public class GrowthRecordsTest extends GrowthTestBase {

	@Test
	public void addEditSortShareAndDeleteInEachUnitSetting() throws Exception {
		// Unit 0 with cm stores the typed values unchanged; the edit moves the height from 50 to
		// 51 cm and keeps the other values.
		recordsInUnits(0, true, true, new String[] {"3.5", "", "", "50", "34.5"}, 3.5, 50, 34.5,
				new String[] {" 3.50", "kg", "", "", " 50.0", "cm", " 34.5", "cm"}, "Weight:3.50kg",
				R.id.edittext_height, "51", 3.5, 51, 34.5);
		// 7.7 lb = 3.49267 kg; 19.7 in = 50.0355 cm; 13.6 in = 34.5423 cm; 20 in = 50.7975 cm
		recordsInUnits(1, false, false, new String[] {"7.7", "", "", "19.7", "13.6"}, 3.49267, 50.0355, 34.5423,
				new String[] {" 7.70", "lb", "", "", " 19.7", "in", " 13.6", "in"}, "Weight:7.70lb",
				R.id.edittext_height, "20", 3.49267, 50.7975, 34.5423);
		// 7 lb 10.5 oz = 7.65625 lb = 3.47290 kg, listed as 7 lb 10 oz (whole ounces)
		recordsInUnits(2, false, true, new String[] {"", "7", "10.5", "20", "35"}, 3.47290, 50.7975, 35,
				new String[] {" 7", "lb", " 10", "oz", " 20.0", "in", " 35.0", "cm"}, "7lb  10oz",
				R.id.edittext_head, "35.5", 3.47290, 50.7975, 35.5);
	}

	/**
	 * typed: weight, lb, oz, height, head; shown: the row's weight, its unit, ounces, their unit,
	 * height, unit, head, unit.
	 */
	private void recordsInUnits(int weightUnit, boolean heightCm, boolean headCm, String[] typed, double kg, double cm,
			double headCmValue, String[] shown, String shared, int editedField, String edit, double kg2, double cm2,
			double head2) throws Exception {
		// commit writes synchronously, so the units are in place before the screens read them.
		prefs.edit().putInt("weight_unit", weightUnit).putBoolean("height_unit", heightCm)
				.putBoolean("head_unit", headCm).commit();
		// Each pass adds its own baby and makes it current, so the list shows only this pass's two
		// records.
		int baby = addBaby("Leo", date(2024, 1, 10, 8), EnumManager.Gender.BOY, 0);

		// Add from the menu: a record measured on 25 March 2024, picked in DatetimeSetDialog.
		BabyGrowth growth = open(BabyGrowth.class, null);
		growth.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_record));
		Intent add = nextStarted(growth);
		// The default of true makes a missing extra fail, just as a true value would.
		assertFalse(add.getBooleanExtra("isupdate", true));
		BabyGrowUpEdit editor = (BabyGrowUpEdit) open(add);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.spinner_choose_baby).getVisibility());
		tap(editor, R.id.date_growth);
		AlertDialog timeDialog = dialog();
		// The outer dialog's date field opens a DatePickerDialog; idling lets it show before
		// getLatestDialog picks it up.
		timeDialog.findViewById(R.id.date_growth1).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 2 is March.
		picker.updateDate(2024, 2, 25);
		answer(picker, DialogInterface.BUTTON_POSITIVE);
		// The picker is confirmed first, then the outer dialog that holds the picked date.
		answer(timeDialog, DialogInterface.BUTTON_POSITIVE);
		fill(editor, typed);
		tap(editor, R.id.growth_save);
		assertTrue(editor.isFinishing());
		// Index 0 is safe because this baby has only the March record at this point.
		LifeRecord march = dataCenter.getAllLifeRecords(baby, 0)[0];
		assertStored(march, kg, cm, headCmValue);

		// A second record, today: weight only.
		growth.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_record));
		editor = (BabyGrowUpEdit) open(nextStarted(growth));
		// In lb-with-oz mode the weight goes into the pounds field as 9 lb; in the other modes it
		// goes into the weight field as 4.
		fill(editor, weightUnit == 2 ? new String[] {"", "9", "", "", ""} : new String[] {"4", "", "", "", ""});
		tap(editor, R.id.growth_save);

		// The list, newest first, shows the March record second, in the units of the settings.
		growth = open(BabyGrowth.class, null);
		ListView list = (ListView) growth.findViewById(R.id.history_list_first);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		int[] fields = {R.id.weight_first, R.id.weight_unit_first, R.id.weight_second, R.id.weight_unit_second,
				R.id.height, R.id.height_unit, R.id.headsize, R.id.headsize_unit};
		// The expected texts include the leading space; in the modes without ounces, both ounce
		// texts are empty.
		for (int i = 0; i < fields.length; i++) {
			assertEquals(shown[i], ((android.widget.TextView) row.findViewById(fields[i])).getText().toString());
		}

		// Edit it: the editor shows the stored values in the same units.
		tapRow(list, 1);
		answer(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent editIntent = nextStarted(growth);
		assertTrue(editIntent.getBooleanExtra("isupdate", false));
		assertTrue(editIntent.getBooleanExtra("is_hide_change_baby_spinner", false));
		assertEquals(march.getLifeRecordID(), editIntent.getIntExtra("lifeRecordId", 0));
		editor = (BabyGrowUpEdit) open(editIntent);
		assertEquals(View.GONE, editor.findViewById(R.id.spinner_choose_baby).getVisibility());
		// In lb-with-oz mode the stored kg is split back into "7" and "10.5". The editor keeps the
		// half ounce that the list drops.
		if (weightUnit == 2) {
			assertEquals(typed[1], text(editor, R.id.edittext_lbs));
			assertEquals(typed[2], text(editor, R.id.edittext_oz));
		} else {
			assertEquals(typed[0], text(editor, R.id.edittext_weight));
		}
		// Each pass edits a different field, given by editedField and edit, and then checks all
		// three stored values.
		type(editor, editedField, edit);
		tap(editor, R.id.growth_save);
		assertStored(dataCenter.getLifeRecordByID(march.getLifeRecordID()), kg2, cm2, head2);

		// Sort oldest first: the March record leads.
		growth = open(BabyGrowth.class, null);
		growth.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by));
		AlertDialog sort = dialog();
		// The second choice is oldest first. The assertion shows sortTag is 1 once the dialog is
		// closed with its negative button.
		shadowOf(sort).clickOnItem(1);
		answer(sort, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, prefs.getInt("sortTag", 0));
		list = (ListView) growth.findViewById(R.id.history_list_first);
		// The adapter's items are maps, and their "id" entry holds the record id.
		assertEquals(march.getLifeRecordID(), ((Map<?, ?>) list.getAdapter().getItem(0)).get("id"));

		// Share every record as text.
		installShareTarget();
		growth.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
		Intent chooser = nextStarted(growth);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share is wrapped in a chooser, and the ACTION_SEND intent itself travels in
		// EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The first argument is the failure message, so a mismatch prints the whole shared text.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(shared));
		assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Leo "));

		// Delete the March record after confirming.
		tapRow(list, 0);
		answer(dialog(), DialogInterface.BUTTON_NEGATIVE);
		answer(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, dataCenter.getAllLifeRecords(baby, 0).length);
		list = (ListView) growth.findViewById(R.id.history_list_first);
		assertEquals(1, list.getAdapter().getCount());
		// The preferences last across the three passes, so sortTag is cleared to give the next
		// pass the default order.
		prefs.edit().remove("sortTag").commit();
	}

	@Test
	public void resortedRecordsAreSharedOnceAndListedWithBlackDates() {
		int baby = addBaby("Leo", date(2024, 1, 10, 8), EnumManager.Gender.BOY, 0);
		record(baby, date(2024, 2, 10, 9), 4f, 52f, 36f);
		record(baby, date(2024, 3, 10, 9), 5f, 56f, 38f);
		BabyGrowth growth = open(BabyGrowth.class, null);
		ListView list = (ListView) growth.findViewById(R.id.history_list_first);
		View row = list.getAdapter().getView(0, null, list);
		// The row is built fresh through getView, so its colour is the one the adapter sets.
		assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.txt_growth_birthday_info)).getCurrentTextColor());

		growth.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by));
		AlertDialog sort = dialog();
		shadowOf(sort).clickOnItem(1);
		answer(sort, DialogInterface.BUTTON_NEGATIVE);
		installShareTarget();
		growth.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
		Intent share = nextStarted(growth).getParcelableExtra(Intent.EXTRA_INTENT);
		// Splitting on the record prefix gives one more piece than there are matches. A result of
		// 2 means each of the two records appears once.
		assertEquals(2, share.getStringExtra(Intent.EXTRA_TEXT).split("\n\tLeo ").length - 1);
	}

	/**
	 * Fills the fields in the order that typed lists them; an empty string clears a field rather
	 * than skipping it.
	 */
	private static void fill(BabyGrowUpEdit editor, String[] typed) {
		int[] fields = {R.id.edittext_weight, R.id.edittext_lbs, R.id.edittext_oz, R.id.edittext_height, R.id.edittext_head};
		for (int i = 0; i < fields.length; i++) {
			type(editor, fields[i], typed[i]);
		}
	}

	/**
	 * Compares the stored kg and cm within 0.0001, which is tight enough to catch a conversion
	 * factor that is off.
	 */
	private static void assertStored(LifeRecord record, double kg, double cm, double head) {
		assertEquals(kg, record.getWeight(), 0.0001);
		assertEquals(cm, record.getHeight(), 0.0001);
		assertEquals(head, record.getHeadSize(), 0.0001);
	}
}
