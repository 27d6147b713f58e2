/*
 * Shows one reminder in a form and writes the edited copy back to the database. onCreate opens the
 * database, finds the reminder and fills the form from it; the database stays open until
 * onDestroy. The ringtone dialog and the picker's result in onActivityResult only change
 * mMusicType and mMusicUri. saveReminder reads these fields and the form, builds a new Reminder,
 * works out when its alarm fires, updates the database, registers or removes the alarm, and
 * finishes the activity.
 */
package com.telmelio.babycare.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycare.util.MyAlarmManager;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Edits one reminder of a baby: its interval, sound, vibration and whether it is on. Opened with
 * babyid and reminderid, or with babyid and remindertype (the event type) when the caller has no
 * reminder id. Saving a reminder that is on schedules its alarm; saving it off removes the alarm.
 */
public class ReminderEdit extends AppCompatActivity {

	/**
	 * Request code for the ringtone picker; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int REQUEST_RINGTONE = 1;

	/**
	 * Opened in onCreate before the lookup and closed in onDestroy; findReminderByType and
	 * saveReminder both use it.
	 */
	private DataCenter mDataCenter;
	/**
	 * The reminder as loaded; saveReminder compares the edited values with it to decide whether
	 * the alarm keeps its old time.
	 */
	private Reminder mReminder;
	private CheckBox mReminderOn, mVibrate;
	private EditText mHour, mMinute;
	private Button mRingtoneButton;
	/**
	 * 1 once a ringtone has been picked, 0 after choosing item 0 of the dialog; showRingtone and
	 * saveReminder read it.
	 */
	private byte mMusicType;
	/**
	 * Not cleared when item 0 is chosen, so it is still saved and is handed to the picker as its
	 * current pick.
	 */
	private String mMusicUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminder_edit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.edit_reminder);
		mDataCenter = new DataCenter(this);
		mDataCenter.openDataBase();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Baby 1 is the default when the extra is missing; the id is used only for the lookup
			// by type.
			int babyId = extras.getInt(BabyCarePlus.BABY_ID, 1);
			// The id wins when both extras are present, as they are when ReminderManager opens
			// this screen.
			if (extras.containsKey(BabyCarePlus.REMINDER_ID)) {
				mReminder = mDataCenter.getReminderInfo(extras.getInt(BabyCarePlus.REMINDER_ID));
			} else if (extras.containsKey(BabyCarePlus.REMINDER_TYPE)) {
				mReminder = findReminderByType(babyId, extras.getInt(BabyCarePlus.REMINDER_TYPE));
			}
		}
		// Also reached when there are no extras, when neither key is present, or when the lookup
		// returns null.
		if (mReminder == null) {
			// Nothing to edit.
			finish();
			return;
		}

		((TextView) findViewById(R.id.reminder_message)).setText(mReminder.getMessage());
		mReminderOn = (CheckBox) findViewById(R.id.checkbox_reminder_me);
		mVibrate = (CheckBox) findViewById(R.id.cbx_viberate);
		mHour = (EditText) findViewById(R.id.reminder_hour);
		mMinute = (EditText) findViewById(R.id.reminder_minute);
		mRingtoneButton = (Button) findViewById(R.id.reminder_ringtone_button);

		mReminderOn.setChecked(mReminder.isActive());
		mVibrate.setChecked(mReminder.getViberate());
		// The interval is stored in seconds: 5400 shows 1 in the hour field and 5400 % 3600 / 60 =
		// 30 in the minute field.
		mHour.setText(String.valueOf(mReminder.getTime() / 3600));
		mMinute.setText(String.valueOf(mReminder.getTime() % 3600 / 60));
		mMusicType = mReminder.getMusicType();
		mMusicUri = mReminder.getMusicUri();
		showRingtone();

		mRingtoneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseRingtone();
			}
		});
		((Button) findViewById(R.id.btnSave)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveReminder();
			}
		});
		((Button) findViewById(R.id.btnCancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Reminder findReminderByType(int babyId, int reminderType) {
		Cursor cursor = mDataCenter.getAllReminderTypeInfo(babyId);
		try {
			// The first row whose type matches is used; the finally block closes the cursor on
			// that early return as well.
			while (cursor.moveToNext()) {
				// column 0 is the reminder id, column 2 its event type
				if (cursor.getInt(2) == reminderType) {
					return mDataCenter.getReminderInfo(cursor.getInt(0));
				}
			}
		} finally {
			cursor.close();
		}
		return null;
	}

	private void showRingtone() {
		// Any type other than 1 shows item 0 of the array the dialog lists, so the button's label
		// matches the dialog's wording.
		mRingtoneButton.setText(getResources().getStringArray(R.array.select_ringtone)[mMusicType == 1 ? 1 : 0]);
	}

	/** Silent, or a ringtone picked with the system ringtone picker. */
	private void chooseRingtone() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.reminder_ringtone)
				.setItems(R.array.select_ringtone, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 sets no sound without opening the picker.
						if (which == 0) {
							mMusicType = 0;
							showRingtone();
						} else {
							Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
							intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
									RingtoneManager.TYPE_ALARM | RingtoneManager.TYPE_NOTIFICATION);
							// The picker leaves out silent, because item 0 of the dialog already
							// covers it.
							intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
							if (mMusicUri != null) {
								intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
										Uri.parse(mMusicUri));
							}
							startActivityForResult(intent, REQUEST_RINGTONE);
						}
					}
				})
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling the picker, or getting no data back, leaves the current choice unchanged.
		if (requestCode == REQUEST_RINGTONE && resultCode == RESULT_OK && data != null) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			// A missing URI also leaves the type and the URI as they were.
			if (uri != null) {
				mMusicType = 1;
				mMusicUri = uri.toString();
				showRingtone();
			}
		}
	}

	private static int parseNumber(EditText editText) {
		String text = editText.getText().toString().trim();
		// An empty or blank field counts as 0.
		return text.length() == 0 ? 0 : Integer.parseInt(text);
	}

	private void saveReminder() {
		// For example, 1 h 30 min gives 3600 + 1800 = 5400 s; 90 in the minute field alone gives
		// the same value.
		int time = parseNumber(mHour) * 3600 + parseNumber(mMinute) * 60;
		// A reminder must wait at least a minute.
		if (time < 60) {
			// 0 h 0 min gives 0 and is refused; the activity stays open and nothing is saved.
			Toast.makeText(this, R.string.reminder_interval_illegal, Toast.LENGTH_SHORT).show();
			return;
		}
		boolean active = mReminderOn.isChecked();
		// Id, baby, message and type come from the loaded reminder; the other values come from the
		// form and the ringtone fields.
		Reminder reminder = new Reminder(mReminder.getReminderID(), mReminder.getBabyID(),
				mReminder.getMessage(), time, mVibrate.isChecked(), active, mMusicType, mMusicUri,
				mReminder.getReminderType(), 0, TimeZone.getDefault().getID());
		// All three conditions must hold; turning a reminder on or changing its interval restarts
		// the countdown from now.
		if (active && mReminder.isActive() && time == mReminder.getTime()) {
			// Still on with the same interval: the alarm keeps its time.
			reminder.setPredictEndTime(mReminder.getPredictEndTime());
		} else if (active) {
			// As on the main list: the interval counts from the current minute.
			Calendar now = Calendar.getInstance();
			// Only the seconds are cleared, not the milliseconds: at 10:15:42 with 5400 s, the
			// alarm is set for 11:45:00.
			now.set(Calendar.SECOND, 0);
			// The 1000L keeps the product a long; in int arithmetic it would overflow above
			// 2147483 s, about 596 hours.
			reminder.setPredictEndTime(now.getTimeInMillis() + time * 1000L);
		}
		// The alarm is only touched when the update succeeds, but the activity finishes either
		// way.
		if (mDataCenter.updateReminderInfo(reminder)) {
			if (active) {
				MyAlarmManager.registerAlarm(this, reminder.getReminderID(),
						reminder.getPredictEndTime());
			} else {
				MyAlarmManager.unRegisterAlarm(this, reminder.getReminderID());
			}
		}
		finish();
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
	protected void onDestroy() {
		if (mDataCenter != null) {
			// Closes the connection opened in onCreate.
			mDataCenter.closeDataBase();
		}
		super.onDestroy();
	}
}
