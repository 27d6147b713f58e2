/*
 * Edits one growth measurement in a form and writes it back as a LifeRecord. onCreate reads the
 * unit and time-format settings and the intent extras, opens the DataCenter and fills the baby
 * spinner. For an existing record it converts the stored kg and cm into the chosen units through
 * showRecord. The date button opens a DatetimeSetDialog whose onCallBack replaces mCalendar.
 * saveRecord checks the fields, converts them back with the same factors, inserts or updates the
 * row, and reloads the application's cached events and the home widget. The database is opened in
 * onResume and closed in onPause.
 */
package com.telmelio.babycare.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.dialog.DatetimeSetDialog;
import com.telmelio.babycare.dialog.ITimeWheelWithDayDialogCallBack;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.LifeRecord;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.widget.BabyWidgetProvider;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Adds a growth record (isupdate false) or edits the one named by lifeRecordId: the time of the
 * measurement, weight, height, head size and a note. Values are typed in the units of the
 * settings (weight_unit 0 kg, 1 lb, 2 lb and oz; height_unit and head_unit true for cm, false for
 * inches) and stored in kg and cm. A new record may go to another baby through the baby spinner,
 * unless is_hide_change_baby_spinner hides it.
 */
public class BabyGrowUpEdit extends AppCompatActivity implements ITimeWheelWithDayDialogCallBack {

	/** The factors BabyGrowth shows stored values with. */
	static final double KG_TO_LB = 2.204622;
	/**
	 * Converting back divides by the same factor, so a value that is shown and saved unchanged
	 * round-trips only up to the two-decimal display: 50 cm shows as 19.69 in and is saved as
	 * 19.69 / 0.39372 ≈ 50.01 cm.
	 */
	static final double CM_TO_INCH = 0.39372;

