/*
 * Changes settings through the rows of the Preferences screen and checks the values stored in the
 * BabyCarePlus.PREFS_NAME preferences. It then opens AddPhoto and BottleActivity to check that
 * they show what those values choose. tap finds a row by its text1 title and returns the dialog
 * the click opens; choose picks an entry of such a list dialog.
 */
package com.telmelio.babycare.babies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.babycare.activity.AddPhoto;
import com.telmelio.babycare.activity.BottleActivity;
import com.telmelio.babycare.activity.Preferences;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The settings screen writes the settings the other screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SharedPreferences prefs;
	private Preferences screen;
	private ListView list;

	@Before
	public void setUp() {
		Support.setCurrentBaby(Support.addBaby(Support.dataCenter(), "Mia", 30));
		prefs = Support.app().getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
		// Built once per test, after a current baby is set.
		screen = Robolectric.buildActivity(Preferences.class).setup().get();
		list = screen.findViewById(R.id.settings_list);
	}

	/** Taps the row titled title and returns the dialog it opens. */
	private android.app.Dialog tap(int title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is bound afresh with getView to read its title; the first row whose text1
			// equals the title string is clicked.
			TextView text = list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1);
			if (text.getText().toString().equals(screen.getString(title))) {
				list.performItemClick(null, i, i);
				return ShadowDialog.getLatestDialog();
			}
		}
		// A title no row shows fails the test.
		throw new AssertionError("no row " + screen.getString(title));
	}

	private void choose(int title, int index) {
		shadowOf((AlertDialog) tap(title)).clickOnItem(index);
	}

	@Test
	public void changedSettingsAreWhatTheScreensRead() {
		choose(R.string.pref_time_format, 0);
		choose(R.string.pref_date_format, 2);
		choose(R.string.pref_weight_unit, 1);
		choose(R.string.pref_default_bottle, 2);
		AlertDialog minutes = (AlertDialog) tap(R.string.pref_duration_breast);
		((EditText) shadowOf(minutes).getView()).setText("25");
		Support.click(minutes.getButton(DialogInterface.BUTTON_POSITIVE));
		TimePickerDialog sleep = (TimePickerDialog) tap(R.string.pref_sleep_start);
		sleep.updateTime(20, 0);
		Support.click(sleep.getButton(DialogInterface.BUTTON_POSITIVE));

		// Read with default true, so only a stored false passes; time format index 0 stores false.
		assertFalse(prefs.getBoolean("is24HoursFormat", true));
		assertEquals(2, prefs.getInt(Preferences.DATE_FORMAT, 0));
		assertEquals(1, prefs.getInt("weight_unit", 0));
		// Index 2 of the bottle list is stored as 3, one above the index.
		assertEquals(3, prefs.getInt("default_bottle_type", 1));
		// 25 typed minutes are stored as milliseconds: 25 * 60000 = 1500000.
		assertEquals(25 * 60000L, prefs.getLong("duration_breast_setting", 0));
		Calendar start = Calendar.getInstance();
		// The sleep start is stored in milliseconds; only its hour, 20, is checked.
		start.setTimeInMillis(prefs.getLong("total_sleep_start_time", 0));
		assertEquals(20, start.get(Calendar.HOUR_OF_DAY));

		// a photo shows its date as dd/MM/yyyy and its time on the 12-hour clock
		Intent photo = new Intent(Support.app(), AddPhoto.class).putExtra("activityId", 1);
		AddPhoto addPhoto = Robolectric.buildActivity(AddPhoto.class, photo).setup().get();
		Date now = new Date();
		// Date format index 2 shows dd/MM/yyyy and the 12-hour setting shows hh:mm a; now is read
		// after AddPhoto is built, so both texts are expected in the same minute.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(now),
				((Button) addPhoto.findViewById(R.id.btnDate)).getText().toString());
		assertEquals(new SimpleDateFormat("hh:mm a").format(now),
				((Button) addPhoto.findViewById(R.id.btn_photo_time)).getText().toString());
		// a new bottle feed starts with the default type
		Intent bottle = new Intent(Support.app(), BottleActivity.class).putExtra("id", -1)
				.putExtra("activityId", 1);
		BottleActivity feed = Robolectric.buildActivity(BottleActivity.class, bottle).setup().get();
		// A new feed (id -1) starts on the default type, water after the stored 3.
		assertEquals(feed.getString(R.string.water),
				((Button) feed.findViewById(R.id.button_sub_type)).getText().toString());
		// the row shows the new value
		TextView value = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2);
		// Row 0's text2 shows the chosen entry, item 0 of pref_time_format_items.
		assertEquals(screen.getResources().getStringArray(R.array.pref_time_format_items)[0],
				value.getText().toString());
	}
}
