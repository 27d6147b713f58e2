/*
 * Shows a fixed list of settings rows built by buildSettings, draws them through SettingAdapter,
 * and hands each tap to editSetting. A row's kind decides how its value is stored and shown: ints
 * mapped through per-label values, booleans, durations and times of day kept as milliseconds, and
 * bit masks. Edits commit through a SharedPreferences editor and then call notifyDataSetChanged,
 * so summary reads the stored values again. The ringtone row hands off to the system ringtone
 * picker and finishes in onActivityResult, and the units row opens another screen. The current
 * baby's skin colours the action bar, the row titles and the time picker.
 */
package com.telmelio.babycare.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.dialog.CustomTimePickerDialog;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.EventManager;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Settings screen. Every row shows one setting and its value; tapping it changes the value, which
 * is written at once to the shared preferences the other screens read. The constants are the keys
 * of the settings read through this class.
 */
public class Preferences extends AppCompatActivity {
	/**
	 * Only four keys are named as constants here; the keys of the other rows are string literals
	 * in buildSettings.
	 */
	public static String DATE_FORMAT = "date_format";
	public static String AGE_CALCULATE_METHOD = "age_calculate_method";
	public static String FEED_CALCULATE_METHOD = "feed_calculate_method";
	public static String PUMPING_MILK_CALCULATE = "pumping_milk_calculate";

	/**
	 * Request code that onActivityResult uses to recognise the ringtone picker's answer.
	 */
	private static final int REQUEST_RINGTONE = 1;
	/**
	 * TimeFormatter is asked for the formats with indexes 0 to 2, and the label position is stored
	 * as the index.
	 */
	private static final int DATE_FORMAT_COUNT = 3;

	// kinds of rows
	private static final int CHOICE = 0; // int value chosen from labels
	private static final int BOOLEAN_CHOICE = 1; // boolean, true for label 0 (or 1, see trueIndex)
	private static final int CHECK = 2; // boolean toggled by a tap
	private static final int MINUTES = 3; // long milliseconds, entered in minutes
	private static final int TIME_OF_DAY = 4; // long milliseconds of a time today
	private static final int FLAGS = 5; // int sum of the chosen values
	/**
	 * Stored as an int choice like CHOICE, except that label 1 opens the system ringtone picker.
	 */
	private static final int RINGTONE = 6;
	/**
	 * Has no stored value; a tap opens the measurements screen.
	 */
	private static final int UNITS = 7;

	private SharedPreferences mSaveData;
	private int mBabySkin;
	private ListView mListView;
	private SettingAdapter mAdapter;
	/**
	 * Rows in display order. A list position is an index into this list, so the order used in
	 * buildSettings is the order on screen.
	 */
	private final List<Setting> mSettings = new ArrayList<Setting>();

	/**
	 * One row: a title resource, a kind constant, a preference key, the labels shown, optional
	 * stored values per label (null means the label position is stored), a default whose meaning
	 * depends on the kind, and for BOOLEAN_CHOICE the label that means true, which is 0 unless
	 * set.
	 */
	private class Setting {
		int title;
		int kind;
		String key;
		String[] labels;
		int[] values;
		long def;
		int trueIndex;

