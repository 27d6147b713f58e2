package com.telmelio.babycare.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.text.Format;
import java.util.Date;

/**
 * The baby's twenty milk teeth as two arches, upper and lower, in the order of R.array.teeth_names
 * (teeth records store that position + 1 as their subtype). Each tooth is coloured by its kind;
 * a tooth no record names yet stays grey. Under the arches, the teeth that came through, each
 * with the date of its first record.
 */
public class TeethChartActivity extends AppCompatActivity {

	private static final int TEETH_COUNT = 20;
	/** Colour of the teeth of each place in an arch, from one end to the other. */
	private static final int[] KIND_BACKGROUND = {R.drawable.teeth_chart_silvery, R.drawable.teeth_chart_sagegreen,
			R.drawable.teeth_chart_brown, R.drawable.teeth_chart_pink, R.drawable.teeth_chart_blue,
			R.drawable.teeth_chart_blue, R.drawable.teeth_chart_pink, R.drawable.teeth_chart_brown,
			R.drawable.teeth_chart_sagegreen, R.drawable.teeth_chart_silvery};

	private DataCenter mDataCenter;
	private int mBabyID;
	private int mBabySkin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teeth_chart);
		SharedPreferences saveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE);
		mBabyID = saveData.getInt(BabyCarePlus.BABY_ID, 1);
		mBabySkin = saveData.getInt(mBabyID + "", 0);
		mDataCenter = new DataCenter(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.teeth);
		ThemeSettings.setActionBarBackgroundColor(getSupportActionBar(), mBabySkin, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDataCenter.openDataBase();
		showTeeth();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDataCenter.closeDataBase();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showTeeth() {
		final String[] names = getResources().getStringArray(R.array.teeth_names);
		// The first record of each tooth is the day it came through; 0 means none yet.
		final long[] firstSeen = new long[TEETH_COUNT];
		for (Event event : mDataCenter.getAllEventButPhotoAndRecordForShare(mBabyID, 0, System.currentTimeMillis())) {
			int tooth = event.getSubType() - 1;
			if (event.getEventType() == EnumManager.EventType.TEETH && tooth >= 0 && tooth < TEETH_COUNT
					&& (firstSeen[tooth] == 0 || event.getStartTime() < firstSeen[tooth])) {
				firstSeen[tooth] = event.getStartTime();
			}
		}
		final Format dateFormat = TimeFormatter.getSystemDateFormat(this);
		LinearLayout upper = (LinearLayout) findViewById(R.id.teeth_upper_row);
		LinearLayout lower = (LinearLayout) findViewById(R.id.teeth_lower_row);
		LinearLayout list = (LinearLayout) findViewById(R.id.teeth_chart_list);
		upper.removeAllViews();
		lower.removeAllViews();
		list.removeAllViews();
		int count = 0;
		for (int i = 0; i < TEETH_COUNT; i++) {
			final int tooth = i;
			TextView cell = new TextView(this);
			cell.setText(String.valueOf(i + 1));
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.teeth_index_size));
			cell.setPadding(0, 16, 0, 16);
			cell.setBackgroundResource(firstSeen[i] != 0 ? KIND_BACKGROUND[i % 10] : R.drawable.teeth_chart_text_background);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(TeethChartActivity.this, names[tooth] + ": " + (firstSeen[tooth] != 0
							? dateFormat.format(new Date(firstSeen[tooth])) : getString(R.string.teeth_chart_not_yet)),
							Toast.LENGTH_SHORT).show();
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			params.setMargins(2, 2, 2, 2);
			// The upper arch reads from its right end; the lower one goes back from its left end,
			// so both arches are seen as from the front.
			if (i < 10) {
				upper.addView(cell, params);
			} else {
				lower.addView(cell, 0, params);
			}
			if (firstSeen[i] != 0) {
				count++;
			}
		}
		// Teeth that came through, oldest first.
		boolean[] listed = new boolean[TEETH_COUNT];
		for (int n = 0; n < count; n++) {
			int first = -1;
			for (int i = 0; i < TEETH_COUNT; i++) {
				if (firstSeen[i] != 0 && !listed[i] && (first == -1 || firstSeen[i] < firstSeen[first])) {
					first = i;
				}
			}
			listed[first] = true;
			TextView row = new TextView(this);
			row.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.teeth_text_size));
			row.setText(dateFormat.format(new Date(firstSeen[first])) + "  " + (first + 1) + ". " + names[first]);
			ThemeSettings.setTextColor(row, mBabySkin);
			list.addView(row);
		}
		TextView summary = (TextView) findViewById(R.id.teeth_chart_summary);
		summary.setText(getString(R.string.teeth_chart_summary, count, TEETH_COUNT));
		ThemeSettings.setTextColor(summary, mBabySkin);
	}
}
