/*
 * Edits or creates one mood record, made of a subtype chosen in a spinner, a note and a start date
 * and time. The layout, view ids, event type and subtype array come from overridable methods, so a
 * subclass can reuse the same flow for other records. onCreate inflates the layout, then finds the
 * views, then sets the listeners and then fills the views, and each step needs the one before it.
 * OK builds a new Event from the screen, updates or inserts it through DataCenter, and then leaves
 * through backToMain or the continue dialog.
 */
package com.telmelio.babycare.activity;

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
import android.widget.Toast;

import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Editor of a mood record (event type 12): a mood from R.array.mood_subtype, stored as its
 * position + 1, a note, and the date and time. TeethActivity reuses it for the teeth records.
 */
public class MoodActivity extends BaseEventActivity {

    private LinearLayout mBottomButtonBar;
    private Button mButtonStartDate;
    private Button mButtonStartTime;
    private Button mButtonCancel, mButtonOK;
    private EditText mEditTextNote;
    private Spinner mSpinnerSubType;
    private ScrollView mScrollView;

    /**
     * Holds -1 for a new record; any value above 0 means an existing record is being edited.
     */
    private int mEventId;
    /**
     * Defaults to 1. A value of 3 makes OK insert a copy, and only 1 allows the continue dialog.
     */
    private int mActivityId;
    /**
     * Holds a 1-based subtype, which is the spinner position + 1.
     */
    private int mSubEventType = 1;
    /**
     * Non-null only when an existing record was loaded by id.
     */
    private Event mCurrentEvent;

    protected EnumManager.EventType getEventType() {
        return EnumManager.EventType.MOOD;
    }

    protected int getLayoutId() {
        return R.layout.mood_activity_edit;
    }

    protected int getSubTypeArrayId() {
        return R.array.mood_subtype;
    }

