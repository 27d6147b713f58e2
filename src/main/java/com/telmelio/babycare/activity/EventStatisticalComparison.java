/*
 * Shows the selected baby's statistics for today beside averages over the last seven days: solid
 * feeding, breast and bottle feeds, sleep, diapers, pumping and baths. onCreate binds the views
 * and builds the baby spinner. onResume opens the database, fills every text view through
 * showStatistic, and themes the screen; onPause closes the database. Each statistics method fills
 * a localized format string whose output is divided by "-", and showStatistic reads fixed array
 * indices from the result. The current baby lives in shared preferences under
 * BabyCarePlus.BABY_ID; choosing another baby in the spinner rewrites it and relaunches this
 * activity.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.provider.ActionBarSpinnerAdapter;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.CurrentDayStatistics;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.EventStatusInfo;
import com.telmelio.babycare.provider.Events;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.Log;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class EventStatisticalComparison extends AppCompatActivity{

	EventStatusInfo[] eventStatusInfo;
	/**
	 * Static, so the static restart helper and every instance share the handle; it is assigned in
	 * onCreate before any other method reads it.
	 */
	private static SharedPreferences sharePreSaveData;
	TextView eventsInfoStatistics;
	private Button btShowBreastChart, btShowBottleChart, 
	btShowFeedChart, btShowDiaperChart, btShowSleepChart, btnShowPumpingMilkChart;
	private Button btnCalculator, btn_Schedule;
	private TextView solidTimesToday, solidAmountAvg, sleepTimes, sleepTimesAvg, diaperTimes,
	otherTimes, totalAmountToday, totalSleepToday, longestSleepToday,
	solidTimesLatest, solidAmountAvgLastest, diaperTimesLatest, otherTimesLatest,
	totalAmountLastest, totalSleepLastest, longestSleepLastest, textViewLastDays,
	bfTimesToday, bfTimesLatest, bfAmountAvg, textViewToday, 
	bfAmountAvgLastest, totalbfAmountToday, totalbfAmountLastest,
	bottleTimesToday, bottleAmountAvg, totalbottleAmountToday, bottleTimesLatest,
	bottleAmountAvgLastest, totalbottleAmountLastest, pumpingMilkTimesToday, 
	pumpingMilkAmountAvg, pumpingMilktotalAmountToday, pumpingMilkTimesLatest, 
	pumpingMilkAmountAvgLastest, pumpingMilktotalAmountLastest;
	private TextView pooToday, peeToday, pooLatest, peeLatest, sleep_amount_avg,
	sleepAmountAvgLastest;
	private View viewlineFirst, viewlineBottle,viewlineBreast, 
	viewlineSolid, viewlineForth;
	/**
	 * Indexes into EnumManager.LiquidUnit.values() and EnumManager.SolidUnit.values(); they are
	 * refreshed from preferences at the start of showStatistic.
	 */
	int feedUnitType, solidUnitType;
	private ScrollView mScrollView;
	private BabyInfo mBabyInfo;
	private BabyCarePlus mBabyCarePlus;
	private DataCenter dataCenter;
	private String mImgUri;
	/**
	 * Re-read from preferences in several methods, while babyID is the value the statistics
	 * queries use.
	 */
	private int mBabyID;
	private int mBabySkin;
	private int babyID;
	private int babySkin;
	private boolean mIsChangeBaby = false;

	private ActionBarSpinnerAdapter actionBarSpinnerAdapter;
	/**
	 * Baby IDs in spinner order, so a zero-based navigation position maps to an ID with ids.get
	 * and back with ids.indexOf.
	 */
	private ArrayList<Integer> ids;
	/**
	 * -1 means no in-range spinner selection has been seen yet; the navigation listener uses it to
	 * ignore the first one.
	 */
	private int mPosition = -1;

	@Override
	public void onBackPressed() {
		// The default back handling runs first; the flag set when a different baby is chosen then
		// decides whether the main screen is launched again for that baby.
		super.onBackPressed();
		mIsChangeBaby = sharePreSaveData.getBoolean("is_changed_baby", false);
		if(mIsChangeBaby == true) {
			Intent intent = new Intent(EventStatisticalComparison.this, BabyCareMain.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Finishes every non-null activity tracked in ThemeSettings.activityList and then empties the
	 * list, so the app is rebuilt for the newly chosen baby.
	 */
	public static void restartBabyCareMain() {
		int size = ThemeSettings.activityList.size();
		for(int i = 0 ; i < size ; i ++) {
			if(ThemeSettings.activityList.get(i) != null) {
				((Activity) ThemeSettings.activityList.get(i)).finish();
			}
		}
		ThemeSettings.activityList.clear();
	}

	private void restartActivity() {
		Intent intent = new Intent();
		intent.setClass(EventStatisticalComparison.this, EventStatisticalComparison.class);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate and setContentView so the inflated layout picks up the
		// baby's theme.
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		sharePreSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);

		// Launches without extras make extras null, and getInt then throws into the empty catch,
		// so only widget launches reach the preference write.
		try {
			int widgetID = extras.getInt("appWidgetId", -1);
			// A widget stores its baby under a key suffixed with its widget ID; when one is found
			// it is committed as the current baby before babyID is read below.
			int mWidgetBabyID = sharePreSaveData.getInt("TheSelectedBabyIDToWidget" + widgetID, -1);
			if(mWidgetBabyID != -1) {
				SharedPreferences.Editor editor = sharePreSaveData.edit();
				editor.putInt(BabyCarePlus.BABY_ID, mWidgetBabyID);
				editor.commit();
			}
		}catch (Exception e) {
		}

		mBabyCarePlus = (BabyCarePlus) getApplicationContext();
		setContentView(R.layout.baby_eventinfo_statistics);

		// Must follow setContentView, since every findViewById in initialView resolves against
		// that layout.
		initialView();
		babyID = sharePreSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		dataCenter = new DataCenter(this);

		// The skin for a baby is stored under the baby ID as a string, defaulting to 0.
		babySkin = sharePreSaveData.getInt(String.valueOf(babyID), 0);
		initViewLineValues();
		setListeners();
		dataCenter = new DataCenter(this);
		initActionBar();
	}

	private void initActionBar() {
		// The adapter starts with an empty list; the spinner entries are supplied by the adapter
		// itself.
		actionBarSpinnerAdapter = new ActionBarSpinnerAdapter(this, new ArrayList<>());

		ActionBar ab = getSupportActionBar();
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		ab.setDisplayUseLogoEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		ab.setHomeButtonEnabled(true);

		ThemeSettings.setActionBarBackgroundColor(ab, babySkin, this);

		getSupportActionBar().setListNavigationCallbacks(actionBarSpinnerAdapter,
				new ActionBarNavigationItemSelected());

		// Baby IDs from the database, in the order the spinner lists them.
		ids = dataCenter.getAllBabyIDs();

		// A baby ID of 0 means no baby is selected, so the first entry and the default icon are
		// used.
		if (babyID != 0) {
			getSupportActionBar().setSelectedNavigationItem(ids.indexOf(babyID));
			changeBabyIcon(babyID);
		} else {
			getSupportActionBar().setSelectedNavigationItem(0);
			changeBabyIcon(0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refreshes the spinner rows after a rotation or other configuration change.
		actionBarSpinnerAdapter.notifyDataSetChanged();
	}

	public class ActionBarNavigationItemSelected implements ActionBar.OnNavigationListener {
		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			mBabyID = sharePreSaveData.getInt(BabyCarePlus.BABY_ID, 1);
			int lastBabyCountInDataBase = dataCenter.getAllBabyInfo().size();
			// Converted to a one-based position so it can be compared directly with the baby
			// count.
			itemPosition = itemPosition + 1;
			Bundle bundle = new Bundle();

			// entries after the baby list open the add / edit baby screens
			if (itemPosition > lastBabyCountInDataBase) {
				// With no baby selected the count is treated as 1, so the first entry only shows
				// the no-baby toast and the add and edit entries move to positions 2 and 3.
				if (mBabyID == 0) {
					lastBabyCountInDataBase = 1;
					if (itemPosition == lastBabyCountInDataBase) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_baby), Toast.LENGTH_SHORT).show();
					}
				}

				if (itemPosition == lastBabyCountInDataBase + 1) {
					Intent intent = new Intent(EventStatisticalComparison.this,
							BabyInfoEdit.class);
					bundle.putBoolean(BabyCarePlus.IS_UPDATE, false);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (itemPosition == lastBabyCountInDataBase + 2) {
					Intent intent = new Intent(EventStatisticalComparison.this,
							BabyInfoEdit.class);
					SharedPreferences.Editor editor =
							sharePreSaveData.edit();
					// The flag is cleared before the edit screen opens so that screen starts with
					// the stored image setting reset.
					editor.putBoolean("isDrop_image_uri", false);
					editor.commit();
					intent.putExtra(BabyCarePlus.IS_UPDATE, true);
					intent.putExtra(BabyCarePlus.BABY_ID, mBabyID);
					// Editing needs a real baby; with ID 0 only the no-baby toast is shown.
					if (mBabyID != 0) {
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_baby), Toast.LENGTH_SHORT).show();
					}
				}

				// The selection moves back to the current baby so an add or edit entry does not
				// stay shown as selected.
				if (mBabyID != 0) {
					getSupportActionBar().setSelectedNavigationItem(ids.indexOf(mBabyID));
				} else {
					getSupportActionBar().setSelectedNavigationItem(0);
				}
			} else {
				// The first in-range callback only records its position and returns without
				// switching babies; later ones act.
				if (mPosition == -1) {
					mPosition = itemPosition;
					return false;
				}

				// Choosing the baby already selected only refreshes the icon and does not relaunch
				// anything.
				if (mBabyID == ids.get(itemPosition - 1)) {
					changeBabyIcon(ids.get(itemPosition - 1));
					return false;
				} else {
					// Tracked activities are finished first, then the new ID and the changed flag
					// are committed, then a fresh instance of this screen is started;
					// onBackPressed reads that flag later.
					restartBabyCareMain();
					changeBabyIcon(ids.get(itemPosition - 1));
					SharedPreferences.Editor editor =
							sharePreSaveData.edit();
					editor.putInt(BabyCarePlus.BABY_ID, ids.get(itemPosition - 1));
					editor.putBoolean("is_changed_baby", true);
					editor.commit();
					Intent intent = new Intent();
					intent.setClass(EventStatisticalComparison.this, EventStatisticalComparison.class);
					startActivity(intent);
				}
			}

			Log.i("ActionBar Navigation on click", "" + (itemPosition - 1));
			return false;
		}
	}

	public void changeBabyIcon(int babyId) {
		// The baby's stored image path is used only when the file exists; a missing baby, a
		// missing file or any exception while checking all leave mImgUri null.
		if (babyId != 0) {
			mBabyInfo = dataCenter.getBabyInfoByID(babyId);

			try {
				File file = new File(mBabyInfo.getImgUri());
				if (file.exists()) {
					mImgUri = mBabyInfo.getImgUri();
				} else {
					mImgUri = null;
				}
			} catch (Exception e) {
				mImgUri = null;
			}
		} else {
			mImgUri = null;
		}
		Bitmap bitmap = actionBarSpinnerAdapter.getBabyImage(mImgUri);
		// The one-argument BitmapDrawable constructor is deprecated, hence the suppression.
		@SuppressWarnings("deprecation")
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		getSupportActionBar().setIcon(bd);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// Elapsed time for the whole refresh is measured and logged below.
		long startTime = System.currentTimeMillis();
		super.onResume();
		// Every statistics query in this method runs after this call; onPause closes the database
		// again.
		dataCenter.openDataBase();
		showStatistic();
		dataCenter.getLatestLifeRecords(babyID);
		dataCenter.getBabyInfoByID(babyID);

		initViewLineValues();
		long createTime = System.currentTimeMillis() - startTime;
		Log.v("EventStatisticalComparisioncreateTime:"+createTime);
		TextView babyInfoDay = (TextView) findViewById(R.id.baby_day);
		Calendar c = Calendar.getInstance();
		// The baby's birth date is the start of the age calculation shown in the baby_day view as
		// HTML.
		c.setTimeInMillis(dataCenter.getBabyInfoByID(babyID).getBirthDate());
		Calendar currentDay = Calendar.getInstance();
		String babyInfoDayText = PublicFunction.getBabyAgeInfo(
				1, this, c, currentDay, 2);
		babyInfoDay.setText(Html.fromHtml(babyInfoDayText));


		// With at least one baby, the ID and skin are re-read from preferences and the
		// application's cached event infos are reloaded; with none, the default skin 0 is used.
		if (dataCenter.getBabyCount() > 0) {
			babyID = sharePreSaveData.getInt(BabyCarePlus.BABY_ID, 1);
			babySkin = sharePreSaveData.getInt(String.valueOf(babyID), 0);
			mBabyInfo = dataCenter.getBabyInfoByID(babyID);

			mBabyCarePlus.clear();
			mBabyCarePlus.loadEventInfos();
		} else {
			babyID = sharePreSaveData.getInt(BabyCarePlus.BABY_ID, 1);
			babySkin = 0;
		}

		// Theming runs last so it uses the baby ID and skin just read from preferences.
		setViewBackground();
		setTextViewColor();
	}

	private void setViewBackground() {
		// The skin is looked up under the current baby ID as a string and applied to all eight
		// buttons.
		mBabyID = sharePreSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		mBabySkin = sharePreSaveData.getInt("" + mBabyID, 0);

		ThemeSettings.setButtonBackgroundColor(mBabySkin, btShowBreastChart);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, btShowBottleChart);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, btShowFeedChart);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, btn_Schedule);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, btShowSleepChart);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, btShowDiaperChart);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, btnCalculator);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, btnShowPumpingMilkChart);
	}

	private void setTextViewColor() {
		mBabyID = sharePreSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		mBabySkin = sharePreSaveData.getInt("" + mBabyID, 0);

		ThemeSettings.setTextColor(pumpingMilkTimesToday, mBabySkin);
		ThemeSettings.setTextColor(solidTimesToday, mBabySkin);
		ThemeSettings.setTextColor(solidAmountAvg, mBabySkin);
		ThemeSettings.setTextColor(solidTimesLatest, mBabySkin);
		ThemeSettings.setTextColor(solidAmountAvgLastest, mBabySkin);
		ThemeSettings.setTextColor(sleepTimes, mBabySkin);
		ThemeSettings.setTextColor(sleep_amount_avg, mBabySkin);
		ThemeSettings.setTextColor(sleepTimesAvg, mBabySkin);
		ThemeSettings.setTextColor(sleepAmountAvgLastest, mBabySkin);
		ThemeSettings.setTextColor(diaperTimes, mBabySkin);
		ThemeSettings.setTextColor(pooToday, mBabySkin);
		ThemeSettings.setTextColor(peeToday, mBabySkin);
		ThemeSettings.setTextColor(diaperTimesLatest, mBabySkin);
		ThemeSettings.setTextColor(pooLatest, mBabySkin);
		ThemeSettings.setTextColor(peeLatest, mBabySkin);
		ThemeSettings.setTextColor(otherTimes, mBabySkin);
		ThemeSettings.setTextColor(otherTimesLatest, mBabySkin);
		ThemeSettings.setTextColor(totalAmountToday, mBabySkin);
		ThemeSettings.setTextColor(totalAmountLastest, mBabySkin);
		ThemeSettings.setTextColor(totalSleepLastest, mBabySkin);
		ThemeSettings.setTextColor(totalSleepToday, mBabySkin);

		ThemeSettings.setTextColor(bfTimesToday, mBabySkin);
		ThemeSettings.setTextColor(bfTimesLatest, mBabySkin);
		ThemeSettings.setTextColor(bfAmountAvg, mBabySkin);
		ThemeSettings.setTextColor(totalbfAmountToday, mBabySkin);
		ThemeSettings.setTextColor(bfAmountAvgLastest, mBabySkin);
		ThemeSettings.setTextColor(totalbfAmountLastest, mBabySkin);
		ThemeSettings.setTextColor(bottleTimesToday, mBabySkin);
		ThemeSettings.setTextColor(bottleAmountAvg, mBabySkin);
		ThemeSettings.setTextColor(totalbottleAmountToday, mBabySkin);
		ThemeSettings.setTextColor(bottleTimesLatest, mBabySkin);
		ThemeSettings.setTextColor(bottleAmountAvgLastest, mBabySkin);
		ThemeSettings.setTextColor(totalbottleAmountLastest, mBabySkin);
		ThemeSettings.setTextColor(pumpingMilkTimesToday, mBabySkin);
		ThemeSettings.setTextColor(pumpingMilkAmountAvg, mBabySkin);
		ThemeSettings.setTextColor(pumpingMilktotalAmountToday, mBabySkin);
		ThemeSettings.setTextColor(pumpingMilkTimesLatest, mBabySkin);
		ThemeSettings.setTextColor(pumpingMilkAmountAvgLastest, mBabySkin);
		ThemeSettings.setTextColor(pumpingMilktotalAmountLastest, mBabySkin);
		ThemeSettings.setTextColor(longestSleepToday, mBabySkin);
		ThemeSettings.setTextColor(longestSleepLastest, mBabySkin);
		ThemeSettings.setTextColor(textViewLastDays, mBabySkin);
		ThemeSettings.setTextColor(textViewToday, mBabySkin);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with openDataBase in onResume.
		dataCenter.closeDataBase();
	}

	/**
	 * Neither override calls super, so the framework does not save or restore view state; each
	 * value shown is rebuilt in onResume.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * All six chart buttons share showEventChart, which tells them apart by view ID.
	 */
	private void setListeners() {
		btShowBreastChart.setOnClickListener(showEventChart);
		btShowBottleChart.setOnClickListener(showEventChart);
		btShowFeedChart.setOnClickListener(showEventChart);
		btShowSleepChart.setOnClickListener(showEventChart);
		btShowDiaperChart.setOnClickListener(showEventChart);
		btnShowPumpingMilkChart.setOnClickListener(showEventChart);

		btnCalculator.setOnClickListener(calculatorListener);
		btn_Schedule.setOnClickListener(scheduleListener);
	}
	
	/**
	 * Colors the five divider lines for babySkin; it runs in onCreate and again in onResume.
	 */
	private void initViewLineValues() {
		viewlineFirst.setBackgroundDrawable(ThemeSettings.setViewLineColor(babySkin, getBaseContext()));
		viewlineBottle.setBackgroundDrawable(ThemeSettings.setViewLineColor(babySkin, getBaseContext()));
		viewlineBreast.setBackgroundDrawable(ThemeSettings.setViewLineColor(babySkin, getBaseContext()));
		viewlineSolid.setBackgroundDrawable(ThemeSettings.setViewLineColor(babySkin, getBaseContext()));
		viewlineForth.setBackgroundDrawable(ThemeSettings.setViewLineColor(babySkin, getBaseContext()));
	}

	OnClickListener showEventChart = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(EventStatisticalComparison.this, EventStatisticalCharts.class);
			// Maps each button to a chart type code: breast 0, bottle 1, feed amount 2, diaper 3,
			// nap 4, pumping 5. A view not listed here opens the chart with no type extra.
			switch (v.getId()) {
			case R.id.btn_show_breast:
				intent.putExtra("showEventType", 0);
				break;

			case R.id.btn_show_bottle:
				intent.putExtra("showEventType", 1);
				break;

			case R.id.btn_show_feed_amount:
				intent.putExtra("showEventType", 2);
				break;

			case R.id.btn_show_nap:
				intent.putExtra("showEventType", 4);
				break;

			case R.id.btn_show_diaper:
				intent.putExtra("showEventType", 3);
				break;

			case R.id.btn_show_pumping_milk:
				intent.putExtra("showEventType", 5);
				break;
			}
			startActivity(intent);
		}
	};

	/**
	 * The solid fields are bound to the feed_* view IDs, and the breast, bottle, pumping and
	 * divider views are bound in separate groups below.
	 */
	private void initialView() {
		mScrollView = (ScrollView) findViewById(R.id.baby_eventinfo_scroll_view);
		solidTimesToday = (TextView) findViewById(R.id.feed_times_today);
		solidAmountAvg = (TextView) findViewById(R.id.feed_amount_avg);
		solidTimesLatest = (TextView) findViewById(R.id.feed_times_lastest);
		solidAmountAvgLastest = (TextView) findViewById(R.id.feed_amount_avg_lastest);
		sleepTimes = (TextView) findViewById(R.id.sleep_times);
		sleep_amount_avg = (TextView) findViewById(R.id.sleep_amount_avg);
		sleepTimesAvg = (TextView)findViewById(R.id.sleep_times_avg);
		sleepAmountAvgLastest = (TextView) findViewById(R.id.sleep_amount_avg_lastest);
		diaperTimes = (TextView) findViewById(R.id.diaper_times_avg);
		pooToday = (TextView) findViewById(R.id.poo_times);
		peeToday = (TextView) findViewById(R.id.pee_times);
		diaperTimesLatest = (TextView) findViewById(R.id.diaper_times_lastest);
		pooLatest = (TextView) findViewById(R.id.poo_times_avg_lastest);
		peeLatest = (TextView) findViewById(R.id.pee_times_avg_lastest);
		otherTimes = (TextView) findViewById(R.id.other_times);
		otherTimesLatest = (TextView) findViewById(R.id.other_times_avg_lastest);
		totalAmountToday = (TextView) findViewById(R.id.total_feed_amount_today);
		totalAmountLastest = (TextView) findViewById(R.id.total_feed_amount_latest);
		totalSleepToday = (TextView) findViewById(R.id.total_sleep_duration_today);
		totalSleepLastest = (TextView) findViewById(R.id.total_sleep_duration_lastest);
		longestSleepToday = (TextView) findViewById(R.id.sleep_longest_time);
		longestSleepLastest = (TextView) findViewById(R.id.sleep_longest_time_lastest);
		btShowBreastChart = (Button) findViewById(R.id.btn_show_breast);

		bfTimesToday = (TextView) findViewById(R.id.bf_times_today);
		bfAmountAvg = (TextView) findViewById(R.id.bf_amount_avg);
		totalbfAmountToday = (TextView) findViewById(R.id.total_bf_amount_today);
		bfTimesLatest = (TextView) findViewById(R.id.bf_times_lastest);
		bfAmountAvgLastest = (TextView) findViewById(R.id.bf_amount_avg_lastest);
		totalbfAmountLastest = (TextView) findViewById(R.id.total_bf_amount_latest);
		btShowBottleChart = (Button) findViewById(R.id.btn_show_bottle);

		bottleTimesToday = (TextView) findViewById(R.id.bottle_times_today);
		bottleAmountAvg = (TextView) findViewById(R.id.bottle_amount_avg);
		totalbottleAmountToday = (TextView) findViewById(R.id.bottle_amount_total);
		bottleTimesLatest = (TextView) findViewById(R.id.bottle_times_lastest);
		bottleAmountAvgLastest = (TextView) findViewById(R.id.bottle_amount_avg_lastest);
		totalbottleAmountLastest = (TextView) findViewById(R.id.bottle_amount_total_lastest);
		viewlineFirst = (View) findViewById(R.id.view_line_first);
		viewlineBottle = (View) findViewById(R.id.view_line_bottle);
		viewlineBreast = (View) findViewById(R.id.view_line_breast);
		viewlineSolid = (View) findViewById(R.id.view_line_solid);
		viewlineForth = (View) findViewById(R.id.view_line_forth);

		btShowFeedChart = (Button) findViewById(R.id.btn_show_feed_amount);
		btShowDiaperChart = (Button) findViewById(R.id.btn_show_diaper);
		btShowSleepChart = (Button) findViewById(R.id.btn_show_nap);

		pumpingMilkTimesToday = (TextView) findViewById(R.id.txt_pumping_times_today);
		pumpingMilkAmountAvg = (TextView) findViewById(R.id.txt_pumping_avg_today);
		pumpingMilktotalAmountToday = (TextView) findViewById(R.id.txt_pumping_total_today);
		pumpingMilkTimesLatest = (TextView) findViewById(R.id.txt_pumping_times_lastest);
		pumpingMilkAmountAvgLastest = (TextView) findViewById(R.id.txt_pumping_avg_lastest);
		pumpingMilktotalAmountLastest = (TextView) findViewById(R.id.txt_pumping_total_lastest);
		btnCalculator = (Button)findViewById(R.id.btn_statistics_pumping_milk_calculator);
		btnShowPumpingMilkChart = (Button) findViewById(R.id.btn_show_pumping_milk);
		btn_Schedule = (Button)findViewById(R.id.btn_schedular);
		
		textViewToday = (TextView)findViewById(R.id.textview_today);
		textViewLastDays = (TextView)findViewById(R.id.textview_lastdays);
	}

	private void showStatistic() {
		// The unit types are read first because the statistics methods called below format amounts
		// with them.
		feedUnitType = sharePreSaveData.getInt("feed_unit", 0);
		solidUnitType = sharePreSaveData.getInt("solid_unit", 0);

		String[] statsToday = getEventToday();
		String[] statslastest = getEventLast7Days();
		// Index layout the code relies on for both arrays: solid feeding 0 to 2, sleep 3 to 6,
		// diaper 7 to 9, pumping 10 to 12, bath 13.
		solidTimesToday.setText(Html.fromHtml(statsToday[0]));
		solidAmountAvg.setText(Html.fromHtml(statsToday[1]));
		totalAmountToday.setText(Html.fromHtml(statsToday[2]));
		solidTimesLatest.setText(Html.fromHtml(statslastest[0]));
		solidAmountAvgLastest.setText(Html.fromHtml(statslastest[1]));
		totalAmountLastest.setText(Html.fromHtml(statslastest[2]));

		// The breast array holds six segments: breast count, per-feed value and total at 0 to 2,
		// then the matching bottle values at 3 to 5; each gets two leading spaces.
		String[] statsBFToday = getBFToday();
		bfTimesToday.setText(Html.fromHtml("  " + statsBFToday[0]));
		bfAmountAvg.setText(Html.fromHtml("  " + statsBFToday[1]));
		totalbfAmountToday.setText(Html.fromHtml("  " + statsBFToday[2]));

		String[] statsBFLatest = getBFLatest();
		bfTimesLatest.setText(Html.fromHtml("  " + statsBFLatest[0]));
		bfAmountAvgLastest.setText(Html.fromHtml("  " + statsBFLatest[1]));
		totalbfAmountLastest.setText(Html.fromHtml("  " + statsBFLatest[2]));

		bottleTimesToday.setText(Html.fromHtml("  " + statsBFToday[3]));
		bottleAmountAvg.setText(Html.fromHtml("  " + statsBFToday[4]));
		totalbottleAmountToday.setText(Html.fromHtml("  " + statsBFToday[5]));

		bottleTimesLatest.setText(Html.fromHtml("  " + statsBFLatest[3]));
		bottleAmountAvgLastest.setText(Html.fromHtml("  " + statsBFLatest[4]));
		totalbottleAmountLastest.setText(Html.fromHtml("  " + statsBFLatest[5]));

		sleepTimes.setText(Html.fromHtml(statsToday[3]));
		longestSleepToday.setText(Html.fromHtml(statsToday[4]));
		sleep_amount_avg.setText(Html.fromHtml(statsToday[5]));
		totalSleepToday.setText(Html.fromHtml(statsToday[6]));

		// Note the order in the seven-day array: longest sleep is at index 3 here, whereas today's
		// array has the sleep count at 3 and the longest sleep at 4.
		longestSleepLastest.setText(Html.fromHtml(statslastest[3]));
		sleepTimesAvg.setText(Html.fromHtml(statslastest[4]));
		sleepAmountAvgLastest.setText(Html.fromHtml(statslastest[5]));
		totalSleepLastest.setText(Html.fromHtml(statslastest[6]));

		diaperTimes.setText(Html.fromHtml(statsToday[7]));
		pooToday.setText(Html.fromHtml(statsToday[8]));
		peeToday.setText(Html.fromHtml(statsToday[9]));
		diaperTimesLatest.setText(Html.fromHtml(statslastest[7]));
		pooLatest.setText(Html.fromHtml(statslastest[8]));
		peeLatest.setText(Html.fromHtml(statslastest[9]));

		pumpingMilkTimesLatest.setText(Html.fromHtml(statslastest[10]));
		pumpingMilkAmountAvgLastest.setText(Html.fromHtml(statslastest[11]));
		pumpingMilktotalAmountLastest.setText(Html.fromHtml(statslastest[12]));	
		pumpingMilkTimesToday.setText(Html.fromHtml(statsToday[10]));
		pumpingMilkAmountAvg.setText(Html.fromHtml(statsToday[11]));
		pumpingMilktotalAmountToday.setText(Html.fromHtml(statsToday[12]));	

		otherTimes.setText(Html.fromHtml(statsToday[13]));
		otherTimesLatest.setText(Html.fromHtml(statslastest[13]));
	}

	private String[] getBFLatest() {
		// Midnight at the start of today; the elapsed time since then sets the query window.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		long timeInMillis, timeInMillis2;
		timeInMillis = System.currentTimeMillis();
		timeInMillis2 = midnight.getTimeInMillis();
		long difference = timeInMillis - timeInMillis2;
		// today so far plus the six days before it
		double[] feeds = dataCenter.getFeedsByTime(babyID, System.currentTimeMillis(),
				difference + 518400000L);
		// feeds[2] is a breast-feeding duration in milliseconds and feeds[3] its count; feeds[4]
		// is a bottle amount in millilitres and feeds[5] its count.
		float feedTimeFloat = (float) feeds[3];
		String everyInterval = "0.00";
		String everyAmount = "0.00";
		String totalAmount = "0.00";
		String statistics = "";
		// Example: 20 breast feeds totalling 10 hours give a daily count of 20/7 = 2.857, rounded
		// half-up to 2.9, a per-feed duration of 36000000/20 = 1800000 ms, and a daily duration of
		// 36000000/7 ms, each converted to minutes.
		if (feeds[3] > 0) { 
			feedTimeFloat = feedTimeFloat/7;
			everyInterval = String.valueOf(TimeFormatter.converMiliSecondsToMin((long) (feeds[2] / feeds[3])));
			everyAmount = String.valueOf(TimeFormatter.converMiliSecondsToMin((long) (feeds[2] / 7.0)));
			BigDecimal feedBig = new BigDecimal(feedTimeFloat);
			// BigDecimal rounds half-up to one decimal place so the daily count shows as, for
			// example, 2.9 rather than 2.857143.
			feedTimeFloat=feedBig.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			totalAmount = String.valueOf(feedTimeFloat);
			statistics = String.format(getString(R.string.bf_latest), totalAmount, everyInterval, everyAmount);
		} else {
			// With no breast feeds all three slots show 0.00, so the format still yields its full
			// set of "-" segments.
			statistics = String.format(getString(R.string.bf_latest), "0.00", "0.00", "0.00");
		}

		float feedbottleTimeFloat = (float) feeds[5];
		float feedbottleAmountFloat = (float) feeds[4];
		String everybottleInterval = "0.00";
		String everybottleAmount = "0.00";
		String totalbottleAmount = "0.00";
		String statistics1 = "";
		// The bottle values mirror the breast ones, but amounts go through getFeedingStr so they
		// are shown in the user's liquid unit with its suffix.
		if (feeds[5] > 0) {
			feedbottleTimeFloat = feedbottleTimeFloat/7;
			everybottleInterval = String.valueOf(
					getFeedingStr((float) (feeds[4] / feeds[5]),this,feedUnitType));
			everybottleAmount = String.valueOf(
					getFeedingStr(feedbottleAmountFloat/7,this, feedUnitType));
			BigDecimal feedBottleBig = new BigDecimal(feedbottleTimeFloat);
			feedbottleTimeFloat=feedBottleBig.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			totalbottleAmount = String.valueOf(feedbottleTimeFloat);
			statistics1 = String.format(getString(R.string.bottle_latest), totalbottleAmount, everybottleInterval, everybottleAmount);
		} else {
			// The zero placeholders get the unit suffix too, matching what getFeedingStr appends
			// when there is data.
			statistics1 = String.format(getString(R.string.bottle_latest), "0.00", "0.00"
					+ Events.getFeedUnit(EventStatisticalComparison.this,
							feedUnitType), "0.00"
							+ Events.getFeedUnit(EventStatisticalComparison.this, feedUnitType));
		}
		// The breast and bottle strings are joined before splitting, so the bottle values follow
		// the breast values in one array.
		String statistics2 = statistics + statistics1;
		return statistics2.split("-");
	}

	private String[] getBFToday() {		

		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		long timeInMillis, timeInMillis2;
		timeInMillis = System.currentTimeMillis();
		timeInMillis2 = midnight.getTimeInMillis();
		// This is the span from the start of today to now.
		long difference = timeInMillis - timeInMillis2;
		double[] feeds = dataCenter.getFeedsByTime(
				babyID, System.currentTimeMillis(), difference);

		String everyInterval = "0";
		String everyAmount= "0";
		String totalAmount = "0";
		String statistics = "";
		// Today's count is shown as a whole number; the per-feed value is feeds[2] divided by
		// feeds[3] and the total is feeds[2], both converted to minutes. For example, 4 feeds
		// totalling 3600000 ms give 900000 ms per feed.
		if (feeds[3] > 0) { 
			everyInterval = String.valueOf(TimeFormatter.converMiliSecondsToMin((long) (feeds[2] / feeds[3])));
			everyAmount =  String.valueOf(TimeFormatter.converMiliSecondsToMin((long) feeds[2]));
			totalAmount = String.valueOf((int) feeds[3]);
			statistics = String.format(getString(R.string.bf_today), 
					totalAmount, everyInterval, everyAmount);
		} else {
			statistics = String.format(getString(R.string.bf_today), "0", "0", "0");
		}

		float feedbottleAmountFloat = (float) feeds[4];
		String everybottleInterval = "0";
		String everybottleAmount = "0";
		String totalbottleAmount = "0";
		String statistics1 = "";
		// Bottle amounts are shown both per feed and in total through getFeedingStr in the user's
		// unit; the count is truncated to an int.
		if (feeds[5] > 0) {
			everybottleInterval = getFeedingStr(
					(float) (feeds[4] / feeds[5]),this,feedUnitType);
			everybottleAmount = getFeedingStr(feedbottleAmountFloat, this,feedUnitType);
			totalbottleAmount = String.valueOf((int) feeds[5]);
			statistics1 = String.format(getString(R.string.bottle_today), totalbottleAmount, everybottleInterval, everybottleAmount);
		} else {
			statistics1 = String.format(getString(R.string.bottle_today), "0", "0"
					+ Events.getFeedUnit(EventStatisticalComparison.this,
							feedUnitType), "0"
							+ Events.getFeedUnit(EventStatisticalComparison.this, feedUnitType));
		}

		String statistics2 = statistics + statistics1;
		String[] statisticsArray = statistics2.split("-");

		return statisticsArray;
	}
	private String[] getEventLast7Days() {
		// The window ends at 23:59 today; seconds and milliseconds keep their current values
		// because only the hour and minute are set.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 23);
		midnight.set(Calendar.MINUTE, 59);
		CurrentDayStatistics current = new CurrentDayStatistics(this, dataCenter, babyID);
		Calendar[] calendarArray = getTotalSleepDuration();
		// 604800000 ms is seven days, so each CurrentDayStatistics call covers the week ending
		// tonight.
		StringBuffer solid = current.solidStatisticsBuffer(solidUnitType, midnight, 604800000L);
		StringBuffer sleep = current.sleepStatisticsToday(feedUnitType, midnight, 604800000L, calendarArray[0], calendarArray[1]);
		StringBuffer diaper = current.diaperStatisticsToday(feedUnitType, midnight, 604800000L);		
		StringBuffer pumpingMilk = current.pumpingMilkStatisticsToday(feedUnitType, midnight, 604800000L);

		String statistics = "";
		// Each buffer is split on "-" to supply the format arguments, and the filled strings are
		// joined and split on "-" again into the array showStatistic indexes.
		statistics += String.format(getString(R.string.feeding_statistics_last), 
				(Object[]) solid.toString().split("-"));
		statistics += String.format(getString(R.string.sleep_statistics_last), 
				(Object[]) sleep.toString().split("-"));
		statistics += String.format(getString(R.string.diaper_statistics_last), 
				(Object[]) diaper.toString().split("-"));
		statistics += String.format(getString(R.string.pumping_milk_statistics_last), 
				(Object[]) pumpingMilk.toString().split("-"));
		// The bath average starts seven days before 23:59 today.
		statistics += String.format(getString(R.string.bath_last_day), geBathStatsLast7Day(midnight.getTimeInMillis() - 604800000L));


		return statistics.split("-");
	}

	public String[] getEventToday() {
		Calendar midnight = Calendar.getInstance();
		// Same 23:59 end point as the seven-day version, but with a 86400000 ms (one-day) window.
		midnight.set(Calendar.HOUR_OF_DAY, 23);
		midnight.set(Calendar.MINUTE, 59);
		Calendar[] calendarArray = getTotalSleepDuration();

		CurrentDayStatistics current = new CurrentDayStatistics(this, dataCenter, babyID);
		StringBuffer solidToday = current.solidStatisticsBuffer(solidUnitType, midnight, 86400000L);
		StringBuffer sleepToday = current.sleepStatisticsToday(feedUnitType, midnight, 86400000L, calendarArray[0], calendarArray[1]);
		StringBuffer diaperToday = current.diaperStatisticsToday(feedUnitType, midnight, 86400000L);
		StringBuffer pumpingMilk = current.pumpingMilkStatisticsToday(feedUnitType, midnight, 86400000L);
		// Looks back from 24 hours before 23:59 today; the text is "n/a" when no bath is found.
		String lastBath = getLastBath(midnight.getTimeInMillis() - 86400000L);

		String statistics = "";
		statistics += String.format(getString(R.string.feeding_statistics_today), 
				(Object[]) solidToday.toString().split("-"));
		statistics += String.format(getString(R.string.sleep_statistics_today), 
				(Object[]) sleepToday.toString().split("-"));
		statistics += String.format(getString(R.string.diaper_statistics_today), 
				(Object[]) diaperToday.toString().split("-"));
		statistics += String.format(getString(R.string.pumping_milk_statistics_today), 
				(Object[]) pumpingMilk.toString().split("-"));
		statistics += String.format(getString(R.string.bath_current_day), lastBath);

		return statistics.split("-");
	}

	/**
	 * Returns start and end calendars read from preferences, defaulting to 00:00 and 23:59 of
	 * today, with seconds and milliseconds left as they are now. Both the daily and the weekly
	 * sleep statistics receive these values.
	 */
	public Calendar[] getTotalSleepDuration() {
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(Calendar.HOUR_OF_DAY, 0);
		startCalendar.set(Calendar.MINUTE, 0);
		Calendar calendarStart = Calendar.getInstance();
		Calendar calendarEnd = Calendar.getInstance();
		calendarStart.setTimeInMillis(sharePreSaveData.getLong(
				"total_sleep_start_time", startCalendar.getTimeInMillis()));
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.set(Calendar.HOUR_OF_DAY, 23);
		endCalendar.set(Calendar.MINUTE, 59);

		calendarEnd.setTimeInMillis(sharePreSaveData.getLong(
				"total_sleep_end_time", endCalendar.getTimeInMillis()));
		Calendar[] calendarArray = new Calendar[] {calendarStart, calendarEnd};
		return calendarArray;
	}

	/**
	 * Averages the bath count over seven days to one decimal, rounded half-up; for example, 9
	 * baths give 9/7 = 1.2857, shown as 1.3. With no baths the text stays 0.0.
	 */
	private String geBathStatsLast7Day(long timeInMillis) {		
		int bathTimesLast7Day = dataCenter.getBathStatsLast7Day(babyID, timeInMillis);		
		String statistics = "0.0";		
		if (bathTimesLast7Day != 0) {
			float avg = (float)bathTimesLast7Day / 7;
			BigDecimal bathTimesAvg = new BigDecimal(avg);
			statistics = ""+bathTimesAvg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		}
		return statistics ;
	}
	private String getLastBath(long timeInMillis) {
		// A returned 0 means no bath was found; otherwise the time since that bath is formatted in
		// hours.
		long lastBath = dataCenter.getLastBathTime(babyID, timeInMillis);
		if (lastBath != 0) {			
			return TimeFormatter.converMiliSecondsToHour(System.currentTimeMillis() - lastBath);
		} else {			
			return "n/a";
		}
	}

	/**
	 * Converts a millilitre amount to the unit at position unitType in LiquidUnit, formats it with
	 * the pattern ##0.00, and appends the unit label; unitType must be a valid index or the array
	 * lookup throws.
	 */
	public static String getFeedingStr(float amount, Context context,int unitType) {
		return PublicFunction.formatDecimaltoPercent(
				Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML, EnumManager.LiquidUnit.values()[unitType], amount), "##0.00") + Events.getFeedUnit(context, unitType);
	}
	
	/**
	 * Same conversion for solid food, starting from grams and using the SolidUnit position and
	 * label.
	 */
	public static String getSolidFeedStr(float amount, Context context,int unitType, EnumManager.EventType type ) {
		return PublicFunction.formatDecimaltoPercent(
				Events.getSolidAmountByUnit(EnumManager.SolidUnit.G, EnumManager.SolidUnit.values()[unitType], amount), "##0.00") + Events.getSolidUnit(context, unitType);
	}

	/**
	 * Opens the milk calculator screen.
	 */
	OnClickListener calculatorListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(EventStatisticalComparison.this, MilkCalculator.class);
			startActivity(intent);
		}
	};

	/**
	 * Opens the schedule screen.
	 */
	OnClickListener scheduleListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(EventStatisticalComparison.this, Schedular.class);
			startActivity(intent);

		}
	};
}
