/*
 * Provides the screen for creating or editing one baby's profile: name, gender, birth date and
 * time, due date, colour skin and photo. onCreate reads the launch extras and the stored skin.
 * onResume opens the database and reloads the current baby ID from preferences, then fills the
 * fields from the stored record or from the current time. The picker dialogs write into the year,
 * month, day, hour and minute fields, and the save listener turns those into timestamps, inserts
 * or updates the BabyInfo row and a birth diary note, stores the skin under the baby ID, and
 * restarts the main screen. Photos come from the gallery through CropImage, or from the camera as
 * a saved JPEG, and both are routed through onActivityResult by request code.
 */
package com.telmelio.babycare.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telmelio.babycare.dialog.CustomTimePickerDialog;
import com.telmelio.babycare.provider.BabyDiary;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.BabyPhoto;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycare.provider.StoragePermissionProvider;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.widget.BabyWidgetData;
import com.telmelio.util.AlarmAlertWakeLock;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class BabyInfoEdit extends BaseEventActivity {
    /**
     * Used as the permission request code for the gallery path; after the grant,
     * onRequestPermissionsResult starts the picker itself.
     */
    private static final int REQUEST_CODE_GALLERY = 0x0;
    /**
     * Value 1 serves both as the camera permission request code and, in onActivityResult, as the
     * request code of a picked gallery image.
     */
    private static final int REQUEST_CODE_CAMERA = 0x1;
    private static final String EXTRA_PERMISSIONS = "android.permission.READ_EXTERNAL_STORAGE";
    private static final String CAMERA_PERMISSIONS = "android.permission.CAMERA";
    private Format mSystemDateFormat;
    private Button mSaveBtn;
    private Button mCancelBtn;
    private Button mDeleteBtn;
    private Button mSetSkinBtn;
    private boolean mIsUpdate;
    private Button mDueDateBtn;
    private Button mBirthDateBtn;
    private Button mBirthTimeBtn;
    private Calendar mCalendar;
    private Calendar mDueCalendar;
    private EditText mBabyNameTxt;
    /**
     * True maps to Gender.BOY on save and false to Gender.GIRL; onResume and the radio listener
     * keep it in step with the checked button.
     */
    private Boolean mSexBoyOrGirl = true;
    private BabyInfo mBabyInfo;
    /**
     * Also keys the per-baby skin preference as its decimal string, so baby 2 stores its skin
     * under the key "2".
     */
    private int mBabyID;
    private String mBabyName;
    private EnumManager.Gender mGender;
    /**
     * Birth and due dates are epoch milliseconds built from the split calendar fields at save
     * time, so the split fields, not these, are what the pickers change.
     */
    private long mBirthDate;
    private long mDueDate;
    private long mNoteCreateTime;
    private long mNoteStartTime;
    /**
     * -1 means no diary note was found on the birth day, which makes save insert a new note rather
     * than update one.
     */
    private int mNoteID;
    private String mNoteText;
    private DataCenter mDataCenter;
    /**
     * Month fields hold the 0-based Calendar month, the form both the date pickers and
     * Calendar.set expect.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mMinute;
    private int mHour;
    private int mDueYear;
    private int mDueDay;
    private int mDueMonth;
    private BabyPhoto mBabyPhoto;
    private String mImgUri;
    private TextView mDateBirthTxt;
    private TextView mDueDateTxt;

    private RadioButton mRadioButtonBoySex;
    private RadioButton mRadioButtonGirlSex;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Skin index of the baby being edited, used to index ThemeSettings arrays; values 0 to 3 come
     * from the skin dialog, and 3 selects the black dialog theme.
     */
    private int mBabySkin;
    private ScrollView mScrollView;
    private ImageView mBabyImage;
    private LinearLayout mBabyImageLinearLayout;
    /**
     * Set only after a camera capture; while non-null, onResume skips reloading the stored photo
     * so the new capture stays on screen.
     */
    private Bitmap mCameraBitmap;
    private TextView mThemeStyle;

    private boolean mIs24HoursFormat;
    /**
     * Full path of the JPEG written for a camera capture; when set, save stores it as the image
     * path in place of mImgUri.
     */
    private String mCameraPictureName;
    private LinearLayout mBottomLinearLayout;
    /**
     * Read from the "isDrop_image_uri" preference; when true, the image path comes from the
     * "image_uri" preference instead of the record.
     */
    private Boolean mIsCropImageUri;

    private boolean mIsFirst, mIsFromGrowth;
    /**
     * Skin chosen for a baby that is not yet saved; on insert it is written under the newly
     * obtained baby ID.
     */
    private int mNewBabySkin;
    private boolean mIsChangeBaby = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        ThemeSettings.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baby_info_edit);
        findViews();
        Bundle bundle = getIntent().getExtras();

        // Without extras the screen stays in new-baby mode with ID 0 and both navigation flags
        // false.
        if (bundle != null) {
            mIsUpdate = bundle.getBoolean(BabyCarePlus.IS_UPDATE, false);
            // Defaults to baby 1 when the extra is missing; onResume later replaces this with the
            // BABY_ID preference.
            mBabyID = bundle.getInt(BabyCarePlus.BABY_ID, 1);
            mIsFirst = bundle.getBoolean("mIsFirst", false);
            mIsFromGrowth = bundle.getBoolean("isfromgrowth", false);
        }

        mSharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
        mEditor = mSharedPreferences.edit();
        // Skin is stored per baby under the ID string, defaulting to 0 when nothing was saved.
        mBabySkin = mSharedPreferences.getInt(mBabyID + "", 0);

        mSystemDateFormat = TimeFormatter.getSystemDateFormat(this);
        mDataCenter = new DataCenter(this);
        mCalendar = Calendar.getInstance();
        mDueCalendar = Calendar.getInstance();
        // Runs after the extras are read because it picks the delete button's action from
        // mIsUpdate.
        setListeners();
        setViewBackground();
    }

    /**
     * Applies mBabySkin to the bottom bar, scroll area, name field, every button and the action
     * bar; mBabySkin must be a valid index into ThemeSettings.theme_backgoround.
     */
    private void setViewBackground() {
        mBottomLinearLayout.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
        ThemeSettings.setBackground(mScrollView, mBabySkin);
        ThemeSettings.setEditTextColor(mBabySkin, mBabyNameTxt);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mBirthDateBtn);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mSetSkinBtn);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mDueDateBtn);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mBirthTimeBtn);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mSaveBtn);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mCancelBtn);
        ThemeSettings.setButtonBackgroundColor(mBabySkin, mDeleteBtn);
        ThemeSettings.setActionBarBackgroundColor(getSupportActionBar(), mBabySkin,
                this);
    }

    @Override
    protected void findViews() {
        mBirthDateBtn = (Button) findViewById(R.id.baby_birth_date);
        mBirthTimeBtn = (Button) findViewById(R.id.baby_birthday);
        mDueDateBtn = (Button) findViewById(R.id.baby_due_date);
        mDeleteBtn = (Button) findViewById(R.id.baby_delete);
        mSaveBtn = (Button) findViewById(R.id.baby_edit_save);
        mCancelBtn = (Button) findViewById(R.id.baby_edit_cancel);
        mBabyNameTxt = (EditText) findViewById(R.id.baby_name_edit);
        mSetSkinBtn = (Button) findViewById(R.id.baby_skin_set_button);
        mScrollView = (ScrollView) findViewById(R.id.scrolltest);
        mDateBirthTxt = (TextView) findViewById(R.id.birth_date);
        mBabyImage = (ImageView) findViewById(R.id.imageViewPhoto);
        mBabyImageLinearLayout = (LinearLayout) findViewById(R.id.edit_baby_image_layout);
        mRadioButtonBoySex = (RadioButton) findViewById(R.id.radiobutton_boy_sex);
        mRadioButtonGirlSex = (RadioButton) findViewById(R.id.radiobutton_girl_sex);
        mThemeStyle = (TextView) findViewById(R.id.theme_style);
        mDueDateTxt = (TextView) findViewById(R.id.birth_due_date);
        mBottomLinearLayout = (LinearLayout) findViewById(R.id.bottom_linear_layout);
    }

    @Override
    protected void setListeners() {
        // In new-baby mode there is nothing to delete, so the delete button behaves like cancel.
        if (mIsUpdate) {
            mDeleteBtn.setOnClickListener(deleteBabyInfo);
        } else {
            mDeleteBtn.setOnClickListener(exitPage);
        }
        mSaveBtn.setOnClickListener(saveBabyInfo);
        mCancelBtn.setOnClickListener(exitPage);
        mBirthDateBtn.setOnClickListener(setBirthDate);
        mBirthTimeBtn.setOnClickListener(setBirthTime);
        mDueDateBtn.setOnClickListener(setDueDate);
        mSetSkinBtn.setOnClickListener(setSkin);
        mBabyNameTxt.setOnClickListener(editBabyName);
        mRadioButtonBoySex.setOnClickListener(mRadioButtonClickListener);
        mRadioButtonGirlSex.setOnClickListener(mRadioButtonClickListener);
    }

    /**
     * Clears the field on tap only when it holds the literal text "BabyName"; any other text is
     * left for editing.
     */
    private View.OnClickListener editBabyName = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String nameString = mBabyNameTxt.getText().toString();
            if ("BabyName".equals(nameString)) {
                mBabyNameTxt.setText(null);
            }
        }

    };

    private OnClickListener setBirthTime = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // skin 3 is the black skin
            int style = mBabySkin == 3 ? R.style.BlackDialogTheme
                    : R.style.WhiteDialogTheme;
            ContextThemeWrapper newContext = new ContextThemeWrapper(BabyInfoEdit.this,
                    style);

            // The chosen time is kept in mHour and mMinute and shown on the button; it is written
            // to the record only on save.
            TimePickerDialog.OnTimeSetListener onTimeSet = new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMinute = minute;
                    mBirthTimeBtn.setText(TimeFormatter.formatTime(mHour, mMinute,
                            mIs24HoursFormat));

                }
            };
            CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(
                    newContext, onTimeSet, mHour, mMinute, mIs24HoursFormat);
            timePickerDialog.show();
            // Title and button text are set after show because an AlertDialog builds its buttons
            // only when shown, so getButton would return null earlier.
            timePickerDialog.setTitle(TimeFormatter.formatTime(mHour, mMinute,
                    mIs24HoursFormat));
            timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(
                    R.string.ok);
        }
    };
    /**
     * Opens a date picker seeded with mYear, mMonth and mDay; a chosen date updates those fields
     * and the button label only.
     */
    private OnClickListener setBirthDate = new OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    SharedPreferences sp = BabyInfoEdit.this.getSharedPreferences(
                            BabyCarePlus.PREFS_NAME, 0);
                    // The user's date format preference is reread on each pick, so a changed
                    // setting shows without restarting the screen.
                    int dateFormat = sp.getInt(Preferences.DATE_FORMAT, 0);

                    SimpleDateFormat format = new SimpleDateFormat(
                            TimeFormatter.getDateFormat(dateFormat, false));

                    // The deprecated Date constructor takes the year minus 1900 and the 0-based
                    // month, which is why 1900 is subtracted and mMonth is passed unchanged.
                    mBirthDateBtn.setText(format.format(new Date(mYear - 1900, mMonth,
                            mDay)));
                }
            };
            DatePickerDialog datePicker = new DatePickerDialog(BabyInfoEdit.this,
                    onDateSet, mYear, mMonth, mDay);

            datePicker.show();
            datePicker.getButton(DialogInterface.BUTTON_POSITIVE).setText(
                    BabyInfoEdit.this.getString(R.string.ok));
        }
    };


    /**
     * Same flow as the birth date picker but for the due-date fields, which carry no time of day.
     */
    private OnClickListener setDueDate = new OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    mDueYear = year;
                    mDueMonth = monthOfYear;
                    mDueDay = dayOfMonth;
                    SharedPreferences sp = BabyInfoEdit.this.getSharedPreferences(
                            BabyCarePlus.PREFS_NAME, 0);
                    int dateFormat = sp.getInt(Preferences.DATE_FORMAT, 0);

                    SimpleDateFormat format = new SimpleDateFormat(
                            TimeFormatter.getDateFormat(dateFormat, false));

                    mDueDateBtn.setText(format.format(new Date(mDueYear - 1900, mDueMonth, mDueDay)));
                }
            };
            DatePickerDialog datePicker = new DatePickerDialog(BabyInfoEdit.this,
                    onDateSet, mDueYear, mDueMonth, mDueDay);

            datePicker.show();
            datePicker.getButton(DialogInterface.BUTTON_POSITIVE).setText(
                    BabyInfoEdit.this.getString(R.string.ok));
        }
    };

    /**
     * Returns the diary notes of baby mBabyID between the first and last instants of c's day,
     * requested in " desc " order; the caller must close the cursor.
     */
    private Cursor getDiaryCursorInDay(Calendar c) {
        long todayFirstTime = TimeFormatter.getStartDatetimeOfDay(c)
                .getTimeInMillis();
        long todayLastTime = TimeFormatter.getEndDatetimeOfDay(c)
                .getTimeInMillis();

        return mDataCenter.getNoteInDay(mBabyID, todayFirstTime,
                todayLastTime, " desc ");
    }

    /**
     * Attached only in update mode; deletion happens after the confirm dialog.
     */
    private OnClickListener deleteBabyInfo = new OnClickListener() {
        @Override
        public void onClick(View v) {
            showConfirmDeleteDialog(v);

        }
    };

    private OnClickListener saveBabyInfo = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The five-argument set leaves seconds and milliseconds at whatever mCalendar held
            // before, while the due calendar zeroes hour, minute and second.
            mCalendar.set(mYear, mMonth, mDay, mHour, mMinute);
            mBirthDate = mCalendar.getTimeInMillis();
            mDueCalendar.set(mDueYear, mDueMonth, mDueDay, 0, 0, 0);
            mDueDate = mDueCalendar.getTimeInMillis();

            // A future birth time only shows a notice; saving continues.
            if (mBirthDate > System.currentTimeMillis()) {
                Toast.makeText(BabyInfoEdit.this, R.string.unborn_child,
                        Toast.LENGTH_LONG).show();
            }

            // An empty name field, including one showing only the hint, is stored as "---?".
            if (TextUtils.isEmpty(mBabyNameTxt.getText().toString())) {
                mBabyName = "---?";
            } else {
                mBabyName = mBabyNameTxt.getText().toString();
            }
            // Called again before the writes; onResume has also opened the database.
            mDataCenter.openDataBase();

            mGender = mSexBoyOrGirl ? EnumManager.Gender.BOY
                    : EnumManager.Gender.GIRL;

            // A photo taken with the camera in this session replaces any cropped or stored image
            // path.
            if (mCameraPictureName != null) {
                mImgUri = mCameraPictureName;
            }

            long now = System.currentTimeMillis();
            // Create and update times both start as now; the location-like floats are 0 and the
            // time zone is the device default ID.
            mBabyInfo = new BabyInfo(mBabyID, mBabyName, mBirthDate, mGender,
                    now, now, mImgUri, (float) 0.0, (float) 0.0, null,
                    TimeZone.getDefault().getID(), null, null,
                    EnumManager.RecordStatus.NORMAL, mDueDate);

            // Update keeps the stored creation time and writes the possibly changed skin under the
            // current ID.
            if (mIsUpdate) {
                BabyInfo babyInfo = mDataCenter.getBabyInfoByID(mBabyID);
                mBabyInfo.setCreateTime(babyInfo.getCreateTime());
                mDataCenter.updateBabyInfo(mBabyInfo);
                mEditor.putInt(mBabyID + "", mBabySkin);
                mEditor.commit();
            } else {

                // After insert, the ID read from getBabyID keys the skin preference and becomes
                // the current BABY_ID, so the app switches to the new baby.
                mDataCenter.insertBabyInfo(mBabyInfo);

                mBabyID = mDataCenter.getBabyID();
                mEditor.putInt(mBabyID + "", mNewBabySkin);
                mEditor.putInt(BabyCarePlus.BABY_ID, mBabyID);
                mEditor.commit();
                // Adds the default reminder set for the new baby; updates do not add reminders.
                insertDefaultReminder(mBabyID);
            }

            // The birth note uses the birth date both as event time and start time, and mNoteText
            // is either the found note's text or the default birth text.
            BabyDiary diary = new BabyDiary(mNoteID, mBabyID,
                    (byte) EnumManager.EventType.DIARY.ordinal(),
                    mBirthDate, System.currentTimeMillis(), mNoteText,
                    (byte) 0, "", TimeZone.getDefault().getID(), (byte) 0,
                    null, null, mBirthDate);

            if (mNoteID == -1) {
                mDataCenter.insertBabyNote(diary);
            } else {
                mDataCenter.updateBabyNote(diary);
            }

            // Finishes this screen and every activity tracked in ThemeSettings.activityList,
            // clears the list, then starts BabyCareMain fresh so it reloads the saved baby.
            finish();
            // The size is read once before the loop; null entries are skipped instead of failing
            // the cast.
            int total = ThemeSettings.activityList.size();
            BabyCarePlus.isMainBackClick = true;
            for (int i = 0; i < total; i++) {
                if (ThemeSettings.activityList.get(i) != null) {
                    ((Activity) ThemeSettings.activityList.get(i)).finish();
                }
            }
            ThemeSettings.activityList.clear();
            Intent intent = new Intent();
            intent.setClass(v.getContext(), BabyCareMain.class);
            startActivity(intent);
        }

        // Inserts one reminder per entry of reminderTypes, all disabled, with time-before value
        // 7200, the stored or default ringtone and vibrate setting, and baby ID taken from
        // mDataCenter.getBabyMaxId().
        private void insertDefaultReminder(int babyId) {
            int reminderID;
            reminderID = mDataCenter.getBabyMaxId();
            // reminderTypes and messageArray are parallel. Index i pairs a reminder type with
            // its label, so both must keep the same length, 12, as defaultMessages.
            int[] reminderTypes = {0, 1, 2, 6, 7, 8, 9, 12, 13, 4, 5, 15};
            int[] messageArray = {R.string.feed, R.string.sleep, R.string.diaper,
                    R.string.medicine, R.string.other, R.string.vaccination,
                    R.string.pumping_milk, R.string.mood, R.string.health,
                    R.string.bottle, R.string.breast, R.string.hygiene};

            String[] defaultMessages = new String[12];
            for (int i = 0; i < defaultMessages.length; i++) {
                // Each label is the type's string followed by a space and the reminder word.
                defaultMessages[i] = getString(messageArray[i]) + " "
                        + getString(R.string.reminder);
            }
            boolean vibrate = false;

            // fall back to the system notification sound when no ringtone is stored
            Uri defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(
                    BabyInfoEdit.this, RingtoneManager.TYPE_NOTIFICATION);
            String defaultRingtone;
            byte defaultRingtoneType;
            // Ringtone type 1 goes with a system URI and 0 with none, so a device with no default
            // notification sound gets a null tone and type 0.
            if (defaultRingtoneUri != null) {
                defaultRingtone = defaultRingtoneUri.toString();
                defaultRingtoneType = 1;
            } else {
                defaultRingtone = null;
                defaultRingtoneType = 0;
            }

            // Stored preferences win; the system values are used only when these keys are absent.
            String ringtone = mSharedPreferences.getString(
                    "ringtone_uri", defaultRingtone);
            byte ringtoneType = (byte) mSharedPreferences.getInt(
                    "ringtone_type", defaultRingtoneType);
            boolean vibrateStatus = mSharedPreferences.getBoolean(
                    "viberate_staus", vibrate);
            for (int i = 0; i < reminderTypes.length; i++) {
                Reminder reminder = new Reminder(0, // reminder ID
                        reminderID,// babyID
                        defaultMessages[i],// message
                        7200,// time before
                        vibrateStatus,
                        false,// status if user has use alarm
                        ringtoneType,// alarm type
                        ringtone,// toneURL
                        (byte) reminderTypes[i],// type
                        0,// status
                        TimeZone.getDefault().getID());

                reminder.setReminderType((byte) reminderTypes[i]);
                reminder.setMessage(defaultMessages[i]);
                mDataCenter.insertReminderInfo(reminder);
            }
        }
    };

    /**
     * Builds the delete confirmation; only the positive button changes data, the negative one just
     * closes the dialog.
     */
    private void showConfirmDeleteDialog(final View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.delete));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(getString(R.string.confirm_to_delete));
        builder.setPositiveButton(getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The count is checked before deleting, so with no babies stored nothing
                        // is deleted and a notice is shown.
                        int babyCount = mDataCenter.getBabyCount();
                        SharedPreferences.Editor editor = mSharedPreferences.edit();

                        if (babyCount >= 1) {
                            mDataCenter.deleteBabyInfo(mBabyID);
                            // stays 0 when no baby is left
                            int newBabyID = 0;
                            // Chooses the next baby to make current by scanning upward until
                            // getBabyInfoByID finds a record. If baby 1 was deleted, the scan
                            // starts at 2, so with babies 1 and 3 it skips 2 and picks 3.
                            // Otherwise it starts at 1, so deleting baby 2 from babies 1 and 2
                            // picks 1.
                            if (mDataCenter.getBabyCount() >= 1) {
                                if (mBabyID == 1) {
                                    newBabyID = mBabyID + 1;
                                    while (mDataCenter.getBabyInfoByID(newBabyID) == null) {
                                        newBabyID++;
                                    }
                                } else {
                                    newBabyID = 1;
                                    while (mDataCenter.getBabyInfoByID(newBabyID) == null) {
                                        newBabyID++;
                                    }
                                }
                            }
                            // With no babies left this stores 0 as the current ID.
                            editor.putInt(BabyCarePlus.BABY_ID, newBabyID);
                            // The new current baby's skin is reset to 0.
                            editor.putInt(newBabyID + "", 0);
                            editor.commit();

                            // Same shutdown as after save: tracked activities are finished and the
                            // main screen restarts with the new current baby.
                            BabyInfoEdit.this.finish();
                            int total = ThemeSettings.activityList.size();
                            BabyCarePlus.isMainBackClick = true;
                            for (int i = 0; i < total; i++) {
                                if (ThemeSettings.activityList.get(i) != null) {
                                    ((Activity) ThemeSettings.activityList.get(i)).finish();
                                }
                            }
                            ThemeSettings.activityList.clear();
                            Intent intent = new Intent(v.getContext(),
                                    BabyCareMain.class);
                            startActivity(intent);

                        } else {
                            Toast.makeText(BabyInfoEdit.this,
                                    getString(R.string.no_baby),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create();
        builder.show();
    }

    /**
     * Three exits: on first launch the tracked activities are closed and main restarts; when
     * opened from growth, main is started without finishing anything; otherwise this screen simply
     * finishes.
     */
    private OnClickListener exitPage = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsFirst) {
                int total = ThemeSettings.activityList.size();
                BabyCarePlus.isMainBackClick = true;
                for (int i = 0; i < total; i++) {
                    if (ThemeSettings.activityList.get(i) != null) {
                        ((Activity) ThemeSettings.activityList.get(i)).finish();
                    }
                }
                ThemeSettings.activityList.clear();
                Intent intent = new Intent();
                intent.setClass(v.getContext(), BabyCareMain.class);
                startActivity(intent);
            } else if (mIsFromGrowth) {
                Intent intent = new Intent();
                intent.setClass(v.getContext(), BabyCareMain.class);
                startActivity(intent);
            } else {
                BabyInfoEdit.this.finish();
            }
        }
    };

    /**
     * alertDialog lives on the listener so the four image handlers can dismiss it; it is assigned
     * before show, so it is set by the time any image can be tapped.
     */
    private OnClickListener setSkin = new OnClickListener() {
        AlertDialog alertDialog = null;

        @Override
        public void onClick(View v) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.set_skin, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(BabyInfoEdit.this);
            builder.setView(layout);
            builder.setTitle(R.string.set_skin);

            ImageView blueImageSkin = (ImageView) layout
                    .findViewById(R.id.blueSkin);
            blueImageSkin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In update mode the pick changes mBabySkin, which save writes only under the
                    // existing ID; for a new baby it goes to mNewBabySkin and is written after
                    // insert.
                    if (mIsUpdate) {
                        mBabySkin = 0;
                        setBabySkinIsupdate();
                    } else {
                        mNewBabySkin = 0;
                        setBabySkin();
                    }
                    alertDialog.dismiss();
                }
            });

            ImageView pinkImageSkin = (ImageView) layout
                    .findViewById(R.id.pinkSkin);
            pinkImageSkin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsUpdate) {
                        mBabySkin = 1;
                        setBabySkinIsupdate();
                    } else {
                        mNewBabySkin = 1;
                        setBabySkin();
                    }
                    alertDialog.dismiss();
                }
            });
            ImageView greenImageSkin = (ImageView) layout
                    .findViewById(R.id.greenSkin);
            greenImageSkin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsUpdate) {
                        mBabySkin = 2;
                        setBabySkinIsupdate();
                    } else {
                        mNewBabySkin = 2;
                        setBabySkin();
                    }
                    alertDialog.dismiss();
                }
            });
            ImageView blackImageSkin = (ImageView) layout
                    .findViewById(R.id.blackSkin);
            blackImageSkin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsUpdate) {
                        mBabySkin = 3;
                        setBabySkinIsupdate();
                    } else {
                        mNewBabySkin = 3;
                        setBabySkin();
                    }
                    alertDialog.dismiss();
                }
            });
            alertDialog = builder.create();
            alertDialog.show();
        }

    };

    /**
     * Recolours the skin button, background, labels and all themed views for mBabySkin.
     */
    private void setBabySkinIsupdate() {
        ThemeSettings.setButtonColor(mSetSkinBtn, mBabySkin, getBaseContext());
        ThemeSettings.setBackground(mScrollView, mBabySkin);
        changeTextViewColor(mBabySkin);
        setViewBackground();

    }

    /**
     * Previews mNewBabySkin on the skin button, background and labels only; the other buttons and
     * action bar keep mBabySkin colours.
     */
    private void setBabySkin() {
        ThemeSettings.setButtonColor(mSetSkinBtn, mNewBabySkin, getBaseContext());
        ThemeSettings.setBackground(mScrollView, mNewBabySkin);
        changeTextViewColor(mNewBabySkin);
    }

    /**
     * color is a skin index, not a colour value; it is passed to ThemeSettings to colour the three
     * labels.
     */
    private void changeTextViewColor(int color) {
        ThemeSettings.setTextColor(mDateBirthTxt, color);
        ThemeSettings.setTextColor(mDueDateTxt, color);
        ThemeSettings.setTextColor(mThemeStyle, color);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the "is_changed_baby" preference is true, Back restarts the main screen before
        // finishing; the key event still goes on to the base class.
        mIsChangeBaby = mSharedPreferences.getBoolean("is_changed_baby", false);
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && mIsChangeBaby) {
            startActivity(new Intent(this, BabyCareMain.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Up finishes this screen; every item is reported as handled by returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // The screen wake lock is held only while visible and only when "keep_screen_on" is set;
        // it is released here and reacquired in onResume.
        if (mSharedPreferences.getBoolean("keep_screen_on", false)) {
            AlarmAlertWakeLock.release();
        }

        super.onPause();
        // Pairs with openDataBase in onResume so the database is closed whenever the screen is
        // paused.
        mDataCenter.closeDataBase();
    }

    /**
     * Reloads everything each time the screen returns, so the fields reflect the database and
     * preferences rather than earlier edits, except a camera capture.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mSharedPreferences.getBoolean("keep_screen_on", false)) {
            AlarmAlertWakeLock.acquireScreenWakeLock(this);
        }
        mDataCenter.openDataBase();
        SharedPreferences sharedPreferences = this.getSharedPreferences(
                BabyCarePlus.PREFS_NAME, 0);
        mIs24HoursFormat = sharedPreferences.getBoolean(
                "is24HoursFormat", true);

        // The current baby comes from the BABY_ID preference, overriding the launch extra read in
        // onCreate.
        mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
        mBabySkin = mSharedPreferences.getInt(mBabyID + "", 0);
        // Reapplies the stored skin, which also replaces any unsaved skin preview.
        setBabySkinIsupdate();
        setEditPhotoContent();
        if (mIsUpdate) {
            // Assumes a record exists for mBabyID in update mode; a missing record would make the
            // following getters fail.
            mBabyInfo = mDataCenter.getBabyInfoByID(mBabyID);
            mBirthDate = mBabyInfo.getBirthDate();
            mDueDate = mBabyInfo.getDueDate();
            mBabyName = mBabyInfo.getBabyName();
            mGender = mBabyInfo.getGender();

            // a cropped image path may be stored in the preferences
            mIsCropImageUri = mSharedPreferences.getBoolean("isDrop_image_uri", false);
            if (mIsCropImageUri) {
                mImgUri = mSharedPreferences.getString("image_uri", mBabyInfo.getImgUri());
            } else {
                mImgUri = mBabyInfo.getImgUri();
            }

            // Any gender other than GIRL is shown and kept as boy.
            if (mGender == EnumManager.Gender.GIRL) {
                mRadioButtonGirlSex.setChecked(true);
                mSexBoyOrGirl = false;
            } else {
                mRadioButtonBoySex.setChecked(true);
                mSexBoyOrGirl = true;
            }
            mCalendar.setTimeInMillis(mBirthDate);

            mYear = mCalendar.get(Calendar.YEAR);
            mMonth = mCalendar.get(Calendar.MONTH);
            mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

            mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
            mMinute = mCalendar.get(Calendar.MINUTE);

            // A due date of 0 means none was stored, so the due fields fall back to the birth day.
            if (mDueDate == 0) {
                mDueCalendar.setTimeInMillis(mBirthDate);
            } else {
                mDueCalendar.setTimeInMillis(mDueDate);
            }
            mDueYear = mDueCalendar.get(Calendar.YEAR);
            mDueMonth = mDueCalendar.get(Calendar.MONTH);
            mDueDay = mDueCalendar.get(Calendar.DAY_OF_MONTH);

            mDataCenter.getLatestLifeRecords(mBabyID);

            mBabyNameTxt.setText(mBabyName);

            // A camera capture from this session is kept; otherwise the image is reloaded from the
            // crop path or the record.
            if (mCameraBitmap == null) {
                try {
                    if (mIsCropImageUri) {
                        // the cropped file may be gone
                        File file = new File(mImgUri);
                        // A missing file leaves the current image unchanged.
                        if (file.exists()) {
                            Bitmap bm = BitmapFactory.decodeFile(mImgUri);
                            mBabyImage.setImageBitmap(bm);
                        }

                    } else {
                        //else got default baby info head or setting custom photo
                        mBabyImage.setImageBitmap(BabyWidgetData.getRoundedCornerBitmap(BabyWidgetData.getBabyPhoto(this.mBabyInfo, this)));
                    }

                } catch (Exception e) {
                    // Any failure while loading the photo falls back to the default avatar
                    // drawable.
                    Toast.makeText(BabyInfoEdit.this, "baby image error", Toast.LENGTH_SHORT).show();
                    mBabyImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_avatar));
                }

            }
        } else {
            // for new born baby save mCalendar's time to his information
            Toast.makeText(this, getString(R.string.set_baby_birthday),
                    Toast.LENGTH_SHORT).show();
            // A new baby defaults to the current date and time, with the due date on the same day.
            long defaultBirthTime = System.currentTimeMillis();
            mCalendar.setTimeInMillis(defaultBirthTime);
            mYear = mCalendar.get(Calendar.YEAR);
            mMonth = mCalendar.get(Calendar.MONTH);
            mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
            mMinute = mCalendar.get(Calendar.MINUTE);

            mDueYear = mCalendar.get(Calendar.YEAR);
            mDueMonth = mCalendar.get(Calendar.MONTH);
            mDueDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            mBabyName = getString(R.string.baby_name);
            // The default name is shown only as a hint, so an untouched field stays empty and
            // saves as "---?".
            mBabyNameTxt.setHint(mBabyName);
        }

        // In edit mode looks for a diary note on the birth day. A found note is updated on save;
        // otherwise, and for a new baby, mNoteID -1 makes save insert a new one.
        Cursor noteCursor = getDiaryCursorInDay(mCalendar);
        // Columns 0, 3, 12 and 5 give the note ID, create time, start time and text; moveToLast
        // takes the final row of the " desc " order.
        if (mIsUpdate && noteCursor.moveToFirst()) {
            noteCursor.moveToLast();
            mNoteID = noteCursor.getInt(0);
            mNoteCreateTime = noteCursor.getLong(3);
            mNoteStartTime = noteCursor.getLong(12);
            mNoteText = noteCursor.getString(5);
        } else {
            mNoteID = -1;
            mNoteText = getString(R.string.baby_birth);
        }
        // The cursor is closed on both branches.
        noteCursor.close();

        SharedPreferences sp = BabyInfoEdit.this.getSharedPreferences(
                BabyCarePlus.PREFS_NAME, 0);
        int dateFormat = sp.getInt(Preferences.DATE_FORMAT, 0);

        SimpleDateFormat format = new SimpleDateFormat(
                TimeFormatter.getDateFormat(dateFormat, false));

        // Button labels are rebuilt from the split fields on every resume, using the current date
        // format preference.
        mBirthDateBtn.setText(format.format(new Date(mYear - 1900, mMonth, mDay)));
        mBirthTimeBtn.setText(TimeFormatter.formatTime(mHour, mMinute,
                mIs24HoursFormat));

        mDueDateBtn.setText(format.format(new Date(mDueYear - 1900, mDueMonth, mDueDay)));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Handles both gender buttons; the clicked view's ID decides which one is checked and the
     * value of mSexBoyOrGirl.
     */
    OnClickListener mRadioButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.radiobutton_boy_sex) {
                mRadioButtonBoySex.setChecked(true);
                mSexBoyOrGirl = true;
            } else if (id == R.id.radiobutton_girl_sex) {
                mRadioButtonGirlSex.setChecked(true);
                mSexBoyOrGirl = false;
            }
        }

    };

    /**
     * Installs the photo area click handler; it runs on every resume and replaces the earlier
     * listener.
     */
    private void setEditPhotoContent() {
        mBabyImageLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showGetPhotoDialog();
            }
        });
    }


    /**
     * Item 0 picks an image from the gallery and item 1 takes a camera photo; missing permissions
     * are requested first and the action continues in onRequestPermissionsResult.
     */
    private void showGetPhotoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add_photo);
        builder.setItems(R.array.select_picture,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new StoragePermissionProvider();
                        switch (whichButton) {
                            case 0:
                                //SelectPhoto
                                if (ContextCompat.checkSelfPermission(BaseEventActivity.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                                    ActivityCompat.requestPermissions(BaseEventActivity.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                            , REQUEST_CODE_GALLERY);
                                } else {
                                    // get local image
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    // Limits the picker to images stored on the device; the pick
                                    // is started with code 1, which onActivityResult handles as a
                                    // gallery image.
                                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                                    intent.setType("image/*");
                                    startActivityForResult(intent, REQUEST_CODE_CAMERA);
                                }
                                break;
                            case 1:
                                //StartCamera

                                if ((ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(BaseEventActivity.getContext(), CAMERA_PERMISSIONS) != PackageManager.PERMISSION_GRANTED)) {
                                    ActivityCompat.requestPermissions(BaseEventActivity.getActivity(),
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
                                } else {
                                    if (ContextCompat.checkSelfPermission(BaseEventActivity.getContext(), CAMERA_PERMISSIONS) != PackageManager.PERMISSION_GRANTED) {

                                        ActivityCompat.requestPermissions(BaseEventActivity.getActivity(), new String[]{Manifest.permission.CAMERA}
                                                , REQUEST_CODE_CAMERA);
                                    } else {
                                        // Capture starts only when camera 0 faces back or front; a
                                        // device reporting no cameras gets no capture and no
                                        // message.
                                        if (Camera.getNumberOfCameras() > 0) {
                                            Camera.CameraInfo ci = new Camera.CameraInfo();
                                            Camera.getCameraInfo(0, ci);
                                            if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                                                    || Camera.CameraInfo.CAMERA_FACING_FRONT == ci.facing) {
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                // Request code 3 marks a camera capture for
                                                // onActivityResult.
                                                startActivityForResult(intent, 3);
                                            } else {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(BabyInfoEdit.this);
                                                builder.setTitle(R.string.tips_camera);
                                                builder.setMessage(R.string.photo_tips);
                                                builder.setPositiveButton(R.string.ok,
                                                        null);
                                                builder.show();
                                            }
                                        }
                                        PackageManager pm = getPackageManager();
                                        pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        // The item dialog is dismissed after any choice, including when a
                        // permission request was started.
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Continues the photo action that was waiting on the permission dialog.
        switch (requestCode) {
            case REQUEST_CODE_GALLERY: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    // the picked image is handled under request code 1
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(this, R.string.permission_help_image, Toast.LENGTH_SHORT).show();
                }
            }
            break;

            case REQUEST_CODE_CAMERA: {
                // Expects two results, matching the storage and camera pair requested together;
                // both must be granted before capture starts.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (Camera.getNumberOfCameras() > 0) {
                        Camera.CameraInfo ci = new Camera.CameraInfo();
                        Camera.getCameraInfo(0, ci);
                        if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                                || Camera.CameraInfo.CAMERA_FACING_FRONT == ci.facing) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(intent, 3);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.tips_camera);
                            builder.setMessage(R.string.photo_tips);
                            builder.setPositiveButton(R.string.ok,
                                    null);
                            builder.show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.permission_help_camera, Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, as is a result with no Intent.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (data != null) {
            Uri uri = data.getData();
            Bitmap bitmap = null;
            String realPath = null;
            switch (requestCode) {
                // Gallery pick: decodes the image, computes a display frame, and sends a scaled
                // copy to CropImage, whose result returns as code 4.
                case 1:
                    // from local System
                    if (uri != null) {
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().
                                getDefaultDisplay().
                                getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        int screenHeight = dm.heightPixels;

                        // Density is truncated to an int, so 2.625 counts as 2; height and width
                        // are converted to dp.
                        int dp = (int) dm.density;
                        int height = (int) (dm.heightPixels / dm.density);
                        int width = (int) (dm.widthPixels / dm.density);

                        // Gallery3d content URIs are rewritten to the com.google.android.gallery3d
                        // authority before the path lookup.
                        if (uri.toString().startsWith(
                                "content://com.android.gallery3d.provider")) {
                            uri = Uri
                                    .parse(uri
                                            .toString()
                                            .replace("com.android.gallery3d",
                                                    "com.google.android.gallery3d"));
                        }

                        realPath = getRealPathFromURI(uri);
                        // For this marker value the image is decoded from the content stream and
                        // no file path is used.
                        if (realPath == "garllery3d") {
                            File photoDir;
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                photoDir = new File(
                                        Environment.getExternalStorageDirectory(),
                                        ".OCFL311");
                            } else {
                                photoDir = getCacheDir();
                            }

                            if (!photoDir.exists()) {
                                photoDir.mkdirs();
                            }

                            File file = new File(photoDir,
                                    "image_file_name.jpg");

                            InputStream is = null;
                            try {
                                is = getContentResolver().openInputStream(uri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                            // A failed open leaves is null; the decode then yields no bitmap and
                            // the later size step fails into the catch below.
                            bitmap = BitmapFactory.decodeStream(is);
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            File file = new File(realPath);
                            BitmapFactory.Options options = null;
                            // downsample larger files more
                            long l = file.length() / 1200000L;
                            if (l == 1) {
                                options = new BitmapFactory.Options();
                                options.inSampleSize = 2;
                            } else if (l == 2 || l == 3) {
                                options = new BitmapFactory.Options();
                                options.inSampleSize = 4;
                            } else if (l >= 4) {
                                options = new BitmapFactory.Options();
                                options.inSampleSize = 8;
                            }
                            bitmap = BitmapFactory.decodeFile(realPath, options);
                        }

                        // Frame size in dp. On a 360 by 640 dp screen at density 3, baseH is 500,
                        // bitmapH becomes 500 * 7 / 8 = 437 and bitmapW is 350; screens taller
                        // than 800 or wider than 440 dp get a fixed 300 by 400 frame.
                        int baseH = height - 140;
                        int bitmapH = baseH * 4 / 5;
                        int bitmapW = width - 10;

                        if (dp >= 3) {
                            bitmapH = baseH * 7 / 8;
                        }

                        if (dp < 2) {
                            bitmapH = baseH * 3 / 4;
                            bitmapW = (width - 20) * 3 / 4;
                        }
                        if (height > 800 || width > 440) {
                            bitmapH = 400;
                            bitmapW = 300;
                        }

                        try {
                            float aspect = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                            // fit the image into bitmapW x bitmapH keeping its aspect ratio
                            if (bitmap.getWidth() * screenHeight > bitmap.getHeight() * screenWidth) {
                                int frameH = (int) (bitmapW / aspect);
                                if (frameH > bitmapH) {
                                    bitmapW = (int) (bitmapH * aspect);
                                } else {
                                    bitmapH = frameH;
                                }
                            } else {
                                int frameW = (int) (bitmapH * aspect);
                                if (frameW > bitmapW) {
                                    bitmapH = (int) (bitmapW / aspect);
                                } else {
                                    bitmapW = frameW;
                                }
                            }
                            // A null bitmap from a failed decode throws in this block, which
                            // finishes the screen and shows a notice.
                            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, bitmapW, bitmapH, true);
                            Intent intent = new Intent(this, CropImage.class);
                            Bundle extras = new Bundle();
                            extras.putParcelable("data", resizedBitmap);
                            extras.putBoolean("isupdate", mIsUpdate);
                            // The crop screen receives the original path and the bitmap's full
                            // size as its aspect, plus the baby ID and mode.
                            extras.putString("imgPath", realPath);
                            extras.putInt("aspectX", bitmap.getWidth());
                            extras.putInt("aspectY", bitmap.getHeight());
                            extras.putInt("outputX", 25);
                            extras.putInt("outputY", 25);
                            extras.putInt(BabyCarePlus.BABY_ID, mBabyID);
                            extras.putBoolean("scale", true);
                            extras.putBoolean("scaleUpIfNeeded", true);
                            extras.putInt("activityID", 1);
                            intent.putExtras(extras);
                            startActivityForResult(intent, 4);
                        } catch (Exception e) {
                            finish();
                            Toast.makeText(BabyInfoEdit.this, "image error", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Crop result: the returned bitmap is copied with a zero rotation and shown, and
                // the returned path becomes mImgUri for the next save.
                case 4:
                    Bundle extras = data.getExtras();
                    Bitmap picture = (Bitmap) extras.get("data");
                    Matrix matrix = new Matrix();
                    matrix.setRotate(0);
                    Bitmap cropped = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);

                    mImgUri = data.getExtras().getString("imgPath");
                    mBabyImage.setImageBitmap(cropped);

                    break;
                // Camera result: the "data" extra is the captured bitmap, written at JPEG quality
                // 100 to a new timestamped file whose path save will store.
                case 3:
                    extras = data.getExtras();
                    picture = (Bitmap) extras.get("data");
                    String fileName = setFileName();
                    // The name is recorded before writing, so save stores this path even if
                    // writing the file fails.
                    mCameraPictureName = fileName;
                    File photo = new File(fileName);

                    matrix = new Matrix();
                    matrix.setRotate(0);
                    Bitmap cameraBitmap = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
                    mCameraBitmap = cameraBitmap;
                    mBabyImage.setImageBitmap(cameraBitmap);

                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(
                                new FileOutputStream(photo));
                        cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();

                    } catch (Exception e) {
                        // Write errors only show a notice; the image stays on screen.
                        Toast.makeText(BabyInfoEdit.this, "save error", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Returns the external storage root plus path, creating the directories when missing; the
     * string is returned whether or not mkdirs succeeds.
     */
    public static String createFileSystem(String path) {
        File file = null;
        String cacheDir = Environment.getExternalStorageDirectory().toString() + path;
        file = new File(cacheDir);
        if (!file.isDirectory()) {
            file.mkdirs();
        }

        return cacheDir;
    }

    /**
     * The name depends only on formatSourceName of the current time, so two captures that format
     * the same overwrite one file.
     */
    public static String setFileName() {
        String name = TimeFormatter.formatSourceName(System.currentTimeMillis())
                + ".jpg";
        return BabyInfoEdit.createFileSystem("/BabyCareData/photo") + "/"
                + name;
    }

    /**
     * Empty; this screen sets its values in onResume instead.
     */
    @Override
    protected void initializeValues() {
    }

    /**
     * Empty; birth and due dates come from the pickers, not from an Event.
     */
    @Override
    protected void setStartAndEndCalendar(Event event) {
    }
}
