/*
 * Shows the current baby's reminders in a list backed by mReminders. onResume reloads that list
 * from the database on every return and then notifies the adapter; the adapter and the click
 * handler read the list by position. A tap passes the baby id, reminder id and type to
 * ReminderEdit, and the changes made there appear once this screen resumes.
 */
package com.telmelio.babycare.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the reminders of the current baby: on or off, the interval and, when on, the time the
 * alarm goes off. A tap opens the reminder in ReminderEdit.
 */
public class ReminderManager extends AppCompatActivity {

	/**
	 * Holds the current baby's id and each baby's skin index, stored under the baby id written as
	 * a string.
	 */
	private SharedPreferences mSaveData;
	/**
	 * The application object; it is used only to format the alarm time of each row.
	 */
	private BabyCarePlus mBabyCarePlus;
	/**
	 * Set in onResume, so a tap passes the baby that was current at the last resume.
	 */
	private int mBabyID;
	/**
	 * Cleared and refilled in onResume; each adapter method and the click handler index it
	 * directly.
	 */
	private List<Reminder> mReminders = new ArrayList<Reminder>();
	private BaseAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reminder_manager);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.reminder);
		mSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		mBabyCarePlus = (BabyCarePlus) getApplicationContext();

		ListView list = (ListView) findViewById(R.id.alarms_list);
		// The empty view shows when the list has no reminders. The background below is read only
		// here: for baby 3 the key is "3", and skin 0 is used when that key is missing.
		list.setEmptyView(findViewById(R.id.alarms_empty));
		// The skin of the current baby, stored under its id.
		list.setBackgroundResource(ThemeSettings.theme_reminder_bg[mSaveData.getInt(""
				+ mSaveData.getInt(BabyCarePlus.BABY_ID, 1), 0)]);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mReminders.size();
			}

			@Override
			public Object getItem(int position) {
				return mReminders.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Row ids are reminder ids.
				return mReminders.get(position).getReminderID();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused, so every view in it is set again below.
				if (convertView == null) {
					convertView = LayoutInflater.from(ReminderManager.this).inflate(
							R.layout.reminder_manager_item, parent, false);
				}
				Reminder reminder = mReminders.get(position);
				((ImageView) convertView.findViewById(R.id.alarm_icon)).setImageResource(reminder
						.isActive() ? R.drawable.ic_reminder : R.drawable.ic_reminder_off);
				((TextView) convertView.findViewById(R.id.item_name)).setText(reminder.getMessage());
				// The interval is stored in seconds and formatted as days, hours and minutes.
				String info = getString(R.string.reminder_every, PublicFunction
						.getBtnDurationTxtDayHourMin(reminder.getTime(), ReminderManager.this));
				// Only reminders that are on show when their alarm goes off.
				if (reminder.isActive()) {
					info += "  " + getString(R.string.alarm_at) + " "
							+ mBabyCarePlus.getFormatTime(reminder.getPredictEndTime());
				}
				((TextView) convertView.findViewById(R.id.alarm_time)).setText(info);
				return convertView;
			}
		};
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no headers, so the position indexes mReminders as it is.
				Reminder reminder = mReminders.get(position);
				Intent intent = new Intent(ReminderManager.this, ReminderEdit.class);
				intent.putExtra(BabyCarePlus.BABY_ID, mBabyID);
				intent.putExtra(BabyCarePlus.REMINDER_ID, reminder.getReminderID());
				// Cast so the extra is stored as an int, which ReminderEdit reads with getInt;
				// ReminderEdit uses the type only when no id is given.
				intent.putExtra(BabyCarePlus.REMINDER_TYPE, (int) reminder.getReminderType());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every return, so the changes made in ReminderEdit show.
		mBabyID = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		mReminders.clear();
		// A DataCenter of its own, opened and closed within this method.
		DataCenter dataCenter = new DataCenter(this);
		dataCenter.openDataBase();
		Cursor cursor = dataCenter.getAllReminderTypeInfo(mBabyID);
		try {
			while (cursor.moveToNext()) {
				// Column 0 holds the reminder id; rows whose lookup returns null are skipped.
				Reminder reminder = dataCenter.getReminderInfo(cursor.getInt(0));
				if (reminder != null) {
					mReminders.add(reminder);
				}
			}
		} finally {
			cursor.close();
		}
		// Closed after the cursor, which the finally block has already closed.
		dataCenter.closeDataBase();
		// Redraws the rows from the refilled list.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
