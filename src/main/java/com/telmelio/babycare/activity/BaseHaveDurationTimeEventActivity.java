/*
 * Drives the editing screen for events that have a duration, combining a live stopwatch with
 * manual editing of start, end and pause times, and persists the event through mDataCenter.
 * initializeValues loads or creates the Event, resolves the start and end calendars, then paints
 * the views. The click listeners switch between running and paused by swapping two Handlers, each
 * of which reposts its own Runnable every second. Running time builds up in mDurationTime and
 * paused time in mPausedTime, both measured from mStarttime, so together they track the time
 * elapsed since the start. While an event is running or paused, edits call saveData(false) to
 * store it with its live status, and the OK button stores it as HAPPENDED_LASTEST.
 */
package com.telmelio.babycare.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telmelio.babycare.dialog.CustomTimePickerDialog;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.EventStatusInfo;
import com.telmelio.babycare.provider.Events;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mEventType is never assigned in this class, yet initGlobalValues, saveData and both menu methods
 * branch on it, so it has to hold the event type before initializeValues runs.
 */
public abstract class BaseHaveDurationTimeEventActivity extends BaseEventActivity {

    /**
     * Set to this at the end of initGlobalValues and used afterwards for dialogs, toasts and
     * duration strings.
     */
    private Context mContext;

    /** findViewById **/
    protected LinearLayout mLinearLayoutModeChoose;
    protected RadioButton mRadioButtonBasicMode;
    protected RadioButton mRadioButtonAdvancedMode;
    private Button mButtonStartDate;
    private Button mButtonStartTime;
    private Button mButtonEndDate;
    private Button mButtonEndTime;
    private Button mButtonOK;
    private Button mButtonCancel;
    private TextView mTextViewStartTime;
    private TextView mTextViewEndTime;
    private LinearLayout mBtnDurationTimeShow;
    private TextView mTxtTotalTimeShow;
    private TextView mTxtPauseTimeShow;
    private Button mButtonWriteNote;
    private Button mButtonFinish;
    private TextView mTextViewHours;
    private TextView mTextViewMinutes;
    private TextView mTextViewSeconds;
    private TextView mTextViewHourUnit;
    private TextView mTextViewMinuteUnit;
    private TextView mTextViewSecondUnit;
    private TextView mTextViewClickTxt;
    private LinearLayout mLayoutResume;
    private LinearLayout mLayoutFinish;
    private RelativeLayout mLayoutPaused;
    private ImageButton mImgButtonResume;
    private ImageButton mImgButtonDelete;
    private ScrollView mScrollView;
    protected LinearLayout mBottomButtonBar;

    /* temp variable */
    private Handler mHandlerStart;
    /**
     * Ticker for the running state: mRunnableStart reposts itself every 1000 ms until its
     * callbacks are removed. mHandlerStart stays null until counting first starts, which is why
     * every removal checks it for null first.
     */
    private Runnable mRunnableStart;
    /**
     * Ticker for the paused state, built the same way as the running pair. A null mHandlerPause
     * also tells the start click that this is the first start.
     */
    private Handler mHandlerPause;
    private Runnable mRunnablePause;
    /**
     * Clock snapshot taken in initGlobalValues and refreshed by saveData and getEndTime.
     */
    private long mNowTime;
    /**
     * Start instant in milliseconds that every duration formula subtracts from. It is kept equal
     * to mStartCalendar whenever a start date or time is picked.
     */
    private long mStarttime;
    private String mTotalTimeShow;
    private String mPauseTimeShow;
    /**
     * Milliseconds counted while running, excluding pauses. Each running tick recomputes it as now
     * minus mStarttime minus mPausedTime.
     */
    private long mDurationTime;
    /**
     * Start-to-end span (or start-to-now for a live event), computed on load for the first total
     * display and reset to zero by the copy menu item.
     */
    private long mTotalTime;
    /**
     * Copy of mDurationTime taken whenever pausing begins.
     */
    private long mInitDuration;
    /**
     * Moment of the last load, start or pause. When a running event is reopened, the stored update
     * time is how the time elapsed since the last save gets added to the duration.
     */
    private long mUpdateTime;
    /**
     * Copy of mPausedTime taken whenever counting starts, and on loading a live event.
     */
    private long mInitPauseTime;
    /**
     * Total paused milliseconds. It grows on each paused tick and can be replaced in whole minutes
     * from the pause dialog.
     */
    private long mPausedTime = 0;
    private SimpleDateFormat mDateFormat;
    /**
     * Note text kept in step with the note button and written by saveData.
     */
    private String noteText = "";
    /**
     * Event being edited. It is created fresh for a new record, loaded by id otherwise, and
     * replaced by a new Event in the copy flow when mActivityId is 3.
     */
    protected Event mHaveDurationTimeEvent;
    protected EnumManager.EventType mEventType;
    /**
     * Null for a new record that has not been started. It becomes HAPPENDING or HAPPENDING_PAUSE
     * once counting starts or pauses, and HAPPENDED_LASTEST after OK or delete. onStop saves only
     * while it is non-null and not HAPPENDED_LASTEST.
     */
    protected EnumManager.EventStatus mEventStatus = null;
    /**
     * Read from the "id" extra, with -1 meaning a new record. After the first insert it is
     * replaced by getMaxEventId, so later saves update that row.
     */
    protected int mEventId;
    /**
     * Read from the "activityId" extra (default 1). Values 1 and 2 open a new record with the
     * start button. Any other value opens it with the end pickers already shown. Cancel returns to
     * main for 2 and 3, and saveData always inserts for 3.
     */
    protected int mActivityId;
    /**
     * Offset added to the current time for the end calendar in initGlobalValues when the loaded
     * event has no end time.
     */
    protected long mDefaultDuration;

    private Button mButtonAmount;
    /**
     * Amount string formatted in the preferred unit when the last bottle record is copied.
     */
    private String mAmountNote;

