/*
 * Lets the user record a new vaccination event, or edit a saved one, for the currently selected
 * baby: a date, a time, a vaccine type from a spinner and a note. onCreate finds the views,
 * attaches listeners and then initializeValues reads the intent extras and preferences, sets
 * mStartCalendar and fills the views. onResume reloads everything when the selected baby changed
 * and reapplies that baby's theme. Pressing OK builds an Event from the view state and
 * mStartCalendar, then inserts or updates it through DataCenter. The vaccine type is kept in
 * mSubEventType as the spinner position plus one, and that value is what gets saved.
 */
package com.telmelio.babycare.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class VaccinationActivity extends BaseEventActivity {

    private LinearLayout mBottomButtonBar;
    private Button mButtonStartDate;
    private Button mButtonStartTime;
    private Button mButtonCancel, mButtonOK;
    private EditText mEditTextNote;
    private Spinner mSpinnerVaccinationType;
    private ScrollView mScrollView;

    private SharedPreferences mSaveData;
    private int mBabyID;
    private int mEventId;
    private boolean mIsEditMode = false;
    private int mActivityId;
    /**
     * 1-based vaccine type: spinner position 0 is type 1, up to position 12 as type 13. It is
     * overwritten from the "default_vaccination_type" preference in initGlobalData and by every
     * spinner selection.
     */
    private int mSubEventType = 1;
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mSimpleDateFormat;
    private final EnumManager.EventType EVENT_TYPE = EnumManager.EventType.VACCINATION;
    private Event mCurrentEvent;
    private DataCenter mDataCenter;
    private Event mVaccinationEvent;
    private BabyCarePlus mBabyCarePlus;
    private EnumManager.EventType mCurrentEventType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views must be found before listeners are attached and before initializeValues writes
        // dates and the note into them, so this order is required.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vaccination_activity_edit);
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
        // Reinitializes only when another baby was selected while this screen was away, e.g. saved
        // id 2 against a stored mBabyId of 1; the theme is refreshed on every resume either way.
        if (mSaveData.getInt(BabyCarePlus.BABY_ID, 1) != mBabyId)
            initializeValues();
        setViewBackground();
    }

    /**
     * Set the background of views according to the current baby's skin; called every time onResume() is called.
     * */
    private void setViewBackground() {
        // The skin index is stored under the baby id as its key, e.g. key "2" for baby 2, with 0
        // when unset. It indexes the ThemeSettings arrays below.
        mBabyID = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
        mBabySkin = mSaveData.getInt(mBabyID + "", 0);
        mBottomButtonBar.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
        ThemeSettings.setBackground(mScrollView, mBabySkin);
        ThemeSettings.setEditTextColor(mBabySkin, mEditTextNote);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartDate);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartTime);
        ThemeSettings.setSpinnerBackground(mBabySkin, mSpinnerVaccinationType);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonOK);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonCancel);
    }

    @Override
    protected void findViews() {
        mButtonCancel = (Button) findViewById(R.id.button_cancel);
        mButtonOK = (Button) findViewById(R.id.button_ok);
        mButtonStartDate = (Button) findViewById(R.id.button_date_picker);
        mButtonStartTime = (Button) findViewById(R.id.button_time_picker);
        mSpinnerVaccinationType = (Spinner) findViewById(R.id.spinner_subType);
        mEditTextNote = (EditText) findViewById(R.id.edittext_note);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mBottomButtonBar = (LinearLayout) findViewById(R.id.linearlayout_bottom_button_bar);
    }

    @Override
    protected void setListeners() {
        mButtonCancel.setOnClickListener(mButtonOnClickListener);
        mButtonOK.setOnClickListener(mButtonOnClickListener);
        mButtonStartDate.setOnClickListener(mButtonOnClickListener);
        mButtonStartTime.setOnClickListener(mButtonOnClickListener);
        mSpinnerVaccinationType.setOnItemSelectedListener(mSpinnerDiaperTypeOnItemSelectedListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_nomal, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        // Each handled item returns true, and the default case falls out to the same true return.
        switch (itemID) {
        case android.R.id.home:
            Intent intent = new Intent(this, BabyCareMain.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing main screen instead of stacking a
            // new one on top of this form.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        case R.id.copy_last_record:
            // Uses the last vaccination known to the application object, not the event being
            // edited. When none exists, only a toast is shown and the form is left unchanged.
            Event event = mBabyCarePlus.getEventStatusInfo(EVENT_TYPE).getLastEvent();
            if (event != null) {
                if (mActivityId == 3) {
                    // c is the same object as mStartCalendar, so the current hour and minute are
                    // read first, before setTimeInMillis overwrites them. For example, an event
                    // dated on some day at 08:00, copied at 14:30, ends up on that same day at
                    // 14:30.
                    mStartCalendar = Calendar.getInstance();
                    int minute = mStartCalendar.get(Calendar.MINUTE);
                    int hour = mStartCalendar.get(Calendar.HOUR_OF_DAY);
                    Calendar c = mStartCalendar;
                    c.setTimeInMillis(mCurrentEvent.getStartTime());
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    c.set(Calendar.HOUR_OF_DAY, hour);
                    c.set(Calendar.MINUTE, minute);
                    mCurrentEvent.setStartTime(c.getTimeInMillis());
                    mStartCalendar.setTimeInMillis(mCurrentEvent.getStartTime());
                    mButtonStartDate.setText(mDateFormat.format(mStartCalendar.getTime()));
                    mButtonStartTime.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mStartCalendar));
                }
                int type = event.getSubType();
                mSubEventType = type;
                // Saved sub types are 1-based and spinner positions are 0-based. Setting the
                // selection also fires the spinner listener, which sets mSubEventType again.
                mSpinnerVaccinationType.setSelection(type - 1);
                mEditTextNote.setText(event.getNote());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.duplicated_from_the_last_record), Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.can_not_duplicate_events), Toast.LENGTH_SHORT).show();
            return true;
        case R.id.menu_chart_history:
            BabyCareMain.restartBabyCareMain();
            intent = new Intent(this, History.class);
            // Category 8 is passed as an extra to History, which decides what it means.
            intent.putExtra("history_category_type", 8);
            startActivity(intent);
            finish();
            return true;
        default:
            break;
        }
        return true;
    }

    private void shareEvent(Event event) {
        PublicFunction.shareEvent(event, this, mBabyInfo.getBabyName());
    }

    private void saveEvent() {
        Event event = getEventEntity();
        // An event id above 0 normally means an update. With activity id 3, the event is inserted
        // as a new record instead, even though it carries the loaded event's id and create time
        // from getEventEntity.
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
        EnumManager.EventStatus eventStatus = EnumManager.EventStatus.HAPPENDED_LASTEST;
        // This lookup only refreshes mBabyInfo. The id actually stored on the event is read again
        // from the PREFS_NAME preferences in private mode, the same store that mSaveData uses.
        int babyID = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
        mBabyInfo = mDataCenter.getBabyInfoByID(babyID);
        SharedPreferences preferences = getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
        babyID = preferences.getInt(BabyCarePlus.BABY_ID, 1);
        event.setBabyID(babyID);
        event.setNote(mEditTextNote.getText().toString());
        event.setEventType(EVENT_TYPE);
        event.setEventStatus(eventStatus);
        event.setSubType(mSubEventType);
        // The start time comes only from mStartCalendar, so the date and time pickers and the copy
        // menu take effect only by changing that calendar.
        event.setStartTime(mStartCalendar.getTimeInMillis());
        event.setUpdateTime(System.currentTimeMillis());
        event.setRecordStatus(EnumManager.RecordStatus.NORMAL);

        // When editing, the original create time and event id are kept so that updateEvent targets
        // the same row. A new event gets the current time as its create time.
        if (mCurrentEvent != null) {
            event.setCreateTime(mCurrentEvent.getCreateTime());
            event.setEventID(mCurrentEvent.getEventID());
        } else
            event.setCreateTime(System.currentTimeMillis());
        return event;
    }

    private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.button_cancel:
                backToMain(VaccinationActivity.this, mActivityId);
                break;
            case R.id.button_ok:
                saveEvent();
                // After saving, the continue dialog is offered only when activity id is 1 and a
                // paused event exists; otherwise the screen goes straight back to main.
                if (isHavePausedEvent() && (mActivityId == 1)) {
                    showContinueDialog(VaccinationActivity.this, mActivityId);
                } else {
                    backToMain(VaccinationActivity.this, mActivityId);
                }
                break;
            case R.id.button_date_picker:
                showDatePickerDialog(mButtonStartDate, false);
                break;
            case R.id.button_time_picker:
                // With no break, this falls through to default, which only breaks.
                showTimePickerDialog(mButtonStartTime, false);
           
            default:
                break;
            }
        }
    };

    private AdapterView.OnItemSelectedListener mSpinnerDiaperTypeOnItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> dialog, View v, int index, long row) {
            // Converts the 0-based position to the 1-based sub type that is saved. Child 0 is the
            // spinner's shown item view, whose text is recolored for the current skin.
            mSubEventType = index + 1;
            ((TextView) dialog.getChildAt(0)).setTextColor(mBabySkin == 0 ? ThemeSettings.textViewColor[0] : ThemeSettings.textViewColor[mBabySkin]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Initiate this event value when open this event, the values have two situations:<br> 
     * 1.new - the start calendar is the passed start date or the current time.<br>
     * 2.edit -- the start calendar is the edit object's start calendar.
     * */
    @Override
    protected void initializeValues() {
        // initGlobalData must run first, because it sets mVaccinationEvent, which
        // setStartAndEndCalendar reads. initViewData then needs both the calendar and the date
        // formats.
        initGlobalData();
        setStartAndEndCalendar(mVaccinationEvent);
        initViewData();
    }

    /**
     * Some global data for currently event. These data can used anywhere for this event.
     * */
    public void initGlobalData() {
        Intent callerIntent = getIntent();
        Bundle packageFromCaller = callerIntent.getExtras();

        mDateFormat = new SimpleDateFormat(TimeFormatter.getDateFormat(getSharedPreferences(BabyCarePlus.PREFS_NAME, 0).getInt(Preferences.DATE_FORMAT, 0), false));

        // Get the ID of selected Event, then retrieve it from DB.
        mEventId = packageFromCaller.getInt("id", -1);
        mActivityId = packageFromCaller.getInt("activityId", 1);
        mDataCenter = new DataCenter(this);
        if (mEventId == -1) {
            mVaccinationEvent = new Event();
            mVaccinationEvent.setStartTime(packageFromCaller.getLong("StartDate", System.currentTimeMillis()));
        } else
            mVaccinationEvent = mDataCenter.getEventByID(mEventId);

        mSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
        mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
        mIs24HoursFormat = mSaveData.getBoolean("is24HoursFormat", true);
        // This format only labels the time button; the date button uses mDateFormat, built from
        // the DATE_FORMAT preference.
        mSimpleDateFormat = mIs24HoursFormat ? new SimpleDateFormat("HH:mm") : new SimpleDateFormat("hh:mm a");
        mBabyCarePlus = (BabyCarePlus) getApplicationContext();
        // A missing "eventType" extra reads as 0 and so picks the first EventType constant.
        mCurrentEventType = EnumManager.EventType.values()[packageFromCaller.getInt("eventType")];

        mSubEventType = mSaveData.getInt("default_vaccination_type", 1);
        mDataCenter = new DataCenter(this);
        // Edit mode needs an id above 0, so the -1 default stays in new-event mode. mCurrentEvent
        // is loaded separately from mVaccinationEvent, and both come from the same id.
        if (mEventId > 0) {
            mIsEditMode = true;
            mCurrentEvent = mDataCenter.getEventByID(mEventId);
        }
    }

    private void initViewData() {
        initializeSpinnerArray();
        ThemeSettings.setBackground(mScrollView, mBabySkin);
        // In edit mode, the saved start time, note and type replace the defaults. A new event
        // shows the calendar set by setStartAndEndCalendar and the default type, selected without
        // animation.
        if (mIsEditMode) {
            mStartCalendar.setTimeInMillis(mCurrentEvent.getStartTime());
            mButtonStartDate.setText(mDateFormat.format(mStartCalendar.getTime()));
            mButtonStartTime.setText(mSimpleDateFormat.format(mStartCalendar.getTime()));
            mEditTextNote.setText(mCurrentEvent.getNote());
            mSpinnerVaccinationType.setSelection(mCurrentEvent.getSubType() - 1);
        } else {
            mButtonStartDate.setText(mDateFormat.format(mStartCalendar.getTime()));
            mButtonStartTime.setText(mSimpleDateFormat.format(mStartCalendar.getTime()));
            mSpinnerVaccinationType.setSelection(mSubEventType - 1, false);
        }
    }

    private void initializeSpinnerArray() {
        // The order of these 13 entries defines the stored sub types 1 to 13. Reordering them
        // would change how records already saved are read back.
        String[] type_diaper = {
                getString(R.string.bgg), getString(R.string.dtap), getString(R.string.flu_vaccine), getString(R.string.hepatitis_A), getString(R.string.hepatitis_B_hbv),
                getString(R.string.hib), getString(R.string.hpv_gril_only), getString(R.string.mmr), getString(R.string.pcv_pneumo), getString(R.string.polio_ipv),
                getString(R.string.rv_rotavirus), getString(R.string.varicella_chicken_pox), getString(R.string.vaccine_other)
        };
        ArrayAdapter<String> adpaNumberSource = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, type_diaper);
        adpaNumberSource.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerVaccinationType.setAdapter(adpaNumberSource);
    }

    @Override
    protected void setStartAndEndCalendar(Event event) {
         // A start time of 0, as on a fresh Event with no time set, falls back to the current
         // time.
         mStartCalendar.setTimeInMillis(event.getStartTime() == 0 ? System.currentTimeMillis() : event.getStartTime());
    }
}