		Setting(int title, int kind, String key, String[] labels, int[] values, long def) {
			this.title = title;
			this.kind = kind;
			this.key = key;
			this.labels = labels;
			this.values = values;
			this.def = def;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferences);
		mSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE);
		// The skin is looked up under the current baby's id written as text, with baby 1 and skin
		// 0 as the defaults.
		mBabySkin = mSaveData.getInt(mSaveData.getInt(BabyCarePlus.BABY_ID, 1) + "", 0);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.featuresettings);
		ThemeSettings.setActionBarBackgroundColor(getSupportActionBar(), mBabySkin, this);
		buildSettings();
		mListView = (ListView) findViewById(R.id.settings_list);
		mAdapter = new SettingAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editSetting(mSettings.get(position));
			}
		});
	}

	private void buildSettings() {
		Setting s = new Setting(R.string.pref_time_format, BOOLEAN_CHOICE, "is24HoursFormat",
				getResources().getStringArray(R.array.pref_time_format_items), null, 1);
		// Label 1 stores true. Default 1 means true, so label 1 is preselected when nothing is
		// stored.
		s.trueIndex = 1;
		mSettings.add(s);
		// Each label is today's date written in one format, so the user picks a format by its
		// example.
		String[] dates = new String[DATE_FORMAT_COUNT];
		for (int i = 0; i < DATE_FORMAT_COUNT; i++) {
			dates[i] = new SimpleDateFormat(TimeFormatter.getDateFormat(i, false))
					.format(Calendar.getInstance().getTime());
		}
		mSettings.add(new Setting(R.string.pref_date_format, CHOICE, DATE_FORMAT, dates, null, 0));
		mSettings.add(new Setting(R.string.pref_age_method, CHOICE, AGE_CALCULATE_METHOD,
				getResources().getStringArray(R.array.age_calculation_method), null, 1));
		mSettings.add(new Setting(R.string.pref_feed_method, CHOICE, FEED_CALCULATE_METHOD,
				getResources().getStringArray(R.array.feed_calculation_method_array), null, 1));
		mSettings.add(new Setting(R.string.pref_pumping_method, CHOICE, PUMPING_MILK_CALCULATE,
				getResources().getStringArray(R.array.pumpingmilk_calculation_array), null, 1));
		// This row has no key; tapping it opens the measurements screen.
		mSettings.add(new Setting(R.string.pref_units, UNITS, null, null, null, 0));
		mSettings.add(new Setting(R.string.pref_weight_unit, CHOICE, "weight_unit",
				getResources().getStringArray(R.array.choose_weight), null, 0));
		// trueIndex stays 0 here, so label 0 stores true, and the default of 1 preselects label 0.
		mSettings.add(new Setting(R.string.pref_height_unit, BOOLEAN_CHOICE, "height_unit",
				getResources().getStringArray(R.array.choose_height), null, 1));
		mSettings.add(new Setting(R.string.pref_head_unit, BOOLEAN_CHOICE, "head_unit",
				getResources().getStringArray(R.array.choose_unit), null, 1));

		// Durations are stored in milliseconds: 15 * 60000 is 900000, which is shown as 15
		// minutes.
		mSettings.add(new Setting(R.string.pref_duration_breast, MINUTES, "duration_breast_setting",
				null, null, 15 * 60000L));
		mSettings.add(new Setting(R.string.pref_duration_bottle, MINUTES, "duration_bottle_setting",
				null, null, 15 * 60000L));
		// 2 * 60 * 60000 is 7200000 ms, which is shown as 120 minutes.
		mSettings.add(new Setting(R.string.pref_duration_sleep, MINUTES, "duration_sleep_setting",
				null, null, 2 * 60 * 60000L));
		mSettings.add(new Setting(R.string.pref_duration_pumping, MINUTES, "duration_pumping_setting",
				null, null, 20 * 60000L));

		// The label lists follow the editors' own lists; stored subtypes are position + 1.
		mSettings.add(new Setting(R.string.pref_default_bottle, CHOICE, "default_bottle_type",
				strings(R.string.formula, R.string.milk, R.string.water, R.string.juice,
						R.string.breast_milk, R.string.other), oneBased(6), 1));
		mSettings.add(new Setting(R.string.pref_default_other, CHOICE, "default_other_type",
				strings(R.string.play, R.string.tummy_time, R.string.other), oneBased(3), 1));
		// These food values serve as bit masks. The default of 3 checks every food whose value
		// shares a bit with 3.
		int[] foodValues = { EnumManager.FoodType.Cereal.getValue(),
				EnumManager.FoodType.Fruit.getValue(), EnumManager.FoodType.Vegetable.getValue(),
				EnumManager.FoodType.Meat.getValue(), EnumManager.FoodType.Pasta.getValue(),
				EnumManager.FoodType.Dairy.getValue(), EnumManager.FoodType.Fish.getValue(),
				EnumManager.FoodType.Egg.getValue(), EnumManager.FoodType.Bread.getValue(),
				EnumManager.FoodType.Other.getValue() };
		mSettings.add(new Setting(R.string.pref_default_solid, FLAGS, "default_solid_type",
				strings(R.string.food_cereal, R.string.food_fruit, R.string.food_vegetables,
						R.string.food_meat, R.string.food_pasta, R.string.food_dairy,
						R.string.food_fish, R.string.food_egg, R.string.food_bread,
						R.string.food_other), foodValues, 3));
		String[] medicines = strings(R.string.dha, R.string.gas_relief, R.string.gripe_water,
				R.string.iron, R.string.ibuprofen, R.string.reflux, R.string.paracetamol,
				R.string.teething_tablets, R.string.vitamin_d, R.string.vitamin_B12,
				R.string.allergy, R.string.medicine_other);
		// Medicine label i stores the index that EventManager gives for it, so currentIndex
		// searches the values rather than the positions.
		int[] medicineValues = new int[medicines.length];
		for (int i = 0; i < medicines.length; i++) {
			medicineValues[i] = EventManager.getActualStoredIndexFromMedicineType(i);
		}
		mSettings.add(new Setting(R.string.pref_default_medicine, CHOICE, "default_medcine_type",
				medicines, medicineValues, 1));
		mSettings.add(new Setting(R.string.pref_default_vaccination, CHOICE,
				"default_vaccination_type",
				strings(R.string.bgg, R.string.dtap, R.string.flu_vaccine, R.string.hepatitis_A,
						R.string.hepatitis_B_hbv, R.string.hib, R.string.hpv_gril_only,
						R.string.mmr, R.string.pcv_pneumo, R.string.polio_ipv,
						R.string.rv_rotavirus, R.string.varicella_chicken_pox,
						R.string.vaccine_other), oneBased(13), 1));
		mSettings.add(new Setting(R.string.pref_default_health, CHOICE, "default_health_type",
				strings(R.string.diarrhea, R.string.vomit, R.string.pink_eye, R.string.fever,
						R.string.wheeze, R.string.stuffy_nose, R.string.other), oneBased(7), 1));

		// The sleep window defaults to today at 00:00 through 23:59. summary and the picker read
		// back only the hour and minute.
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		mSettings.add(new Setting(R.string.pref_sleep_start, TIME_OF_DAY, "total_sleep_start_time",
				null, null, start.getTimeInMillis()));
		start.set(Calendar.HOUR_OF_DAY, 23);
		start.set(Calendar.MINUTE, 59);
		mSettings.add(new Setting(R.string.pref_sleep_end, TIME_OF_DAY, "total_sleep_end_time",
				null, null, start.getTimeInMillis()));

		// Default 1 is the label that opens the system picker.
		mSettings.add(new Setting(R.string.pref_ringtone, RINGTONE, "ringtone_type",
				getResources().getStringArray(R.array.select_ringtone), null, 1));
		mSettings.add(new Setting(R.string.pref_vibrate, CHECK, "viberate_staus", null, null, 0));
		mSettings.add(new Setting(R.string.pref_keep_screen_on, CHECK, "keep_screen_on", null,
				null, 0));
		mSettings.add(new Setting(R.string.pref_status_bar_icon, CHECK, "show_icon_in_statusbar",
				null, null, 0));
		// Auto start defaults to on, because its default is non-zero; the other check rows default
		// to off.
		mSettings.add(new Setting(R.string.pref_auto_start, CHECK, "auto_start_status", null, null,
				1));
		mSettings.add(new Setting(R.string.pref_auto_backup, CHOICE, "auto_backup",
				getResources().getStringArray(R.array.auto_backup_item), null, 2));
		// This row stores the minutes at the chosen label's position in the int array. A stored
		// value that is not in the array leaves no label selected and an empty summary.
		mSettings.add(new Setting(R.string.pref_photo_widget, CHOICE, "phototimelag",
				getResources().getStringArray(R.array.pref_photo_widget_items),
				getResources().getIntArray(R.array.pref_photo_widget_minutes), 0));
	}

	/**
	 * Resolves the string resource ids to text, keeping their order.
	 */
	private String[] strings(int... ids) {
		String[] result = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			result[i] = getString(ids[i]);
		}
		return result;
	}

	/**
	 * Gives the values 1 to count; for example oneBased(3) is {1, 2, 3}, so label position 0
	 * stores 1.
	 */
	private static int[] oneBased(int count) {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			values[i] = i + 1;
		}
		return values;
	}

	/**
	 * The int stored for a label: the label position itself when values is null, otherwise the
	 * value at that position.
	 */
	private int value(Setting s, int index) {
		return s.values == null ? index : s.values[index];
	}

	/**
	 * Position of the stored value in the labels, -1 when none matches.
	 */
	private int currentIndex(Setting s) {
		// Booleans map through trueIndex. With trueIndex 1, true gives label 1 and false gives
		// label 0; with trueIndex 0 this is reversed.
		if (s.kind == BOOLEAN_CHOICE) {
			boolean b = mSaveData.getBoolean(s.key, s.def != 0);
			return b ? s.trueIndex : 1 - s.trueIndex;
		}
		// Finds the first label whose value equals the stored int. RINGTONE rows are read this way
		// too.
		int stored = mSaveData.getInt(s.key, (int) s.def);
		for (int i = 0; i < s.labels.length; i++) {
			if (value(s, i) == stored) {
				return i;
			}
		}
		return -1;
	}

	private String summary(Setting s) {
		switch (s.kind) {
		case CHOICE:
		case BOOLEAN_CHOICE:
		case RINGTONE:
			int index = currentIndex(s);
			// When no label matches, the summary is empty.
			return index < 0 ? "" : s.labels[index];
		case CHECK:
			return getString(mSaveData.getBoolean(s.key, s.def != 0) ? R.string.pref_on
					: R.string.pref_off);
		case MINUTES:
			// Milliseconds are shown as whole minutes by integer division; for example 900000
			// shows as 15.
			return getString(R.string.pref_minutes, mSaveData.getLong(s.key, s.def) / 60000);
		case TIME_OF_DAY:
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mSaveData.getLong(s.key, s.def));
			// Shown in 12- or 24-hour form following is24HoursFormat, which defaults to true.
			return TimeFormatter.formatTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					mSaveData.getBoolean("is24HoursFormat", true));
		case FLAGS:
			// Joins with commas the labels whose value shares a bit with the stored mask; no match
			// gives an empty string.
			int flags = mSaveData.getInt(s.key, (int) s.def);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.labels.length; i++) {
				if ((flags & s.values[i]) != 0) {
					sb.append(sb.length() == 0 ? "" : ", ").append(s.labels[i]);
				}
			}
			return sb.toString();
		default:
			return "";
		}
	}

	private void editSetting(final Setting s) {
		// One editor per tap. The dialog listeners commit through it later.
		final SharedPreferences.Editor editor = mSaveData.edit();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(s.title);
		switch (s.kind) {
		case CHOICE:
		case BOOLEAN_CHOICE:
		case RINGTONE:
			// The current choice is preselected, and -1 selects nothing.
			builder.setSingleChoiceItems(s.labels, currentIndex(s),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog closes on the first pick, so no OK button is needed.
							dialog.dismiss();
							if (s.kind == BOOLEAN_CHOICE) {
								editor.putBoolean(s.key, which == s.trueIndex);
							} else if (s.kind == RINGTONE && which == 1) {
								// a ringtone is chosen in the system picker and saved on return
								pickRingtone();
								return;
							} else {
								// For RINGTONE, choosing any label other than 1 also drops the
								// saved custom sound.
								editor.putInt(s.key, value(s, which));
								if (s.kind == RINGTONE) {
									editor.remove("ringtone_uri");
								}
							}
							editor.commit();
							mAdapter.notifyDataSetChanged();
						}
					});
			break;
		case CHECK:
			// Toggled at once, with no dialog shown.
			editor.putBoolean(s.key, !mSaveData.getBoolean(s.key, s.def != 0));
			editor.commit();
			mAdapter.notifyDataSetChanged();
			return;
		case MINUTES:
			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(String.valueOf(mSaveData.getLong(s.key, s.def) / 60000));
			builder.setView(input);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String text = input.getText().toString().trim();
					// Empty or non-positive input is ignored, and the stored value stays as it
					// was.
					if (text.length() == 0 || Long.parseLong(text) <= 0) {
						return;
					}
					// Minutes are converted back to milliseconds; for example 20 becomes 1200000.
					editor.putLong(s.key, Long.parseLong(text) * 60000);
					editor.commit();
					mAdapter.notifyDataSetChanged();
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			break;
		case TIME_OF_DAY:
			final Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mSaveData.getLong(s.key, s.def));
			// Skin 3 uses the black dialog theme, and every other skin uses the white one.
			CustomTimePickerDialog picker = new CustomTimePickerDialog(new ContextThemeWrapper(
					this, mBabySkin == 3 ? R.style.BlackDialogTheme : R.style.WhiteDialogTheme),
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							// Stored as today's date at the chosen hour and minute, with the
							// seconds zeroed.
							Calendar today = Calendar.getInstance();
							today.set(Calendar.HOUR_OF_DAY, hourOfDay);
							today.set(Calendar.MINUTE, minute);
							today.set(Calendar.SECOND, 0);
							editor.putLong(s.key, today.getTimeInMillis());
							editor.commit();
							mAdapter.notifyDataSetChanged();
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
					mSaveData.getBoolean("is24HoursFormat", true));
			picker.show();
			return;
		case FLAGS:
			// A one-element array lets the anonymous listener change the mask it captured. The
			// mask is saved only on OK, and Cancel discards the changes.
			final int[] flags = { mSaveData.getInt(s.key, (int) s.def) };
			boolean[] checked = new boolean[s.labels.length];
			for (int i = 0; i < checked.length; i++) {
				checked[i] = (flags[0] & s.values[i]) != 0;
			}
			builder.setMultiChoiceItems(s.labels, checked,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							// Sets or clears that label's bits; for example, mask 3 with a value
							// of 4 checked becomes 7.
							flags[0] = isChecked ? flags[0] | s.values[which]
									: flags[0] & ~s.values[which];
						}
					});
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editor.putInt(s.key, flags[0]);
					editor.commit();
					mAdapter.notifyDataSetChanged();
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			break;
		case UNITS:
			Intent intent = new Intent(this, MeasurementsActivity.class);
			// Passes the skin under the extra named amount_unit.
			intent.putExtra("amount_unit", mBabySkin);
			startActivity(intent);
			return;
		default:
			return;
		}
		builder.show();
	}

	private void pickRingtone() {
		// Offers notification and alarm sounds without a silent entry, and preselects the saved
		// sound when there is one.
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION
				| RingtoneManager.TYPE_ALARM);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		String current = mSaveData.getString("ringtone_uri", null);
		if (current != null) {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(current));
		}
		startActivityForResult(intent, REQUEST_RINGTONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries a picked URI is saved. It also sets ringtone_type to 1 so
		// the row shows the custom label.
		if (requestCode == REQUEST_RINGTONE && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				SharedPreferences.Editor editor = mSaveData.edit();
				editor.putInt("ringtone_type", 1);
				editor.putString("ringtone_uri", uri.toString());
				editor.commit();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the units screen may have changed values shown here
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class SettingAdapter extends ArrayAdapter<Setting> {
		SettingAdapter() {
			super(Preferences.this, android.R.layout.simple_list_item_2, android.R.id.text1,
					mSettings);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ArrayAdapter inflates the two-line row and would fill text1 from the item's
			// toString, so both lines are set here.
			View view = super.getView(position, convertView, parent);
			Setting s = getItem(position);
			((TextView) view.findViewById(android.R.id.text1)).setText(s.title);
			((TextView) view.findViewById(android.R.id.text2)).setText(summary(s));
			ThemeSettings.setTextColor((TextView) view.findViewById(android.R.id.text1), mBabySkin);
			return view;
		}
	}
}