    /**
     * Zero-based index into mSubEventTypes. Stored events and the default-type preferences use the
     * index plus one.
     */
    protected int mSubEventsType = 0;
    /**
     * Labels built only for BOTTLE and OTHER. The position of each label is the index held in
     * mSubEventsType.
     */
    private String[] mSubEventTypes;
    private Button mButtonSubType;
    /**
     * Index into EnumManager.LiquidUnit.values(), read from the "feed_unit" preference with
     * default 0.
     */
    private int mFeedLiquidUnit = 0;
    private ImageButton mImgButtonBasicDuplicate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up every view by id and then themes them. setViewBackground runs last because it reads
     * these fields.
     */
    @Override
    protected void findViews() {
        /* textView */
        mTextViewStartTime = (TextView) findViewById(R.id.textview_start_time);
        mTextViewEndTime = (TextView) findViewById(R.id.textview_end_time);
        mTxtTotalTimeShow = (TextView) findViewById(R.id.txt_total_time_show);
        mTxtPauseTimeShow = (TextView) findViewById(R.id.txt_paused_time_show);
        mTextViewClickTxt = (TextView) findViewById(R.id.txt_click_text);
        /* OthersButton */
        mBtnDurationTimeShow = (LinearLayout) findViewById(R.id.btn_duration_time_show);
        /* Button */
        mButtonStartDate = (Button) findViewById(R.id.button_start_date_picker);
        mButtonStartTime = (Button) findViewById(R.id.button_start_time_picker);
        mButtonEndDate = (Button) findViewById(R.id.button_end_date_picker);
        mButtonEndTime = (Button) findViewById(R.id.button_end_time_picker);
        mButtonOK = (Button) findViewById(R.id.button_ok);
        mButtonCancel = (Button) findViewById(R.id.button_cancel);
        mButtonWriteNote = (Button) findViewById(R.id.button_write_note);
        mButtonFinish = (Button) findViewById(R.id.button_finish);
        mButtonAmount = (Button) findViewById(R.id.btn_liquid_value);
        mButtonSubType = (Button) findViewById(R.id.button_sub_type);
        /* ScrollView */
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        /* UnitTime */
        mTextViewHours = (TextView) findViewById(R.id.txt_hour_values);
        mTextViewMinutes = (TextView) findViewById(R.id.txt_minute_values);
        mTextViewSeconds = (TextView) findViewById(R.id.txt_second_values);
        mTextViewHourUnit = (TextView) findViewById(R.id.txt_hour_format_show);
        mTextViewMinuteUnit = (TextView) findViewById(R.id.txt_minute_format_show);
        mTextViewSecondUnit = (TextView) findViewById(R.id.txt_second_format_show);
        /* Layout */
        mLayoutResume = (LinearLayout) findViewById(R.id.linear_layout_resume_button);
        mLayoutFinish = (LinearLayout) findViewById(R.id.linearlayout_finish);
        mLayoutPaused = (RelativeLayout) findViewById(R.id.linear_layout_paused_time);
        /* ImageButton */
        mImgButtonResume = (ImageButton) findViewById(R.id.img_button_resume);
        mImgButtonDelete = (ImageButton) findViewById(R.id.delete_record);
        mBottomButtonBar = (LinearLayout) findViewById(R.id.button_bottom_bar);
        setViewBackground();
    }

