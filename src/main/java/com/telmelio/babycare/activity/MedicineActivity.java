/*
 * Provides the screen for entering, editing or copying a single medicine record: the medicine
 * type, dose amount and unit, start date and time, and a note. onCreate calls findViews,
 * setListeners and initializeValues in that order. initializeValues reads the intent extras and
 * either loads an existing event by id or builds a new one, then fills the views from it. The two
 * spinner listeners keep mSubEventsItem and mDoseUnit in step with what the user picks. On OK,
 * saveData copies those fields, the note and the inherited mStartCalendar (set by the base class
 * date and time pickers) into the event, then inserts or updates it through DataCenter.
 */
package com.telmelio.babycare.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.EventManager;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shares mSaveData, mBabyId, mBabySkin, mStartCalendar, mIs24HoursFormat, mDataCenter and the date
 * and time picker dialogs with BaseEventActivity.
 */
public class MedicineActivity extends BaseEventActivity {
	private Button mButtonStartDate;
	private Button mButtonStartTime;
	private Button mButtonOK;
	private Button mButtonCancel;
	/**
	 * Holds a position in the sub-type spinner, not a stored type value; EventManager converts
	 * between the two in both directions. The initial 1 is replaced in initGlobalValues by the
	 * saved default medicine type.
	 */
	private int mSubEventsItem = 1;
	private EditText mEditTextNote;
	private EditText mEdittextDoseValue;
	private Event mMedicineEvent;
	private EnumManager.EventType mEventType;
	private EnumManager.Unit mDoseUnit;
	private Spinner mSpinnerDose;
	private int mEventId;
	private boolean mIsEdit = false;
	private String[] mSubEventTypeArray;
	private String[] mDoseArray;
	private int mActivityId;
	private Context mContext;
	private SimpleDateFormat mDateFormat;
	private ScrollView mScrollView;
	private Spinner mSpinnerSubType;
	private TextView mTextViewDose;
	private ArrayAdapter<String> mDosUnitAdapter;
	/**
	 * Holds the amount of the loaded event; for a new Event it is whatever getAmount returns, and
	 * a value of 0 is shown as an empty field.
	 */
	private float mFeedAmounts;
	/**
	 * These are positions in mDoseArray, so their order must match that array and the indexes
	 * returned by getDoseUnitIndexInArray.
	 */
	private final int ML = 0, PIECE = 1, DOSE = 2, OZ = 3, TSP = 4, TBSP = 5,
			DROP = 6, MG = 7, IU = 8;
	private LinearLayout mBottomButtonBar;
	private int mBabyID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_activity_edit);
		findViews();
		setListeners();
		initializeValues();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// If another baby was selected while this screen was hidden, the form is rebuilt so it no
		// longer shows the previous baby's values.
		if(mSaveData.getInt(BabyCarePlus.BABY_ID, 1)!=mBabyId){
			initializeValues();
		}
		setViewBackground();

	}

	private void setViewBackground() {
		// The skin is stored per baby, under the baby id turned into a string, with 0 as the
		// default.
		mBabyID=mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		mBabySkin=mSaveData.getInt(""+mBabyID, 0);
		mBottomButtonBar.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
		ThemeSettings.setBackground(mScrollView, mBabySkin);
		ThemeSettings.setEditTextColor(mBabySkin, mEditTextNote);
		ThemeSettings.setEditTextColor(mBabySkin, mEdittextDoseValue);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartDate);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartTime);
		ThemeSettings.setSpinnerBackground(mBabySkin, mSpinnerSubType);
		ThemeSettings.setSpinnerBackground(mBabySkin, mSpinnerDose);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonOK);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonCancel);
		ThemeSettings.setTextColor(mTextViewDose, mBabySkin);
		
	}
	@Override
	protected void findViews() {
		this.mButtonStartDate = (Button) findViewById(R.id.button_datepicker);
		this.mButtonStartTime = (Button) findViewById(R.id.button_timepicker);
		this.mButtonOK = (Button) findViewById(R.id.button_ok);
		this.mButtonCancel = (Button) findViewById(R.id.button_cancel);
		mEdittextDoseValue = (EditText) findViewById(R.id.edittext_dose_value);
		mEditTextNote = (EditText) findViewById(R.id.edittext_note);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mSpinnerSubType = (Spinner) findViewById(R.id.spinner_subType);
		mSpinnerDose = (Spinner) findViewById(R.id.spinner_dose);
		mBottomButtonBar=(LinearLayout)findViewById(R.id.bottom_button_bar);
		mTextViewDose=(TextView)findViewById(R.id.textview_dose_txt);
	}

	@Override
	protected void setListeners() {
		this.mButtonStartDate.setOnClickListener(mDateAndTimeButtonOnClickListener);
		this.mButtonStartTime.setOnClickListener(mDateAndTimeButtonOnClickListener);
		this.mButtonOK.setOnClickListener(mBottomButtonOnClickListener);
		this.mButtonCancel.setOnClickListener(mBottomButtonOnClickListener);
		mSpinnerDose.setOnItemSelectedListener(doseUnitListener);
		mSpinnerSubType.setOnItemSelectedListener(mSubEventsListener);
	}

	@Override
	protected void initializeValues() {
		initGlobalValues();
		// initGlobalValues must run first because it creates mMedicineEvent, which the calendar
		// setup reads, and initViewValues then shows that calendar.
		setStartAndEndCalendar(mMedicineEvent);
		initViewValues();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.event_nomal, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.copy_last_record:
			Event event = mBabyCarePlus.getEventStatusInfo(mEventType)
					.getLastEvent();
			if (event != null) {
				// When activityId is 3, the date of the current event is kept but its hour and
				// minute become the current time. For example, a start of day D at 08:15 read at
				// 14:40 becomes day D at 14:40, and the seconds still come from the event.
				if (mActivityId == 3) {
					int setminute = 0;
					int sethour = 0;
					mStartCalendar = Calendar.getInstance();
					setminute = mStartCalendar.get(Calendar.MINUTE);
					sethour = mStartCalendar.get(Calendar.HOUR_OF_DAY);

					mStartCalendar.setTimeInMillis(mMedicineEvent.getStartTime());
					int startyear = mStartCalendar.get(Calendar.YEAR);
					int startmonth = mStartCalendar.get(Calendar.MONTH);
					int startday = mStartCalendar.get(Calendar.DAY_OF_MONTH);
					mStartCalendar.set(Calendar.HOUR_OF_DAY, sethour);
					mStartCalendar.set(Calendar.MINUTE, setminute);

					mMedicineEvent.setStartTime(mStartCalendar
							.getTimeInMillis());
					mStartCalendar.setTimeInMillis(mMedicineEvent.getStartTime());
					mButtonStartDate.setText(mDateFormat.format(mStartCalendar
							.getTime()));
					mButtonStartTime
							.setText(TimeFormatter
									.getBtnDurationTxt(
											0,
											mIs24HoursFormat,
											mStartCalendar));
				}
				// Copies the last record's sub-type, amount, unit and note into the form. The
				// start time is not copied, and nothing is saved until OK is pressed.
				mSubEventsItem = EventManager
						.getDisplayIndexFromMedicineType(event.getSubType());
				mSpinnerSubType.setSelection(mSubEventsItem);
				mEdittextDoseValue.setText(PublicFunction.formatDecimaltoPercent(
						event.getAmount(), "##0.00"));
				mSpinnerDose.setSelection(getDoseUnitIndexInArray(event
						.getUnit()));
				mEditTextNote.setText(event.getNote());
				Toast.makeText(mContext,
						getResources().getString(R.string.duplicated_from_the_last_record),
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(this.getApplicationContext(),
						getResources().getString(R.string.can_not_duplicate_events),
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Respond to the action bar's Up/Home button
		case android.R.id.home:{
			Intent intent = new Intent(this, BabyCareMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
			break;
			// Opens History filtered to the medicine category through the event type's integer
			// value.
			case R.id.menu_chart_history:{
				BabyCareMain.restartBabyCareMain();
				Intent intent = new Intent(this, History.class);
				intent.putExtra("history_category_type", mEventType.getValue());
				startActivity(intent);
				finish();				
			}
		}
		return true;
	}

	@Override
	protected void setStartAndEndCalendar(Event event) {
		// A start time of 0 means the event has no time yet, so the current time is used.
		mStartCalendar.setTimeInMillis(event.getStartTime() == 0 ? System
				.currentTimeMillis() : event.getStartTime());

	}

	private void initViewValues() {
		initializeSpinnerArray();
		ThemeSettings.setBackground(mScrollView, mBabySkin);
		// The dose unit is reset to the first entry (ml). In edit mode the stored unit is then
		// selected below; for a new event mDoseUnit is set once the listener fires for this
		// selection.
		mSpinnerDose.setAdapter(mDosUnitAdapter);
		mSpinnerDose.setSelection(0);
		if (mIsEdit) {
			mSpinnerSubType
					.setSelection(EventManager
							.getDisplayIndexFromMedicineType(mMedicineEvent
									.getSubType()));
			mStartCalendar.setTimeInMillis(mMedicineEvent.getStartTime());
			this.mButtonStartDate.setText(mDateFormat.format(mStartCalendar
					.getTime()));
			this.mButtonStartTime.setText(TimeFormatter.getBtnDurationTxt(0,
					this.mIs24HoursFormat, mStartCalendar));
			this.mEditTextNote.setText(mMedicineEvent.getNote());
			// Uses the "##0.00" pattern for a non-zero amount and shows an empty field for 0.
			String dose = mFeedAmounts != 0 ? PublicFunction.formatDecimaltoPercent(
					mFeedAmounts, "##0.00") : "";
			mEdittextDoseValue.setText(dose);
			mDoseUnit = mMedicineEvent.getUnit();
			mSpinnerDose.setSelection(getDoseUnitIndexInArray(mDoseUnit));

		} else {
			this.mButtonStartDate.setText(mDateFormat.format(mStartCalendar
					.getTime()));
			this.mButtonStartTime.setText(TimeFormatter.getBtnDurationTxt(0,
					this.mIs24HoursFormat, mStartCalendar));
			// Passing false sets the default sub-type without the selection animation.
			mSpinnerSubType.setSelection(mSubEventsItem, false);
		}
	}

	private void initGlobalValues() {
		Bundle args = getIntent().getExtras();
		mDateFormat = new SimpleDateFormat(TimeFormatter.getDateFormat(
				getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE)
						.getInt(Preferences.DATE_FORMAT, 0), false));
		mDataCenter = new DataCenter(this);
		// A missing "id" extra gives -1, which means a new event. Its start comes from the
		// "StartDate" extra, or the current time if that extra is missing. Any other id loads the
		// stored event and turns on edit mode.
		mEventId = args.getInt("id", -1);
		mActivityId = args.getInt("activityId", 1);
		if (mEventId == -1) {
			mMedicineEvent = new Event();
			mMedicineEvent.setStartTime(args.getLong("StartDate",
					System.currentTimeMillis()));
		} else {
			mMedicineEvent = mDataCenter.getEventByID(mEventId);
			mIsEdit = true;
		}
		mEventType = EnumManager.EventType.MEDICINE;
		mContext = this;
		mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		// The order of these labels defines the spinner positions that the ML to IU constants and
		// getDoseUnitIndexInArray depend on.
		mDoseArray = new String[] { getString(R.string.ml),
				getString(R.string.piece), getString(R.string.dose_unit_dose),
				getString(R.string.oz), getString(R.string.dose_unit_tsp),
				getString(R.string.dose_unit_tbsp),
				getString(R.string.dose_unit_drop),
				getString(R.string.dose_unit_mg),
				getString(R.string.dose_unit_iu), };
		mDosUnitAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, mDoseArray);
		mDosUnitAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFeedAmounts = mMedicineEvent.getAmount();
		Log.v("ssssss" + mSaveData.getInt("default_medcine_type", 1));
		// The preference holds a stored medicine type, which is turned into a spinner position
		// here.
		mSubEventsItem = EventManager.getDisplayIndexFromMedicineType(mSaveData
				.getInt("default_medcine_type", 1));
	}

	View.OnClickListener mDateAndTimeButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_datepicker:
				showDatePickerDialog(mButtonStartDate, false);
				break;
			case R.id.button_timepicker:
				showTimePickerDialog(mButtonStartTime, false);
				break;
			default:
				break;
			}
		}

	};

	AdapterView.OnItemSelectedListener doseUnitListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
			case ML:
				mDoseUnit = EnumManager.Unit.ML;
				break;
			case PIECE:
				mDoseUnit = EnumManager.Unit.PIECE;
				break;
			case DOSE:
				mDoseUnit = EnumManager.Unit.DOSE;
				break;
			case OZ:
				mDoseUnit = EnumManager.Unit.OZ;
				break;
			case TSP:
				mDoseUnit = EnumManager.Unit.TSP;
				break;
			case TBSP:
				mDoseUnit = EnumManager.Unit.TBSP;
				break;
			case DROP:
				mDoseUnit = EnumManager.Unit.DROP;
				break;
			case MG:
				mDoseUnit = EnumManager.Unit.MG;
				break;
			case IU:
				mDoseUnit = EnumManager.Unit.IU;
				break;
			default:
			}
			// Child 0 is the view showing the selected item, so it is recolored to match the
			// baby's theme.
			TextView textview = (TextView)parent.getChildAt(0);
			textview.setTextColor(mBabySkin==0?ThemeSettings.textViewColor[0]:ThemeSettings.textViewColor[mBabySkin]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	};

	AdapterView.OnItemSelectedListener mSubEventsListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			mSubEventsItem = position;
			TextView textview = (TextView)parent.getChildAt(0);
			textview.setTextColor(mBabySkin==0?ThemeSettings.textViewColor[0]:ThemeSettings.textViewColor[mBabySkin]);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	View.OnClickListener mBottomButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_ok:
				if (saveData()) {
					// After a successful save, the continue dialog is shown only when a paused
					// event exists and activityId is 1. In every other case the screen returns to
					// the main screen.
					if (isHavePausedEvent() && mActivityId == 1) {
						showContinueDialog(mContext, mActivityId);
					} else {
						// call BabyCareMain
						backToMain(mContext, mActivityId);
					}
				}
				break;
			case R.id.button_cancel:
				backToMain(mContext, mActivityId);
				break;
			default:
				break;
			}
		}

	};

	private boolean saveData() {
		// getDoseAmount returns -1 when it rejects the text and has already shown a toast, so
		// nothing is written and the screen stays open.
		float feedAmount = getDoseAmount(mEdittextDoseValue.getText()
				.toString());
		if (feedAmount == -1) {
			return false;
		}
		mMedicineEvent.setAmount(feedAmount);
		mMedicineEvent.setBabyID(mBabyId);
		mMedicineEvent.setRecordStatus(EnumManager.RecordStatus.NORMAL);
		mMedicineEvent.setNote(mEditTextNote.getText().toString());
		mMedicineEvent.setEventType(mEventType);
		mMedicineEvent.setEventStatus(EnumManager.EventStatus.HAPPENDED_LASTEST);
		// Turns the spinner position back into the stored medicine type value.
		mMedicineEvent.setSubType(EventManager
				.getActualStoredIndexFromMedicineType(mSubEventsItem));
		mMedicineEvent.setUnit(mDoseUnit);
		// The create time is set to the current time on every save, including updates.
		mMedicineEvent.setCreateTime(System.currentTimeMillis());
		mMedicineEvent.setStartTime(mStartCalendar.getTimeInMillis());
		mMedicineEvent.setUpdateTime(System.currentTimeMillis());
		// This trimmed note replaces the untrimmed one set above, so only the trimmed text is
		// stored.
		mMedicineEvent.setNote(mEditTextNote.getText().toString().trim());
		// A new event is inserted. When activityId is 3, the loaded event is also inserted as a
		// new record rather than updated. Any other case updates the stored row. After saving,
		// refreshHistory is called.
		if (mEventId == -1) {
			mDataCenter.insertEvent(mMedicineEvent);
		} else if (mActivityId == 3) {
			mDataCenter.insertEvent(mMedicineEvent);
		} else {
			mDataCenter.updateEvent(mMedicineEvent);
		}
		refreshHistory();
		return true;

	}

	private void initializeSpinnerArray() {
		// Each label's position in this list is the display index that EventManager converts to
		// and from the stored medicine type.
		mSubEventTypeArray = new String[] {
				getString(R.string.dha),
				getString(R.string.gas_relief),
				getString(R.string.gripe_water),
				getString(R.string.iron),
				getString(R.string.ibuprofen),
				getString(R.string.reflux),
				getString(R.string.paracetamol),
				getString(R.string.teething_tablets),
				getString(R.string.vitamin_d),
				getString(R.string.vitamin_B12),
				getString(R.string.allergy),
				getString(R.string.medicine_other)};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				 android.R.layout.simple_spinner_item, mSubEventTypeArray);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerSubType.setAdapter(adapter);
	}

	/*
	 * Parses the dose amount; returns -1 if the input is illegal.
	 */
	private float getDoseAmount(String sText) {
		float dose = 0.0f;

		// A leading separator gets a 0 in front, so ".5" becomes "0.5" and ",5" becomes "0,5"
		// before it is checked.
		if ((sText.indexOf(",") == 0) || (sText.indexOf(".") == 0))
			sText = "0" + sText;

		if (PublicFunction.isTextIllegal(sText)) {
			showShortToast(getString(R.string.number_illegal));
			dose = -1;
		} else if (sText.length() > 0) {
			dose = PublicFunction.getFeedAmount(sText);
		}
		return dose;
	}

	private int getDoseUnitIndexInArray(EnumManager.Unit unit) {
		// Any unit not listed keeps index 0, which selects ml in the spinner.
		int index = 0;
		switch (unit) {
		case ML:
			index = 0;
			break;
		case PIECE:
			index = 1;
			break;
		case DOSE:
			index = 2;
			break;
		case OZ:
			index = 3;
			break;
		case TSP:
			index = 4;
			break;
		case TBSP:
			index = 5;
			break;
		case DROP:
			index = 6;
			break;
		case MG:
			index = 7;
			break;
		case IU:
			index = 8;
			break;
		default:
			break;
		}
		return index;
	}
}