	/**
	 * Opened in onCreate and onResume and closed in onPause; every read and write on this screen
	 * goes through it.
	 */
	private DataCenter mDataCenter;
	private int mBabyID;
	/**
	 * Theme index, stored in the preferences under the baby's id as key; it colours the action
	 * bar, the buttons and the date dialog.
	 */
	private int mBabySkin;
	private boolean mIsUpdate;
	/**
	 * -1 when no id was passed; it is used only while mIsUpdate survives the record lookup in
	 * onCreate.
	 */
	private int mLifeRecordId;
	private int mWeightUnit;
	private boolean mHeightUnit;
	private boolean mHeadUnit;
	/**
	 * Time of the measurement. It starts at the moment the screen opens, takes the stored time
	 * when a record is edited, and takes each choice made in the date dialog.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * Kept in the same order as the spinner's names, so a spinner position indexes this list.
	 */
	private ArrayList<Integer> mBabyIDs;
	private Spinner mBabySpinner;
	private Button mDateBtn;
	private EditText mWeightEdt, mLbsEdt, mOzEdt, mHeightEdt, mHeadEdt, mNoteEdt;
	private boolean mIs24HoursFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_growup_edit);

		SharedPreferences saveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE);
		// Baby 1 is used when no baby has been chosen yet.
		mBabyID = saveData.getInt(BabyCarePlus.BABY_ID, 1);
		mBabySkin = saveData.getInt(mBabyID + "", 0);
		mWeightUnit = saveData.getInt("weight_unit", 0);
		mHeightUnit = saveData.getBoolean("height_unit", true);
		mHeadUnit = saveData.getBoolean("head_unit", true);
		mIs24HoursFormat = saveData.getBoolean("is24HoursFormat", true);
		Bundle extras = getIntent().getExtras();
		// Without extras the screen adds a new record.
		mIsUpdate = extras != null && extras.getBoolean(BabyCarePlus.IS_UPDATE, false);
		mLifeRecordId = extras == null ? -1 : extras.getInt("lifeRecordId", -1);
		boolean hideBabySpinner = extras != null && extras.getBoolean(BabyCarePlus.IS_HIDE_CHANGE_BABY_SPINNER, false);

		mDataCenter = new DataCenter(this);
		mDataCenter.openDataBase();

		mBabySpinner = (Spinner) findViewById(R.id.spinner_choose_baby);
		mDateBtn = (Button) findViewById(R.id.date_growth);
		mWeightEdt = (EditText) findViewById(R.id.edittext_weight);
		mLbsEdt = (EditText) findViewById(R.id.edittext_lbs);
		mOzEdt = (EditText) findViewById(R.id.edittext_oz);
		mHeightEdt = (EditText) findViewById(R.id.edittext_height);
		mHeadEdt = (EditText) findViewById(R.id.edittext_head);
		mNoteEdt = (EditText) findViewById(R.id.edit_growth_note);
		Button saveBtn = (Button) findViewById(R.id.growth_save);
		Button cancelBtn = (Button) findViewById(R.id.growth_cancel);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.grow_up_history);
		ThemeSettings.setActionBarBackgroundColor(getSupportActionBar(), mBabySkin, this);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mDateBtn);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, saveBtn);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, cancelBtn);

		// Weight in pounds and ounces has two fields; kg and pounds have one.
		findViewById(R.id.growth_weight_layout).setVisibility(mWeightUnit == 2 ? View.GONE : View.VISIBLE);
		findViewById(R.id.growth_lbs_oz_layout).setVisibility(mWeightUnit == 2 ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.txt_weight_unit)).setText(mWeightUnit == 0 ? R.string.kg : R.string.lbs);
		((TextView) findViewById(R.id.txt_height_unit)).setText(mHeightUnit ? R.string.cm : R.string.inch);
		((TextView) findViewById(R.id.txt_head_unit)).setText(mHeadUnit ? R.string.cm : R.string.inch);

		mBabyIDs = mDataCenter.getAllBabyIDs();
		ArrayList<String> names = new ArrayList<String>();
		// One name per id, in list order, which keeps each spinner position aligned with mBabyIDs.
		for (Integer id : mBabyIDs) {
			names.add(mDataCenter.getBabyInfoByID(id).getBabyName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mBabySpinner.setAdapter(adapter);
		// If the current baby is not among the ids, the spinner keeps its first entry.
		if (mBabyIDs.contains(mBabyID)) {
			mBabySpinner.setSelection(mBabyIDs.indexOf(mBabyID));
		}

		LifeRecord record = mIsUpdate ? mDataCenter.getLifeRecordByID(mLifeRecordId) : null;
		// An id that matches no stored record turns the screen into adding a new one, so saving
		// inserts a row.
		if (record == null) {
			mIsUpdate = false;
		} else {
			// An edited record stays with its baby.
			hideBabySpinner = true;
			mCalendar.setTimeInMillis(record.getStartTime());
			showRecord(record);
		}
		// With no babies the spinner is hidden, and saveRecord then uses mBabyID instead of
		// indexing an empty list.
		mBabySpinner.setVisibility(hideBabySpinner || mBabyIDs.isEmpty() ? View.GONE : View.VISIBLE);
		showTime();

		mDateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens at the time currently held in mCalendar.
				DatetimeSetDialog dialog = new DatetimeSetDialog(BabyGrowUpEdit.this,
						getString(R.string.growth_record_time), mCalendar.getTimeInMillis(), mBabySkin);
				dialog.setOnTimeWheelWithDayChanged(BabyGrowUpEdit.this);
				dialog.show();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRecord();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Fills the fields from a stored record, converted to the units of the settings; a measure of
	 * 0 (not taken) leaves its field empty.
	 */
	private void showRecord(LifeRecord record) {
		// Keeps at most two decimals and drops trailing zeros, so 3.50 shows as 3.5.
		DecimalFormat format = new DecimalFormat("##0.##");
		if (record.getWeight() != 0) {
			// For example, 3.5 kg gives 7.716177 lb. Unit 1 shows 7.72, and unit 2 shows 7 lb and
			// 0.716177 × 16 = 11.46 oz.
			double pounds = record.getWeight() * KG_TO_LB;
			if (mWeightUnit == 0) {
				mWeightEdt.setText(format.format(record.getWeight()));
			} else if (mWeightUnit == 1) {
				mWeightEdt.setText(format.format(pounds));
			} else {
				// The cast drops the fraction of a pound, and that fraction is shown as ounces in
				// the next field.
				mLbsEdt.setText(String.valueOf((int) pounds));
				mOzEdt.setText(format.format((pounds - (int) pounds) * 16));
			}
		}
		if (record.getHeight() != 0) {
			mHeightEdt.setText(format.format(mHeightUnit ? record.getHeight() : record.getHeight() * CM_TO_INCH));
		}
		if (record.getHeadSize() != 0) {
			mHeadEdt.setText(format.format(mHeadUnit ? record.getHeadSize() : record.getHeadSize() * CM_TO_INCH));
		}
		mNoteEdt.setText(record.getNote());
	}

	private void showTime() {
		mDateBtn.setText(TimeFormatter.getSystemDateFormat(this).format(mCalendar.getTime()) + " "
				+ TimeFormatter.formatTime(new Date(mCalendar.getTimeInMillis()), mIs24HoursFormat));
	}

	@Override
	public void onCallBack(DatetimeSetDialog dialog, int dayOfMonth, Calendar calendar) {
		mCalendar.setTimeInMillis(calendar.getTimeInMillis());
		showTime();
	}

	/**
	 * Stores the record in kg and cm. At least one measure must be given, every field must hold a
	 * number, and the measurement cannot be before the baby's birth.
	 */
	private void saveRecord() {
		// All five fields are checked, including those hidden for the chosen weight unit.
		EditText[] fields = {mWeightEdt, mLbsEdt, mOzEdt, mHeightEdt, mHeadEdt};
		for (EditText field : fields) {
			if (PublicFunction.isTextIllegal(field.getText().toString())) {
				Toast.makeText(this, R.string.number_illegal, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		double weight;
		if (mWeightUnit == 0) {
			weight = value(mWeightEdt);
		} else if (mWeightUnit == 1) {
			weight = value(mWeightEdt) / KG_TO_LB;
		} else {
			// For example, 7 lb 8 oz gives (7 + 0.5) / 2.204622 ≈ 3.40 kg.
			weight = (value(mLbsEdt) + value(mOzEdt) / 16) / KG_TO_LB;
		}
		double height = mHeightUnit ? value(mHeightEdt) : value(mHeightEdt) / CM_TO_INCH;
		double headSize = mHeadUnit ? value(mHeadEdt) : value(mHeadEdt) / CM_TO_INCH;
		// A measure that reads as zero counts as not taken; when none is taken, nothing is stored.
		if (weight == 0 && height == 0 && headSize == 0) {
			Toast.makeText(this, R.string.growth_no_measure, Toast.LENGTH_SHORT).show();
			return;
		}
		// The spinner decides only while it is shown. When it is hidden (editing, the hide extra,
		// or no babies), the record goes to the current baby.
		int babyID = mBabySpinner.getVisibility() == View.VISIBLE
				? mBabyIDs.get(mBabySpinner.getSelectedItemPosition()) : mBabyID;
		mDataCenter.openDataBase();
		BabyInfo babyInfo = mDataCenter.getBabyInfoByID(babyID);
		long time = mCalendar.getTimeInMillis();
		// A baby that cannot be found skips the birth-date check.
		if (babyInfo != null && time < babyInfo.getBirthDate()) {
			Toast.makeText(this, R.string.start_time_later_than_birthdate, Toast.LENGTH_SHORT).show();
			return;
		}
		// The growth chart reads a record's age from its create time, so both times are the time
		// of the measurement.
		LifeRecord record = new LifeRecord(mIsUpdate ? mLifeRecordId : 0, babyID, time, time, (float) weight,
				(float) height, (float) headSize, mNoteEdt.getText().toString().trim());
		// A new record carries id 0 into insertLifeRecord; an update keeps the edited record's id.
		if (mIsUpdate) {
			mDataCenter.updateLifeRecord(record);
		} else {
			mDataCenter.insertLifeRecord(record);
		}
		mDataCenter.getLatestLifeRecords(babyID);
		BabyCarePlus babyCarePlus = (BabyCarePlus) getApplicationContext();
		// The application's cached events are cleared and loaded again, so other screens see the
		// new measure.
		babyCarePlus.clear();
		babyCarePlus.loadEventInfos();
		// Asks the home-screen widget to redraw with the new data.
		sendBroadcast(new Intent(BabyWidgetProvider.REFRESH_ACTION));
		finish();
	}

	private static double value(EditText field) {
		return PublicFunction.getFeedAmount(field.getText().toString());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the close in onPause, so coming back from another screen finds the database
		// open again.
		mDataCenter.openDataBase();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDataCenter.closeDataBase();
	}
}