    /**
     * Reads the selected baby id (default 1) and that baby's skin, which is stored under the id's
     * decimal string as the key (default 0). The skin then indexes the ThemeSettings arrays for
     * every button and layout.
     */
    private void setViewBackground() {
        mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
        mBabySkin = mSaveData.getInt(mBabyId + "", 0);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonFinish);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartDate);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartTime);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonEndDate);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonEndTime);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonOK);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonCancel);

        mBtnDurationTimeShow.setBackgroundResource((ThemeSettings.theme_backgoround[mBabySkin]));
        mBtnDurationTimeShow.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
        mBtnDurationTimeShow.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);

        // findViewById returns null when a layout lacks an id, so these optional views are themed
        // only when they are present.
        if (mTextViewStartTime != null) {
            ThemeSettings.setTextColor(mTextViewStartTime, mBabySkin);
        }
        if (mTextViewEndTime != null) {
            ThemeSettings.setTextColor(mTextViewEndTime, mBabySkin);
        }
        if (mButtonSubType != null) {
            ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonSubType);
        }
        if (mLayoutFinish != null) {
            mLayoutFinish.setBackgroundResource((ThemeSettings.theme_backgoround[mBabySkin]));
        }
        if (mBottomButtonBar != null) {
            mBottomButtonBar.setBackgroundResource((ThemeSettings.theme_backgoround[mBabySkin]));
        }
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonWriteNote);
    }

    /**
     * Timer, picker, note, finish, delete and pause views share mbuttonOnClickListener, while OK
     * and Cancel use mBottomButtonOnClickListener. The duplicate and sub-type buttons are
     * registered only when non-null.
     */
    @Override
    protected void setListeners() {
        /* Button */
        mImgButtonResume.setOnClickListener(mbuttonOnClickListener);
        mBtnDurationTimeShow.setOnClickListener(mbuttonOnClickListener);
        mTxtPauseTimeShow.setOnClickListener(mbuttonOnClickListener);
        /* Button */
        mButtonStartDate.setOnClickListener(mbuttonOnClickListener);
        mButtonStartTime.setOnClickListener(mbuttonOnClickListener);
        mButtonEndDate.setOnClickListener(mbuttonOnClickListener);
        mButtonEndTime.setOnClickListener(mbuttonOnClickListener);
        mButtonOK.setOnClickListener(mBottomButtonOnClickListener);
        mButtonCancel.setOnClickListener(mBottomButtonOnClickListener);
        mButtonWriteNote.setOnClickListener(mbuttonOnClickListener);
        mButtonFinish.setOnClickListener(mbuttonOnClickListener);
        /* ImageButton */
        mImgButtonDelete.setOnClickListener(mbuttonOnClickListener);
        if (mImgButtonBasicDuplicate != null) {
            mImgButtonBasicDuplicate.setOnClickListener(mbuttonOnClickListener);
        }
        mLayoutPaused.setOnClickListener(mbuttonOnClickListener);
        if (mButtonSubType != null) {
            mButtonSubType.setOnClickListener(mbuttonOnClickListener);
        }
    }

    /**
     * The order matters. initGlobalValues loads or creates the event and computes the counters.
     * setStartAndEndCalendar then resets both calendars from the event's stored times, replacing
     * the end calendar set earlier. initViewValues paints from the final calendars and counters.
     */
    @Override
    protected void initializeValues() {
        initGlobalValues();
        setStartAndEndCalendar(mHaveDurationTimeEvent);
        initViewValues();
    }

    /**
     * Reads the preferences and intent extras, then either prepares a blank Event or loads the
     * stored one and rebuilds mDurationTime, mPausedTime and mTotalTime from its status and the
     * current clock.
     */
    private void initGlobalValues() {
        SharedPreferences settings = getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE);
        // The stored date-format index picks the pattern used for the start and end date buttons.
        int dateFormat = settings.getInt(Preferences.DATE_FORMAT, 0);
        String format = TimeFormatter.getDateFormat(dateFormat, false);
        mDateFormat = new SimpleDateFormat(format);
        Bundle extras = getIntent().getExtras();
        mEventId = extras.getInt("id", -1);
        mActivityId = extras.getInt("activityId", 1);
        mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
        mFeedLiquidUnit = mSaveData.getInt("feed_unit", 0);
        mNowTime = System.currentTimeMillis();

        // Only BOTTLE and OTHER get sub-type labels. Any sub-type lookup for other types depends
        // on mButtonSubType being absent.
        if (mEventType == EnumManager.EventType.BOTTLE) {
            mSubEventTypes = new String[] { getString(R.string.formula), getString(R.string.milk),
                    getString(R.string.water), getString(R.string.juice), getString(R.string.breast_milk),
                    getString(R.string.other) };
        }
        if (mEventType == EnumManager.EventType.OTHER) {
            mSubEventTypes = new String[] { getString(R.string.play), getString(R.string.tummy_time),
                    getString(R.string.other) };

        }
        // New record: all counters start at zero and the status stays null until the user starts
        // the timer or presses OK.
        if (mEventId == -1) {
            mHaveDurationTimeEvent = new Event();
            if (mButtonSubType != null) {
                // set default subtype
                if (mEventType == EnumManager.EventType.BOTTLE) {
                    // The stored defaults are one-based, so the fallback of 1 becomes index 0 (the
                    // first label) after the decrement below.
                    mSubEventsType = mSaveData.getInt("default_bottle_type", 1);
                }
                if (mEventType == EnumManager.EventType.OTHER) {
                    mSubEventsType = mSaveData.getInt("default_other_type", 1);
                }
                mSubEventsType--;
                mButtonSubType.setText(mSubEventTypes[mSubEventsType]);
            }

            mEventStatus = null;
            mTotalTime = 0;
            mUpdateTime = System.currentTimeMillis();
            mDurationTime = 0;
            mInitDuration = 0;
            mPausedTime = 0;
            mInitPauseTime = 0;
            // Start and end both take the "StartDate" extra, or now, so a new event begins with
            // zero length.
            mHaveDurationTimeEvent.setStartTime(extras.getLong("StartDate", System.currentTimeMillis()));

            // Provisional value: initViewValues reassigns mStarttime from mStartCalendar after
            // setStartAndEndCalendar has run.
            mStarttime = mStartCalendar.getTimeInMillis();

            mHaveDurationTimeEvent.setEndTime(extras.getLong("StartDate", System.currentTimeMillis()));
        } else {
            // Get data from DB to initialize global value
            mHaveDurationTimeEvent = mDataCenter.getEventByID(mEventId);
            mEventStatus = mHaveDurationTimeEvent.getEventStatus();
            mUpdateTime = mHaveDurationTimeEvent.getUpdateTime();
            mDurationTime = mHaveDurationTimeEvent.getDuration();
            mInitDuration = mHaveDurationTimeEvent.getDuration();
            mStarttime = mHaveDurationTimeEvent.getStartTime();

            // Stored sub type is one-based. It is converted to an index only when the sub-type
            // button exists.
            mSubEventsType = mHaveDurationTimeEvent.getSubType();
            if (mButtonSubType != null) {
                mSubEventsType--;
                mButtonSubType.setText(mSubEventTypes[mSubEventsType]);
            }

            mStartCalendar.setTimeInMillis(mStarttime);
            // Finished event: total is end minus start, and paused is the rest. For a 10:00 to
            // 11:00 event with a 50-minute duration, the total is 60 minutes and the paused time
            // is 10 minutes.
            if (mEventStatus != EnumManager.EventStatus.HAPPENDING
                    && mEventStatus != EnumManager.EventStatus.HAPPENDING_PAUSE) {
                mTotalTime = mHaveDurationTimeEvent.getEndTime() - mHaveDurationTimeEvent.getStartTime();
                mPausedTime = mTotalTime - mDurationTime;
            } else {
                if (mLinearLayoutModeChoose != null) {
                    // Hide mode choice while the event is running
                    mLinearLayoutModeChoose.setVisibility(View.GONE);
                }
                // Live event: the total runs to the current clock instead of the stored end.
                mTotalTime = mNowTime - mHaveDurationTimeEvent.getStartTime();
                if (mEventStatus == EnumManager.EventStatus.HAPPENDING) {
                    // Running time also counts what elapsed since the last save. A stored 20
                    // minutes with the last update 5 minutes ago gives 25 minutes.
                    mDurationTime = mNowTime - mUpdateTime + mDurationTime;
                    mPausedTime = mTotalTime - mDurationTime;
                } else if (mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
                    // While paused, the stored duration is kept as is, so all time since the last
                    // save counts as paused. mUpdateTime moves to now.
                    mDurationTime = mHaveDurationTimeEvent.getDuration();
                    mPausedTime = mTotalTime - mDurationTime;
                    mUpdateTime = mNowTime;
                }
                mInitPauseTime = mPausedTime;

            }
        }

        // A zero end time means none was set, so the end defaults to now plus mDefaultDuration.
        long endTimeInMillis = mHaveDurationTimeEvent.getEndTime();
        if (endTimeInMillis == 0) {
            mEndCalendar.setTimeInMillis(mNowTime + mDefaultDuration);
        } else {
            mEndCalendar.setTimeInMillis(endTimeInMillis);
        }
        mContext = this;
    }

    /**
     * Paints the date and time buttons, the counters and the layout visibility. A new record, a
     * live one and a finished one each get their own arrangement, and a live record restarts its
     * ticker.
     */
    private void initViewValues() {
        // A finished event shows the end pickers filled from mEndCalendar instead of the finish
        // button.
        if (mHaveDurationTimeEvent.getEventStatus() == EnumManager.EventStatus.HAPPENDED_LASTEST) {
            mLayoutFinish.setVisibility(View.VISIBLE);
            mButtonFinish.setVisibility(View.GONE);
            mButtonEndDate.setText(mDateFormat.format(mEndCalendar.getTime()));
            mButtonEndTime.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mEndCalendar));

        }
        noteText = mHaveDurationTimeEvent.getNote();
        if (noteText != null && !noteText.equals("")) {
            mButtonWriteNote.setText(noteText);
        }

        ThemeSettings.setBackground(mScrollView, mBabySkin);

        /* Button status */
        mButtonStartDate.setText(mDateFormat.format(mStartCalendar.getTime()));
        mButtonStartTime.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mStartCalendar));
        mStarttime = mStartCalendar.getTimeInMillis();
        // Durations are shown in whole seconds, so the millisecond values are divided by 1000 and
        // cast to int.
        mTxtPauseTimeShow.setText(PublicFunction.getBtnDurationTxtDayHourMin((int) (mPausedTime / 1000), mContext));
        mTxtTotalTimeShow.setText(PublicFunction.getBtnDurationTxtDayHourMin((int) (mTotalTime / 1000), mContext));
        mTextViewHours.setTextColor(Color.BLACK);
        mTextViewMinutes.setTextColor(Color.BLACK);
        mTextViewSeconds.setTextColor(Color.BLACK);
        getDurationTimeFormat(mDurationTime);
        if (mEventId == -1) {
            setTextColors(Color.WHITE);
            // Values 1 and 2 offer the start button. Any other value opens straight into the end
            // pickers with the timer controls disabled.
            if (mActivityId == 1 || mActivityId == 2) {
                mLayoutFinish.setVisibility(View.GONE);
                mButtonFinish.setVisibility(View.VISIBLE);
                mTextViewClickTxt.setText(R.string.click_to_start);
            } else {
                mLayoutFinish.setVisibility(View.VISIBLE);
                mButtonFinish.setVisibility(View.GONE);
                mBtnDurationTimeShow.setEnabled(false);
                mImgButtonResume.setEnabled(false);
                mButtonEndDate.setText(mDateFormat.format(mEndCalendar.getTime()));
                mButtonEndTime.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mEndCalendar));
                Log.v("starttime", mStarttime + " ");
            }

            mTxtPauseTimeShow.setEnabled(false);
        } else {
            // Reopened live event: restart the matching ticker so the display keeps counting from
            // the rebuilt values.
            if (mEventStatus == EnumManager.EventStatus.HAPPENDING
                    || mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
                switch (mEventStatus) {
                case HAPPENDING_PAUSE:
                    mLayoutResume.setVisibility(View.VISIBLE);
                    setTextColors(getResources().getColor(R.color.item_yellow));
                    buttonPauseCount();
                    mTextViewClickTxt.setText(R.string.click_to_start);
                    mBtnDurationTimeShow.setBackgroundResource((ThemeSettings.theme_save_cancel_background[mBabySkin]));
                    break;
                case HAPPENDING:
                    mLayoutResume.setVisibility(View.GONE);
                    setTextColors(getResources().getColor(R.color.item_yellow));
                    buttonStartCount();
                    mTextViewClickTxt.setText(R.string.click_to_pause);
                    mBtnDurationTimeShow.setBackgroundResource((ThemeSettings.theme_save_cancel_background[mBabySkin]));
                    break;
                default:
                    break;
                }
                mTxtPauseTimeShow.setEnabled(false);
            } else {
                // Finished event: timer controls are disabled and only the pickers and OK or
                // Cancel remain.
                mLayoutFinish.setVisibility(View.VISIBLE);
                mButtonFinish.setVisibility(View.GONE);
                setTextColors(getResources().getColor(R.color.white));
                mBtnDurationTimeShow.setBackgroundResource((ThemeSettings.theme_save_cancel_background[mBabySkin]));
                mBtnDurationTimeShow.setEnabled(false);
                mImgButtonResume.setEnabled(false);
            }
        }

    }

    /**
     * Reads the times from mHaveDurationTimeEvent rather than the argument. A stored zero falls
     * back to the current clock for that calendar.
     */
    @Override
    protected void setStartAndEndCalendar(Event event) {
        mStartCalendar.setTimeInMillis(mHaveDurationTimeEvent.getStartTime() == 0 ? System.currentTimeMillis()
                : mHaveDurationTimeEvent.getStartTime());
        mEndCalendar.setTimeInMillis(mHaveDurationTimeEvent.getEndTime() == 0 ? System.currentTimeMillis()
                : mHaveDurationTimeEvent.getEndTime());
    }

    /**
     * With OK, the end is the picked end calendar. In all other cases it is the real current time,
     * which also refreshes mNowTime.
     */
    private long getEndTime(boolean isButtonOK, Calendar endCalendar) {
        long endtime;
        if (isButtonOK) {
            endtime = endCalendar.getTimeInMillis();
        } else {
            mNowTime = System.currentTimeMillis();
            endtime = mNowTime;
        }
        return endtime;
    }

    /**
     * Copies the screen state into mHaveDurationTimeEvent and writes it. With isButtonOK true the
     * event is marked HAPPENDED_LASTEST; otherwise it keeps mEventStatus so a live timer can be
     * resumed later.
     */
    protected void saveData(boolean isButtonOK) {
        mHaveDurationTimeEvent.setBabyID(mBabyId);
        mNowTime = System.currentTimeMillis();
        mHaveDurationTimeEvent.setRecordStatus(EnumManager.RecordStatus.NORMAL);
        mHaveDurationTimeEvent.setEventType(mEventType);
        // SLEEP is forced to sub type 0, but if a sub-type button exists the next step overwrites
        // it with the selected index plus one.
        if (mEventType == EnumManager.EventType.SLEEP) {
            mHaveDurationTimeEvent.setSubType(0);
        }
        if (mButtonSubType != null) {
            mHaveDurationTimeEvent.setSubType(mSubEventsType + 1);
        }
        // The create time is set only on the first insert. Later saves keep the stored value.
        mHaveDurationTimeEvent.setCreateTime(mEventId == -1 ? mNowTime : mHaveDurationTimeEvent.getCreateTime());
        mHaveDurationTimeEvent.setUpdateTime(System.currentTimeMillis());
        mHaveDurationTimeEvent.setNote(noteText);
        mHaveDurationTimeEvent.setStartTime(mStarttime);
        // A zero end calendar stores zero for both end and duration.
        if (mEndCalendar.getTimeInMillis() == 0) {
            mHaveDurationTimeEvent.setEndTime(0);
            mHaveDurationTimeEvent.setDuration(0);
        } else {
            mHaveDurationTimeEvent.setEndTime(getEndTime(isButtonOK, mEndCalendar));
            // Duration is end minus start minus pauses, using the end calendar even when the
            // stored end time is now. Start 9:00, end 10:00 and 15 paused minutes give 2,700,000
            // ms (45 minutes).
            mHaveDurationTimeEvent.setDuration(mEndCalendar.getTimeInMillis() - mStarttime - mPausedTime);
        }

        if (isButtonOK) {
            mEventStatus = EnumManager.EventStatus.HAPPENDED_LASTEST;
            mHaveDurationTimeEvent.setEventStatus(mEventStatus);
        } else {
            mHaveDurationTimeEvent.setEventStatus(mEventStatus);
        }
        // After inserting a new row, the largest id is read back and kept, so the next save goes
        // through updateEvent.
        if (mEventId == -1) {
            mDataCenter.insertEvent(mHaveDurationTimeEvent);
            mEventId = mDataCenter.getMaxEventId();
            mHaveDurationTimeEvent.setEventID(mEventId);
        } else {
            // mActivityId 3 always inserts, even for a loaded record.
            if (mActivityId == 3) {
                mDataCenter.insertEvent(mHaveDurationTimeEvent);
            } else {
                mDataCenter.updateEvent(mHaveDurationTimeEvent);
            }
        }
        refreshHistory();
    }

    /**
     * OK validates and saves as finished. Cancel either leaves the screen or resumes the stopwatch
     * that the finish button froze.
     */
    View.OnClickListener mBottomButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.button_ok:
                // An end before the start is rejected with a toast and nothing is saved.
                if (mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis()) {
                    showShortToast(getString(R.string.end_time_later_than_start_time));
                } else {
                    saveData(true);
                    // For mActivityId 1, isHavePausedEvent decides whether showContinueDialog runs
                    // instead of returning to main.
                    if (mActivityId == 1 && isHavePausedEvent()) {
                        showContinueDialog(mContext, mActivityId);
                    } else {
                        // The running ticker is stopped before leaving so it no longer posts to
                        // this screen.
                        if (mHandlerStart != null) {
                            mHandlerStart.removeCallbacks(mRunnableStart);
                        }
                        backToMain(mContext, mActivityId);
                    }
                }
                break;
            case R.id.button_cancel:
                if ((mActivityId == 2) || (mActivityId == 3)) {
                    backToMain(mContext, mActivityId);
                    break;
                } else {
                    // Undoes the finish click: the timer controls are re-enabled and the ticker
                    // matching the status restarts, then the duration is recomputed against the
                    // current clock.
                    mBtnDurationTimeShow.setEnabled(true);
                    mImgButtonResume.setEnabled(true);
                    if (mEventStatus == EnumManager.EventStatus.HAPPENDING) {
                        mLayoutResume.setVisibility(View.GONE);
                        setTextColors(getResources().getColor(R.color.item_yellow));
                        buttonStartCount();
                    } else if (mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
                        mLayoutResume.setVisibility(View.VISIBLE);
                        setTextColors(getResources().getColor(R.color.item_yellow));
                        buttonPauseCount();
                    }
                    mTextViewClickTxt.setVisibility(View.VISIBLE);
                    mLayoutFinish.setVisibility(View.GONE);
                    mButtonFinish.setVisibility(View.VISIBLE);
                    /*
                     * When click Cancel button, original data will refresh
                     * again.
                     */
                    mDurationTime = System.currentTimeMillis() - mStarttime - mPausedTime;
                    setTextViewReturnTimeFormat(mDurationTime, mTextViewHours, mTextViewMinutes, mTextViewSeconds);
                }
            }
        }
    };

    /**
     * Handles the timer toggle, the pickers, the note, the sub type, finish, the pause dialog and
     * delete.
     */
    View.OnClickListener mbuttonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.img_button_resume:
            case R.id.btn_duration_time_show:

                // Once the timer is used, the basic/advanced mode choice is hidden.
                if (mRadioButtonBasicMode != null) {
                    // Hide mode choice while the event is running
                    mLinearLayoutModeChoose.setVisibility(View.GONE);
                }

                // A null status (never started) or a paused one starts counting. Any other status
                // pauses.
                if (mEventStatus == null || mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
                    // Stopping the pause ticker freezes mPausedTime. If there was never a pause
                    // ticker, this is the first start, so mStarttime is taken from the start
                    // picker.
                    if (mHandlerPause != null) {
                        mHandlerPause.removeCallbacks(mRunnablePause);
                    } else {
                        mStarttime = mStartCalendar.getTimeInMillis();
                    }
                    mUpdateTime = System.currentTimeMillis();
                    mLayoutResume.setVisibility(View.GONE);
                    buttonStartCount();
                    setTextColors(getResources().getColor(R.color.item_yellow));
                    mTextViewClickTxt.setText(R.string.click_to_pause);
                    mBtnDurationTimeShow.setBackgroundResource((ThemeSettings.theme_save_cancel_background[mBabySkin]));
                } else {
                    if (mHandlerStart != null) {
                        mHandlerStart.removeCallbacks(mRunnableStart);
                    }
                    mUpdateTime = System.currentTimeMillis();
                    mLayoutResume.setVisibility(View.VISIBLE);
                    mBtnDurationTimeShow.setBackgroundResource((ThemeSettings.theme_save_cancel_background[mBabySkin]));
                    buttonPauseCount();
                    mBtnDurationTimeShow.setBackgroundResource((ThemeSettings.theme_save_cancel_background[mBabySkin]));
                    mTextViewClickTxt.setText(R.string.click_to_start);

                }
                // Saves the new live status at once, so the row reflects every start or pause.
                saveData(false);
                break;

            case R.id.button_start_date_picker:
                showDatePickerDialog(mButtonStartDate, false);
                break;

            case R.id.button_start_time_picker:
                // For a new record in basic mode, editing the start locks out advanced mode.
                if (mEventId == -1 && mRadioButtonBasicMode != null) {
                    // once the user edits the start of a new record, advanced mode is disabled
                    mRadioButtonAdvancedMode.setEnabled(false);
                }
                showButtonTimePickerAndSetTextInDuration(mButtonStartTime, false, mTxtTotalTimeShow, mTextViewHours,
                        mTextViewMinutes, mTextViewSeconds);
                break;

            case R.id.button_end_date_picker:
                showDatePickerDialog(mButtonEndDate, true);
                break;

            case R.id.button_end_time_picker:
                showButtonTimePickerAndSetTextInDuration(mButtonEndTime, true, mTxtTotalTimeShow, mTextViewHours,
                        mTextViewMinutes, mTextViewSeconds);
                break;

            case R.id.button_write_note:
                noteText = mButtonWriteNote.getText().toString();
                showWriteNoteDialog(noteText);
                break;

            case R.id.button_sub_type:
                showSubTypeEventDialog();
                break;

            // Freezes both tickers and shows the end pickers with the last ticked end time. The
            // status stays live until OK stores it as finished.
            case R.id.button_finish:
                setTextColors(getResources().getColor(R.color.white));
                /* Some txt views need to initialized when click finish button */
                mButtonEndDate.setText(mDateFormat.format(mEndCalendar.getTime()));
                mButtonEndTime.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mEndCalendar));
                if (mHandlerStart != null) {
                    mHandlerStart.removeCallbacks(mRunnableStart);
                }
                if (mHandlerPause != null) {
                    mHandlerPause.removeCallbacks(mRunnablePause);
                }
                mBtnDurationTimeShow.setEnabled(false);
                mImgButtonResume.setEnabled(false);
                mTextViewClickTxt.setVisibility(View.GONE);
                mLayoutFinish.setVisibility(View.VISIBLE);
                mButtonFinish.setVisibility(View.GONE);
                mLayoutResume.setVisibility(View.GONE);
                mBtnDurationTimeShow.setBackgroundResource((ThemeSettings.theme_save_cancel_background[mBabySkin]));
                break;

            case R.id.linear_layout_paused_time:
            case R.id.txt_paused_time_show:
                showPausedTimeDialog();
                break;

            // A live event is deleted from storage after confirmation. Otherwise nothing is stored
            // yet, so the screen just returns to main.
            case R.id.delete_record:
                if (mEventStatus == EnumManager.EventStatus.HAPPENDING
                        || mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
                    showConfirmDeleteDialog(mEventId);
                } else {
                    backToMain(mContext, mActivityId);
                }
                break;
            }
        }
    };

    /**
     * Splits milliseconds into hours, minutes and seconds without wrapping hours at 24. For
     * example, 3,725,000 ms is 3725 s, which gives 01, 02 and 05.
     */
    private void getDurationTimeFormat(long millis) {
        Calendar durationCal = Calendar.getInstance();
        durationCal.setTimeInMillis(millis);
        final int seconds = (int) (millis / 1000);
        final int hourShow = seconds / 3600;
        final int minShow = seconds / 60 % 60;
        final int secondShow = seconds % 60;
        mTextViewHours.setText(TimeFormatter.getDoubleTime(hourShow));
        mTextViewMinutes.setText(" " + TimeFormatter.getDoubleTime(minShow));
        mTextViewSeconds.setText(" " + TimeFormatter.getDoubleTime(secondShow));
    }

    /**
     * Starts the running ticker. Because the Handler binds to the calling thread's looper, each
     * queued message is handled after the Runnable has updated mDurationTime.
     */
    private void buttonStartCount() {
        // Pausing has just ended, so the paused total is fixed from here on.
        mInitPauseTime = mPausedTime;
        mEventStatus = EnumManager.EventStatus.HAPPENDING;
        // Each tick redraws the duration and the total since start, and moves the end calendar and
        // end button to now.
        mHandlerStart = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                getDurationTimeFormat(mDurationTime);
                mTotalTimeShow = PublicFunction.getBtnDurationTxtDayHourMin(
                        TimeFormatter.longMiliSecond2Second(System.currentTimeMillis() - mStarttime), mContext);
                mTxtTotalTimeShow.setText(mTotalTimeShow);
                /*
                 * moved data to UI when click finish button, it will display
                 * correct value of end time.
                 */
                mEndCalendar.setTimeInMillis(System.currentTimeMillis());
                mButtonEndTime.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mEndCalendar));

                super.handleMessage(msg);
            }
        };

        mRunnableStart = new Runnable() {
            @Override
            public void run() {
                // Reposting first keeps the one-second cadence until removeCallbacks is called
                // with this Runnable.
                mHandlerStart.postDelayed(mRunnableStart, 1000); // run again after 1000 millis
                mHandlerStart.sendMessage(new Message());
                // Pause time stays constant while running, so the duration grows with the clock.
                mDurationTime = System.currentTimeMillis() - mStarttime - mPausedTime;
            }
        };
        mHandlerStart.post(mRunnableStart);
    }

    /**
     * Starts the paused ticker. mDurationTime is held fixed and each second the growth since start
     * is assigned to mPausedTime.
     */
    private void buttonPauseCount() {
        mInitDuration = mDurationTime;
        mEventStatus = EnumManager.EventStatus.HAPPENDING_PAUSE;
        mHandlerPause = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mPauseTimeShow = PublicFunction.getBtnDurationTxtDayHourMin((int) (mPausedTime / 1000), mContext);
                mTotalTimeShow = PublicFunction.getBtnDurationTxtDayHourMin(
                        TimeFormatter.longMiliSecond2Second(System.currentTimeMillis() - mStarttime), mContext);
                mTxtPauseTimeShow.setText(mPauseTimeShow);
                mTxtTotalTimeShow.setText(mTotalTimeShow);
                mEndCalendar.setTimeInMillis(System.currentTimeMillis());
                mButtonEndTime.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mEndCalendar));
                super.handleMessage(msg);
            }
        };
        mRunnablePause = new Runnable() {
            @Override
            public void run() {
                mHandlerPause.postDelayed(mRunnablePause, 1000); // run again after 1000 millis
                mHandlerPause.sendMessage(new Message());
                // For a start of 10:00, 30 running minutes and a clock of 10:45, the paused time
                // becomes 15 minutes (900,000 ms).
                mPausedTime = System.currentTimeMillis() - mStarttime - mDurationTime;
            }
        };
        mHandlerPause.post(mRunnablePause);
    }

    /**
     * Edits the note in a dialog. OK trims the text, shows it on the button, and saves at once
     * only for a live event, since other records are saved by OK.
     */
    private void showWriteNoteDialog(String msg) {
        final EditText editText = new EditText(this);
        // Skin value 3 selects the dark dialog theme with white text. All other skins use the
        // light one.
        editText.setTextColor(3 == mBabySkin ? Color.WHITE : Color.BLACK);
        editText.setText(msg);
        new AlertDialog.Builder(new ContextThemeWrapper(this, (3 == mBabySkin ? R.style.BlackDialogTheme
                : R.style.WhiteDialogTheme))).setTitle(getString(R.string.note)).setView(editText)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        noteText = editText.getText().toString().trim();
                        mButtonWriteNote.setText(noteText);
                        if (mEventStatus == EnumManager.EventStatus.HAPPENDING
                                || mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
                            saveData(false);
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
        editText.setFocusable(true);
        editText.requestFocus();
        // After a short 200 ms delay, a background timer toggles the soft keyboard so the edit box
        // can take input.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    /**
     * Lets the user set the paused total with a seekbar in whole minutes, then recomputes the
     * duration from the end calendar.
     */
    private void showPausedTimeDialog() {
        final LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.modified_paused_time_dialog,
                (ViewGroup) findViewById(R.id.pause_dialog));
        final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekbar_pause);
        final TextView pauseValueTextView = (TextView) layout.findViewById(R.id.txt_pause_value);
        final TextView unitTotalView = (TextView) layout.findViewById(R.id.txt_pause_unittext_total);
        final TextView unitHalfView = (TextView) layout.findViewById(R.id.txt_pause_unittext_half);
        ThemeSettings.setTextColor(pauseValueTextView, mBabySkin);
        ThemeSettings.setTextColor(unitTotalView, mBabySkin);
        ThemeSettings.setTextColor(unitHalfView, mBabySkin);
        setBreastAdvancedScale(unitTotalView, true);
        setBreastAdvancedScale(unitHalfView, false);
        pauseValueTextView.setText(PublicFunction.getBtnDurationTxtDayHourMin(
                TimeFormatter.longMiliSecond2Second(mPausedTime), mContext));
        // The maximum is the start-to-end span in minutes. A 10:00 to 11:30 span gives 90.
        seekBar.setMax(TimeFormatter.longMiliSecond2Second(mEndCalendar.getTimeInMillis()
                - mStartCalendar.getTimeInMillis())
                / 60);
        // The current paused time is shown in whole minutes, with seconds dropped.
        seekBar.setProgress(TimeFormatter.longMiliSecond2Second(mPausedTime) / 60);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                switch (seekBar.getId()) {
                case R.id.seekbar_pause:
                    pauseValueTextView.setText(PublicFunction.getBtnDurationTxtDayHourMin((progress * 60), mContext));
                }
            }

            public void onStartTrackingTouch(SeekBar arg0) {
                // nothing
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // nothing
            }
        });

        new AlertDialog.Builder(new ContextThemeWrapper(this, (3 == mBabySkin ? R.style.BlackDialogTheme
                : R.style.WhiteDialogTheme))).setTitle(getString(R.string.pause)).setView(layout)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Minutes back to milliseconds. Choosing 20 gives 1,200,000 ms, and in the
                        // 90-minute example the duration becomes 70 minutes.
                        mPausedTime = seekBar.getProgress() * 60 * 1000;
                        mDurationTime = mEndCalendar.getTimeInMillis() - mStarttime - mPausedTime;
                        mTxtPauseTimeShow.setText(PublicFunction.getBtnDurationTxtDayHourMin(
                                TimeFormatter.longMiliSecond2Second(mPausedTime), mContext));
                        pauseValueTextView.setText(PublicFunction.getBtnDurationTxtDayHourMin(
                                (seekBar.getProgress() * 60), mContext));

                        setTextViewReturnTimeFormat(mDurationTime, mTextViewHours, mTextViewMinutes, mTextViewSeconds);

                        // Only a live event is saved here. Other records wait for OK.
                        if (mEventStatus == EnumManager.EventStatus.HAPPENDING
                                || mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
                            saveData(false);
                        }
                    }
                }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mEventType == EnumManager.EventType.OTHER) {
            getMenuInflater().inflate(R.menu.event_nomal, menu);
        } else {
            getMenuInflater().inflate(R.menu.event_chart_item, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home clears the stack back to BabyCareMain and finishes this screen.
        switch (item.getItemId()) {
        case android.R.id.home:
            Intent intent = new Intent(this, BabyCareMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;

        case R.id.copy_last_record:
            // Copies the sub type, bottle amount and note from the last record of this type, and
            // resets every counter to zero. When the type has no last record, a toast says so.
            Event event = new Event();
            // Test whether data exists.
            EventStatusInfo eventStatusinfo = mBabyCarePlus.getEventStatusInfo(this.mEventType);

            if (eventStatusinfo != null) {

                Event lastEvent = eventStatusinfo.getLastEvent();

                if (lastEvent != null) {

                    // SLEEP and HYGIENE carry no sub type to copy.
                    if (mEventType != EnumManager.EventType.SLEEP && mEventType != EnumManager.EventType.HYGIENE) {
                        mSubEventsType = lastEvent.getSubType() - 1;
                        mButtonSubType.setText(mSubEventTypes[mSubEventsType]);
                    }

                    // The stored amount is converted from ML to the preferred unit and formatted
                    // with two decimals before the unit label is appended.
                    if (mEventType == EnumManager.EventType.BOTTLE) {
                        // Set amount value by preferred unit
                        mButtonAmount.setText(PublicFunction.formatDecimaltoPercent(
                                Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML,
                                        EnumManager.LiquidUnit.values()[mFeedLiquidUnit], lastEvent.getAmount()),
                                "##0.00")
                                + Events.getFeedUnit(getApplicationContext(), mFeedLiquidUnit));
                        mAmountNote = PublicFunction.formatDecimaltoPercent(
                                Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML,
                                        EnumManager.LiquidUnit.values()[mFeedLiquidUnit], lastEvent.getAmount()),
                                "##0.00");
                        if (mActivityId == 3) {
                            event.setAmountNote(mAmountNote);
                        }

                        else {
                            mHaveDurationTimeEvent.setAmountNote(mAmountNote);
                        }
                    }
                    noteText = lastEvent.getNote();
                    mButtonWriteNote.setText(noteText);

                    // Counters are cleared so the copied record starts with no duration and no
                    // pause.
                    mTotalTime = 0;
                    mUpdateTime = System.currentTimeMillis();
                    mDurationTime = 0;
                    mInitDuration = 0;
                    mPausedTime = 0;
                    mInitPauseTime = 0;
                    mTxtPauseTimeShow.setText(PublicFunction.getBtnDurationTxtDayHourMin((int) (mPausedTime / 1000),
                            mContext));
                    mTxtTotalTimeShow.setText(PublicFunction.getBtnDurationTxtDayHourMin((int) (mTotalTime / 1000),
                            mContext));

                    getDurationTimeFormat(mDurationTime);
                    setTextColors(Color.WHITE);

                    // mActivityId 3 keeps the date of the edited event but takes the current hour
                    // and minute, then swaps in a fresh Event holding the copied fields.
                    if (mActivityId == 3) {

                        mStartCalendar = Calendar.getInstance();
                        // Hour and minute are read from a new calendar before it is moved to the
                        // event's date, so they are the current clock's.
                        int minute = mStartCalendar.get(Calendar.MINUTE);
                        int hour = mStartCalendar.get(Calendar.HOUR_OF_DAY);
                        mStartCalendar.setTimeInMillis(mHaveDurationTimeEvent.getStartTime());

                        int year = mStartCalendar.get(Calendar.YEAR);
                        int month = mStartCalendar.get(Calendar.MONTH);
                        int day = mStartCalendar.get(Calendar.DAY_OF_MONTH);

                        mStartCalendar.set(year, month, day, hour, minute);
                        mHaveDurationTimeEvent.setStartTime(mStartCalendar.getTimeInMillis());
                        mStartCalendar.setTimeInMillis(mHaveDurationTimeEvent.getStartTime());

                        mButtonStartDate.setText(mDateFormat.format(mStartCalendar.getTime()));
                        mButtonStartTime.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mStartCalendar));
                        mStarttime = mStartCalendar.getTimeInMillis();
                        // An event with an end time gets its end moved to the new start, making it
                        // zero length. An event without one keeps zero.
                        if (mHaveDurationTimeEvent.getEndTime() != 0) {
                            mHaveDurationTimeEvent.setEndTime(mStartCalendar.getTimeInMillis());
                            mEndCalendar.setTimeInMillis(mHaveDurationTimeEvent.getEndTime());
                            mButtonEndDate.setText(mDateFormat.format(mEndCalendar.getTime()));
                            mButtonEndTime.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mEndCalendar));
                        } else {
                            mHaveDurationTimeEvent.setEndTime(0);
                        }

                        if (mEventType != EnumManager.EventType.SLEEP && mEventType != EnumManager.EventType.HYGIENE) {
                            mSubEventsType = lastEvent.getSubType() - 1;
                            event.setSubType(mSubEventsType);
                        }
                        event.setNote(noteText);
                        event.setEventType(mEventType);
                        event.setEventStatus(mHaveDurationTimeEvent.getEventStatus());
                        // From here, saveData works on the new Event, which has no id, create time
                        // or record status until it is saved.
                        mHaveDurationTimeEvent = event;
                    }
                    Toast.makeText(mContext, getResources().getString(R.string.duplicated_from_the_last_record),
                            Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.can_not_duplicate_events),
                            Toast.LENGTH_SHORT).show();
                }
            }

            break;
        // Opens History filtered by this event type's value.
        case R.id.menu_chart_history:
            BabyCareMain.restartBabyCareMain();
            Intent historyIntent = new Intent(this, History.class);
            historyIntent.putExtra("history_category_type", mEventType.getValue());
            startActivity(historyIntent);
            break;
        // BOTTLE and SLEEP pass a showEventType extra. Other types open the charts without it.
        case R.id.menu_sitch_chart:
            Intent chartsIntent = new Intent(this, EventStatisticalCharts.class);
            if (mEventType == EnumManager.EventType.BOTTLE) {
                chartsIntent.putExtra("showEventType", 1);
            } else if (mEventType == EnumManager.EventType.SLEEP) {
                chartsIntent.putExtra("showEventType", 4);
            }
            startActivity(chartsIntent);
            break;
        default:
            // nothing
        }
        return true;
    }

    /**
     * Single-choice list preselected at the current index. Picking one updates the button and
     * saves only for a live event.
     */
    private void showSubTypeEventDialog() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, (3 == mBabySkin ? R.style.BlackDialogTheme
                : R.style.WhiteDialogTheme))).setSingleChoiceItems(mSubEventTypes, mSubEventsType,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mSubEventsType = which;

                        if (mButtonSubType != null) {
                            mButtonSubType.setText(mSubEventTypes[mSubEventsType]);
                        }
                        dialog.dismiss();

                        if (mEventStatus == EnumManager.EventStatus.HAPPENDING
                                || mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
                            saveData(false);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The mEventId parameter shadows the field and is the row that gets deleted.
     */
    private void showConfirmDeleteDialog(final int mEventId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                (3 == mBabySkin ? R.style.BlackDialogTheme : R.style.WhiteDialogTheme)));
        alertDialogBuilder.setTitle(getString(R.string.delete));
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setMessage(getString(R.string.confirm_to_delete));
        alertDialogBuilder.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Marking the event finished before deleting stops onStop from saving it again as
                // a live event.
                mEventStatus = EnumManager.EventStatus.HAPPENDED_LASTEST;
                mHaveDurationTimeEvent.setEventStatus(mEventStatus);
                mDataCenter.deletedEvent(mEventId);
                onResume();
                dialog.cancel();
                backToMain(mContext, mActivityId);

            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), null);
        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }

    /**
     * Colours the three counter values and their three unit labels together.
     */
    private void setTextColors(int color) {
        mTextViewHours.setTextColor(color);
        mTextViewMinutes.setTextColor(color);
        mTextViewSeconds.setTextColor(color);
        mTextViewHourUnit.setTextColor(color);
        mTextViewMinuteUnit.setTextColor(color);
        mTextViewSecondUnit.setTextColor(color);
    }

    /**
     * Applies a picked date to the start or the end calendar and then refreshes the total and the
     * duration.
     */
    private class DateSetListener implements DatePickerDialog.OnDateSetListener {
        private boolean isSetEndDate;
        private Button btnDatePicker;

        public DateSetListener(Button btnDatePicker, boolean setEndDate) {
            this.btnDatePicker = btnDatePicker;
            this.isSetEndDate = setEndDate;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            setBtnDatePickerTextByDateDialogReturn(btnDatePicker, isSetEndDate, year, month, day);
            // An end date before the start is replaced by the current time, with a toast.
            if (isSetEndDate) {
                setDateCalendar(mEndCalendar, year, month, day);
                if (mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis()) {
                    showShortToast(getString(R.string.end_time_later_than_start_time));
                    mEndCalendar.setTimeInMillis(System.currentTimeMillis());
                }
                btnDatePicker.setText(mDateFormat.format(mEndCalendar.getTime()));
            } else {
                // The start date moves mStarttime too. A live event is saved only when the end is
                // still not before the start.
                setDateCalendar(mStartCalendar, year, month, day);
                btnDatePicker.setText(mDateFormat.format(mStartCalendar.getTime()));
                mStarttime = mStartCalendar.getTimeInMillis();

                if (mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis()) {
                    showShortToast(mContext.getString(R.string.end_time_later_than_start_time));
                } else {
                    if (mEventStatus == EnumManager.EventStatus.HAPPENDING
                            || mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
                        saveData(false);
                    }
                }
            }
            setTextViewReturnTime(mTxtTotalTimeShow);

            // Duration shown is end minus start minus pauses, which can be negative when the start
            // was moved past the end.
            setTextViewReturnTimeFormat(mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis() - mPausedTime,
                    mTextViewHours, mTextViewMinutes, mTextViewSeconds);
        }
    }

    /**
     * Seeds the date dialog with the date of the calendar being edited. DateSetListener applies
     * the result.
     */
    @Override
    protected void showDatePickerDialog(Button btnDatePicker, boolean setEndDate) {
        int year;
        int month;
        int day;
        if (setEndDate) {
            year = mEndCalendar.get(Calendar.YEAR);
            month = mEndCalendar.get(Calendar.MONTH);
            day = mEndCalendar.get(Calendar.DAY_OF_MONTH);
        } else {
            year = mStartCalendar.get(Calendar.YEAR);
            month = mStartCalendar.get(Calendar.MONTH);
            day = mStartCalendar.get(Calendar.DAY_OF_MONTH);
        }
        DateSetListener dateSetlistener = new DateSetListener(btnDatePicker, setEndDate);
        DatePickerDialog dialog = new DatePickerDialog(new ContextThemeWrapper(this,
                (3 == mBabySkin ? R.style.BlackDialogTheme : R.style.WhiteDialogTheme)),
                dateSetlistener, year, month, day);
        dialog.show();
        // The positive button exists only after show(), so its label is changed afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.ok);
    }

    /**
     * Saves a started but unfinished event when the screen stops, so its running or paused state
     * survives leaving.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if ((mEventStatus != null) && (mEventStatus != EnumManager.EventStatus.HAPPENDED_LASTEST)) {
            saveData(false);
        }
    }

    /**
     * Keeps the views and the start/end flag for a time dialog and passes the pick to
     * setViewTextByPickerReturnTime.
     */
    private class DurationTimeSetListener implements TimePickerDialog.OnTimeSetListener {
        private boolean isSetEndTime;
        private Button btnTimePicker;
        private TextView textViewTotalTimeShow; // show total time
        private TextView txtHourTimeShow;
        private TextView txtMinuteTimeShow;
        private TextView txtSecondTimeShow;

        private DurationTimeSetListener(Button btnTimePicker, boolean setEndTime, TextView textViewTotalTimeShow,
                TextView txtHourTimeShow, TextView txtMinuteTimeShow, TextView txtSecondTimeShow) {
            this.btnTimePicker = btnTimePicker;
            this.isSetEndTime = setEndTime;
            this.textViewTotalTimeShow = textViewTotalTimeShow;
            this.txtHourTimeShow = txtHourTimeShow;
            this.txtMinuteTimeShow = txtMinuteTimeShow;
            this.txtSecondTimeShow = txtSecondTimeShow;
        }

        @Override
        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
            setViewTextByPickerReturnTime(btnTimePicker, isSetEndTime, hour, minute, textViewTotalTimeShow,
                    txtHourTimeShow, txtMinuteTimeShow, txtSecondTimeShow);
        }
    }

    /**
     * The split is the same as in getDurationTimeFormat.
     */
    @Override
    protected void setTextViewReturnTimeFormat(long millis, TextView hourTimeShow, TextView minuteTimeShow,
            TextView secondTimeShow) {
        // Java division truncates toward zero, so a negative span gives negative parts. For
        // example, -65,000 ms gives 0 hours, -1 minute and -5 seconds.
        Calendar durationCal = Calendar.getInstance();
        durationCal.setTimeInMillis(millis);
        final int seconds = (int) (millis / 1000);
        final int hourShow = seconds / 3600;
        final int minShow = seconds / 60 % 60;
        final int secondShow = seconds % 60;
        hourTimeShow.setText(TimeFormatter.getDoubleTime(hourShow));
        minuteTimeShow.setText(" " + TimeFormatter.getDoubleTime(minShow));
        secondTimeShow.setText(" " + TimeFormatter.getDoubleTime(secondShow));
    }

    /**
     * Opens the time dialog on the current hour and minute of the chosen calendar and returns that
     * calendar. The pick itself is applied later by DurationTimeSetListener.
     */
    @Override
    public Calendar showButtonTimePickerAndSetTextInDuration(Button btnTimePicker, boolean isSetEndtime,
            TextView textViewTotalTimeShow, TextView txtHourTimeShow, TextView txtMinuteTimeShow,
            TextView txtSecondTimeShow) {
        // An end already before the start is reset to now before the dialog opens.
        if (isSetEndtime && (mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis())) {
            showShortToast(getString(R.string.end_time_later_than_start_time));
            mEndCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        int minute = isSetEndtime ? mEndCalendar.get(Calendar.MINUTE) : mStartCalendar.get(Calendar.MINUTE);
        int hour = isSetEndtime ? mEndCalendar.get(Calendar.HOUR_OF_DAY) : mStartCalendar.get(Calendar.HOUR_OF_DAY);
        DurationTimeSetListener durationTimeSetListener = new DurationTimeSetListener(btnTimePicker, isSetEndtime,
                textViewTotalTimeShow, txtHourTimeShow, txtMinuteTimeShow, txtSecondTimeShow);
        CustomTimePickerDialog dialog = new CustomTimePickerDialog(new ContextThemeWrapper(this,
                (3 == mBabySkin ? R.style.BlackDialogTheme : R.style.WhiteDialogTheme)),
                durationTimeSetListener, hour, minute, mIs24HoursFormat);
        dialog.show();
        // The title shows the starting time in the user's 12 or 24 hour format.
        dialog.setTitle(TimeFormatter.formatTime(hour, minute, mIs24HoursFormat));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(getString(R.string.ok));
        if (isSetEndtime) {
            return mEndCalendar;
        } else {
            return mStartCalendar;
        }
    }

    /**
     * Applies a picked hour and minute to the end or start calendar, checks the order, saves a
     * live event after a valid start change, and then refreshes the total and the duration.
     */
    @Override
    protected void setViewTextByPickerReturnTime(Button btnTimePicker, boolean setEndTime, int hour, int minute,
            TextView textViewTotalTimeShow, TextView txtHourTimeShow, TextView txtMinuteTimeShow,
            TextView txtSecondTimeShow) {
        // An end earlier than the start is replaced by the current time, with a toast.
        if (setEndTime) {
            setTimeCalendar(mEndCalendar, hour, minute);
            if (mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis()) {
                showShortToast(getString(R.string.end_time_later_than_start_time));
                mEndCalendar.setTimeInMillis(System.currentTimeMillis());
            }
            btnTimePicker.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mEndCalendar));
        } else {
            setTimeCalendar(mStartCalendar, hour, minute);
            // The start branch measures the duration against the current clock. The display below
            // uses the end calendar.
            mDurationTime = System.currentTimeMillis() - mStartCalendar.getTimeInMillis() - mPausedTime;
            btnTimePicker.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mStartCalendar));
            mStarttime = mStartCalendar.getTimeInMillis();

            if (mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis()) {
                showShortToast(getString(R.string.end_time_later_than_start_time));
            } else {
                if (mEventStatus == EnumManager.EventStatus.HAPPENDING
                        || mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
                    saveData(false);
                }
            }
        }
        setTextViewReturnTime(textViewTotalTimeShow);

        // Displayed duration: end minus start minus pauses. For 9:00 to 10:30 with 10 paused
        // minutes, that is 01 20 00.
        setTextViewReturnTimeFormat(
                mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis() - mPausedTime, txtHourTimeShow,
                txtMinuteTimeShow, txtSecondTimeShow);
    }
}