    /** ids of: date button, time button, note, cancel, OK */
    protected int[] getViewIds() {
        // The order must match the indexes read in findViews.
        return new int[] { R.id.btn_editmood_date_picker, R.id.btn_editmood_time_picker,
                R.id.edit_text_editmood_note, R.id.btn_editmood_cancel, R.id.btn_editmood_ok };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViews();
        setListeners();
        // initializeValues fills the views, so it runs after findViews.
        initializeValues();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSaveData.getInt(BabyCarePlus.BABY_ID, 1) != mBabyId)
            initializeValues();
        mBabySkin = mSaveData.getInt(mSaveData.getInt(BabyCarePlus.BABY_ID, 1) + "", 0);
        mBottomButtonBar.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
        ThemeSettings.setBackground(mScrollView, mBabySkin);
        ThemeSettings.setEditTextColor(mBabySkin, mEditTextNote);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartDate);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartTime);
        ThemeSettings.setSpinnerBackground(mBabySkin, mSpinnerSubType);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonOK);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonCancel);
    }

    @Override
    protected void findViews() {
        int[] ids = getViewIds();
        mButtonStartDate = (Button) findViewById(ids[0]);
        mButtonStartTime = (Button) findViewById(ids[1]);
        mEditTextNote = (EditText) findViewById(ids[2]);
        mButtonCancel = (Button) findViewById(ids[3]);
        mButtonOK = (Button) findViewById(ids[4]);
        // These three views are looked up by fixed ids, so any layout from getLayoutId must
        // contain them.
        mSpinnerSubType = (Spinner) findViewById(R.id.spinner_subType);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mBottomButtonBar = (LinearLayout) findViewById(R.id.bottom_button_bar);
    }

    @Override
    protected void setListeners() {
        mButtonCancel.setOnClickListener(mButtonOnClickListener);
        mButtonOK.setOnClickListener(mButtonOnClickListener);
        mButtonStartDate.setOnClickListener(mButtonOnClickListener);
        mButtonStartTime.setOnClickListener(mButtonOnClickListener);
        mSpinnerSubType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int index, long row) {
                mSubEventType = index + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_nomal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            Intent home = new Intent(this, BabyCareMain.class);
            // CLEAR_TOP brings the existing main screen forward and closes the screens above it.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(home);
            finish();
            return true;
        case R.id.copy_last_record:
            Event event = mBabyCarePlus.getEventStatusInfo(getEventType()).getLastEvent();
            if (event != null) {
                // Only the subtype and the note are copied; the date and time on screen are kept.
                mSubEventType = event.getSubType();
                mSpinnerSubType.setSelection(mSubEventType - 1);
                mEditTextNote.setText(event.getNote());
                Toast.makeText(getApplicationContext(), getString(R.string.duplicated_from_the_last_record), Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getApplicationContext(), getString(R.string.can_not_duplicate_events), Toast.LENGTH_SHORT).show();
            return true;
        case R.id.menu_chart_history:
            BabyCareMain.restartBabyCareMain();
            Intent history = new Intent(this, History.class);
            // The history screen receives the event type's ordinal as its category.
            history.putExtra("history_category_type", getEventType().ordinal());
            startActivity(history);
            finish();
            return true;
        default:
            // Every other menu item is reported as handled.
            return true;
        }
    }

    private final View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mButtonCancel) {
                backToMain(MoodActivity.this, mActivityId);
            } else if (v == mButtonOK) {
                saveEvent();
                // The continue dialog is offered only after a normal save with activityId 1 and a
                // paused event present.
                if (isHavePausedEvent() && (mActivityId == 1)) {
                    showContinueDialog(MoodActivity.this, mActivityId);
                } else {
                    backToMain(MoodActivity.this, mActivityId);
                }
            } else if (v == mButtonStartDate) {
                showDatePickerDialog(mButtonStartDate, false);
            } else if (v == mButtonStartTime) {
                showTimePickerDialog(mButtonStartTime, false);
            }
        }
    };

    private void saveEvent() {
        // A fresh Event is built, so only the fields set below are filled in.
        Event event = new Event();
        event.setBabyID(mSaveData.getInt(BabyCarePlus.BABY_ID, 1));
        event.setNote(mEditTextNote.getText().toString());
        event.setEventType(getEventType());
        event.setEventStatus(EnumManager.EventStatus.HAPPENDED_LASTEST);
        event.setSubType(mSubEventType);
        event.setStartTime(mStartCalendar.getTimeInMillis());
        event.setUpdateTime(System.currentTimeMillis());
        event.setRecordStatus(EnumManager.RecordStatus.NORMAL);
        if (mCurrentEvent != null) {
            // Editing keeps the record's creation time and id.
            event.setCreateTime(mCurrentEvent.getCreateTime());
            event.setEventID(mCurrentEvent.getEventID());
        } else
            event.setCreateTime(System.currentTimeMillis());
        // activityId 3 duplicates: the record is always inserted as a new row.
        if (mEventId > 0 && mActivityId != 3) {
            mDataCenter.updateEvent(event);
        } else {
            mDataCenter.insertEvent(event);
        }
        // Runs after either write so that history shows the change.
        refreshHistory();
    }

    @Override
    protected void initializeValues() {
        Bundle extras = getIntent().getExtras();
        if (extras == null)
            extras = new Bundle();
        // mSaveData, mDataCenter and the formats are set here, and onResume depends on them.
        mSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE);
        mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
        mBabyCarePlus = (BabyCarePlus) getApplicationContext();
        mDataCenter = new DataCenter(this);
        mDateFormat = new SimpleDateFormat(TimeFormatter.getDateFormat(mSaveData.getInt(Preferences.DATE_FORMAT, 0), false));
        mIs24HoursFormat = mSaveData.getBoolean("is24HoursFormat", true);
        mEventId = extras.getInt("id", -1);
        mActivityId = extras.getInt("activityId", 1);
        Event event;
        if (mEventId > 0) {
            mCurrentEvent = mDataCenter.getEventByID(mEventId);
            event = mCurrentEvent;
            // Editing takes the subtype from the stored record.
            mSubEventType = mCurrentEvent.getSubType();
        } else {
            event = new Event();
            // A new record starts at "StartDate", or at the current time when that is absent.
            event.setStartTime(extras.getLong("StartDate", System.currentTimeMillis()));
        }
        setStartAndEndCalendar(event);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(getSubTypeArrayId()));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSubType.setAdapter(adapter);
        // Position subtype - 1 maps the stored 1-based subtype back to its spinner row.
        mSpinnerSubType.setSelection(mSubEventType - 1, false);
        if (mCurrentEvent != null)
            mEditTextNote.setText(mCurrentEvent.getNote());
        mButtonStartDate.setText(mDateFormat.format(mStartCalendar.getTime()));
        mButtonStartTime.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mStartCalendar));
    }

    @Override
    protected void setStartAndEndCalendar(Event event) {
        mStartCalendar = Calendar.getInstance();
        // A start time of 0 is treated as the current time.
        mStartCalendar.setTimeInMillis(event.getStartTime() == 0 ? System.currentTimeMillis() : event.getStartTime());
    }
}
