/*
 * Lets the user write a new diary note for the current baby or change an existing one, then stores
 * it through DataCenter. onCreate reads the baby id and skin from the shared preferences, loads
 * the note named in the extras if there is one, and fills the views. The date button and its
 * picker change mCalendar, and saveNote turns mCalendar into the note's time. saveNote checks the
 * input, inserts or updates the note, reloads the application's cached events and asks the widget
 * to refresh before closing. The database is opened in onCreate and onResume and closed in
 * onPause, and saveNote opens it again before writing.
 */
package com.telmelio.babycare.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.provider.BabyDiary;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.widget.BabyWidgetProvider;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Writes or edits one diary note of the current baby: its day, its text and, for a milestone,
 * the milestone's title. Extra noteid names the note; -100 makes a new note on the day given in
 * extra currentDate.
 */
public class NoteEdit extends AppCompatActivity {

	/**
	 * Marks a note that is not stored yet. saveNote never writes this value and passes -1 as the
	 * id of a new BabyDiary instead.
	 */
	private static final int NEW_NOTE = -100;

	private DataCenter mDataCenter;
	private int mBabyID;
	private int mBabySkin;
	private int mNoteID;
	/**
	 * Holds the note's moment. It starts at now and onCreate replaces it. The picker changes only
	 * its year, month and day, so the time of day survives an edit.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private Button mDateBtn;
	private CheckBox mMileStoneChk;
	private EditText mMileStoneEdt;
	private EditText mNoteEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so that the inflated
		// views use it.
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_edit);

		SharedPreferences saveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE);
		// The baby id defaults to 1. The skin is stored under the id written as text, for example
		// key "1", and defaults to 0.
		mBabyID = saveData.getInt(BabyCarePlus.BABY_ID, 1);
		mBabySkin = saveData.getInt(mBabyID + "", 0);
		mDataCenter = new DataCenter(this);
		mDataCenter.openDataBase();

		mDateBtn = (Button) findViewById(R.id.btnDate);
		mMileStoneChk = (CheckBox) findViewById(R.id.chk_mile_stone);
		mMileStoneEdt = (EditText) findViewById(R.id.edt_mile_stone);
		mNoteEdt = (EditText) findViewById(R.id.editTextNote);
		Button saveBtn = (Button) findViewById(R.id.btn_note_save);
		Button cancelBtn = (Button) findViewById(R.id.btn_note_cancel);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.diary);
		ThemeSettings.setActionBarBackgroundColor(getSupportActionBar(), mBabySkin, this);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mDateBtn);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, saveBtn);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, cancelBtn);
		ThemeSettings.setEditTextColor(mBabySkin, mMileStoneEdt);
		ThemeSettings.setEditTextColor(mBabySkin, mNoteEdt);

		Bundle extras = getIntent().getExtras();
		// With no extras, or no noteid extra, the note is treated as new.
		mNoteID = extras == null ? NEW_NOTE : extras.getInt(BabyCarePlus.NOTE_ID, NEW_NOTE);
		BabyDiary diary = mNoteID == NEW_NOTE ? null : mDataCenter.getBabyNoteByID(mNoteID);
		if (diary == null) {
			// A new note, or one deleted meanwhile: it is written as a new note.
			mNoteID = NEW_NOTE;
			// A new note takes the day from currentDate, or the current time when that extra is
			// absent.
			mCalendar.setTimeInMillis(extras == null ? System.currentTimeMillis()
					: extras.getLong("currentDate", System.currentTimeMillis()));
		} else {
			mCalendar.setTimeInMillis(diary.getCreateTime());
			mNoteEdt.setText(diary.getNote());
			// Only non-null milestone text checks the box and fills the title field.
			if (diary.getMileStonesContent() != null) {
				mMileStoneChk.setChecked(true);
				mMileStoneEdt.setText(diary.getMileStonesContent());
			}
		}
		// The title field is editable only while the box is checked. This line sets it for the
		// loaded state, and the listener keeps it in step afterwards.
		mMileStoneEdt.setEnabled(mMileStoneChk.isChecked());
		mMileStoneChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mMileStoneEdt.setEnabled(isChecked);
			}
		});
		showDate();

		mDateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(NoteEdit.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
								// Only the date fields are replaced. For example, a note made at
								// 14:30 that is moved to another day still reads 14:30.
								mCalendar.set(year, month, dayOfMonth);
								showDate();
							}
						}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
						mCalendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNote();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showDate() {
		mDateBtn.setText(TimeFormatter.getSystemDateFormat(this).format(mCalendar.getTime()));
	}

	/**
	 * A note needs some text, or at least a milestone title; a milestone needs its title.
	 */
	private void saveNote() {
		// Both texts are trimmed, so input made only of spaces counts as empty.
		String note = mNoteEdt.getText().toString().trim();
		String mileStone = mMileStoneEdt.getText().toString().trim();
		boolean isMileStone = mMileStoneChk.isChecked();
		// A checked box with an empty title is refused first, even when the note text is filled
		// in.
		if (isMileStone && mileStone.length() == 0) {
			Toast.makeText(this, R.string.diary_milestone_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		// An empty note is accepted only as a milestone, whose title was already checked above.
		if (note.length() == 0 && !isMileStone) {
			Toast.makeText(this, R.string.write_something, Toast.LENGTH_SHORT).show();
			return;
		}
		// The picked moment becomes the note's time. A new note goes in with id -1, while an
		// existing note keeps its id so that updateBabyNote can find it. A non-milestone is stored
		// with flag 0 and an empty title, together with the device's time zone id.
		long time = mCalendar.getTimeInMillis();
		BabyDiary diary = new BabyDiary(mNoteID == NEW_NOTE ? -1 : mNoteID, mBabyID,
				(byte) EnumManager.EventType.DIARY.ordinal(), time, System.currentTimeMillis(), note,
				(byte) (isMileStone ? 1 : 0), isMileStone ? mileStone : "", TimeZone.getDefault().getID(),
				(byte) 0, null, null, time);
		// The database is opened again right before writing.
		mDataCenter.openDataBase();
		if (mNoteID == NEW_NOTE) {
			mDataCenter.insertBabyNote(diary);
		} else {
			mDataCenter.updateBabyNote(diary);
		}
		BabyCarePlus babyCarePlus = (BabyCarePlus) getApplicationContext();
		// The application's cached events are cleared and reloaded so that they include the saved
		// note. The broadcast then asks the widget provider to refresh.
		babyCarePlus.clear();
		babyCarePlus.loadEventInfos();
		sendBroadcast(new Intent(BabyWidgetProvider.REFRESH_ACTION));
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button closes the screen without saving, just like Cancel.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the database that onPause closed.
		mDataCenter.openDataBase();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDataCenter.closeDataBase();
	}
}
