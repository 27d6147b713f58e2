/*
 * Screen for recording or editing one diaper event: a date, a time, one of three kinds and a note.
 * onCreate finds the views, wires the listeners and then runs initializeValues, which reads the
 * intent extras, loads any existing event and fills the widgets. onResume repeats that setup when
 * the selected baby has changed, and it reapplies that baby's theme. Pressing OK builds an Event
 * from the widget state and inserts or updates it through DataCenter. The inherited mStartCalendar
 * holds the time that gets saved, and spinner positions sit one below the stored kind numbers.
 */
package com.telmelio.babycare.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DiaperActivity extends BaseEventActivity {

	private BabyCarePlus mBabyCarePlus;

	private Button mButtonStartDate;
	private Button mButtonStartTime;
	private Button mButtonOK;
	private Button mButtonCancel;
	private Spinner mSpinnerDiaperType;
	private EditText mEditTextNote;
	private ScrollView mScrollView;

	private LinearLayout mBottomButtonBar;

	private Event mDiaperEvent;
	private DataCenter mDataCenter;
	private SimpleDateFormat mSimpleDateFormat;// Time format for 12 and 24
												// hours formate.
	private SimpleDateFormat mDateFormat;

	/**
	 * Set true only when an event id above zero was passed; initViewData then fills the widgets
	 * from mCurrentEvent.
	 */
	private boolean mIsEditMode = false;
	private Event mCurrentEvent;
	private int mEventId;
	private int mBabyID;

	/**
	 * Comes from the "activityId" extra, default 1. A value of 3 makes OK insert a new row even
	 * for a loaded event, and makes copy-last-record keep the loaded event's day with the current
	 * clock time. Only a value of 1 allows the continue dialog after saving.
	 */
	private int mActivityId;
	/**
	 * Stored kind, 1 to 3, derived as spinner position plus one.
	 */
	private int mSubEventType = 1;

	private final EnumManager.EventType EVENT_TYPE = EnumManager.EventType.DIAPER;
	
	private EnumManager.EventType mCurrentEventType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diaper_activity_edit);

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
		// mBabyId is captured in initGlobalData, so a baby switched elsewhere while this screen
		// was paused triggers a full reload.
		if (mSaveData.getInt(BabyCarePlus.BABY_ID, 1) != mBabyId) {
	        initializeValues();
	    }
        setViewBackground();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.event_chart_item, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		Event lastEvent;
		switch (item.getItemId()) {
		case android.R.id.home:
			intent = new Intent(this, BabyCareMain.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.copy_last_record:
			lastEvent = mBabyCarePlus.getEventStatusInfo(EVENT_TYPE)
					.getLastEvent();
			if (lastEvent != null) {
				// Keeps the loaded event's day but takes the current hour and minute. For example,
				// an event at 08:15 opened at 14:40 becomes that same day at 14:40. mCurrentEvent
				// is only loaded when an id above zero was passed.
				if (mActivityId == 3) {
					mStartCalendar = Calendar.getInstance();
					int minute = mStartCalendar.get(Calendar.MINUTE);
					int hour = mStartCalendar.get(Calendar.HOUR_OF_DAY);

					mStartCalendar.setTimeInMillis(mCurrentEvent.getStartTime());
					int year = mStartCalendar.get(Calendar.YEAR);
					int month = mStartCalendar.get(Calendar.MONTH);
					int day = mStartCalendar.get(Calendar.DAY_OF_MONTH);

					mStartCalendar.set(Calendar.HOUR_OF_DAY, hour);
					mStartCalendar.set(Calendar.MINUTE, minute);

					mCurrentEvent.setStartTime(mStartCalendar.getTimeInMillis());

					mStartCalendar.setTimeInMillis(mCurrentEvent.getStartTime());
					mButtonStartDate.setText(mDateFormat.format(mStartCalendar
							.getTime()));
					mButtonStartTime.setText(mSimpleDateFormat
							.format(mStartCalendar.getTime()));
				}
				// Only the kind and note are copied, not the time. Kind 3 selects spinner position
				// 2, and the selection listener then sets mSubEventType again.
				mSubEventType = lastEvent.getSubType();
				mSpinnerDiaperType.setSelection(mSubEventType - 1);
				mEditTextNote.setText(lastEvent.getNote());

				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.duplicated_from_the_last_record),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.can_not_duplicate_events),
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.menu_chart_history:
			BabyCareMain.restartBabyCareMain();
			intent = new Intent(this, History.class);
			intent.putExtra("history_category_type", 2);
			startActivity(intent);
			break;
		case R.id.menu_sitch_chart:
			intent = new Intent(this, EventStatisticalCharts.class);
			intent.putExtra("showEventType", 3);
			startActivity(intent);
			break;
		}
		return true;
	}
	
	@Override
	protected void findViews() {
		mButtonCancel = (Button) findViewById(R.id.button_cancel);
		mButtonOK = (Button) findViewById(R.id.button_ok);
		mButtonStartDate = (Button) findViewById(R.id.button_datepicker);
		mButtonStartTime = (Button) findViewById(R.id.button_timepicker);

		mEditTextNote = (EditText) findViewById(R.id.edit_text_note);

		mSpinnerDiaperType = (Spinner) findViewById(R.id.spinner_subType);

		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mBottomButtonBar = (LinearLayout) findViewById(R.id.bottom_button_bar);
	}
	
	private void setViewBackground() {
    	mBabyID = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
    	// The skin index is stored under the baby id as a string key, default 0, and it indexes
    	// the ThemeSettings arrays.
    	mBabySkin = mSaveData.getInt(mBabyID + "", 0);
    	
    	mBottomButtonBar.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
        ThemeSettings.setBackground(mScrollView, mBabySkin);
        ThemeSettings.setEditTextColor(mBabySkin, mEditTextNote);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartDate);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartTime);
        ThemeSettings.setSpinnerBackground(mBabySkin, mSpinnerDiaperType);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonOK);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonCancel);
    }

	@Override
	protected void setListeners() {
		mButtonCancel.setOnClickListener(mBottomButtonOnClickListener);
		mButtonOK.setOnClickListener(mBottomButtonOnClickListener);
		mButtonStartDate.setOnClickListener(mBottomButtonOnClickListener);
		mButtonStartTime.setOnClickListener(mBottomButtonOnClickListener);

		mSpinnerDiaperType
				.setOnItemSelectedListener(mSpinnerDiaperTypeOnItemSelectedListener);
	}

	private void shareEvent(Event event) {
		PublicFunction.shareEvent(event, this, mBabyInfo.getBabyName());
	}

	private View.OnClickListener mBottomButtonOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_cancel:
				backToMain(DiaperActivity.this, mActivityId);
				break;
			case R.id.button_ok:
				saveEvent();
				// The event is saved first. The continue dialog appears only when a paused event
				// exists and mActivityId is 1; otherwise the screen returns to main.
				if(isHavePausedEvent() && mActivityId == 1)
					showContinueDialog(DiaperActivity.this, mActivityId);
				else
					backToMain(DiaperActivity.this, mActivityId);
				break;
			case R.id.button_datepicker:
				showDatePickerDialog(mButtonStartDate, false);
				break;
			case R.id.button_timepicker:
				showTimePickerDialog(mButtonStartTime, false);
				break;
			}
		}
	};

	private void saveEvent() {
		
		Event event = getEventEntity();
		
		// An id above zero with mActivityId 3 inserts a copy, an id above zero otherwise updates
		// in place, and any other id inserts. The id and create time on the entity come from
		// mCurrentEvent in getEventEntity.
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

	private Event getEventEntity() {
		Event event = new Event();
		EnumManager.EventStatus eventStatus = EnumManager.EventStatus.HAPPENDED_LASTEST ;

		// The first read refreshes mBabyInfo, which shareEvent uses for the name. The baby id is
		// then read again from the same preferences file for the event itself.
		int babyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);		
		mBabyInfo = mDataCenter.getBabyInfoByID(babyId);
		
		SharedPreferences preferences = getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
		babyId = preferences.getInt(BabyCarePlus.BABY_ID, 1);
		event.setBabyID(babyId);
		event.setNote(mEditTextNote.getText().toString());
		event.setEventType(EVENT_TYPE);
		event.setEventStatus(eventStatus);
		event.setSubType(mSubEventType);
		// Whatever date and time mStartCalendar holds when OK is pressed becomes the saved start.
		event.setStartTime(mStartCalendar.getTimeInMillis());
		event.setUpdateTime(System.currentTimeMillis());
		event.setRecordStatus(EnumManager.RecordStatus.NORMAL);

		// Reusing the original id and create time lets an update target the same row. Otherwise
		// the create time is now, and no id is set.
		if (mCurrentEvent != null) {
			event.setCreateTime(mCurrentEvent.getCreateTime());
			event.setEventID(mCurrentEvent.getEventID());
		} else {
			event.setCreateTime(System.currentTimeMillis());
		}
		return event;
	}

	AdapterView.OnItemSelectedListener mSpinnerDiaperTypeOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0, 1 or 2 maps to kind 1, 2 or 3, matching the order of
			// initializeSpinnerArray.
			mSubEventType = position + 1;
			// Recolors the selected item's text for the current skin. A missing or non-TextView
			// first child throws, and that is caught and logged instead of crashing.
			try {
				((TextView) parent.getChildAt(0)).setTextColor(
						(mBabySkin == 0) ? ThemeSettings.textViewColor[0] : ThemeSettings.textViewColor[mBabySkin]);
			} catch (Exception e) {
				Log.e("Baby Care Plus", "DiaperActivity Error........");
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	protected void initializeValues() {
		// The order matters: initGlobalData creates mDiaperEvent and mStartCalendar,
		// setStartAndEndCalendar then sets the start, and initViewData formats it onto the
		// buttons.
		initGlobalData();
		setStartAndEndCalendar(mDiaperEvent);
		initViewData();
	}
	
	public void initGlobalData(){
		Intent intent = this.getIntent();	
		Bundle bundle = intent.getExtras();
		mDateFormat = new SimpleDateFormat(TimeFormatter.getDateFormat(getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE).getInt(Preferences.DATE_FORMAT, 0), false));
		// Only -1, the default, builds a fresh event. Any other value loads by id, but only values
		// above zero turn on edit mode.
		mEventId = bundle.getInt("id", -1);
		mActivityId = bundle.getInt("activityId", 1);
		mDataCenter = new DataCenter(this);

		if (mEventId == -1) {
			mDiaperEvent = new Event();
			mDiaperEvent.setStartTime(bundle.getLong("StartDate",System.currentTimeMillis()));
		} else {
			mDiaperEvent = mDataCenter.getEventByID(mEventId);
		}

		mStartCalendar = Calendar.getInstance();
		mStartCalendar.setTimeInMillis((mEventId == -1) ? System
				.currentTimeMillis() : mDiaperEvent.getStartTime());
		
		mSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
		mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		mIs24HoursFormat = mSaveData.getBoolean("is24HoursFormat", true);
		// With 24-hour format, 14:05 shows as "14:05"; otherwise it shows as "02:05 PM".
		this.mSimpleDateFormat = (this.mIs24HoursFormat) ? new SimpleDateFormat("HH:mm"): new SimpleDateFormat("hh:mm a");
		
		mBabyCarePlus = (BabyCarePlus)getApplicationContext();
		// The "eventType" extra indexes the enum's values; when the extra is absent, getInt
		// returns 0 and the first constant is chosen.
		mCurrentEventType = EnumManager.EventType.values()[bundle.getInt("eventType")];
		mDataCenter = new DataCenter(this);
		if (mEventId > 0) {
			mIsEditMode = true;
			mCurrentEvent = mDataCenter.getEventByID(mEventId);
		}
	}

	private void initViewData() {
		initializeSpinnerArray();
		// In edit mode, the calendar is reset to the stored start before formatting, and the
		// spinner gets the stored kind minus one.
		if (mIsEditMode) {
			mStartCalendar.setTimeInMillis(mCurrentEvent.getStartTime());
			mButtonStartDate.setText(mDateFormat.format(mStartCalendar
					.getTime()));
			mButtonStartTime.setText(mSimpleDateFormat
					.format(mStartCalendar.getTime()));
			mEditTextNote.setText(mCurrentEvent.getNote());
			mSpinnerDiaperType.setSelection(mCurrentEvent.getSubType() - 1);
		} else {
			mButtonStartDate.setText(mDateFormat.format(mStartCalendar
					.getTime()));
			mButtonStartTime.setText(mSimpleDateFormat
					.format(mStartCalendar.getTime()));
		}
		ThemeSettings.setBackground(mScrollView, mBabySkin); 
	}

	private void initializeSpinnerArray() {

		// The array order defines spinner positions 0 to 2 and so the stored kinds 1 to 3;
		// reordering it would change what saved kinds mean.
		String diaper_array[] = new String[] {
				getString(R.string.pee).toString(),
				getString(R.string.poo).toString(),
				getString(R.string.pee_poo).toString() };

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, diaper_array);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerDiaperType.setAdapter(adapter);
	}

	@Override
	protected void setStartAndEndCalendar(Event event) {
		// A start time of zero falls back to now; any other value is used as it stands.
		mStartCalendar.setTimeInMillis((event.getStartTime() == 0) ? System.currentTimeMillis(): event.getStartTime());
	}

}
