/*
 * Android screen for entering or editing one health record (a subtype from a spinner, a
 * temperature, a note and a start date and time) for the baby whose ID is stored in preferences.
 * onCreate looks up the views, wires the listeners, then runs initializeValues, which reads the
 * intent extras and preferences, loads the stored event when an "id" extra is given, sets
 * mStartCalendar and fills the widgets. Saving builds a fresh Event from the widgets, converts the
 * typed temperature to Celsius and inserts or updates it through DataCenter. mStartCalendar,
 * mSaveData and mBabySkin come from BaseEventActivity and are shared by every step.
 */
package com.telmelio.babycare.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager.EventStatus;
import com.telmelio.babycare.provider.EnumManager.EventType;
import com.telmelio.babycare.provider.EnumManager.RecordStatus;
import com.telmelio.babycare.provider.EnumManager.TemperatureUnit;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.Events;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HealthActivity extends BaseEventActivity {

	private Button mButtonDatePicker;
	private Button mButtonTimePicker;
	private Button mButtonOK;
	private Button mButtonCancel;
	private Spinner mSpinnerHealthType;
	private ScrollView mScrollView;
	private EditText mEditTextTemperatureValue;
	private EditText mEditTextNote;
	private TextView mTextViewTemperatureUnit;
	private Button mButtonAmountUnit;
	private LinearLayout mBottomButtonBar;
	private DataCenter mDataCenter;
	/**
	 * Set only when an "id" extra other than -1 was passed; it chooses between filling the widgets
	 * from the stored event and using defaults.
	 */
	private boolean mIsEditMode = false;
	private Context mContext;
	private SimpleDateFormat mSimpleDateFormat;
	private SimpleDateFormat mDateFormat;
	private int mBabyID;
	/**
	 * From the "activityId" extra, default 1; 1 lets a save offer the continue dialog, and 3 makes
	 * saves of existing events insert and makes the copy-last-record action keep the event's date.
	 */
	private int mActivityId;
	private Event mCurrentEvent;
	private EventType mCurrentEventType;
	/**
	 * -1 means a new record.
	 */
	private int mEventId;
	/**
	 * Unit index used for the on-screen label, for reading typed input and for copied values; read
	 * in initViewData.
	 */
	private int mTemperatureUnit = 0;
	/**
	 * Unit index used only to show the stored value in edit mode; read in initGlobalData from the
	 * same preference key as mTemperatureUnit.
	 */
	private int mTemperatureValueUnit = 0;
	/**
	 * Stored amount of the edited event, kept in Celsius; stays 0 for a new record.
	 */
	private float mTemperatureValue;
	/**
	 * One-based subtype; spinner position 0 maps to subtype 1.
	 */
	private int mSubEventType = 1;

	/**
	 * Views must be found before listeners are attached, and both must exist before
	 * initializeValues writes into the widgets.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_activity_edit);
		findViews();
		setListeners();
		initializeValues();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads everything only when another baby was chosen meanwhile; otherwise units and
		// fields stay as first loaded, while the theme is reapplied on every resume.
		if (mSaveData.getInt(BabyCarePlus.BABY_ID, 1) != mBabyId) {
			initializeValues();
		}
		setViewBackground();
	}

	private void setViewBackground() {
		mBabyID = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		// The skin index is stored under the baby ID as a string key, default 0, and indexes the
		// ThemeSettings arrays.
		mBabySkin = mSaveData.getInt(mBabyID + "", 0);

		mBottomButtonBar.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
		ThemeSettings.setBackground(mScrollView, mBabySkin);
		ThemeSettings.setEditTextColor(mBabySkin, mEditTextNote);
		ThemeSettings.setEditTextColor(mBabySkin, mEditTextTemperatureValue);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonDatePicker);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonTimePicker);
		ThemeSettings.setSpinnerBackground(mBabySkin, mSpinnerHealthType);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonAmountUnit);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonOK);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonCancel);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Reads intent extras and preferences into fields; getExtras() must hold the extras read
	 * below, and it must run before setStartAndEndCalendar, which reads mCurrentEvent.
	 */
	public void initGlobalData() {
		Bundle extras = getIntent().getExtras();
		mDateFormat = new SimpleDateFormat(TimeFormatter.getDateFormat(getSharedPreferences(BabyCarePlus.PREFS_NAME, 0).getInt(
			Preferences.DATE_FORMAT, 0), false));
		mEventId = extras.getInt("id", -1);
		mActivityId = extras.getInt("activityId", 1);
		mContext = this;
		mDataCenter = new DataCenter(this);
		if (mEventId == -1) {
			mCurrentEvent = new Event();
			// A new record starts and ends at the "StartDate" extra, or at the current time when
			// that extra is absent.
			mCurrentEvent.setStartTime(extras.getLong("StartDate", System.currentTimeMillis()));
			mCurrentEvent.setEndTime(extras.getLong("StartDate", System.currentTimeMillis()));
		} else {
			mCurrentEvent = mDataCenter.getEventByID(mEventId);
			mIsEditMode = true;
			mTemperatureValue = mCurrentEvent.getAmount();
		}

		// Remembered so onResume can tell whether the selected baby has changed.
		mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		long endTime = mCurrentEvent.getEndTime();
		mEndCalendar.setTimeInMillis(endTime);
		mDataCenter.getLatestLifeRecords(mBabyId);
		mBabyInfo = mDataCenter.getBabyInfoByID(mBabyId);
		mSimpleDateFormat = (mIs24HoursFormat ? new SimpleDateFormat("HH:mm") : new SimpleDateFormat("hh:mm a"));
		mIs24HoursFormat = mSaveData.getBoolean("is24HoursFormat", true);

		mTemperatureValueUnit = mSaveData.getInt("temperature_unit", 0);
		mCurrentEventType = EventType.HEALTH;
		// Default subtype for new records, one-based like the spinner mapping.
		mSubEventType = mSaveData.getInt("default_health_type", 1);
	}

	/**
	 * Fills the widgets from mCurrentEvent in edit mode, or from mStartCalendar and the default
	 * subtype otherwise; the spinner adapter is set first so setSelection has items to pick.
	 */
	private void initViewData() {
		mTemperatureUnit = mSaveData.getInt("temperature_unit", 0);
		initializeSpinnerArray();
		if (mIsEditMode) {
			mStartCalendar.setTimeInMillis(mCurrentEvent.getStartTime());
			mButtonDatePicker.setText(mDateFormat.format(mStartCalendar.getTime()));
			mButtonTimePicker.setText(mSimpleDateFormat.format(mStartCalendar.getTime()));
			mEditTextNote.setText(mCurrentEvent.getNote());
			mSpinnerHealthType.setSelection(mCurrentEvent.getSubType() - 1);
			String healthValue = " ";
			// A stored 0 leaves the field with no number; other values are converted from Celsius
			// into mTemperatureValueUnit and formatted with one decimal.
			if (mTemperatureValue != 0) {
				healthValue = PublicFunction.formatDecimaltoPercent(Events.getTemperatureByUnit(TemperatureUnit.CELSIUS,
					TemperatureUnit.values()[mTemperatureValueUnit], mTemperatureValue),
					"##00.0");
			}

			// The converted value must be positive before it is written into the field.
			if (Events.getTemperatureByUnit(TemperatureUnit.CELSIUS, TemperatureUnit.values()[mTemperatureValueUnit], mTemperatureValue) > 0)
				mEditTextTemperatureValue.setText(healthValue);

		} else {
			mButtonDatePicker.setText(mDateFormat.format(mStartCalendar.getTime()));
			mButtonTimePicker.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mStartCalendar));
			// Passing false selects the default subtype without animation.
			mSpinnerHealthType.setSelection(mSubEventType - 1, false);
		}
		ThemeSettings.setBackground(mScrollView, mBabySkin);

		// The unit label follows mTemperatureUnit, the same index getTemperatureValue uses to read
		// the typed number.
		mTextViewTemperatureUnit.setText(Events.getTemperatureUnit(this, mTemperatureUnit));
	}

	/**
	 * Opens MeasurementsActivity, passing the current skin index under the "amount_unit" key.
	 */
	private OnClickListener mButtonAmountUnitClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(HealthActivity.this, MeasurementsActivity.class);
			intent.putExtra("amount_unit", mBabySkin);
			startActivity(intent);
		}
	};

	private OnClickListener mButtonDatePickerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showDatePickerDialog(mButtonDatePicker, false);
		}
	};

	private OnClickListener mButtonTimePickerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showTimePickerDialog(mButtonTimePicker, false);
		}
	};

	/**
	 * The record is saved before leaving; the continue dialog is offered only when a paused event
	 * exists and the screen was opened with activityId 1.
	 */
	private OnClickListener mBtnSaveClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			saveData();
			if (isHavePausedEvent() && mActivityId == 1) {
				showContinueDialog(mContext, mActivityId);
			} else {
				backToMain(mContext, mActivityId);
			}
		}
	};

	private OnClickListener mBtnCancelClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			backToMain(mContext, mActivityId);
		}

	};

	/**
	 * Existing records (mEventId > 0) are updated, except with activityId 3, where they are
	 * inserted; new records are always inserted. An "id" of 0 loads as edit mode but is inserted
	 * here.
	 */
	private void saveData() {
		Event event = getEventEntity();
		if (mEventId > 0) {
			if (mActivityId == 3) {
				mDataCenter.insertEvent(event);
			} else {
				mDataCenter.updateEvent(event);
			}
		} else {
			mDataCenter.insertEvent(event);
		}
		refreshHistory();
	}

	@Override
	protected void findViews() {
		mButtonDatePicker = (Button) findViewById(R.id.button_date_picker);
		mButtonTimePicker = (Button) findViewById(R.id.button_time_picker);
		mButtonOK = (Button) findViewById(R.id.botton_health_ok);
		mButtonCancel = (Button) findViewById(R.id.botton_health_cancel);
		mButtonAmountUnit = (Button) findViewById(R.id.btn_solid_amount_unit);
		mEditTextNote = (EditText) findViewById(R.id.edittext_event_note);
		mEditTextTemperatureValue = (EditText) findViewById(R.id.edittext_temperature_value);
		mTextViewTemperatureUnit = (TextView) findViewById(R.id.textview_temperature_unit);
		mSpinnerHealthType = (Spinner) findViewById(R.id.sp_health_subType);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mBottomButtonBar = (LinearLayout) findViewById(R.id.bottom_button_bar);
	}

	@Override
	protected void setListeners() {
		mButtonDatePicker.setOnClickListener(mButtonDatePickerListener);
		mButtonTimePicker.setOnClickListener(mButtonTimePickerListener);
		mButtonOK.setOnClickListener(mBtnSaveClickListener);
		mButtonCancel.setOnClickListener(mBtnCancelClickListener);
		mButtonAmountUnit.setOnClickListener(mButtonAmountUnitClickListener);
		mSpinnerHealthType.setOnItemSelectedListener(mSpinnerHealthListener);
	}

	/**
	 * Converts the zero-based position into the one-based subtype, e.g. "fever" at position 3 is
	 * stored as subtype 4, and recolors the shown item text with the skin color.
	 */
	OnItemSelectedListener mSpinnerHealthListener = new OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			mSubEventType = (position + 1);
			((TextView) parent.getChildAt(0)).setTextColor(ThemeSettings.textViewColor[mBabySkin == 0 ? 0
					: mBabySkin]);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = this.getMenuInflater();
		menuInflater.inflate(R.menu.event_nomal, menu);
		return true;
	}

	/**
	 * Every item, handled or not, returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Opens the history screen with category 13 and closes this screen without saving.
			case R.id.menu_chart_history:
				BabyCareMain.restartBabyCareMain();
				Intent intent = new Intent(HealthActivity.this, History.class);
				intent.putExtra("history_category_type", 13);
				startActivity(intent);
				finish();
				break;
			// Returns to BabyCareMain, clearing activities above it, without saving.
			case android.R.id.home:
				Intent home = new Intent(this, BabyCareMain.class);
				home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(home);
				finish();
				break;
			// Copies the last health event's subtype, temperature and note into the widgets
			// without saving; it does nothing but show a toast when no last event exists.
			case R.id.copy_last_record:
				Event lastEvent = mBabyCarePlus.getEventStatusInfo(mCurrentEventType).getLastEvent();
				if (lastEvent != null) {
					if (mActivityId == 3) {
						// keep the event's date but take the current time of day
						mStartCalendar = Calendar.getInstance();
						// The hour and minute are read from the current time before the calendar
						// is moved to the event's start time.
						int minute = mStartCalendar.get(Calendar.MINUTE);
						int hour = mStartCalendar.get(Calendar.HOUR_OF_DAY);
						mStartCalendar.setTimeInMillis(mCurrentEvent.getStartTime());
						int year = mStartCalendar.get(Calendar.YEAR);
						int month = mStartCalendar.get(Calendar.MONTH);
						int day = mStartCalendar.get(Calendar.DATE);
						mStartCalendar.set(Calendar.HOUR_OF_DAY, hour);
						mStartCalendar.set(Calendar.MINUTE, minute);
						mCurrentEvent.setStartTime(mStartCalendar.getTimeInMillis());
						mStartCalendar.setTimeInMillis(mCurrentEvent.getStartTime());
						mButtonDatePicker.setText(mDateFormat.format(mStartCalendar.getTime()));
						mButtonTimePicker.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mStartCalendar));
					}
					mSubEventType = lastEvent.getSubType();
					mSpinnerHealthType.setSelection(mSubEventType - 1);
					// The last event's amount is in Celsius and is converted into the unit shown
					// on the label.
					Float value = Events.getTemperatureByUnit(TemperatureUnit.CELSIUS,
						TemperatureUnit.values()[mTemperatureUnit], lastEvent.getAmount());
					mEditTextTemperatureValue.setText(PublicFunction.formatDecimaltoPercent(value, "##00.0"));
					mEditTextNote.setText(lastEvent.getNote());
					Toast.makeText(mContext, getResources().getString(R.string.duplicated_from_the_last_record), Toast.LENGTH_SHORT)
						.show();

				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.can_not_duplicate_events), Toast.LENGTH_SHORT)
						.show();
				}
				break;
		}
		return true;
	}

	/**
	 * Builds a fresh Event from the widgets; the baby ID is read again from preferences, so the
	 * record belongs to the currently selected baby.
	 */
	private Event getEventEntity() {
		Event event = new Event();
		EventStatus eventStatus = EventStatus.HAPPENDED_LASTEST;
		mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		SharedPreferences prefs = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		int babyID = prefs.getInt(BabyCarePlus.BABY_ID, 1);
		event.setBabyID(babyID);
		event.setNote(mEditTextNote.getText().toString());
		event.setEventType(EventType.HEALTH);
		event.setEventStatus(eventStatus);
		event.setSubType(mSubEventType);
		// Only the start time is set from the pickers; no end time is set on this entity.
		event.setStartTime(mStartCalendar.getTimeInMillis());
		event.setUpdateTime(System.currentTimeMillis());
		event.setRecordStatus(RecordStatus.NORMAL);
		event.setAmount(getTemperatureValue(mEditTextTemperatureValue));
		// Carries over the create time and event ID of the loaded or blank event, so an update
		// keeps them.
		if (mCurrentEvent != null) {
			event.setCreateTime(mCurrentEvent.getCreateTime());
			event.setEventID(mCurrentEvent.getEventID());
		} else {
			event.setCreateTime(System.currentTimeMillis());
		}

		return event;
	}

	/**
	 * The order of these seven items defines subtypes 1 to 7, which saved records and
	 * setSelection(subType - 1) depend on.
	 */
	private void initializeSpinnerArray() {
		String[] healthArray = new String[] {
				mContext.getString(R.string.diarrhea), mContext.getString(R.string.vomit),
				mContext.getString(R.string.pink_eye), mContext.getString(R.string.fever),
				mContext.getString(R.string.wheeze), mContext.getString(R.string.stuffy_nose),
				mContext.getString(R.string.other),

			};
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, healthArray);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerHealthType.setAdapter(adapter);
	}

	/**
	 * The order matters: initGlobalData sets mCurrentEvent, setStartAndEndCalendar reads it into
	 * mStartCalendar, and initViewData shows that calendar.
	 */
	@Override
	protected void initializeValues() {
		initGlobalData();
		setStartAndEndCalendar(mCurrentEvent);
		initViewData();
	}

	/**
	 * Returns 0 and shows a toast when the text is rejected as illegal; otherwise parses the text,
	 * using 0 when empty, and converts it from mTemperatureUnit to Celsius.
	 */
	private float getTemperatureValue(EditText editText) {
		float amountValue = 0;
		if (PublicFunction.isTextIllegal(editText.getText().toString())) {
			Toast.makeText(this, getString(R.string.number_illegal), Toast.LENGTH_LONG).show();
		} else {
			if (editText.getText().toString().length() > 0) {
				amountValue = PublicFunction.getFeedAmount(editText.getText().toString());
			}
			// temperatures are stored in Celsius
			amountValue = Events.getTemperatureByUnit(TemperatureUnit.values()[mTemperatureUnit], TemperatureUnit.CELSIUS, amountValue);
		}
		return amountValue;
	}

	/**
	 * Only the start calendar is set here; mEndCalendar was already set in initGlobalData. A start
	 * time of 0 falls back to the current time.
	 */
	@Override
	protected void setStartAndEndCalendar(Event currentEvent) {
		long startTime = currentEvent.getStartTime();
		mStartCalendar.setTimeInMillis(startTime == 0 ? System.currentTimeMillis() : startTime);
	}
}
