/*
 * Shows a list of event kinds and, when a row is tapped, opens the matching entry screen for a
 * baby with a start time on the chosen day. onCreate reads the start date, an AddAll flag and the
 * baby id from the launching intent, and stores the date and id in fields. The click listener
 * later reads those fields and builds the extras for the next screen. getCurrentDayTimeInMillions
 * turns the stored date into that day at the current clock time.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmelio.babycare.provider.AddEventAdapter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.util.Log;

import java.util.Calendar;

public class AddEventActivity extends Activity {
	final private static int ADD_EVENT = 0;
	private ListView listview;
	private Calendar mCurrentDateCalendar;
	private int mBabyID;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listview = new ListView(this);
		mCurrentDateCalendar = Calendar.getInstance();
		Bundle b = getIntent().getExtras();
		// A missing StartDate falls back to now, so the list then adds events for today.
		long startDate = b.getLong("StartDate", System.currentTimeMillis());
		boolean addAll = b.getBoolean("AddAll", false);
		// A missing baby id falls back to 1.
		mBabyID = b.getInt(BabyCarePlus.BABY_ID, 1);
		mCurrentDateCalendar.setTimeInMillis(startDate);

		super.setContentView(listview);

		// The adapter decides which rows appear from addAll, and the click switch below maps
		// positions by that row order, so both must list event kinds in the same sequence.
		AddEventAdapter adapter = new AddEventAdapter(AddEventActivity.this,
				addAll);

		listview.setAdapter(adapter);
		listview.setOnItemClickListener(mOnItemClickListener);
		Log.e("");
	}

	/* 設置 ListView 監聽事件 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Every target screen gets the same extras; only the class set in the switch differs.
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putInt("activityId", 2);
			b.putInt(BabyCarePlus.BABY_ID, mBabyID);
			b.putBoolean(BabyCarePlus.IS_UPDATE, false);
			b.putInt("addcategorytype", 0);
			b.putLong("StartDate",
					getCurrentDayTimeInMillions(mCurrentDateCalendar
							.getTimeInMillis()));
			intent.putExtras(b);
			// Each position from 0 to 14 picks one screen; any other position sets no class on the
			// intent.
			switch (position) {
			case 0:
				intent.setClass(AddEventActivity.this, BreastActivity.class);
				break;
			case 1:
				intent.setClass(AddEventActivity.this, BottleActivity.class);
				break;
			case 2:
				intent.setClass(AddEventActivity.this, SolidActivity.class);
				break;
			case 3:
				intent.setClass(AddEventActivity.this, SleepActivity.class);
				break;
			case 4:
				intent.setClass(AddEventActivity.this, DiaperActivity.class);
				break;
			case 5:
				intent.setClass(AddEventActivity.this, MedicineActivity.class);
				break;
			case 6:
				intent.setClass(AddEventActivity.this,
						VaccinationActivity.class);
				break;
			case 7:
				intent.setClass(AddEventActivity.this,
						PumpingMilkActivity.class);
				break;
			case 8:
				intent.setClass(AddEventActivity.this, MoodActivity.class);
				break;
			case 9:
				intent.setClass(AddEventActivity.this, HealthActivity.class);
				break;
			case 10:
				intent.setClass(AddEventActivity.this, HygieneActivity.class);
				break;
			case 11:
				intent.setClass(AddEventActivity.this, OtherActivity.class);
				break;
			case 12:
				/*
				 * 判斷 AddPhoto 是否為新拍攝照片的旗標
				 */
				SharedPreferences.Editor saveTemporary = getSharedPreferences(
						"savePhotoTemporary", Context.MODE_PRIVATE).edit();
				// Resetting the flag before AddPhoto opens means AddPhoto starts with no fresh
				// photo pending; commit writes it synchronously, so the value is stored before
				// startActivity runs.
				saveTemporary.putBoolean("isFreshPhoto", false);
				saveTemporary.commit();
				intent.setClass(AddEventActivity.this, AddPhoto.class);
				break;
			case 13:
				intent.setClass(AddEventActivity.this, AddRecorder.class);
				break;
			case 14:
				intent.setClass(AddEventActivity.this, TeethActivity.class);
				break;

			}
			startActivity(intent);

		}
	};

	protected void onPause() {
		super.onPause();

	}

	protected void onResume() {
		super.onResume();
	}

	/*
	 * Returns the day of the given time combined with the current time of day.
	 */
	public static long getCurrentDayTimeInMillions(long millis) {
		// Only hour, minute and second are copied; milliseconds stay from millis. For example, day
		// D at 08:00:00.250 with the clock at 14:30:12 gives day D at 14:30:12.250.
		Calendar changeDate = Calendar.getInstance();
		changeDate.setTimeInMillis(millis);
		Calendar nowTime = Calendar.getInstance();
		nowTime.setTimeInMillis(System.currentTimeMillis());
		// Setting the clock fields on a calendar built from millis keeps that calendar's year,
		// month and day.
		changeDate.set(Calendar.HOUR_OF_DAY,
				nowTime.get(Calendar.HOUR_OF_DAY));
		changeDate.set(Calendar.MINUTE, nowTime.get(Calendar.MINUTE));
		changeDate.set(Calendar.SECOND, nowTime.get(Calendar.SECOND));
		return changeDate.getTimeInMillis();
	}
}
