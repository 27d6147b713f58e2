/*
 * Times a breast-feeding or milk-pumping session for each side and stores it as a
 * BreastAndPumpingMilk record. It runs either as a live stopwatch (activity id 1) or as a form
 * with date and time pickers and per-side minute seek bars (activity ids 2 and 3). Setup loads or
 * creates the record in initGlobalValues, rebuilding the durations of a still-running session from
 * its last update time, and then initViewValues picks the layout and restarts the tickers. Three
 * Handler/Runnable pairs repost themselves every second: a left ticker, a right ticker and a pause
 * ticker. Between them they keep the side totals, the paused time and the end calendar current.
 * Side buttons, pickers, seek bars and the order radio group all change the shared status,
 * duration and calendar fields and then call the abstract saveData; saveDataSuper does the common
 * write and refreshes the widget.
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
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telmelio.babycare.dialog.CustomTimePickerDialog;
import com.telmelio.babycare.provider.BreastAndPumpingMilk;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.Events;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.widget.BabyWidgetProvider;
import com.telmelio.util.Log;
import com.telmelio.util.SegmentedRadioGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseBreastPumpingMilkActivity extends BaseEventActivity{

	/**
	 * mEventId is -1 for a record not yet stored and becomes the stored id after the first insert.
	 * mActivityId selects the mode: 1 is the live stopwatch, 2 and 3 are form entry, and 3 saves
	 * by inserting a new record.
	 */
	protected int mEventId,mActivityId;
	protected int mBabyID;
	/**
	 * Order flag: 0 when the left side was started or chosen first, 1 when the right side was
	 * started first or both sides run together.
	 */
	protected byte mSequence;
	protected Context mContext;
	/**
	 * Paused milliseconds, equal to the time elapsed since the start calendar minus both side
	 * totals; every ticker recomputes it.
	 */
	protected long mPauseTime;
	protected BreastAndPumpingMilk mBreastOrPumpingMilk;
	/**
	 * Each runnable reposts itself on its handler every 1000 ms until stopTickers or a side switch
	 * removes it.
	 */
	protected Runnable mRunnableRight, mRunnableLeft,mRunnablePause;
	protected TextView mTextViewTotal, mTextViewLeftScaleTextTotal,mTextViewLeftLabel, mTextViewRightLabel,mTextViewPaused, mTextViewLeft,
			mTextViewActual, mTextViewRightScaleTextTotal, mTextViewLeftScaleTextHalf, mTextViewRightScaleTextHalf,
			mTextViewStartTime, mTextViewEndTime, mTextViewLeftBarTimeShow,mTextViewRightBarTimeShow,
			mTextViewTotalTimeShow, mTxtDurationTimeShow;
	protected TextView mTxtLeftTimeMinShow,mTxtRightTimeMinShow,mTxtLeftTimeSecShow,
						mTxtRightTimeSecShow,mTxtLeftTimeMin,mTxtRightTimeMin,mTxtLeftTimeSec,
						mTxtRightTimeSec,mTxtTotalTime,mTxtPausedTime;
	protected RadioButton mRadioButtonBasicMode;
	protected RadioButton mRadioButtonAdvancedMode;
	protected Button mButtonNoteEdit, mButtonEndDate, mButtonEndTime,mButtonSave, mButtonCancel,mButtonStartDate,
					mButtonStartTime,mButtonFinish;
	/**
	 * Each handler is null until its ticker first starts, and a new one is built on every start. A
	 * non-null handler therefore also marks that the side has run before.
	 */
	protected Handler mHandlerLeft,mHandlerRight,mHandlerPause;
	protected RelativeLayout mLayoutRightSide;
	protected ImageButton mImgBtnResumeLeft,mImgBtnResumeRight, mImgButtonDelete;
	protected LinearLayout mLayoutLeftButton, mLayoutRightButton, mLayoutLeftResumeButton, mLayoutRightResumeButton,
	mLinearLayoutMiddleTextView, mLayoutSegementRadioGroup, mLayoutEndTime, mEndLinearLayout, mLayoutBottomBar, mLayoutBasicMode, 
	mLayoutAdvanceMode, mLayoutLeftDuration, mLayoutRightDuration;
	protected SegmentedRadioGroup mRadioGroupBreast, mRadioGroupAdvancedBasic;
	protected String noteText = "", mTimeShow;
	/**
	 * hasSetStartTime turns true once the user picks a start date or time, so the first side tap
	 * no longer moves the start calendar to now. timeError turns true when the seek-bar minutes
	 * add up to more than the start-to-end span; while it is set, Save, the note button and the
	 * switch to basic mode are refused.
	 */
	protected boolean hasSetStartTime = false, timeError = false;
	/**
	 * Side whose ticker ran last: 1 left, 2 right, 3 left in together mode, 0 before any side has
	 * started. setEndTimeOrDateDo uses it to decide which total absorbs an end-time change.
	 */
	protected int mLastSide = 0; 
	/**
	 * All values are milliseconds or epoch milliseconds. mLeftDuration and mRightDuration hold a
	 * side's total as frozen when the other side took over or it was paused. mTimerTotalMillisLeft
	 * and mTimerTotalMillisRight are the live totals the tickers write and saveDataSuper stores.
	 * mUpdateTime is the time of the last side change, used to extend a running side when the
	 * record is reopened.
	 */
	protected long mLeftDuration, mStartTimeLeft, mRightDuration, mStartTimeRight,mUpdateTime,
		mTimerTotalMillisLeft,mTimerTotalMillisRight, mNowTime;
	protected EnumManager.BreastOrPumpingStatus mLeftStatus, mRightStatus;
	protected ScrollView mScrollView;
	protected EnumManager.EventStatus mEventStatus;
	protected EnumManager.EventType mEventType;
	// 1 left, 2 right, 3 left then right, 4 right then left, 5 left and right together
	protected int mSubEventType, mEndTotalDays;
	protected SharedPreferences mSharedPreferences;
	protected SimpleDateFormat mDateFormat;
	private Button mButtonPumpingMilkValue;
	/**
	 * Span in ms added to the start time to preset the end of a new form entry; initViewValues
	 * also gives it to the left side. It stays 0 here.
	 */
	protected long mDefaultDuration = 0;
	/**
	 * Index into EnumManager.LiquidUnit.values(), read from the "feed_unit" setting with 0 as the
	 * default.
	 */
	private int mPumpingMilkUnit = 0;
	/**
	 * Pumped amount as text in the chosen unit, formatted with the "##0.00" pattern when copied
	 * from the last record.
	 */
	protected String mPumpingMilkValue = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("onCreate");

		// Both preference reads use the same private file; the DATE_FORMAT index (default 0)
		// chooses the pattern the date buttons display.
		mSharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
		mDateFormat = new SimpleDateFormat(
				TimeFormatter.getDateFormat(
						getSharedPreferences(
								BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE).getInt(Preferences.DATE_FORMAT, 0), false));
		Log.e("BaseBreastPumpingMilkActivity.java in 134: mSharedPreferences", mSharedPreferences.equals(null)+"");
		Log.e("BaseBreastPumpingMilkActivity.java in 136: mDateFormat", mDateFormat+"");
	}

	@Override
	protected void initializeValues() {
		// The globals must come first, because initViewValues reads the record, the statuses and
		// the durations that initGlobalValues fills in.
		initGlobalValues();
		initViewValues();
	}

	protected void initGlobalValues() {
		mContext = this;
		// The launching intent must carry extras; "id" defaults to -1 (new record) and
		// "activityId" defaults to 1 (live stopwatch).
		Bundle bundle = getIntent().getExtras();
		mEventId = bundle.getInt("id", -1);
		mActivityId = bundle.getInt("activityId", 1);
		mPumpingMilkUnit = mSaveData.getInt("feed_unit", 0);
		mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		// A new record starts with both sides STOP, left-only order and a null status. The null
		// status keeps onStop from saving until a side or save sets it.
		if (mEventId == -1) {
			mBreastOrPumpingMilk = new BreastAndPumpingMilk();
			mLeftStatus = EnumManager.BreastOrPumpingStatus.STOP;
			mRightStatus = EnumManager.BreastOrPumpingStatus.STOP;
			mEndTotalDays = 0;
			mSubEventType =1;
			mSequence = 0;
			mEventStatus = null;
		} else {
			// An existing record is loaded by event id, and every timing field is copied from it
			// so the screen resumes where it was.
			mBreastOrPumpingMilk = mDataCenter.getBreastFeedByEventId(mEventId);
			mSubEventType = mBreastOrPumpingMilk.getSubType();
			mSequence = mBreastOrPumpingMilk.getSequence();
			mStartTimeLeft = mBreastOrPumpingMilk.getLeftBreastStartTime();
			mStartTimeRight = mBreastOrPumpingMilk.getRightBreastStartTime();
			mUpdateTime = mBreastOrPumpingMilk.getUpdateTime();
			mLeftStatus = mBreastOrPumpingMilk.getLeftBreastStatus();
			mRightStatus = mBreastOrPumpingMilk.getRightBreastStatus();
			mLeftDuration = mBreastOrPumpingMilk.getLeftBreastDuration();
			// In together mode saveDataSuper writes the left duration into the right side too. The
			// right value is zeroed here so the shared time is counted once in the sums below.
			if (mSubEventType == 5) {
				mRightDuration = 0;
			} else {
				mRightDuration = mBreastOrPumpingMilk.getRightBreastDuration();
			}
			noteText = mBreastOrPumpingMilk.getNote();
			mEventStatus = mBreastOrPumpingMilk.getEventStatus();
			Log.e("note"+noteText+"note");
			// For a session still running, the ongoing side gains the time since the last save.
			// For example, a stored left 300,000 ms with an update 60,000 ms ago gives 360,000 ms.
			if (mEventStatus == EnumManager.EventStatus.HAPPENDING ||
					mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
				if (mLeftStatus == EnumManager.BreastOrPumpingStatus.ONGOING) {
					mLeftDuration = System.currentTimeMillis() - mUpdateTime + mLeftDuration;
				}
				if (mRightStatus == EnumManager.BreastOrPumpingStatus.ONGOING) {
					mRightDuration = System.currentTimeMillis() - mUpdateTime + mRightDuration;
				}
			}
			mTimerTotalMillisLeft = mLeftDuration;
			mTimerTotalMillisRight = mRightDuration;
			mStartCalendar.setTimeInMillis(mBreastOrPumpingMilk.getStartTime());
			// A stored end time of 0 means the session has no end yet, so the end calendar takes
			// the current time.
			mEndCalendar.setTimeInMillis(
					(mBreastOrPumpingMilk.getEndTime() == 0)
					? System.currentTimeMillis() : mBreastOrPumpingMilk.getEndTime());
			// Paused time is the span minus both sides. For example, a 10:00 start with a 10:20
			// end is 1,200,000 ms; minus left 600,000 and right 300,000 leaves 300,000 ms paused.
			mPauseTime = mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis() - mLeftDuration - mRightDuration;
			mEndTotalDays = judgeTimeInNowDay(mBreastOrPumpingMilk.getEndTime());
		}
	}

	protected void initViewValues() {

		// Basic mode is checked first; the form branches below hide the mode switch entirely.
		mRadioButtonBasicMode.setChecked(true);
		String note = mBreastOrPumpingMilk.getNote();
		noteText = note;
		// A null or empty note leaves the button's text as it is; the new-record branch then
		// replaces it with the prompt text.
		if(note != null && !note.isEmpty()) {
			mButtonNoteEdit.setText(note);
		}

		setDateAndTimeButtonText();
		if(mEventId == -1) {
			// Live stopwatch on a new record: the advanced views are hidden and all three summary
			// texts show a zero duration.
			if (mActivityId == 1) {
				mRadioButtonBasicMode.setChecked(true);
				mLayoutAdvanceMode.setVisibility(View.GONE);
				mRadioGroupBreast.setVisibility(View.GONE);
				mTxtTotalTime.setText(" "+PublicFunction.getBtnDurationTxtDayHourMin(0,mContext));
				mPauseTime = 0;
				mTxtPausedTime.setText(" "+PublicFunction.getBtnDurationTxtDayHourMin(0,mContext));
				mTxtDurationTimeShow.setText(" "+PublicFunction.getBtnDurationTxtDayHourMin(0,mContext));
			} else {
				// Form entry on a new record: only the advanced layout is shown, with the end time
				// and the Save/Cancel bar visible and Finish hidden.
				mLayoutSegementRadioGroup.setVisibility(View.GONE);
				mLayoutAdvanceMode.setVisibility(View.VISIBLE);
				mRadioGroupBreast.setVisibility(View.VISIBLE);
				mLayoutBasicMode.setVisibility(View.GONE);
				mLayoutBottomBar.setVisibility(View.VISIBLE);
				mButtonFinish.setVisibility(View.GONE);
				mLayoutEndTime.setVisibility(View.VISIBLE);

				Bundle bundle = getIntent().getExtras();
				// The end time is the "StartDate" extra (or now) plus mDefaultDuration, and the
				// start time is that same extra.
				mEndCalendar.setTimeInMillis(bundle.getLong("StartDate", System.currentTimeMillis()) + mDefaultDuration);
				mStartCalendar.setTimeInMillis(bundle.getLong("StartDate", System.currentTimeMillis()));
				
				// The buttons are redrawn because the earlier call ran before both calendars were
				// replaced.
				setDateAndTimeButtonText();
				// The default span is assigned to both the frozen and live left totals, so
				// setSeekbar can place the left bar at it.
				mTimerTotalMillisLeft = mLeftDuration = mDefaultDuration;
				setSeekbar();
				setRadioGroupBreast();
			}
			mButtonNoteEdit.setText(getString(R.string.write_something));
		} else {
			if (mActivityId == 1) {
				mLayoutAdvanceMode.setVisibility(View.GONE);
				mRadioGroupBreast.setVisibility(View.GONE);
				// For an existing live record, the ticker for the ongoing side resumes. If no side
				// is ongoing, the side that started later is highlighted and the pause ticker runs.
				if (mLeftStatus == EnumManager.BreastOrPumpingStatus.ONGOING) {
					startCountingLeft();
				} else if (mRightStatus == EnumManager.BreastOrPumpingStatus.ONGOING) { 
					startCountingRight();
				} else if (mStartTimeLeft < mStartTimeRight) {
					setRightTextColor(getResources().getColor(R.color.item_yellow));
					allPause();
				} else {
					setLeftTextColor(getResources().getColor(R.color.item_yellow));
					allPause();
				}
				// Each paused side shows its resume button and gets the themed background,
				// whichever branch above ran.
				if (mLeftStatus == EnumManager.BreastOrPumpingStatus.PAUSE) {
					mLayoutLeftResumeButton.setVisibility(View.VISIBLE);
					mLayoutLeftButton.setBackgroundResource(
							ThemeSettings.theme_save_cancel_background[mBabySkin]);
				}
				if (mRightStatus == EnumManager.BreastOrPumpingStatus.PAUSE) {
					mLayoutRightResumeButton.setVisibility(View.VISIBLE);
					mLayoutRightButton.setBackgroundResource(
							ThemeSettings.theme_save_cancel_background[mBabySkin]);
				}
				// The totals are in ms and the mm:ss views take seconds, hence the division by
				// 1000.
				setLeftTextText(mTimerTotalMillisLeft/1000);
				setRightTextText(mTimerTotalMillisRight/1000);
				mTimeShow = mBabyCarePlus.getFormatTime(mStartCalendar.getTimeInMillis());
				// The total shown is the time from the start until now, formatted as days, hours
				// and minutes.
				mTimeShow = PublicFunction.getBtnDurationTxtDayHourMin(
						TimeFormatter.longMiliSecond2Second(
								System.currentTimeMillis() - mStartCalendar.getTimeInMillis()),
								mContext);

				mTxtTotalTime.setText(" "+mTimeShow);
				// The paused time is recomputed against now, because the ticker started above has
				// not run its first tick yet.
				mPauseTime = System.currentTimeMillis() - mStartCalendar.getTimeInMillis() - mLeftDuration - mRightDuration;
				mTimeShow = PublicFunction.getBtnDurationTxtDayHourMin(
						TimeFormatter.longMiliSecond2Second(mPauseTime), mContext);
				mTxtPausedTime.setText(" "+mTimeShow);
				mTxtDurationTimeShow.setText(" "+PublicFunction.getBtnDurationTxtDayHourMin(
						TimeFormatter.longMiliSecond2Second(mLeftDuration + mRightDuration), mContext));
			} else if (mActivityId == 2 || mActivityId ==3 ) {
				mLayoutSegementRadioGroup.setVisibility(View.GONE);
				mLayoutAdvanceMode.setVisibility(View.VISIBLE);
				mRadioGroupBreast.setVisibility(View.VISIBLE);
				mLayoutBasicMode.setVisibility(View.GONE);
				mLayoutBottomBar.setVisibility(View.VISIBLE);
				mButtonFinish.setVisibility(View.GONE);
				mLayoutEndTime.setVisibility(View.VISIBLE);
				setDateAndTimeButtonText();
				setSeekbar();
				setRadioGroupBreast();
			}
		}

		ThemeSettings.setBackground(mScrollView, mBabySkin);
	}

	/**
	 * Callers pass -1, which as a color int is 0xFFFFFFFF (opaque white), to clear the yellow
	 * highlight of the active side.
	 */
	private void setLeftTextColor(int color) {
		mTxtLeftTimeMinShow.setTextColor(color);
		mTxtLeftTimeSecShow.setTextColor(color);
		mTxtLeftTimeMin.setTextColor(color);
		mTxtLeftTimeSec.setTextColor(color);
	}

	/**
	 * l is in seconds. For example, 754 gives "12" and "34"; from 6000 seconds on, the minute part
	 * has three digits.
	 */
	private void setLeftTextText(long l) {
		mTxtLeftTimeMinShow.setText( String.format("%02d", l/60) );
		mTxtLeftTimeSecShow.setText( String.format("%02d", l%60) );
	}

	private void setRightTextColor(int color) {
		mTxtRightTimeMinShow.setTextColor(color);
		mTxtRightTimeSecShow.setTextColor(color);
		mTxtRightTimeMin.setTextColor(color);
		mTxtRightTimeSec.setTextColor(color);
	}
	
	private void setRightTextText(long l) {
		mTxtRightTimeMinShow.setText( String.format("%02d", l/60) );
		mTxtRightTimeSecShow.setText( String.format("%02d", l%60) );
	}

	/**
	 * Returns how many days of the year lie between now and time, ignoring the year: now on day 45
	 * and time on day 43 gives 2, and the same day gives 0.
	 */
	private int judgeTimeInNowDay(long time){
		Calendar tempSave = Calendar.getInstance();
		Calendar tempNow =Calendar.getInstance();
		tempSave.setTimeInMillis(time);
		tempNow.setTimeInMillis(System.currentTimeMillis());
		int timeInNowDay;
		if(tempNow.get(Calendar.DAY_OF_YEAR) == tempSave.get(Calendar.DAY_OF_YEAR)){
			timeInNowDay = 0;
		}else{
			timeInNowDay = tempNow.get(Calendar.DAY_OF_YEAR) - tempSave.get(Calendar.DAY_OF_YEAR);
		}
		return timeInNowDay;
	}

	@Override
	protected void setListeners() {
		mButtonSave.setOnClickListener(mBreastOrPumpingMilkBtnOnClickListener);
		mButtonCancel.setOnClickListener(mBreastOrPumpingMilkBtnOnClickListener);
		mImgBtnResumeLeft.setOnClickListener(mBreastOrPumpingMilkBtnOnClickListener);
		mImgBtnResumeRight.setOnClickListener(mBreastOrPumpingMilkBtnOnClickListener);
		mLayoutLeftButton.setOnClickListener(mBreastOrPumpingMilkBtnOnClickListener);
		mLayoutRightButton.setOnClickListener(mBreastOrPumpingMilkBtnOnClickListener);
		mButtonNoteEdit.setOnClickListener(mBreastOrPumpingMilkBtnOnClickListener);
		mButtonFinish.setOnClickListener(mBreastOrPumpingMilkBtnOnClickListener);
		mImgButtonDelete.setOnClickListener(mBreastOrPumpingMilkBtnOnClickListener);
		mRadioButtonAdvancedMode.setOnClickListener(mRadioButtonClickListener);
		mRadioButtonBasicMode.setOnClickListener(mRadioButtonClickListener);
		mButtonStartDate.setOnClickListener(mBreastOrPumpingMilkBtnOnClickListener);
		mButtonStartTime.setOnClickListener(mBreastOrPumpingMilkBtnOnClickListener);
		mButtonEndDate.setOnClickListener(mBreastOrPumpingMilkBtnOnClickListener);
		mButtonEndTime.setOnClickListener(mBreastOrPumpingMilkBtnOnClickListener);
		mRadioGroupBreast.setOnCheckedChangeListener(mRadioGroupOnCheckedChangeListener);
		mSeekBarLeft.setOnSeekBarChangeListener(mSeekBarOnChangeListener);
		mSeekBarRight.setOnSeekBarChangeListener(mSeekBarOnChangeListener);
	}

	@Override
	protected void findViews() {
		mTextViewTotal = (TextView) findViewById(R.id.textview_total_time);
		mTextViewPaused = (TextView) findViewById(R.id.textview_paused_time);
		mTextViewActual = (TextView) findViewById(R.id.textview_actual);
		mLinearLayoutMiddleTextView = (LinearLayout)findViewById(R.id.linear_layout_middle_textview);
		mTextViewStartTime = (TextView) findViewById(R.id.txt_start);
		mTextViewEndTime = (TextView) findViewById(R.id.textview_end_time);
		mEndLinearLayout = (LinearLayout) findViewById(R.id.button_bottom_bar);
		mButtonNoteEdit = (Button) findViewById(R.id.button_write_note);
		mButtonFinish = (Button) findViewById(R.id.button_finish);
		mButtonSave = (Button) findViewById(R.id.btn_save);
		mButtonCancel = (Button) findViewById(R.id.btn_cancel);
		mRadioButtonBasicMode = (RadioButton)findViewById(R.id.radiobutton_basic_mode);
		mRadioButtonAdvancedMode = (RadioButton)findViewById(R.id.radiobutton_advanced_mode);
		mImgBtnResumeLeft = (ImageButton) findViewById(R.id.left_resume_button);
		mImgBtnResumeRight = (ImageButton) findViewById(R.id.right_resume_button);
		mImgButtonDelete = (ImageButton)findViewById(R.id.delete_record);
		mTxtLeftTimeMinShow = (TextView)findViewById(R.id.txt_time_min_show_left);
		mTxtLeftTimeSecShow = (TextView)findViewById(R.id.txt_time_sec_show_left);
		mTxtRightTimeMinShow = (TextView)findViewById(R.id.txt_time_min_show_right);
		mTxtRightTimeSecShow = (TextView)findViewById(R.id.txt_time_sec_show_right);
		mTxtLeftTimeMin = (TextView)findViewById(R.id.txt_time_min_left);
		mTxtLeftTimeSec = (TextView)findViewById(R.id.txt_time_sec_left);
		mTxtRightTimeMin = (TextView)findViewById(R.id.txt_time_min_right);
		mTxtRightTimeSec = (TextView)findViewById(R.id.txt_time_sec_right);
		mTxtTotalTime = (TextView)findViewById(R.id.txt_total_time_show);
		mTxtPausedTime = (TextView)findViewById(R.id.txt_pause_time_show);
		mTxtDurationTimeShow = (TextView)findViewById(R.id.txt_duration_time_show);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mLayoutLeftButton = (LinearLayout) findViewById(R.id.left_button_linear_layout);
		mLayoutRightButton = (LinearLayout) findViewById(R.id.right_button_linear_layout);
		mLayoutLeftResumeButton = (LinearLayout)findViewById(R.id.left_resume_button_linear_layout);
		mLayoutRightResumeButton = (LinearLayout)findViewById(R.id.right_resume_button_linear_layout);
		mRadioButtonAdvancedMode = (RadioButton) findViewById(R.id.radiobutton_advanced_mode);
		mLayoutBottomBar = (LinearLayout)findViewById(R.id.linearlayout_bottom_button_bar);
		mLayoutEndTime = (LinearLayout)findViewById(R.id.linearlayout_end_time);
		mLayoutBasicMode = (LinearLayout)findViewById(R.id.basic_mode);
		mLayoutAdvanceMode = (LinearLayout)findViewById(R.id.advance_mode);
		mLayoutSegementRadioGroup = (LinearLayout)findViewById(R.id.linear_layout_segement_button);
		mRadioGroupBreast = (SegmentedRadioGroup)findViewById(R.id.radio_group_sequence);
		mRadioGroupAdvancedBasic = (SegmentedRadioGroup)findViewById(R.id.segment_mode_choice);
		mButtonStartDate= (Button) findViewById(R.id.button_start_date_picker);
		mButtonStartTime = (Button) findViewById(R.id.button_start_time_picker);
		mButtonEndDate = (Button) findViewById(R.id.button_end_date_picker);
		mButtonEndTime = (Button) findViewById(R.id.button_end_time_picker);
		mLayoutRightDuration = (LinearLayout) findViewById(R.id.linear_layout_right_seekbar);
		mLayoutLeftDuration = (LinearLayout) findViewById(R.id.linear_layout_left_seekbar);
		mTextViewLeftBarTimeShow = (TextView) findViewById(R.id.txt_seek_bar_text_left);
		mTextViewRightBarTimeShow = (TextView) findViewById(R.id.txt_seek_bar_text_right);
		mTextViewTotalTimeShow = (TextView) findViewById(R.id.txt_total_duration_time_show);
		mSeekBarLeft = (SeekBar) findViewById(R.id.seekbar_left);
		mSeekBarRight = (SeekBar) findViewById(R.id.seekbar_right);
		mTextViewLeftScaleTextHalf = (TextView)findViewById(R.id.txt_left_scale_unittext_half);
		mTextViewLeftScaleTextTotal = (TextView)findViewById(R.id.txt_left_scale_unittext_total);
		mTextViewRightScaleTextHalf = (TextView)findViewById(R.id.txt_right_scale_unittext_half);
		mTextViewRightScaleTextTotal = (TextView)findViewById(R.id.txt_right_scale_unittext_total);
		mTextViewLeftLabel = (TextView)findViewById(R.id.txt_left_label);
		mTextViewLeft = (TextView)findViewById(R.id.txt_left);
		mButtonPumpingMilkValue = (Button)findViewById(R.id.button_add_value);
		mTextViewRightLabel = (TextView)findViewById(R.id.txt_right_label);
		setViewBackground();
	}

	private void setViewBackground() {
		// The skin index is stored under the baby id as a string key and indexes the ThemeSettings
		// arrays, so it must stay inside their bounds.
		mBabyID = mSaveData.getInt(BabyCarePlus.BABY_ID,	1);
		mBabySkin = mSaveData.getInt("" + mBabyID, 0);
		if (mLinearLayoutMiddleTextView != null) {
			mLinearLayoutMiddleTextView
			.setBackgroundResource(
					ThemeSettings.theme_save_cancel_background[mBabySkin]);
		}
		ThemeSettings.setBackground(mScrollView, mBabySkin);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartDate);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartTime);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonEndDate);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonEndTime);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonSave);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonCancel);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonFinish);
		ThemeSettings.setSeekBarBackground(mBabySkin, mSeekBarLeft);
		ThemeSettings.setSeekBarBackground(mBabySkin, mSeekBarRight);
		ThemeSettings.setTextColor(mTextViewStartTime, mBabySkin);
		ThemeSettings.setTextColor(mTextViewEndTime, mBabySkin);
		ThemeSettings.setTextColor(mTextViewLeftLabel, mBabySkin);
		ThemeSettings.setTextColor(mTextViewLeftBarTimeShow, mBabySkin);
		ThemeSettings.setTextColor(mTextViewLeftScaleTextHalf, mBabySkin);
		ThemeSettings.setTextColor(mTextViewLeftScaleTextTotal, mBabySkin);
		ThemeSettings.setTextColor(mTextViewRightLabel, mBabySkin);
		ThemeSettings.setTextColor(mTextViewRightBarTimeShow, mBabySkin);
		ThemeSettings.setTextColor(mTextViewRightScaleTextHalf, mBabySkin);
		ThemeSettings.setTextColor(mTextViewRightScaleTextTotal, mBabySkin);
		if (mTxtPausedTime != null) {
			// The summary texts always use theme index 3 instead of the baby's skin.
			ThemeSettings.setTextColor(mTxtPausedTime, 3);
		}
		if (mTxtTotalTime != null) {
			ThemeSettings.setTextColor(mTxtTotalTime, 3);
		}
		if (mTxtDurationTimeShow != null) {
			ThemeSettings.setTextColor(mTxtDurationTimeShow, 3);
		}
		if (mTextViewActual != null) {
			ThemeSettings.setTextColor(mTextViewActual, 3);
		}
		if (mTextViewPaused != null) {
			ThemeSettings.setTextColor(mTextViewPaused, 3);
		}
		if (mTextViewTotal != null) {
			ThemeSettings.setTextColor(mTextViewTotal, 3);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume");
	}

	/**
	 * Toggles the left side. If left is not running, it starts left, pauses right and stops the
	 * pause ticker. If left is running, it freezes left and starts the pause ticker.
	 */
	protected void buttonStartLeftClick() {
		// Tapping left after a right-only session turns it into right-then-left.
		if (mSubEventType == 2) {
			mSubEventType = 4;
		}
		mUpdateTime = System.currentTimeMillis();
		if(mLeftStatus != EnumManager.BreastOrPumpingStatus.ONGOING) {
			mStartTimeLeft = System.currentTimeMillis();
			// On the first tap of a session the order becomes left-first. Together mode keeps
			// subtype 5, and the start calendar moves to now unless the user already picked a
			// start.
			if (mLeftStatus == EnumManager.BreastOrPumpingStatus.STOP
					&& mRightStatus == EnumManager.BreastOrPumpingStatus.STOP) {
				if (mSubEventType != 5) {
					mSubEventType = 1;
				}
				mSequence = 0;
				if (!hasSetStartTime) {
					mStartCalendar.setTimeInMillis(mStartTimeLeft);
				}
				mTimeShow = mBabyCarePlus.getFormatTime(mStartCalendar.getTimeInMillis());
			}
			// Right's live total is frozen into mRightDuration, because the left ticker subtracts
			// it from the elapsed time.
			mRightDuration = mTimerTotalMillisRight;
			startCountingLeft();
			mLayoutLeftResumeButton.setVisibility(View.GONE);
			setRightTextColor(-1);
			// A right handler exists only if right has ticked before, so only then is right marked
			// paused and its ticker removed.
			if (mHandlerRight != null) {
				mRightStatus = EnumManager.BreastOrPumpingStatus.PAUSE;
				mHandlerRight.removeCallbacks(mRunnableRight);
				mLayoutRightButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
				mLayoutRightResumeButton.setVisibility(View.VISIBLE);
			}
			if (mHandlerPause != null) {
				mHandlerPause.removeCallbacks(mRunnablePause);
			}
			// The status changes after the ticker is posted. The first tick runs later on the same
			// thread, so it already sees ONGOING.
			mLeftStatus = EnumManager.BreastOrPumpingStatus.ONGOING;
		} else {
			if (mHandlerLeft != null) {
				mHandlerLeft.removeCallbacks(mRunnableLeft);
			}
			mLeftStatus = EnumManager.BreastOrPumpingStatus.PAUSE;
			// Left's live total is frozen, so the value stays fixed while the pause ticker runs.
			mLeftDuration = mTimerTotalMillisLeft;
			mLayoutLeftButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
			mLayoutLeftResumeButton.setVisibility(View.VISIBLE);
			allPause();
		}
	}

	/**
	 * Mirror of buttonStartLeftClick for the right side, with right and left swapped.
	 */
	private void buttonStartRightClick() {
		// Tapping right after a left-only session turns it into left-then-right.
		if (mSubEventType == 1) {
			mSubEventType = 3;
		}
		mUpdateTime = System.currentTimeMillis();
		if (mRightStatus != EnumManager.BreastOrPumpingStatus.ONGOING) {
			mStartTimeRight = System.currentTimeMillis();
			if (mRightStatus == EnumManager.BreastOrPumpingStatus.STOP
					&& mLeftStatus == EnumManager.BreastOrPumpingStatus.STOP) {
				// A session whose first tap is on the right is recorded as right-only (2), unless
				// a start time was already picked, in which case it becomes left-then-right (3).
				if (hasSetStartTime){
					mSubEventType = 3;	
				} else {
					mSubEventType = 2;
				}
				mSequence =1;
				if (!hasSetStartTime) {
					mStartCalendar.setTimeInMillis(mStartTimeRight);
				}
				mTimeShow = mBabyCarePlus.getFormatTime(mStartCalendar.getTimeInMillis());
			}
			// Left's live total is frozen, because the right ticker subtracts it from the elapsed
			// time.
			mLeftDuration = mTimerTotalMillisLeft;
			startCountingRight();
			mLayoutRightResumeButton.setVisibility(View.GONE);
			setLeftTextColor(-1);
			if (mHandlerLeft != null) {
				mLeftStatus = EnumManager.BreastOrPumpingStatus.PAUSE;
				mHandlerLeft.removeCallbacks(mRunnableLeft);
				mLayoutLeftButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
				mLayoutLeftResumeButton.setVisibility(View.VISIBLE);
			}
			if (mHandlerPause != null) {
				mHandlerPause.removeCallbacks(mRunnablePause);
			}
			mRightStatus = EnumManager.BreastOrPumpingStatus.ONGOING;
		} else {
			if (mHandlerRight != null) {
				mHandlerRight.removeCallbacks(mRunnableRight);
			}
			mRightStatus = EnumManager.BreastOrPumpingStatus.PAUSE;
			mRightDuration = mTimerTotalMillisRight;
			mLayoutRightButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
			mLayoutRightResumeButton.setVisibility(View.VISIBLE);
			allPause();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.event_chart_item, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent homeIntent = new Intent(this, BabyCareMain.class);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
			finish();
			break;
		// Copies the note, and for pumping the amount, from the last event of this type and clears
		// both side timers. In form mode 3 it also builds a fresh record that later saves insert.
		case R.id.copy_last_record:
			BreastAndPumpingMilk copiedEvent = new BreastAndPumpingMilk();
			Event lastEvent = mBabyCarePlus.getEventStatusInfo(mEventType).getLastEvent();
			if (lastEvent != null) {
				mSubEventType = 1;
				mLeftDuration = 0;
				mRightDuration = 0;
				mTimerTotalMillisLeft =  0;
				mTimerTotalMillisRight = 0;
				// 0/1000 is 0, so the left display shows 00:00.
				setLeftTextText(0/1000);
				setRightTextText(mTimerTotalMillisRight/1000);
				if (mEventType == EnumManager.EventType.PUMPINGMILK ) {
					// The stored amount is in ML and is converted to the chosen unit before being
					// shown and kept as text.
					mButtonPumpingMilkValue.setText( PublicFunction.formatDecimaltoPercent(
							Events.getFeedAmountByUnit(
									EnumManager.LiquidUnit.ML,
									EnumManager.LiquidUnit.values()[mPumpingMilkUnit],
									lastEvent.getAmount()), "##0.00") + " "
									+ Events.getFeedUnit(mContext, mPumpingMilkUnit));
					mPumpingMilkValue = PublicFunction.formatDecimaltoPercent(
							Events.getFeedAmountByUnit(
									EnumManager.LiquidUnit.ML,
									EnumManager.LiquidUnit.values()[mPumpingMilkUnit],
									lastEvent.getAmount()), "##0.00");
					if (mActivityId == 3) {
						copiedEvent.setPumpingMilkValue(mPumpingMilkValue);
					} else {
						mBreastOrPumpingMilk.setPumpingMilkValue(mPumpingMilkValue);
					}
				}

				noteText = lastEvent.getNote();
				mButtonNoteEdit.setText(noteText);
				if (mActivityId == 3) {
					setSeekbar();
					setRadioGroupBreast();
					mRadioGroupBreast.check(R.id.radio_button_left);
					// The current hour and minute are applied to the record's start date. For
					// example, a record started on day X at 08:00, copied at 14:30, gets a start
					// of day X at 14:30 and an end equal to that start.
					mStartCalendar = Calendar.getInstance();
					int minute = mStartCalendar.get(Calendar.MINUTE);
					int hour = mStartCalendar.get(Calendar.HOUR_OF_DAY);
					mStartCalendar.setTimeInMillis(mBreastOrPumpingMilk.getStartTime());
					int year = mStartCalendar.get(Calendar.YEAR);
					int month = mStartCalendar.get(Calendar.MONTH);
					int day = mStartCalendar.get(Calendar.DAY_OF_MONTH);
					mStartCalendar.set(Calendar.HOUR_OF_DAY, hour);
					mStartCalendar.set(Calendar.MINUTE, minute);
					mBreastOrPumpingMilk.setStartTime(mStartCalendar.getTimeInMillis());
					mStartCalendar.setTimeInMillis(mBreastOrPumpingMilk.getStartTime());
					mBreastOrPumpingMilk.setEndTime(mStartCalendar.getTimeInMillis());
					mEndCalendar.setTimeInMillis(mBreastOrPumpingMilk.getEndTime());
					mButtonStartDate.setText(mDateFormat.format(mStartCalendar.getTime()));
					mButtonStartTime.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mStartCalendar));
					mButtonEndDate.setText(mDateFormat.format(mEndCalendar.getTime()));
					mButtonEndTime.setText(TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat, mEndCalendar));
					copiedEvent.setNote(lastEvent.getNote());
					copiedEvent.setEventType(mEventType);
					copiedEvent.setRecordStatus(EnumManager.RecordStatus.NORMAL);
					copiedEvent.setEventStatus(mBreastOrPumpingMilk.getEventStatus());
					copiedEvent.setLeftBreastStatus(mBreastOrPumpingMilk.getLeftBreastStatus());
					copiedEvent.setRightBreastStatus(mBreastOrPumpingMilk.getRightBreastStatus());
					copiedEvent.setSubType(mSubEventType);
					// From here on the fresh copy replaces the loaded record; saveDataSuper
					// inserts it because the activity id is 3.
					mBreastOrPumpingMilk = copiedEvent;
				}
				Toast.makeText(
						mContext,
						getResources().getString(
								R.string.duplicated_from_the_last_record),
								Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.can_not_duplicate_events),
								Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.menu_chart_history:
			// The main screen is restarted before History is opened with this event type's value.
			BabyCareMain.restartBabyCareMain();
			Intent history = new Intent(this, History.class);
			history.putExtra("history_category_type", mEventType.getValue());
			startActivity(history);
			break;
		case R.id.menu_sitch_chart:
			Intent chartsIntent = new Intent(this, EventStatisticalCharts.class);
			// Breast feeding opens chart type 0 and pumping opens type 5; any other type starts
			// the charts without the extra.
			if (mEventType == EnumManager.EventType.BREASTFEED) {
				chartsIntent.putExtra("showEventType", 0);
			} else if (mEventType == EnumManager.EventType.PUMPINGMILK){
				chartsIntent.putExtra("showEventType", 5);
			}
			startActivity(chartsIntent);
			break;
		}
		return true;
	}
	
	private void showConfirmDeleteDialog(final int id) {
        // Skin 3 uses the dark dialog theme and every other skin the light one, as in the other
        // dialogs here.
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                new ContextThemeWrapper(
                        mContext, 
                        (mBabySkin == 3)?
                                R.style.BlackDialogTheme : R.style.WhiteDialogTheme));
        dialog.setTitle(getString(R.string.delete));
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setMessage(getString(R.string.confirm_to_delete));
        dialog.setPositiveButton(getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the status keeps onStop from saving the record again after it
                        // is deleted.
                        mEventStatus = null;
                        mDataCenter.deletedEvent(id);
                        onResume();
                        dialog.cancel();
                        backToMain(mContext, mActivityId);
                    }
                });
        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.create();
        dialog.show();
    }

	@Override
	protected void showDatePickerDialog(Button button, boolean setEndDate) {
		int year, month, day, hour, minute;
		if (setEndDate) {
			year = mEndCalendar.get(Calendar.YEAR);
			month = mEndCalendar.get(Calendar.MONTH);
			day = mEndCalendar.get(Calendar.DAY_OF_MONTH);
		} else {
			year = mStartCalendar.get(Calendar.YEAR);
			month = mStartCalendar.get(Calendar.MONTH);
			day = mStartCalendar.get(Calendar.DAY_OF_MONTH);
		}

		DatePickerDialog datePicker = new DatePickerDialog(
				new ContextThemeWrapper(
                        this, 
                        (mBabySkin == 3)?
                                R.style.BlackDialogTheme : R.style.WhiteDialogTheme),
				new DateSetListener(button, setEndDate), year, month, day);
		datePicker.show();
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE)
		.setText(R.string.ok);

		if (setEndDate) {
			year = mEndCalendar.get(Calendar.YEAR);
			month = mEndCalendar.get(Calendar.MONTH);
			day = mEndCalendar.get(Calendar.DAY_OF_MONTH);
			minute = mEndCalendar.get(Calendar.MINUTE);
			hour = mEndCalendar.get(Calendar.HOUR_OF_DAY);
		} else {
			year = mStartCalendar.get(Calendar.YEAR);
			month = mStartCalendar.get(Calendar.MONTH);
			day = mStartCalendar.get(Calendar.DAY_OF_MONTH);
			minute = mStartCalendar.get(Calendar.MINUTE);
			hour = mStartCalendar.get(Calendar.HOUR_OF_DAY);
		}
		// The snapshot is taken after show(), but the date callback runs only when the user
		// confirms, so the snapshot still holds the value from before the change.
		mLastCalendar = Calendar.getInstance();
		mLastCalendar.set(year, month, day, hour, minute, 0);
		mLastCalendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Remembers which button and which calendar the picker edits and passes the chosen date on.
	 */
	private class DateSetListener implements DatePickerDialog.OnDateSetListener{

		private Button btnDatePicker;
		private boolean isSetEndDate;

		public DateSetListener(Button btn, boolean isSetEndDate) {
			btnDatePicker = btn;
			this.isSetEndDate = isSetEndDate;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			
			setBtnDatePickerTextByDateDialogReturn(btnDatePicker, isSetEndDate, year, monthOfYear, dayOfMonth);
		}
	}

	@Override
	protected void setBtnDatePickerTextByDateDialogReturn(Button btnDatePicker,
			boolean isSetEndDate, int year, int monthOfYear, int dayOfMonth) {
		if (isSetEndDate) {
			setDateCalendar(mEndCalendar, year, monthOfYear, dayOfMonth);
			// An end before the start is refused: the end resets to now before the totals are
			// shifted.
			if (mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis()) {
				showShortToast(
						getString(
								R.string.end_time_later_than_start_time));
				mEndCalendar.setTimeInMillis(System.currentTimeMillis());
			}
			setEndTimeOrDateDo();
			setSeekbar();
			// setSeekbar stores the totals as whole minutes, and reading them back drops the
			// seconds. For example, 754,000 ms becomes progress 12 and then 720,000 ms.
			mTimerTotalMillisLeft = mLeftDuration = mSeekBarLeft.getProgress() * 60 * 1000;
			mTimerTotalMillisRight = mRightDuration = mSeekBarRight.getProgress() * 60 * 1000;
			btnDatePicker.setText(mDateFormat.format(mEndCalendar.getTime()));			
		} else {
			setDateCalendar(mStartCalendar, year, monthOfYear, dayOfMonth);
			// A new form-mode-2 entry keeps its fixed length: the end follows the start plus
			// mDefaultDuration.
			if (mActivityId == 2) {
				if (mEventId == -1) {
					mEndCalendar.setTimeInMillis(
							mStartCalendar.getTimeInMillis() + mDefaultDuration);
				}
			}
			setStartTimeOrDateDo();
			setSeekbar();
			mTimerTotalMillisLeft = mLeftDuration = (mSeekBarLeft.getProgress() * 60 * 1000);
			mTimerTotalMillisRight = mRightDuration = mSeekBarRight.getProgress() * 60 * 1000;
			// For a start change, an end that is now earlier only produces the toast; neither
			// calendar is reset.
			if (mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis()) {
				showShortToast(
						getString(
								R.string.end_time_later_than_start_time));
			}
			btnDatePicker.setText(mDateFormat.format(mStartCalendar.getTime()));
		}
		setLeftTextText(mTimerTotalMillisLeft/1000);
		setRightTextText(mTimerTotalMillisRight/1000);
		// The sides' minutes must fit the span. For example, 20 + 15 minutes is 2,100,000 ms,
		// which exceeds a 30-minute span of 1,800,000 ms and sets timeError. A negative span only
		// shows the end-before-start toast.
		if ((mSeekBarLeft.getProgress() + mSeekBarRight.getProgress()) * 60 * 1000 >
		mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis()) {
			if ( (mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis()) < 0) {
				showShortToast(
						getString(
								R.string.end_time_later_than_start_time));
			} else {
				Toast.makeText(this, this.getString(R.string.time_error), Toast.LENGTH_SHORT).show();
				timeError = true;
			}
		} else {
			timeError = false;
			// Only a start change on a running or paused live record is saved immediately; an end
			// change waits for Save.
			if (!isSetEndDate) {
				if (mEventStatus == EnumManager.EventStatus.HAPPENDING  ||
						mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
					saveData(false);
				}
			}
		}
		// After any start date pick, the first side tap keeps this start instead of using now.
		if (!isSetEndDate) {
			hasSetStartTime = true;
		}
	}

	@Override
	public Calendar showButtonTimePickerAndSetText(
			Button btnTimePicker, boolean isSetEndTime,
			TextView textViewTotalTimeShow,
			TextView textViewLeftScaleTextTotal,
			TextView textViewLeftScaleTextHalf,
			TextView textViewRightScaleTextTotal,
			TextView textViewRightScaleTextHalf) {
		// An end already before the start is reset to now before the picker opens on it.
		if (isSetEndTime && mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis()) {
			showShortToast(
					getString(
							R.string.end_time_later_than_start_time));
			mEndCalendar.setTimeInMillis(System.currentTimeMillis());
		}
		int year, month, day, minute, hour;
		if (isSetEndTime) {
			year = mEndCalendar.get(Calendar.YEAR);
			month = mEndCalendar.get(Calendar.MONTH);
			day = mEndCalendar.get(Calendar.DAY_OF_MONTH);
			minute = mEndCalendar.get(Calendar.MINUTE);
			hour = mEndCalendar.get(Calendar.HOUR_OF_DAY);
		} else {
			year = mStartCalendar.get(Calendar.YEAR);
			month = mStartCalendar.get(Calendar.MONTH);
			day = mStartCalendar.get(Calendar.DAY_OF_MONTH);
			minute = mStartCalendar.get(Calendar.MINUTE); 
			hour = mStartCalendar.get(Calendar.HOUR_OF_DAY);
		}
		mLastCalendar = Calendar.getInstance();
		mLastCalendar.set(year, month, day, hour, minute, 0);
		mLastCalendar.set(Calendar.MILLISECOND, 0);
		CustomTimePickerDialog timePicker = new CustomTimePickerDialog(
				new ContextThemeWrapper(
                        this, 
                        (mBabySkin == 3)?
                                R.style.BlackDialogTheme : R.style.WhiteDialogTheme),
				new BreastTimeSetListener( 
						btnTimePicker, isSetEndTime, textViewTotalTimeShow,
						textViewLeftScaleTextTotal, textViewLeftScaleTextHalf,
						textViewRightScaleTextTotal, textViewRightScaleTextHalf), hour, minute, mIs24HoursFormat);
		timePicker.show();
		timePicker.setTitle(TimeFormatter.formatTime(hour, minute, mIs24HoursFormat));
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE)
		.setText(getString(R.string.ok));
		if (isSetEndTime) {
			return mEndCalendar;
		}
		// The start counts as user-set as soon as the start picker opens, even if the dialog is
		// then cancelled.
		hasSetStartTime = true;
		return mStartCalendar;
	}

	/**
	 * Carries the button, the side flag and the five optional text views from the picker to
	 * setViewTextByPickerReturn.
	 */
	private class BreastTimeSetListener implements TimePickerDialog.OnTimeSetListener{
		private TextView textViewTotalTimeShow, textViewLeftScaleTextTotal, textViewLeftScaleTextHalf,
		textViewRightScaleTextTotal, textViewRightScaleTextHalf;
		private Button btnTimePicker;
		private boolean isSetEndTime;

		private BreastTimeSetListener(Button btn, boolean isSetEndTime, TextView textViewTotalTimeShow,
				TextView textViewLeftScaleTextTotal, TextView textViewLeftScaleTextHalf,
				TextView textViewRightScaleTextTotal, TextView textViewRightScaleTextHalf) {
			this.btnTimePicker = btn;
			this.isSetEndTime = isSetEndTime;
			this.textViewTotalTimeShow = textViewTotalTimeShow;
			this.textViewLeftScaleTextTotal = textViewLeftScaleTextTotal;
			this.textViewLeftScaleTextHalf = textViewLeftScaleTextHalf;
			this.textViewRightScaleTextTotal = textViewRightScaleTextTotal;
			this.textViewRightScaleTextHalf = textViewRightScaleTextHalf;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			setViewTextByPickerReturn(btnTimePicker, isSetEndTime,
					hourOfDay, minute,
					textViewTotalTimeShow, textViewLeftScaleTextTotal, textViewLeftScaleTextHalf,
					textViewRightScaleTextTotal, textViewRightScaleTextHalf);
		}
	}

	/**
	 * Time counterpart of the date handler. It applies the picked time, shifts and rounds the side
	 * totals, redraws the summaries, checks that the minutes fit the span, and rescales both bars
	 * to the new span.
	 */
	private void setViewTextByPickerReturn(Button btnTimePicker, boolean isSetEndTime,
			int hourOfDay, int minute,
			TextView textViewTotalTimeShow,
			TextView textViewLeftScaleTextTotal, TextView textViewLeftScaleTextHalf,
			TextView textViewRightScaleTextTotal, TextView textViewRightScaleTextHalf) {
		if (isSetEndTime) {
			// The end is refused if it falls before the start; it then becomes now, and the shift
			// is measured against that.
			setTimeCalendar(mEndCalendar, hourOfDay, minute);
			if (mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis()) {
				showShortToast(
						getString(
								R.string.end_time_later_than_start_time));
				mEndCalendar.setTimeInMillis(System.currentTimeMillis());
			}
			setEndTimeOrDateDo();
			setSeekbar();
			mTimerTotalMillisLeft = mLeftDuration = mSeekBarLeft.getProgress() * 60 * 1000;
			mTimerTotalMillisRight = mRightDuration = mSeekBarRight.getProgress() * 60 * 1000;
			btnTimePicker.setText(
					TimeFormatter.getBtnDurationTxt(
							0,
							mIs24HoursFormat,
							mEndCalendar));			
		} else {
			setTimeCalendar(mStartCalendar, hourOfDay, minute);
			// A new form-mode-2 entry moves its end with the start, keeping mDefaultDuration
			// between them.
			if (mActivityId == 2) {
				if (mEventId == -1) {
					mEndCalendar.setTimeInMillis(
							mStartCalendar.getTimeInMillis() + mDefaultDuration);
				}
			}
			setStartTimeOrDateDo();
			setSeekbar();
			mTimerTotalMillisLeft = mLeftDuration = mSeekBarLeft.getProgress() * 60 * 1000;
			mTimerTotalMillisRight = mRightDuration = mSeekBarRight.getProgress() * 60 * 1000;
			btnTimePicker.setText(
					TimeFormatter.getBtnDurationTxt(
							0,
							mIs24HoursFormat,
							mStartCalendar));
		}
		setLeftTextText(mTimerTotalMillisLeft/1000);
		setRightTextText(mTimerTotalMillisRight/1000);
		// Active time is the sum of both sides and total time is the span between the two
		// calendars; both are shown in days, hours and minutes.
		mTxtDurationTimeShow.setText(
				" " + PublicFunction.getBtnDurationTxtDayHourMin(
						TimeFormatter.longMiliSecond2Second(
								mLeftDuration + mRightDuration),
								mContext));    	
		mTxtTotalTime.setText(" " + PublicFunction.getBtnDurationTxtDayHourMin(
				TimeFormatter.longMiliSecond2Second(
						mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis()), mContext));


		// Same fit check as in the date handler: both sides' minutes against the span in ms, with
		// a negative span reported separately.
		if ((mSeekBarLeft.getProgress() + mSeekBarRight.getProgress()) * 60 * 1000 >
		mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis()) {
			if ( (mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis()) < 0) {
				showShortToast(
						getString(
								R.string.end_time_later_than_start_time));
			} else {
				Toast.makeText(this, this.getString(R.string.time_error), Toast.LENGTH_SHORT).show();
				timeError = true;
			}
		} else {
			if (!isSetEndTime) {
				if (mEventStatus == EnumManager.EventStatus.HAPPENDING  ||
						mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
					saveData(false);
				}
			}
			timeError = false;
		}
		setTextViewReturnTime(textViewTotalTimeShow);
		// Bar maximum is the span in whole minutes. For example, a 45 min 30 s span gives 45.
		mSeekBarLeft.setMax(TimeFormatter.longMiliSecond2Second(mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis())/60);
		mSeekBarRight.setMax(TimeFormatter.longMiliSecond2Second(mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis())/60);
		
		// The scale views come from the caller and may be null, so each one is checked before it
		// is set.
		if (textViewLeftScaleTextTotal != null) {
			setBreastAdvancedScale(textViewLeftScaleTextTotal, true);
		}
		if (textViewLeftScaleTextHalf != null) {
			setBreastAdvancedScale(textViewLeftScaleTextHalf, false);
		}
		if (textViewRightScaleTextTotal != null) {
			setBreastAdvancedScale(textViewRightScaleTextTotal, true);
		}
		if (textViewRightScaleTextHalf != null) {
			setBreastAdvancedScale(textViewRightScaleTextHalf, false);
		}
	}

	/**
	 * Edits the note in a themed EditText and trims the result on OK. The note is saved right away
	 * only if a side has been started; otherwise it waits for the next save.
	 */
	private void showWriteNoteDialog(String note) {
		final EditText edittext = new EditText(this);
		edittext.setTextColor(
                (mBabySkin == 3)? Color.WHITE : Color.BLACK);
		edittext.setText(note);
		new AlertDialog.Builder(
                new ContextThemeWrapper(
                        this, 
                        (mBabySkin == 3)?
                                R.style.BlackDialogTheme : R.style.WhiteDialogTheme))
				.setTitle(getString(R.string.note))
				.setView(edittext)
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						noteText = edittext.getText().toString().trim();
						mButtonNoteEdit.setText(noteText);
						if (mLeftStatus != EnumManager.BreastOrPumpingStatus.STOP ||
								mRightStatus != EnumManager.BreastOrPumpingStatus.STOP) {
							saveData(false);
						}
					}
				}).setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				}
				).show();
		edittext.setFocusable(true);
		edittext.requestFocus();
		// After 200 ms a Timer thread toggles the soft keyboard so it appears over the open
		// dialog, then cancels itself.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 200);
	}

	/**
	 * Copies the screen state into the record, inserts or updates it, reloads the event infos and
	 * broadcasts the widget refresh. isEndEvent marks the session finished; otherwise the status
	 * is running if a side is ongoing and paused if not.
	 */
	protected void saveDataSuper(boolean isEndEvent) {
		mNowTime = System.currentTimeMillis();
		mBreastOrPumpingMilk.setEndTime(mEndCalendar.getTimeInMillis());
		mBreastOrPumpingMilk.setBabyID(mBabyId);
		mBreastOrPumpingMilk.setSequence(mSequence);
		if (isEndEvent) {
			mEventStatus =  EnumManager.EventStatus.HAPPENDED_LASTEST;
		}else if (mRightStatus != EnumManager.BreastOrPumpingStatus.ONGOING &&
				mLeftStatus != EnumManager.BreastOrPumpingStatus.ONGOING){
			mEventStatus = EnumManager.EventStatus.HAPPENDING_PAUSE;
		} else {
			mEventStatus = EnumManager.EventStatus.HAPPENDING;
		}
		mBreastOrPumpingMilk.setNote(noteText);
		mBreastOrPumpingMilk.setEventType(mEventType);
		mBreastOrPumpingMilk.setRecordStatus(EnumManager.RecordStatus.NORMAL);
		mBreastOrPumpingMilk.setEventStatus(mEventStatus);
		mBreastOrPumpingMilk.setSubType(mSubEventType);
		mBreastOrPumpingMilk.setLeftBreastStartTime(mStartTimeLeft);
		mBreastOrPumpingMilk.setLeftBreastDuration(mTimerTotalMillisLeft);
		// In together mode the right side stores a copy of the left start and duration;
		// initGlobalValues zeroes the right duration again on load.
		if (mSubEventType == 5 ) {
			mBreastOrPumpingMilk.setRightBreastStartTime(mStartTimeLeft);
			mBreastOrPumpingMilk.setRightBreastDuration(mTimerTotalMillisLeft);
		} else {
			mBreastOrPumpingMilk.setRightBreastStartTime(mStartTimeRight);
			mBreastOrPumpingMilk.setRightBreastDuration(mTimerTotalMillisRight);
		}
		mBreastOrPumpingMilk.setUpdateTime(mNowTime);
		mBreastOrPumpingMilk.setLeftBreastStatus(mLeftStatus);
		mBreastOrPumpingMilk.setRightBreastStatus(mRightStatus);
		mBreastOrPumpingMilk.setLeftRightTotalDuration(
				mTimerTotalMillisLeft + mTimerTotalMillisRight);
		mBreastOrPumpingMilk.setStartTime(mStartCalendar.getTimeInMillis());
		// A first save inserts the record and adopts the largest event id as its id, so later
		// saves of this session update that row.
		if (mEventId == -1) {
			mBreastOrPumpingMilk.setCreateTime(mNowTime);
			mDataCenter.insertBreast(mBreastOrPumpingMilk);
			mEventId = mDataCenter.getMaxEventId();
			mBreastOrPumpingMilk.setEventID(mEventId);
		} else {
			// Activity 3 inserts even when an id exists, so the edited record is stored as a new
			// record.
			if (mActivityId == 3) {
				mDataCenter.insertBreast(mBreastOrPumpingMilk);
			} else {
				mDataCenter.updateBreast(mBreastOrPumpingMilk);
			}
		}
		// Event caches are reloaded and the widget provider is told to refresh after every save.
		mBabyCarePlus.loadEventInfos();
		Intent intent = new Intent();
		intent.setAction(BabyWidgetProvider.REFRESH_ACTION);
		sendBroadcast(intent);
	}

	/**
	 * Subclasses supply this; it is called before every side toggle and when together mode is
	 * chosen.
	 */
	protected abstract void hideLeftAndRightButton();

	/**
	 * Subclasses persist here; true ends the session, false stores it as running or paused.
	 */
	protected abstract void saveData(boolean isEndEvent);

	/**
	 * Starts the left ticker. Each second the runnable recomputes the left total, and the handler
	 * redraws the left mm:ss, total, active and paused values and keeps the end calendar at now.
	 */
	private void startCountingLeft() {
		if (mSubEventType != 5) {
			mLastSide = 1;
		} else {
			mLastSide = 3;
		}
		mLayoutLeftButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
		setLeftTextColor(getResources().getColor(R.color.item_yellow));
		// A Handler built without a Looper uses the current thread's looper, so ticks run on the
		// UI thread that started them.
		mHandlerLeft = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				setLeftTextText(mTimerTotalMillisLeft/1000);
				mTxtTotalTime.setText(" "+PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second(System.currentTimeMillis() - mStartCalendar.getTimeInMillis()),mContext));
				mTxtDurationTimeShow.setText(" " + PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second(mTimerTotalMillisLeft + mTimerTotalMillisRight),mContext));   
				mEndCalendar.setTimeInMillis(System.currentTimeMillis());
				mPauseTime = System.currentTimeMillis() - mStartCalendar.getTimeInMillis() - (mTimerTotalMillisLeft + mTimerTotalMillisRight);
				super.handleMessage(msg);
			}
		};
		mRunnableLeft = new Runnable() {
			@Override
			public void run() {
				// The next tick is posted before any work, so the one-second spacing does not
				// drift with the work done.
				mHandlerLeft.postDelayed(mRunnableLeft, 1000);
				Message msg = new Message();
				mHandlerLeft.sendMessage(msg);
				// Left total = elapsed since start − frozen right − paused. For example, 300,000
				// elapsed, right 60,000 and paused 30,000 give 210,000 ms (03:30). The handler
				// then recomputes paused from the same totals, so it stays steady while all new
				// time goes to the left.
				mTimerTotalMillisLeft = System.currentTimeMillis() - mStartCalendar.getTimeInMillis() - mRightDuration - mPauseTime;
			}
		};
		mHandlerLeft.post(mRunnableLeft);
	}

	/**
	 * Right counterpart of startCountingLeft; it always records right as the last side.
	 */
	private void startCountingRight() {
		mLastSide = 2;
		mLayoutRightButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
		setRightTextColor(getResources().getColor(R.color.item_yellow));
		mHandlerRight = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				setRightTextText(mTimerTotalMillisRight/1000);
				mTxtTotalTime.setText(" " + PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second(System.currentTimeMillis() - mStartCalendar.getTimeInMillis()),mContext));
				mTxtDurationTimeShow.setText(" " + PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second(mTimerTotalMillisLeft + mTimerTotalMillisRight),mContext));   
				mEndCalendar.setTimeInMillis(System.currentTimeMillis());
				mPauseTime = System.currentTimeMillis() - mStartCalendar.getTimeInMillis() - (mTimerTotalMillisLeft + mTimerTotalMillisRight);
				super.handleMessage(msg);
			}
		};
		mRunnableRight = new Runnable() {
			@Override
			public void run() {
				mHandlerRight.postDelayed(mRunnableRight, 1000);
				Message msg = new Message();
				mHandlerRight.sendMessage(msg);
				// Right total = elapsed since start − frozen left − paused, the mirror of the left
				// formula.
				mTimerTotalMillisRight = System.currentTimeMillis() - mStartCalendar.getTimeInMillis() - mLeftDuration- mPauseTime;
			}
		};
		mHandlerRight.post(mRunnableRight);
	}

	/**
	 * Pause ticker. With both side totals fixed, each second the paused value grows by the new
	 * elapsed time, the end calendar follows now, and the total and paused texts are redrawn.
	 */
	private void allPause() {
		mHandlerPause = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mTimeShow = PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second(System.currentTimeMillis() - mStartCalendar.getTimeInMillis()),mContext);
				mTxtTotalTime.setText(" "+mTimeShow);
				mPauseTime = System.currentTimeMillis() - mStartCalendar.getTimeInMillis() - (mTimerTotalMillisLeft + mTimerTotalMillisRight);
				mTimeShow = PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second(mPauseTime),mContext);   
				mEndCalendar.setTimeInMillis(System.currentTimeMillis());
				mTxtPausedTime.setText(" "+mTimeShow);
				super.handleMessage(msg);
			}
		};

		mRunnablePause = new Runnable() {
			@Override
			public void run() {
				mHandlerPause.postDelayed(mRunnablePause, 1000);
				Message msg = new Message();
				mHandlerPause.sendMessage(msg);
			}
		};
		mHandlerPause.post(mRunnablePause);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The tickers repost themselves every second, so they are removed once the screen is gone.
		stopTickers();
	}

	/**
	 * Removes the pending reposts of all three tickers; a handler still null has never run and is
	 * skipped.
	 */
	private void stopTickers() {
		if (mHandlerLeft != null) {
			mHandlerLeft.removeCallbacks(mRunnableLeft);
		}
		if (mHandlerRight != null) {
			mHandlerRight.removeCallbacks(mRunnableRight);
		}
		if (mHandlerPause != null) {
			mHandlerPause.removeCallbacks(mRunnablePause);
		}
	}

	/**
	 * Switches between the basic stopwatch view and the advanced bars view. Switching back to
	 * basic is refused while timeError is set, and advanced is re-checked.
	 */
	View.OnClickListener mRadioButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.radiobutton_basic_mode:
				if (timeError) {
					Toast.makeText(BaseBreastPumpingMilkActivity.this, BaseBreastPumpingMilkActivity.this.getString(R.string.time_error), Toast.LENGTH_SHORT).show();

					mRadioButtonAdvancedMode.setChecked(true);

				} else {
					// The paused sides' frozen totals are written back into the stopwatch
					// displays, because dragging the bars changed only the live totals.
					if (mLeftStatus == EnumManager.BreastOrPumpingStatus.PAUSE &&
							mRightStatus == EnumManager.BreastOrPumpingStatus.PAUSE) {
						mTxtDurationTimeShow.setText(
				    			" " + PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second(mLeftDuration + mRightDuration),mContext));  		
					}
					if (mLeftStatus == EnumManager.BreastOrPumpingStatus.PAUSE) {
						setLeftTextText(mLeftDuration/1000);
					} 
					if (mRightStatus == EnumManager.BreastOrPumpingStatus.PAUSE) {
						setRightTextText(mRightDuration/1000);
					}
					if (mLeftStatus == EnumManager.BreastOrPumpingStatus.STOP) {
						mLayoutLeftButton.setBackgroundResource(
							ThemeSettings.theme_save_cancel_background[mBabySkin]);
					}
					if (mRightStatus == EnumManager.BreastOrPumpingStatus.STOP) {
						mLayoutRightButton.setBackgroundResource(
								ThemeSettings.theme_save_cancel_background[mBabySkin]);
					}

					mLayoutAdvanceMode.setVisibility(View.GONE);
					mRadioGroupBreast.setVisibility(View.GONE);
					// The end-time row mirrors the Save/Cancel bar, so it shows only after Finish.
					mLayoutEndTime.setVisibility(
							mLayoutBottomBar.getVisibility());
					mLayoutBasicMode.setVisibility(View.VISIBLE);

				}
				break;
			case R.id.radiobutton_advanced_mode:
				mLayoutAdvanceMode.setVisibility(View.VISIBLE);
				mRadioGroupBreast.setVisibility(View.VISIBLE);
				mLayoutBasicMode.setVisibility(View.GONE);
				mLayoutEndTime.setVisibility(
						mLayoutBottomBar.getVisibility());
				// Opening the advanced view moves the end to now, so the bars scale to the span up
				// to the present moment.
				mEndCalendar.setTimeInMillis(System.currentTimeMillis());
				setDateAndTimeButtonText();
				setSeekbar();
				setRadioGroupBreast();
				break;
			}
		}
	};

	View.OnClickListener mBreastOrPumpingMilkBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// In stopwatch mode Cancel undoes Finish. The timing view comes back, the side buttons
			// are re-enabled, and the ticker matching each status restarts; if both sides are
			// still STOP, no ticker runs.
			case R.id.btn_cancel:
				if (mActivityId == 1) {
					mLayoutBottomBar.setVisibility(View.GONE);
					mButtonFinish.setVisibility(View.VISIBLE);
					mLayoutEndTime.setVisibility(View.GONE);
					mLayoutLeftButton.setEnabled(true);
					mLayoutRightButton.setEnabled(true);
					if (mTextViewLeftScaleTextTotal != null) {
						setBreastAdvancedScale(mTextViewLeftScaleTextTotal, true);
					}
					if (mTextViewLeftScaleTextHalf != null) {
						setBreastAdvancedScale(mTextViewLeftScaleTextHalf, false);
					}
					if (mTextViewRightScaleTextTotal != null) {
						setBreastAdvancedScale(mTextViewRightScaleTextTotal, true);
					}
					if (mTextViewRightScaleTextHalf != null) {
						setBreastAdvancedScale(mTextViewRightScaleTextHalf, false);
					}
					mEndCalendar.setTimeInMillis(System.currentTimeMillis());
					setSeekbar();
					if (mLeftStatus == EnumManager.BreastOrPumpingStatus.ONGOING) {
						startCountingLeft();
					} else if (mRightStatus == EnumManager.BreastOrPumpingStatus.ONGOING) {
						startCountingRight();
					} else if (mLeftStatus != EnumManager.BreastOrPumpingStatus.STOP
							|| mRightStatus != EnumManager.BreastOrPumpingStatus.STOP) {
						allPause();
					}
					if (mRightStatus == EnumManager.BreastOrPumpingStatus.PAUSE) {
						mLayoutRightResumeButton.setVisibility(View.VISIBLE);
						mLayoutRightButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
					}
					if (mLeftStatus == EnumManager.BreastOrPumpingStatus.PAUSE) {
						mLayoutLeftResumeButton.setVisibility(View.VISIBLE);
						mLayoutLeftButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
					}
					if (mRightStatus == EnumManager.BreastOrPumpingStatus.PAUSE
							&& mLeftStatus == EnumManager.BreastOrPumpingStatus.PAUSE) {
						// With both sides paused, the side started more recently keeps the
						// highlight.
						if (mStartTimeLeft > mStartTimeRight) {
							setLeftTextColor(getResources().getColor(R.color.item_yellow));
						} else {
							setRightTextColor(getResources().getColor(R.color.item_yellow));
						}
					}
				} else if (mActivityId == 2 || mActivityId == 3) {
					backToMain(mContext, mActivityId);
				}
				break;
			// Save is checked in order: an end before the start, then timeError, then the save
			// itself. Stopwatch mode then branches on isHavePausedEvent to show the continue
			// dialog or return to the main screen.
			case R.id.btn_save:
				if (mEndCalendar.getTimeInMillis() < mStartCalendar.getTimeInMillis()) {
					showShortToast(getString(R.string.end_time_later_than_start_time));
				} else if (timeError) {
					Toast.makeText(BaseBreastPumpingMilkActivity.this, BaseBreastPumpingMilkActivity.this.getString(R.string.time_error), Toast.LENGTH_SHORT).show();
				} else if (mActivityId == 1) {
					saveData(true);
					if (isHavePausedEvent()) {
						showContinueDialog(mContext, mActivityId);
					} else {
						backToMain(mContext, mActivityId);
					}
				} else if (mActivityId == 2 || mActivityId == 3) {
					saveData(true);
					backToMain(mContext, mActivityId);
				}
				break;
			case R.id.button_end_date_picker:
				showDatePickerDialog(mButtonEndDate, true);
				break;
			case R.id.button_end_time_picker:
				showButtonTimePickerAndSetText(mButtonEndTime, true, mTextViewTotalTimeShow,
						mTextViewLeftScaleTextTotal, mTextViewLeftScaleTextHalf,
						mTextViewRightScaleTextTotal, mTextViewRightScaleTextHalf);
				break;
			// Finish freezes the end at now and stops all tickers. It disables and clears both
			// sides and swaps the Finish button for the end-time row and the Save/Cancel bar;
			// nothing is saved until Save.
			case R.id.button_finish:
				mEndCalendar.setTimeInMillis(System.currentTimeMillis());
				stopTickers();
				setLeftTextColor(-1);
				setRightTextColor(-1);
				mLayoutLeftResumeButton.setVisibility(View.GONE);
				mLayoutRightResumeButton.setVisibility(View.GONE);
				mLayoutLeftButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
				mLayoutRightButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
				mLayoutLeftButton.setEnabled(false);
				mLayoutRightButton.setEnabled(false);
				mButtonEndDate.setText(mDateFormat.format(mEndCalendar.getTime()));
				mButtonEndTime.setText(
						TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat,
								mEndCalendar));
				mLayoutBottomBar.setVisibility(View.VISIBLE);
				mLayoutEndTime.setVisibility(View.VISIBLE);
				mButtonFinish.setVisibility(View.GONE);
				break;
			case R.id.button_start_date_picker:
				showDatePickerDialog(mButtonStartDate, false);
				break;
			case R.id.button_start_time_picker:
				showButtonTimePickerAndSetText(mButtonStartTime, false, mTextViewTotalTimeShow,
						mTextViewLeftScaleTextTotal, mTextViewLeftScaleTextHalf,
						mTextViewRightScaleTextTotal, mTextViewRightScaleTextHalf);
				break;
			case R.id.button_write_note:
				if (timeError) {
					Toast.makeText(BaseBreastPumpingMilkActivity.this, BaseBreastPumpingMilkActivity.this.getString(R.string.time_error), Toast.LENGTH_SHORT).show();
				} else {
					showWriteNoteDialog(noteText);
				}
				break;
			case R.id.delete_record:
				// Only a running or paused record is deleted, after confirmation; otherwise the
				// button just returns to the main screen.
				if (mEventStatus == EnumManager.EventStatus.HAPPENDING
						|| mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
					showConfirmDeleteDialog(mEventId);
				} else {
					backToMain(mContext, mActivityId);
				}
				break;
			case R.id.left_button_linear_layout:
			// Both the side area and its resume icon toggle the side, and the new state is saved
			// at once.
			case R.id.left_resume_button:
				hideLeftAndRightButton();
				buttonStartLeftClick();
				saveData(false);
				break;
			// For a running or paused record this click pauses both sides and saves.
			case R.id.radio_group_sequence:
				Log.e("test");
				if (mEventStatus == EnumManager.EventStatus.HAPPENDING
						|| mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
					setAllPause();
					saveData(false);
				}
				break;
			case R.id.right_button_linear_layout:
			case R.id.right_resume_button:
				hideLeftAndRightButton();
				buttonStartRightClick();
				saveData(false);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Scales both bars to the start-to-end span in whole minutes and sets each bar to its side's
	 * live total, also in minutes. For example, a 45-minute span with a left total of 754,000 ms
	 * gives max 45 and progress 12. It then refreshes the bar labels and scale texts.
	 */
	private void setSeekbar() {
		
		mSeekBarLeft.setMax(TimeFormatter.longMiliSecond2Second(mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis())/60);
		mSeekBarRight.setMax(TimeFormatter.longMiliSecond2Second(mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis())/60);
		mSeekBarLeft.setProgress(TimeFormatter.longMiliSecond2Second(mTimerTotalMillisLeft)/60);
		mSeekBarRight.setProgress(TimeFormatter.longMiliSecond2Second(mTimerTotalMillisRight)/60);
		mTextViewLeftBarTimeShow.setText(
    			PublicFunction.getBtnDurationTxtDayHourMin(
    					TimeFormatter.longMiliSecond2Second(mTimerTotalMillisLeft),
    					mContext));    	
		mTextViewRightBarTimeShow.setText(
    			PublicFunction.getBtnDurationTxtDayHourMin(
    					TimeFormatter.longMiliSecond2Second(mTimerTotalMillisRight),
    					mContext));
		setBreastAdvancedScale(mTextViewLeftScaleTextTotal, true);
		setBreastAdvancedScale(mTextViewLeftScaleTextHalf, false);
		
		setBreastAdvancedScale(mTextViewRightScaleTextTotal, true);
		setBreastAdvancedScale(mTextViewRightScaleTextHalf, false);
	}
	
	/**
	 * Maps the subtype to its radio button and the duration bars it shows; any value other than 1
	 * to 5 changes nothing.
	 */
	private void setRadioGroupBreast() {
		Log.e("subEventType  "+mSubEventType);
		switch (mSubEventType) {
		case 1:
			mLayoutLeftDuration.setVisibility(View.VISIBLE);
			mLayoutRightDuration.setVisibility(View.GONE);
			// RadioGroup.check also fires the order listener with the same id, which runs that
			// id's case there as well.
			mRadioGroupBreast.check(R.id.radio_button_left);
			break;
		case 2:
			mLayoutLeftDuration.setVisibility(View.GONE);
			mLayoutRightDuration.setVisibility(View.VISIBLE);
			mRadioGroupBreast.check(R.id.radio_button_right);
			break;
		case 3:
			mLayoutLeftDuration.setVisibility(View.VISIBLE);
			mLayoutRightDuration.setVisibility(View.VISIBLE);
			mRadioGroupBreast.check(R.id.radio_button_left_right);
			break;
		case 4:
			mLayoutLeftDuration.setVisibility(View.VISIBLE);
			mLayoutRightDuration.setVisibility(View.VISIBLE);
			mRadioGroupBreast.check(R.id.radio_button_right_left);
			break;
		case 5:
			mLayoutLeftDuration.setVisibility(View.VISIBLE);
			mLayoutRightDuration.setVisibility(View.GONE);
			mTextViewLeftLabel.setText(R.string.left_right);
			mRadioGroupBreast.check(R.id.radio_button_left_and_right);
			break;

		default:
			break;
		}
	}

	/**
	 * Changes the side order from the radio group. Dropping a side stops its ticker and clears its
	 * time. Once together mode (5) is set, the group is locked to it.
	 */
	private RadioGroup.OnCheckedChangeListener mRadioGroupOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (mSubEventType != 5) {
				switch (checkedId) {
				case R.id.radio_button_left:
					mLayoutLeftDuration.setVisibility(View.VISIBLE);
					mLayoutRightDuration.setVisibility(View.GONE);
					mTextViewLeftLabel.setText(R.string.left_breast);
					// Going to left-only from any order that used the right side stops the right
					// ticker and zeroes right's status and both right totals before the bars are
					// redrawn.
					if (mSubEventType == 2 || mSubEventType == 3 || mSubEventType == 4) {
						if (mHandlerRight != null) {
							mHandlerRight.removeCallbacks(mRunnableRight);
						}
						mRightStatus = EnumManager.BreastOrPumpingStatus.STOP;
						mRightDuration = 0;
						mTimerTotalMillisRight = 0;
						mTxtTotalTime.setText(" " + PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second(System.currentTimeMillis() - mStartCalendar.getTimeInMillis()),mContext));
						mTxtDurationTimeShow.setText(" " + PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second(mTimerTotalMillisLeft + mTimerTotalMillisRight),mContext));   
					}
					setSeekbar();

					mLayoutRightButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
					mLayoutRightResumeButton.setVisibility(View.GONE);
					mSubEventType = 1;
					mSequence = 0;
					break;
				case R.id.radio_button_right:
					mLayoutLeftDuration.setVisibility(View.GONE);
					mLayoutRightDuration.setVisibility(View.VISIBLE);
					mTextViewLeftLabel.setText(R.string.left_breast);
	
					// Going to right-only from any order that used the left side clears the left
					// side the same way.
					if (mSubEventType == 1 || mSubEventType == 3 || mSubEventType == 4) {
						if (mHandlerLeft != null) {
							mHandlerLeft.removeCallbacks(mRunnableLeft);
						}
						mLeftStatus = EnumManager.BreastOrPumpingStatus.STOP;
						mLeftDuration = 0;
						mTimerTotalMillisLeft = 0;
						mTxtTotalTime.setText(" " + PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second(System.currentTimeMillis() - mStartCalendar.getTimeInMillis()),mContext));       	
						mTxtDurationTimeShow.setText(" " + PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second(mTimerTotalMillisLeft + mTimerTotalMillisRight),mContext));   
					}
					setSeekbar();
					mLayoutLeftButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
					mLayoutLeftResumeButton.setVisibility(View.GONE);
					mSubEventType = 2;
					mSequence = 1;
					break;
				case R.id.radio_button_left_right:
					mLayoutLeftDuration.setVisibility(View.VISIBLE);
					mLayoutRightDuration.setVisibility(View.VISIBLE);
					mTextViewLeftLabel.setText(R.string.left_breast);
					mSubEventType = 3;
					mSequence = 0;
					break;
				case R.id.radio_button_right_left:
					mLayoutLeftDuration.setVisibility(View.VISIBLE);
					mLayoutRightDuration.setVisibility(View.VISIBLE);
					mTextViewLeftLabel.setText(R.string.left_breast);
					mSubEventType = 4;
					mSequence = 1;
					break;
				case R.id.radio_button_left_and_right:
					// Together mode is accepted only before either side has started. Otherwise
					// setRadioGroupBreast re-checks the current order, which re-enters this
					// listener with that order's id.
					if (mStartTimeLeft == 0 && mStartTimeRight == 0) {
						hideLeftAndRightButton();
						mLayoutRightSide.setVisibility(View.GONE);
						setTextSize();
						mTextViewLeft.setText(R.string.left_and_right);
						mLayoutLeftDuration.setVisibility(View.VISIBLE);
						mLayoutRightDuration.setVisibility(View.GONE);
						mTextViewLeftLabel.setText(R.string.left_right);
						mSubEventType = 5;
						mSequence = 1;
					} else {
						setRadioGroupBreast();
					}
					break;
				}
			} else {
				// check fires this listener again, but the subtype is still 5, so the call ends
				// here.
				group.check(R.id.radio_button_left_and_right);
			}
		}
	};

	/**
	 * Seek-bar changes are in whole minutes. The labels follow while dragging, and the totals, the
	 * fit check and the stopwatch-mode save run when the drag ends.
	 */
	SeekBar.OnSeekBarChangeListener mSeekBarOnChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.e("StopTouch");
			// Both bars are read, not only the one dragged, and their minutes are written to the
			// frozen and live totals of each side.
			mTimerTotalMillisLeft = mLeftDuration = mSeekBarLeft.getProgress() * 60 * 1000;
			mTimerTotalMillisRight = mRightDuration = mSeekBarRight.getProgress() * 60 * 1000;
			
			// The same minutes-versus-span check as the pickers. Only stopwatch mode saves a
			// change that fits; form modes wait for Save.
			if ((mSeekBarLeft.getProgress() + mSeekBarRight.getProgress()) * 60 * 1000 >
			mEndCalendar.getTimeInMillis() - mStartCalendar.getTimeInMillis()) {
				Toast.makeText(BaseBreastPumpingMilkActivity.this, BaseBreastPumpingMilkActivity.this.getString(R.string.time_error), Toast.LENGTH_SHORT).show();
				timeError = true;
			} else {
				timeError = false;
				if (mActivityId == 1) {
					saveData(false);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.e("StartTouch");
			// A running live record is paused before dragging starts, so no ticker overwrites the
			// totals the drag sets.
			if (mActivityId == 1) {
				if (mEventStatus == EnumManager.EventStatus.HAPPENDING) {
					setAllPause();
				}
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.e("Changed");
			switch (seekBar.getId()) {
			case R.id.seekbar_left:
				// progress is in minutes and the formatter takes seconds, so 12 becomes 720.
				mTextViewLeftBarTimeShow.setText(
						PublicFunction.getBtnDurationTxtDayHourMin(
								progress * 60,
								mContext));
				break;
			case R.id.seekbar_right:
				mTextViewRightBarTimeShow.setText(
						PublicFunction.getBtnDurationTxtDayHourMin(
								progress * 60,
								mContext));
				break;
			}
		}
	};
	
	protected void setTextSize() {
		// setTextSize(float) uses sp, so the left mm:ss digits become 50 sp when both sides are
		// shown as one.
		mTxtLeftTimeMinShow.setTextSize(50);
		mTxtLeftTimeSecShow.setTextSize(50);
	}

	/**
	 * Moves side time by the end's shift from mLastCalendar: moving the end earlier removes time,
	 * and moving it later adds time. It then makes the new end the baseline and redraws the
	 * buttons.
	 */
	private void setEndTimeOrDateDo() {
		// With no side started (form entry), a single-side order takes the whole shift and a
		// two-side order splits it in half per side. For example, moving the end from 10:40 to
		// 10:30 cuts a left-only 1,800,000 ms to 1,200,000.
		if (mStartTimeLeft == 0 && mStartTimeRight == 0) {
			if (mSubEventType == 1 || mSubEventType == 5) {
				mTimerTotalMillisLeft =
						mTimerTotalMillisLeft -
						(mLastCalendar.getTimeInMillis() -
								mEndCalendar.getTimeInMillis());
				if (mTimerTotalMillisLeft < 0) {
					mTimerTotalMillisLeft = 0;
				}
			} else if (mSubEventType == 2) {
				mTimerTotalMillisRight =
						mTimerTotalMillisRight -
						(mLastCalendar.getTimeInMillis() -
								mEndCalendar.getTimeInMillis());
				if (mTimerTotalMillisRight < 0) {
					mTimerTotalMillisRight = 0;
				}
			} else {
				mTimerTotalMillisLeft =
						mTimerTotalMillisLeft -
						(mLastCalendar.getTimeInMillis() -
								mEndCalendar.getTimeInMillis()) / 2;

				mTimerTotalMillisRight =
						mTimerTotalMillisRight -
						(mLastCalendar.getTimeInMillis() -
								mEndCalendar.getTimeInMillis()) / 2;
			}
		} else {
			// In a started session only the side that ran last absorbs the shift, clamped at zero;
			// with mLastSide 0 nothing changes.
			if (mLastSide == 1 || mLastSide == 3) {
				mTimerTotalMillisLeft =
						mTimerTotalMillisLeft -
						(mLastCalendar.getTimeInMillis() -
								mEndCalendar.getTimeInMillis());
				if (mTimerTotalMillisLeft < 0) {
					mTimerTotalMillisLeft = 0;
				}
			} else if (mLastSide == 2) {
				mTimerTotalMillisRight =
						mTimerTotalMillisRight -
						(mLastCalendar.getTimeInMillis() -
								mEndCalendar.getTimeInMillis());
				if (mTimerTotalMillisRight < 0) {
					mTimerTotalMillisRight = 0;
				}
			}
		}
		// The new end becomes the baseline, so a further change is measured from here and not from
		// the original value.
		mLastCalendar.setTimeInMillis(mEndCalendar.getTimeInMillis());
		setDateAndTimeButtonText();
	}
	
	/**
	 * Redraws all four buttons from the two calendars with the chosen date format and 12/24-hour
	 * setting.
	 */
	private void setDateAndTimeButtonText() {
		mButtonStartDate.setText(mDateFormat.format(mStartCalendar.getTime()));
		mButtonStartTime.setText(
				TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat,
						mStartCalendar));
		mButtonEndDate.setText(mDateFormat.format(mEndCalendar.getTime()));
		mButtonEndTime.setText(
				TimeFormatter.getBtnDurationTxt(0, mIs24HoursFormat,
						mEndCalendar));
	}

	/**
	 * Moves side time by the start's shift from mLastCalendar: a later start removes time, an
	 * earlier one adds it. It then makes the new start the baseline and redraws the buttons.
	 */
	private void setStartTimeOrDateDo() {
		// A new form-mode-2 entry moved its end along with the start, so the span and the
		// durations stay as they are.
		if (mActivityId == 2) {
			if (mEventId == -1) {
				setDateAndTimeButtonText();
				return;
			}
		}
		// With no side started, the order decides who takes the shift. For example, moving the
		// start from 10:00 to 10:05 gives −300,000 ms to a left-only total and −150,000 ms to each
		// side of a two-side order.
		if (mStartTimeLeft == 0 && mStartTimeRight == 0) {
			if (mSubEventType == 1 || mSubEventType == 5) {
				mTimerTotalMillisLeft =
						mTimerTotalMillisLeft +
						(mLastCalendar.getTimeInMillis() -
								mStartCalendar.getTimeInMillis());
				if (mTimerTotalMillisLeft < 0) {
					mTimerTotalMillisLeft = 0;
				}
			} else if (mSubEventType == 2) {
				mTimerTotalMillisRight =
						mTimerTotalMillisRight +
						(mLastCalendar.getTimeInMillis() -
								mStartCalendar.getTimeInMillis());
				if (mTimerTotalMillisRight < 0) {
					mTimerTotalMillisRight = 0;
				}
			} else {
				mTimerTotalMillisLeft =
						mTimerTotalMillisLeft +
						((mLastCalendar.getTimeInMillis() -
								mStartCalendar.getTimeInMillis()) / 2);
				mTimerTotalMillisRight =
						mTimerTotalMillisRight +
						((mLastCalendar.getTimeInMillis() -
								mStartCalendar.getTimeInMillis()) / 2); 
			}
		} else {
			// In a started session the side that began the session takes the shift: left for
			// subtypes 1, 3 and 5, right for 2 and 4.
			if (mSubEventType == 1 || mSubEventType == 3 || mSubEventType == 5) {
				mTimerTotalMillisLeft =
						mTimerTotalMillisLeft +
						(mLastCalendar.getTimeInMillis() -
								mStartCalendar.getTimeInMillis());
				if (mTimerTotalMillisLeft < 0) {
					mTimerTotalMillisLeft = 0;
				}
			} else if (mSubEventType == 2 || mSubEventType == 4) {
				mTimerTotalMillisRight =
						mTimerTotalMillisRight +
						(mLastCalendar.getTimeInMillis() -
								mStartCalendar.getTimeInMillis());
				if (mTimerTotalMillisRight < 0) {
					mTimerTotalMillisRight = 0;
				}
			}
		}
		mLastCalendar.setTimeInMillis(mStartCalendar.getTimeInMillis());
		setDateAndTimeButtonText();
	}

	/**
	 * Pauses every side the current order uses and stops their tickers. Resume buttons appear only
	 * while Finish is visible, meaning the timing view is showing. The status becomes paused and
	 * the pause ticker starts.
	 */
	private void setAllPause() {
		if (mSubEventType == 2 || mSubEventType == 3 
				|| mSubEventType == 4 || mSubEventType == 5) {

			mRightStatus = EnumManager.BreastOrPumpingStatus.PAUSE;

			if (mHandlerRight != null) {    				
				mHandlerRight.removeCallbacks(mRunnableRight);    				
			}

			if (mButtonFinish.getVisibility() == View.VISIBLE) {
				mLayoutRightButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
				mLayoutRightResumeButton.setVisibility(View.VISIBLE);
			}
		} 
		if (mSubEventType == 1 || mSubEventType == 3 
				|| mSubEventType == 4 || mSubEventType == 5) {
			mLeftStatus = EnumManager.BreastOrPumpingStatus.PAUSE;
			if (mHandlerLeft != null) {    				
				mHandlerLeft.removeCallbacks(mRunnableLeft);
			}
			if (mButtonFinish.getVisibility() == View.VISIBLE) {
				mLayoutLeftButton.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
				mLayoutLeftResumeButton.setVisibility(View.VISIBLE);
			}
		}

		mEventStatus = EnumManager.EventStatus.HAPPENDING_PAUSE;
		allPause();
	}
	
	@Override
	protected void setStartAndEndCalendar(Event event) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the screen saves a session that has a status and is not finished; a null status
		// (an untouched new record or a deleted one) is skipped.
		if (mEventStatus != null && mEventStatus != EnumManager.EventStatus.HAPPENDED_LASTEST) {
			saveData(false);
		}
	}
}
