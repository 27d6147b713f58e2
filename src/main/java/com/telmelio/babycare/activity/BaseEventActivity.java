/*
 * Base for event-editing screens: on creation it applies the theme, opens the database, picks the
 * current baby (taking a home-screen widget's choice from the launch extras when present) and
 * shows that baby's name and avatar in the action bar. Two shared calendars, mStartCalendar and
 * mEndCalendar, are the state that every date and time picker edits. Each show method opens a
 * themed dialog seeded from one of them, and a small listener class carries the target button and
 * labels back to a setter that writes the calendar, keeps the end from falling before the start,
 * and refreshes the dependent labels and seek bars. The paused-event dialog relies on
 * isHavePausedEvent having stored the paused type first.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.dialog.CustomTimePickerDialog;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.widget.BabyWidgetData;
import com.telmelio.babycareplus.widget.BabyWidgetProvider;
import com.telmelio.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public abstract class BaseEventActivity extends AppCompatActivity {
    /**
     * Hold the most recently created instance, set at the end of onCreate and read through
     * getActivity and getContext; they stay null until some subclass has been created.
     */
    private static Activity activity;
    private static Context context;
    /**
     * Avatar bitmap already scaled to 100dp square; getBabyImage overwrites it on every call.
     */
    public Bitmap babyImage;
    protected ArrayList<Integer> ids;
    protected BabyCarePlus mBabyCarePlus;
    protected int mBabyId;
    protected BabyInfo mBabyInfo;
    /**
     * Theme index for the current baby, read from preferences under the baby id as a string key;
     * the value 3 selects the black dialog theme in every picker below.
     */
    protected int mBabySkin;
    protected DataCenter mDataCenter;
    protected SimpleDateFormat mDateFormat;
    /**
     * Together with mStartCalendar this is the time span being edited; every picker and duration
     * label reads and writes these two objects in place.
     */
    protected Calendar mEndCalendar;
    protected String mImgUri;
    protected boolean mIs24HoursFormat;
    protected Calendar mLastCalendar;
    /**
     * Paused event type found by isHavePausedEvent, or -1 for none; showContinueDialog passes it
     * on when the user chooses to resume.
     */
    int mPausedEvent;
    protected int mPosition = -1;
    protected SharedPreferences mSaveData;
    protected SeekBar mSeekBarLeft;
    protected SeekBar mSeekBarRight;
    protected Calendar mStartCalendar;

    protected abstract void findViews();

    protected abstract void initializeValues();

    protected abstract void setListeners();

    /**
     * Lets a subclass load an existing event's times into mStartCalendar and mEndCalendar.
     */
    protected abstract void setStartAndEndCalendar(Event event);

    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in place before the base class
        // builds the window.
        ThemeSettings.setTheme(this);
        super.onCreate(savedInstanceState);
        Log.e("BaseEventActivity.java in 88:Run", "Start");
        initData();
        // initData has already stored a widget-selected baby id, so this read picks it up; with
        // nothing stored it falls back to baby 1.
        this.mBabyId = this.mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
        this.mBabyInfo = this.mDataCenter.getBabyInfoByID(this.mBabyId);
        Log.e("BaseEventActivity.java in 88:mBabyInfo", "" + this.mBabyInfo);
        // Runs after mBabyInfo is loaded, because the action bar title and icon are built from it.
        initActionBar();
        context = this;
        activity = this;
    }

    private void initActionBar() {
        ActionBar actionbar = getSupportActionBar();
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        Log.e("BaseEventActivity.java in 116:initActionBar", "initActionBar");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The baby name is wrapped in an HTML font tag so that the title renders white whatever
        // the theme's text colour is.
        actionbar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + BabyWidgetData.getBabyName(this.mBabyInfo) + "</font>"));
        if (this.mBabyId != 0) {
            changeBabyIcon(this.mBabyId);
        } else {
            changeBabyIcon(0);
        }
        // mBabySkin was read in initData, so the bar colour matches the current baby's theme.
        ThemeSettings.setActionBarBackgroundColor(actionbar, this.mBabySkin, this);
        Log.e("BaseEventActivity.java in 116:mBabySkin", "" + this.mBabySkin);
    }

    /**
     * Finishes every non-null activity tracked in ThemeSettings.activityList and then empties the
     * list; it starts nothing itself.
     */
    public static void restartBabyCareMain() {
        int size = ThemeSettings.activityList.size();
        for (int i = 0; i < size; i++) {
            if (ThemeSettings.activityList.get(i) != null) {
                ((Activity) ThemeSettings.activityList.get(i)).finish();
            }
        }
        ThemeSettings.activityList.clear();
    }

    /**
     * Id 0 always gives the default avatar; any other id reloads that baby's info, and the stored
     * image path is kept only when the file exists on disk.
     */
    public void changeBabyIcon(int babyId) {
        if (babyId != 0) {
            this.mBabyInfo = this.mDataCenter.getBabyInfoByID(babyId);
            try {
                if (new File(this.mBabyInfo.getImgUri()).exists()) {
                    this.mImgUri = this.mBabyInfo.getImgUri();
                } else {
                    this.mImgUri = null;
                }
            } catch (Exception e) {
                this.mImgUri = null;
            }
        } else {
            this.mImgUri = null;
        }
        Log.e("" + this.mImgUri + "8888888888888888");
        this.babyImage = getBabyImage(this.mImgUri);
        // The scaled avatar stands in for the up arrow, so the home button shows the baby's
        // picture.
        getSupportActionBar().setHomeAsUpIndicator(new BitmapDrawable(this.babyImage));
    }

    public Bitmap getBabyImage(String imageUri) {
        if (imageUri != null) {
            // decodeFile returns null for an unreadable or non-image file, and that case gets the
            // bundled avatar too.
            this.babyImage = BitmapFactory.decodeFile(imageUri);
            if (this.babyImage == null) {
                this.babyImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_avatar);
            }
        } else {
            this.babyImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_avatar);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int wh = PublicFunction.dip2px(this, 100.0f);
        // Width and height are both 100dp converted to pixels, so any source image is stretched to
        // a square.
        this.babyImage = Bitmap.createScaledBitmap(this.babyImage, PublicFunction.dip2px(this, 100.0f), wh, true);
        return this.babyImage;
    }

    private void initData() {
        // The date pattern comes from the user's chosen date-format index in preferences,
        // defaulting to index 0.
        this.mDateFormat = new SimpleDateFormat(TimeFormatter.getDateFormat(getSharedPreferences(BabyCarePlus.PREFS_NAME, 0).getInt(Preferences.DATE_FORMAT, 0), false));
        this.mSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
        Bundle data = getIntent().getExtras();
        this.mDataCenter = new DataCenter(this);
        this.mDataCenter.openDataBase();
        // Extras are present when the screen is launched with data, for example from a widget;
        // then the widget's stored baby choice becomes the current baby.
        if (data != null) {
            SharedPreferences.Editor editor = this.mSaveData.edit();
            if (!this.mDataCenter.isThereActiveReminder()) {
                Log.v("this is no active reminder");
            }
            // The key joins a fixed prefix with the widget id, so widget 7 reads
            // "TheSelectedBabyIDToWidget7"; without an appWidgetId extra the suffix is -1, and a
            // missing key leaves the current baby unchanged.
            int selectedBabyId = this.mSaveData.getInt("TheSelectedBabyIDToWidget" + data.getInt("appWidgetId", -1), -1);
            if (selectedBabyId != -1) {
                editor.putInt(BabyCarePlus.BABY_ID, selectedBabyId);
            }
            // commit writes synchronously, so the getInt calls below already see the new baby id.
            editor.commit();
        }
        this.mBabyCarePlus = (BabyCarePlus) getApplicationContext();
        this.mBabyId = this.mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
        this.mBabyInfo = this.mDataCenter.getBabyInfoByID(this.mBabyId);
        // Theme index is stored per baby under the id as a plain string, e.g. key "2" for baby 2,
        // defaulting to 0.
        this.mBabySkin = this.mSaveData.getInt("" + this.mBabyId, 0);
        this.mIs24HoursFormat = this.mSaveData.getBoolean("is24HoursFormat", true);
        // Both calendars start at the current time, which is what a new event shows until
        // setStartAndEndCalendar or a picker changes them.
        this.mStartCalendar = Calendar.getInstance();
        this.mEndCalendar = Calendar.getInstance();
        Log.e("ylendcalenderStart" + this.mEndCalendar.getTimeInMillis());
    }

    /**
     * isSetEndDate selects which shared calendar seeds the dialog and which one its listener later
     * writes.
     */
    protected void showDatePickerDialog(Button btnDatePicker, boolean isSetEndDate) {
        Context dialogContext;
        // MONTH is zero-based, as DatePickerDialog expects.
        int year = isSetEndDate ? this.mEndCalendar.get(Calendar.YEAR) : this.mStartCalendar.get(Calendar.YEAR);
        int month = isSetEndDate ? this.mEndCalendar.get(Calendar.MONTH) : this.mStartCalendar.get(Calendar.MONTH);
        int day = isSetEndDate ? this.mEndCalendar.get(Calendar.DAY_OF_MONTH) : this.mStartCalendar.get(Calendar.DAY_OF_MONTH);
        DateSetListener listener = new DateSetListener(btnDatePicker, isSetEndDate);
        if (this.mBabySkin == 3) {
            dialogContext = new ContextThemeWrapper(this, R.style.BlackDialogTheme);
        } else {
            dialogContext = new ContextThemeWrapper(this, R.style.WhiteDialogTheme);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(dialogContext, listener, year, month, day);
        datePickerDialog.show();
        // The positive button exists only after show(), so relabelling must follow show().
        datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(R.string.ok);
    }

    // Gallery3d content URIs yield a marker string instead of a file path.
    protected String getRealPathFromURI(Uri contentUri) {
        String result = "";
        try {
            Cursor cursor = managedQuery(contentUri, new String[]{"_data", "_display_name"}, null, null, null);
            cursor.getColumnIndexOrThrow("_data");
            if (cursor == null || !cursor.moveToFirst()) {
                if (contentUri == null || contentUri.toString().length() <= 0) {
                    return result;
                }
                return "garllery3d";
            } else if (!contentUri.toString().startsWith("content://com.google.android.gallery3d")) {
                return cursor.getString(cursor.getColumnIndex("_data"));
            } else {
                if (cursor.getColumnIndex("_display_name") == -1) {
                    return result;
                }
                return "garllery3d";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    protected void showTimePickerDialog(Button btnTimePicker, boolean isSetEndTime) {
        Context dialogContext;
        int min;
        // If the end is already before the start when the end picker opens, the user is warned and
        // the end is reset to now, so the dialog opens on the current time rather than on an
        // invalid one.
        if (isSetEndTime && this.mEndCalendar.getTimeInMillis() < this.mStartCalendar.getTimeInMillis()) {
            showShortToast(getString(R.string.end_time_later_than_start_time));
            this.mEndCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        if (isSetEndTime) {
            // The picker opens on the edited calendar's time.
            min = this.mEndCalendar.get(Calendar.MINUTE);
        } else {
            min = this.mStartCalendar.get(Calendar.MINUTE);
        }
        int hour = isSetEndTime ? this.mEndCalendar.get(Calendar.HOUR_OF_DAY) : this.mStartCalendar.get(Calendar.HOUR_OF_DAY);
        TimeSetListener listener = new TimeSetListener(btnTimePicker, isSetEndTime);
        if (this.mBabySkin == 3) {
            dialogContext = new ContextThemeWrapper(this, R.style.BlackDialogTheme);
        } else {
            dialogContext = new ContextThemeWrapper(this, R.style.WhiteDialogTheme);
        }
        CustomTimePickerDialog customTimePickerDialog = new CustomTimePickerDialog(dialogContext, listener, hour, min, this.mIs24HoursFormat);
        customTimePickerDialog.show();
        // The title shows the starting time in the user's 12- or 24-hour format, e.g. 14 and 5 in
        // 24-hour mode show as the formatted 14:05.
        customTimePickerDialog.setTitle(TimeFormatter.formatTime(hour, min, this.mIs24HoursFormat));
        customTimePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(getString(R.string.ok));
    }

    /**
     * Same dialog as showTimePickerDialog, but its listener also refreshes the total label, the
     * seek bar limits and the left and right half and total labels once a time is picked.
     */
    public Calendar showButtonTimePickerAndSetText(Button btnTimePicker, boolean isSetEndTime, TextView textViewTotalTimeShow, TextView textViewLeftScaleTextTotal, TextView textViewLeftScaleTextHalf, TextView textViewRightScaleTextTotal, TextView textViewRightScaleTextHalf) {
        Context dialogContext;
        int min;
        if (isSetEndTime && this.mEndCalendar.getTimeInMillis() < this.mStartCalendar.getTimeInMillis()) {
            showShortToast(getString(R.string.end_time_later_than_start_time));
            this.mEndCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        if (isSetEndTime) {
            min = this.mEndCalendar.get(Calendar.MINUTE);
        } else {
            min = this.mStartCalendar.get(Calendar.MINUTE);
        }
        int hour = isSetEndTime ? this.mEndCalendar.get(Calendar.HOUR_OF_DAY) : this.mStartCalendar.get(Calendar.HOUR_OF_DAY);
        BreastTimeSetListener listener = new BreastTimeSetListener(btnTimePicker, isSetEndTime, textViewTotalTimeShow, textViewLeftScaleTextTotal, textViewLeftScaleTextHalf, textViewRightScaleTextTotal, textViewRightScaleTextHalf);
        if (this.mBabySkin == 3) {
            dialogContext = new ContextThemeWrapper(this, R.style.BlackDialogTheme);
        } else {
            dialogContext = new ContextThemeWrapper(this, R.style.WhiteDialogTheme);
        }
        CustomTimePickerDialog customTimePickerDialog = new CustomTimePickerDialog(dialogContext, listener, hour, min, this.mIs24HoursFormat);
        customTimePickerDialog.show();
        customTimePickerDialog.setTitle(TimeFormatter.formatTime(hour, min, this.mIs24HoursFormat));
        customTimePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(getString(R.string.ok));
        // The returned Calendar is the live field, not a copy; it is returned while the dialog is
        // still open, so it reflects the user's choice only after the listener has run.
        if (isSetEndTime) {
            return this.mEndCalendar;
        }
        return this.mStartCalendar;
    }

    /**
     * Same dialog as showTimePickerDialog, but on confirmation the listener also splits the span
     * into separate hour, minute and second labels; the returned Calendar is the live field, as in
     * the method above.
     */
    public Calendar showButtonTimePickerAndSetTextInDuration(Button btnTimePicker, boolean isSetEndTime, TextView textViewTotalTimeShow, TextView txtHourTimeShow, TextView txtMinuteTimeShow, TextView txtSecondTimeShow) {
        Context dialogContext;
        int min;
        if (isSetEndTime && this.mEndCalendar.getTimeInMillis() < this.mStartCalendar.getTimeInMillis()) {
            showShortToast(getString(R.string.end_time_later_than_start_time));
            this.mEndCalendar.setTimeInMillis(System.currentTimeMillis());
        }
        if (isSetEndTime) {
            min = this.mEndCalendar.get(Calendar.MINUTE);
        } else {
            min = this.mStartCalendar.get(Calendar.MINUTE);
        }
        int hour = isSetEndTime ? this.mEndCalendar.get(Calendar.HOUR_OF_DAY) : this.mStartCalendar.get(Calendar.HOUR_OF_DAY);
        DurationTimeSetListener listener = new DurationTimeSetListener(btnTimePicker, isSetEndTime, textViewTotalTimeShow, txtHourTimeShow, txtMinuteTimeShow, txtSecondTimeShow);
        if (this.mBabySkin == 3) {
            dialogContext = new ContextThemeWrapper(this, R.style.BlackDialogTheme);
        } else {
            dialogContext = new ContextThemeWrapper(this, R.style.WhiteDialogTheme);
        }
        CustomTimePickerDialog customTimePickerDialog = new CustomTimePickerDialog(dialogContext, listener, hour, min, this.mIs24HoursFormat);
        customTimePickerDialog.show();
        customTimePickerDialog.setTitle(TimeFormatter.formatTime(hour, min, this.mIs24HoursFormat));
        customTimePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(getString(R.string.ok));
        if (isSetEndTime) {
            return this.mEndCalendar;
        }
        return this.mStartCalendar;
    }

    /**
     * Only year, month and day change, so the time of day already in the calendar is kept.
     */
    protected void setBtnDatePickerTextByDateDialogReturn(Button btnDatePicker, boolean isSetEndDate, int year, int month, int day) {
        if (isSetEndDate) {
            setDateCalendar(this.mEndCalendar, year, month, day);
            // An end date before the start is rejected: the user is warned and the end jumps to
            // now before the label is written.
            if (this.mEndCalendar.getTimeInMillis() < this.mStartCalendar.getTimeInMillis()) {
                showShortToast(getString(R.string.end_time_later_than_start_time));
                this.mEndCalendar.setTimeInMillis(System.currentTimeMillis());
            }
            btnDatePicker.setText(this.mDateFormat.format(this.mEndCalendar.getTime()));
            return;
        }
        setDateCalendar(this.mStartCalendar, year, month, day);
        btnDatePicker.setText(this.mDateFormat.format(this.mStartCalendar.getTime()));
    }

    /**
     * Carries the target button and the start-or-end flag from showDatePickerDialog into the
     * date-set callback.
     */
    private class DateSetListener implements DatePickerDialog.OnDateSetListener {
        private Button btnDatePicker;
        private boolean isSetEndDate;

        public DateSetListener(Button btnDatePicker, boolean isSetEndDate) {
            this.btnDatePicker = btnDatePicker;
            this.isSetEndDate = isSetEndDate;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            BaseEventActivity.this.setBtnDatePickerTextByDateDialogReturn(this.btnDatePicker, this.isSetEndDate, year, month, day);
        }
    }

    public void setTextViewReturnTime(TextView textViewTotalTimeShow) {
        // Span is end minus start in milliseconds, converted to seconds and shown as days, hours
        // and minutes.
        textViewTotalTimeShow.setText(PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second(this.mEndCalendar.getTimeInMillis() - this.mStartCalendar.getTimeInMillis()), this));
    }

    /**
     * Splits a millisecond span into a two-digit hour, minute and second; whole days go into day
     * but are not shown, so hour is the remainder within the day.
     */
    protected void setTextViewReturnTimeFormat(long diff, TextView txtHourTimeShow, TextView txtMinuteTimeShow, TextView txtSecondTimeShow) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(diff);
        cal.set(Calendar.YEAR, 0);
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_YEAR, 0);
        // Worked example: diff 90061000 gives 90061 s, day 1, hour 25 - 24 = 1, minute 1501 % 60 =
        // 1 and second 1, shown as 01, 01 and 01.
        int totalSecond = (int) (diff / 1000);
        int day = totalSecond / 86400;
        int hour = (totalSecond / 3600) - (24 * day);
        int minute = (totalSecond / 60) % 60;
        int second = totalSecond % 60;
        txtHourTimeShow.setText(TimeFormatter.getDoubleTime(hour));
        // Minute and second get a leading space, as they sit beside the hour label.
        txtMinuteTimeShow.setText(" " + TimeFormatter.getDoubleTime(minute));
        txtSecondTimeShow.setText(" " + TimeFormatter.getDoubleTime(second));
    }

    /**
     * isTotal shows the whole span; otherwise half of it, so a 40-minute span shows 20 minutes,
     * one share for each side.
     */
    public void setBreastAdvancedScale(TextView txtTimeShow, boolean isTotal) {
        if (isTotal) {
            txtTimeShow.setText(PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second(this.mEndCalendar.getTimeInMillis() - this.mStartCalendar.getTimeInMillis()), this));
            return;
        }
        txtTimeShow.setText(PublicFunction.getBtnDurationTxtDayHourMin(TimeFormatter.longMiliSecond2Second((this.mEndCalendar.getTimeInMillis() - this.mStartCalendar.getTimeInMillis()) / 2), this));
    }

    /**
     * The month is zero-based, as the date picker delivers it.
     */
    protected void setDateCalendar(Calendar c, int year, int month, int day) {
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
    }

    /**
     * Carries the target button and the start-or-end flag from showTimePickerDialog into the
     * time-set callback.
     */
    private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
        private Button btnTimePicker;
        private boolean isSetEndTime;

        private TimeSetListener(Button btnTimePicker, boolean isSetEndTime) {
            this.btnTimePicker = btnTimePicker;
            this.isSetEndTime = isSetEndTime;
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            BaseEventActivity.this.setBtnTimerPickerTextByDateDialogReturn(this.btnTimePicker, this.isSetEndTime, hourOfDay, minute);
        }
    }

    /**
     * Holds the extra labels that must be recalculated once the breast-feeding span changes.
     */
    private class BreastTimeSetListener implements TimePickerDialog.OnTimeSetListener {
        private Button btnTimePicker;
        private boolean isSetEndTime;
        private TextView textViewLeftScaleTextHalf;
        private TextView textViewLeftScaleTextTotal;
        private TextView textViewRightScaleTextHalf;
        private TextView textViewRightScaleTextTotal;
        private TextView textViewTotalTimeShow;

        private BreastTimeSetListener(Button btnTimePicker, boolean isSetEndTime, TextView textViewTotalTimeShow, TextView textViewLeftScaleTextTotal, TextView textViewLeftScaleTextHalf, TextView textViewRightScaleTextTotal, TextView textViewRightScaleTextHalf) {
            this.btnTimePicker = btnTimePicker;
            this.isSetEndTime = isSetEndTime;
            this.textViewTotalTimeShow = textViewTotalTimeShow;
            this.textViewLeftScaleTextTotal = textViewLeftScaleTextTotal;
            this.textViewLeftScaleTextHalf = textViewLeftScaleTextHalf;
            this.textViewRightScaleTextTotal = textViewRightScaleTextTotal;
            this.textViewRightScaleTextHalf = textViewRightScaleTextHalf;
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            BaseEventActivity.this.setViewTextByPickerReturn(this.btnTimePicker, this.isSetEndTime, hourOfDay, minute, this.textViewTotalTimeShow, this.textViewLeftScaleTextTotal, this.textViewLeftScaleTextHalf, this.textViewRightScaleTextTotal, this.textViewRightScaleTextHalf);
        }
    }

    /**
     * Holds the hour, minute and second labels that must be recalculated once the span changes.
     */
    private class DurationTimeSetListener implements TimePickerDialog.OnTimeSetListener {
        private Button btnTimePicker;
        private boolean isSetEndTime;
        private TextView textViewTotalTimeShow;
        private TextView txtHourTimeShow;
        private TextView txtMinuteTimeShow;
        private TextView txtSecondTimeShow;

        private DurationTimeSetListener(Button btnTimePicker, boolean isSetEndTime, TextView textViewTotalTimeShow, TextView txtHourTimeShow, TextView txtMinuteTimeShow, TextView txtSecondTimeShow) {
            this.btnTimePicker = btnTimePicker;
            this.isSetEndTime = isSetEndTime;
            this.textViewTotalTimeShow = textViewTotalTimeShow;
            this.txtHourTimeShow = txtHourTimeShow;
            this.txtMinuteTimeShow = txtMinuteTimeShow;
            this.txtSecondTimeShow = txtSecondTimeShow;
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            BaseEventActivity.this.setViewTextByPickerReturnTime(this.btnTimePicker, this.isSetEndTime, hourOfDay, minute, this.textViewTotalTimeShow, this.txtHourTimeShow, this.txtMinuteTimeShow, this.txtSecondTimeShow);
        }
    }

    /**
     * If the picked end falls before the start, the end is reset to now, as the date picker does.
     */
    private void setBtnTimerPickerTextByDateDialogReturn(Button btnTimePicker, boolean isSetEndTime, int hourOfDay, int minute) {
        if (isSetEndTime) {
            // Only the hour and minute change, and seconds drop to zero; the date part is kept.
            setTimeCalendar(this.mEndCalendar, hourOfDay, minute);
            if (this.mEndCalendar.getTimeInMillis() < this.mStartCalendar.getTimeInMillis()) {
                showShortToast(getString(R.string.end_time_later_than_start_time));
                this.mEndCalendar.setTimeInMillis(System.currentTimeMillis());
            }
            btnTimePicker.setText(TimeFormatter.getBtnDurationTxt(0, this.mIs24HoursFormat, this.mEndCalendar));
            return;
        }
        setTimeCalendar(this.mStartCalendar, hourOfDay, minute);
        btnTimePicker.setText(TimeFormatter.getBtnDurationTxt(0, this.mIs24HoursFormat, this.mStartCalendar));
    }

    /**
     * Writes the picked time into the chosen calendar, then recalculates every label and seek bar
     * that depends on the span between the two.
     */
    private void setViewTextByPickerReturn(Button btnTimePicker, boolean isSetEndTime, int hourOfDay, int minute, TextView textViewTotalTimeShow, TextView textViewLeftScaleTextTotal, TextView textViewLeftScaleTextHalf, TextView textViewRightScaleTextTotal, TextView textViewRightScaleTextHalf) {
        if (isSetEndTime) {
            setTimeCalendar(this.mEndCalendar, hourOfDay, minute);
            if (this.mEndCalendar.getTimeInMillis() < this.mStartCalendar.getTimeInMillis()) {
                showShortToast(getString(R.string.end_time_later_than_start_time));
                this.mEndCalendar.setTimeInMillis(System.currentTimeMillis());
            }
            btnTimePicker.setText(TimeFormatter.getBtnDurationTxt(0, this.mIs24HoursFormat, this.mEndCalendar));
        } else {
            setTimeCalendar(this.mStartCalendar, hourOfDay, minute);
            btnTimePicker.setText(TimeFormatter.getBtnDurationTxt(0, this.mIs24HoursFormat, this.mStartCalendar));
        }
        // All updates below use the final calendars, so they also reflect a reset of the end to
        // now.
        setTextViewReturnTime(textViewTotalTimeShow);
        if (this.mSeekBarLeft != null) {
            // The seek bar range is the span in whole minutes: 95 minutes gives 5700 s / 60 = 95
            // steps; a null bar is skipped, as some screens have none.
            this.mSeekBarLeft.setMax(TimeFormatter.longMiliSecond2Second(this.mEndCalendar.getTimeInMillis() - this.mStartCalendar.getTimeInMillis()) / 60);
        }
        if (this.mSeekBarRight != null) {
            this.mSeekBarRight.setMax(TimeFormatter.longMiliSecond2Second(this.mEndCalendar.getTimeInMillis() - this.mStartCalendar.getTimeInMillis()) / 60);
        }
        // The left and right labels each receive the same total and half values; any label passed
        // as null is skipped.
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
     * Duration variant: after writing the calendar it updates the total label and then the hour,
     * minute and second split of end minus start.
     */
    protected void setViewTextByPickerReturnTime(Button btnTimePicker, boolean isSetEndTime, int hourOfDay, int minute, TextView textViewTotalTimeShow, TextView txtHourTimeShow, TextView txtMinuteTimeShow, TextView txtSecondTimeShow) {
        if (isSetEndTime) {
            setTimeCalendar(this.mEndCalendar, hourOfDay, minute);
            if (this.mEndCalendar.getTimeInMillis() < this.mStartCalendar.getTimeInMillis()) {
                showShortToast(getString(R.string.end_time_later_than_start_time));
                this.mEndCalendar.setTimeInMillis(System.currentTimeMillis());
            }
            btnTimePicker.setText(TimeFormatter.getBtnDurationTxt(0, this.mIs24HoursFormat, this.mEndCalendar));
        } else {
            setTimeCalendar(this.mStartCalendar, hourOfDay, minute);
            btnTimePicker.setText(TimeFormatter.getBtnDurationTxt(0, this.mIs24HoursFormat, this.mStartCalendar));
        }
        setTextViewReturnTime(textViewTotalTimeShow);
        setTextViewReturnTimeFormat(this.mEndCalendar.getTimeInMillis() - this.mStartCalendar.getTimeInMillis(), txtHourTimeShow, txtMinuteTimeShow, txtSecondTimeShow);
    }

    /**
     * Seconds and milliseconds are cleared, so the span between two picked times is always a whole
     * number of minutes.
     */
    protected void setTimeCalendar(Calendar c, int hourOfDay, int minute) {
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    protected void showShortToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads the app-wide event data, broadcasts REFRESH_ACTION to the widget provider and closes
     * the database that initData opened, so it belongs after the last query.
     */
    protected void refreshHistory() {
        this.mBabyCarePlus.loadEventInfos();
        Intent intent = new Intent();
        intent.setAction(BabyWidgetProvider.REFRESH_ACTION);
        sendBroadcast(intent);
        this.mDataCenter.closeDataBase();
    }

    /**
     * Event type 1 and any unknown type go to BabyCareMain, types 2 and 3 go to History; finish
     * then removes this screen from the back stack.
     */
    protected void backToMain(Context context, int eventType) {
        Intent intent = new Intent();
        switch (eventType) {
            case 1:
                intent.setClass(context, BabyCareMain.class);
                break;
            case 2:
            case 3:
                intent.setClass(context, History.class);
                break;
            default:
                intent.setClass(context, BabyCareMain.class);
                break;
        }
        startActivity(intent);
        finish();
    }

    /**
     * The box is checked only when an active reminder's predicted end equals the event's end time
     * exactly; in every other case it is left as it was, never cleared.
     */
    protected void setCheckBoxState(EnumManager.EventType type, Event eventState, CheckBox checkBox) {
        Reminder reminder = this.mBabyCarePlus.getEventStatusInfo(type).getReminder();
        if (reminder != null && eventState != null && reminder.isActive() && reminder.getPredictEndTime() == eventState.getEndTime()) {
            checkBox.setChecked(true);
        }
    }

    /**
     * Besides answering, it stores the paused type in mPausedEvent, which showContinueDialog
     * reads, so it must be called first.
     */
    protected Boolean isHavePausedEvent() {
        this.mPausedEvent = this.mDataCenter.getPausedEventType(this.mBabyId);
        if (this.mPausedEvent != -1) {
            return true;
        }
        return false;
    }

    /**
     * Cancel goes back without resuming; OK resumes the paused events of the current baby first.
     * In both cases activityID is used as the event type in backToMain.
     */
    protected void showContinueDialog(final Context context, final int activityID) {
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.event_pause)).setMessage(context.getString(R.string.continue_pause_event)).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                BaseEventActivity.this.backToMain(context, activityID);
            }
        }).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                BaseEventActivity.this.mDataCenter.continueAllPauseEvent(BaseEventActivity.this.mBabyId, BaseEventActivity.this.mPausedEvent);
                BaseEventActivity.this.backToMain(context, activityID);
            }
        }).show();
    }

    /**
     * Returns the last instance that ran onCreate, or null if none has.
     */
    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return context;
    }
}
