/*
 * Shows a feeding calculator for the baby chosen in shared preferences. It counts today's feeds
 * and a daily average from the database, then fills suggested per-feed milk amounts and a summary
 * note. onCreate resolves the baby (a widget extra can switch it), binds the views, opens
 * DataCenter and runs initialize. onResume reopens the database and reruns initialize, and onPause
 * closes it, so the queries run while the database is open. The calculate button replaces the
 * figures using the typed feed count, and reset restores the note from the stored average.
 */
package com.telmelio.babycare.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Events;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Description: 此class屬於營養計算機功能。
 */
public class MilkCalculator extends AppCompatActivity {

	/**
	 * Last decoded and scaled avatar; each getBabyImage call overwrites it.
	 */
	public Bitmap babyImage;
	private Button mCalculateBtn;
	private Button mResetBtn;
	private EditText mFeedTimesEdt;
	private TextView mAvarageAmountTxt;
	private TextView mLowAmountTxt;
	private TextView mHighAmountTxt;
	private TextView mNotesContentTxt;
	private TextView mNoteContentTxt;
	private TextView mMilkCalculatorTxt;
	private TextView mMilkCalculatorLimitTxt;
	private TextView mAvarageTimesTxt;
	private TextView mAvarageTimesInfoTxt;
	private TextView mAvarageAmountInfoTxt;
	private TextView mLowAmountInfoTxt;
	private TextView mHighAmountInfoTxt;
	private TextView mNoteTxt;
	private View mLineFirst;
	private View mLineSecond;
	private int mBabyID;
	private String mBabyName;
	/**
	 * Number of feeds recorded since today's local midnight, set by initialize and read by both
	 * note builders and the default amounts.
	 */
	private int mFeedTimes = 0;
	/**
	 * Daily average feed count over the last seven days or since birth. It is kept so that reset
	 * can rebuild the note without querying again.
	 */
	private float mAvarageFeedTimes = 0;
	private int mBabySkin;
	private DataCenter mDataCenter;
	private SharedPreferences mSharedPreferences;
	/**
	 * Ordinal into EnumManager.LiquidUnit from the "feed_unit" preference. getDesUnitData indexes
	 * values() with it, so it must be a valid ordinal.
	 */
	private int mFeedUnitType;
	private ScrollView mBodyScrollView;
	private LinearLayout linearLayoutTitle;
	protected BabyInfo mBabyInfo;
	protected String mImgUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		mSharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME,
				Context.MODE_PRIVATE);
		// Falls back to baby 1 when no id was saved; the skin is stored under the baby id itself
		// as key and defaults to 0.
		mBabyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
		mBabySkin = mSharedPreferences.getInt("" + mBabyID, 0);

		// 取得由widget發出的intent，若取得的寶寶id不等於-1，則儲存最新選擇的寶寶id。
		Bundle extras = getIntent().getExtras();
		// The extras are null when the screen is not opened from a widget, and the exception is
		// swallowed in that case. initialize() rereads BABY_ID, so it sees the id written here,
		// and mBabyID and mBabySkin are taken again for the widget's baby.
		try {
			int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					-1);
			int id = mSharedPreferences.getInt("TheSelectedBabyIDToWidget"
					+ appWidgetId, -1);
			if (id != -1) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putInt(BabyCarePlus.BABY_ID, id);
				editor.commit();
				mBabyID = id;
				mBabySkin = mSharedPreferences.getInt("" + mBabyID, 0);
			}
		} catch (Exception e) {
		}
		// The layout must be set before findView, and findView must run before initialize, which
		// writes into the views it binds.
		setContentView(R.layout.milk_calculator);
		findView();
		mDataCenter = new DataCenter(this);
		// initialize and changeBabyIcon query the database, so it is opened before either runs.
		mDataCenter.openDataBase();
		mBabyInfo = mDataCenter.getBabyInfoByID(mBabyID);
		mFeedUnitType = mSharedPreferences.getInt("feed_unit", 0);
		initialize();
		mCalculateBtn.setOnClickListener(btnOnClickListener);
		mResetBtn.setOnClickListener(btnOnClickListener);

		initViewBackground();
	}

	private void initViewBackground() {
		ActionBar actionBar = this.getSupportActionBar();
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">"+ getString(R.string.milk_calculator) + "</font>"));
		// The avatar becomes the home-as-up indicator; tapping it reaches android.R.id.home in
		// onOptionsItemSelected, which finishes the screen.
		if (mBabyID != 0){
			changeBabyIcon(mBabyID);
		} else {
			changeBabyIcon(0);
		}

		// The skin index picks the colour set for the action bar, buttons, input and labels.
		ThemeSettings.setActionBarBackgroundColor(getSupportActionBar(),
				mBabySkin, this);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mCalculateBtn);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mResetBtn);
		ThemeSettings.setEditTextColor(mBabySkin, mFeedTimesEdt);
		ThemeSettings.setTextColor(mMilkCalculatorTxt, mBabySkin);
		ThemeSettings.setTextColor(mMilkCalculatorLimitTxt, mBabySkin);
		ThemeSettings.setTextColor(mAvarageTimesInfoTxt, mBabySkin);
		ThemeSettings.setTextColor(mAvarageTimesTxt, mBabySkin);
		ThemeSettings.setTextColor(mAvarageAmountInfoTxt, mBabySkin);
		ThemeSettings.setTextColor(mAvarageAmountTxt, mBabySkin);
		ThemeSettings.setTextColor(mLowAmountInfoTxt, mBabySkin);
		ThemeSettings.setTextColor(mLowAmountTxt, mBabySkin);
		ThemeSettings.setTextColor(mHighAmountInfoTxt, mBabySkin);
		ThemeSettings.setTextColor(mHighAmountTxt, mBabySkin);
		ThemeSettings.setTextColor(mNoteContentTxt, mBabySkin);
		ThemeSettings.setTextColor(mNotesContentTxt, mBabySkin);
		ThemeSettings.setTextColor(mNoteTxt, mBabySkin);
	}

	public void changeBabyIcon(int babyID) {
		// Baby 0, a missing file, or any exception while checking the path leaves mImgUri null,
		// and getBabyImage then uses the default avatar.
		if (babyID != 0) {
			mBabyInfo = mDataCenter.getBabyInfoByID(babyID);
			try {
				if (new File(mBabyInfo.getImgUri()).exists()) {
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
		Bitmap bitmap = getBabyImage(mImgUri);
		Drawable drawable = new BitmapDrawable(bitmap);
		getSupportActionBar().setHomeAsUpIndicator(drawable);
	}

	public Bitmap getBabyImage(String imgUri) {
		if (imgUri != null) {
			// decodeFile returns null for a file it cannot decode, so the bundled avatar is used
			// instead.
			babyImage = BitmapFactory.decodeFile(imgUri);
			if (babyImage == null) {
				babyImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_avatar);
			}
		} else {
			babyImage = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_avatar);
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Both sides are 100 dp converted to pixels, so the image is forced square and its aspect
		// ratio is not kept.
		int height = PublicFunction.dip2px(this, 100);
		int width = PublicFunction.dip2px(this, 100);

		babyImage = Bitmap.createScaledBitmap(babyImage, width, height, true);
		return babyImage;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// After finishing, the call still reaches the superclass, whose result is
				// returned.
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 取得元件id
	 */
	private void findView() {
		// Every id comes from R.layout.milk_calculator; findViewById gives null for an id the
		// layout lacks.
		mBodyScrollView = (ScrollView) findViewById(R.id.body_scollview);
		mCalculateBtn = (Button)findViewById(R.id.btn_calculate);
		mResetBtn = (Button)findViewById(R.id.btn_reset);
		mAvarageAmountTxt = (TextView)findViewById(R.id.edt_avarage_amount);
		mLowAmountTxt = (TextView)findViewById(R.id.edt_low_amount);
		mHighAmountTxt = (TextView)findViewById(R.id.edt_high_amount);
		mFeedTimesEdt = (EditText)findViewById(R.id.edt_avarage_times_per_day);
		mNotesContentTxt = (TextView) findViewById(R.id.notes_content);
		mLineFirst = (View)findViewById(R.id.view_line_milk_first);
		mLineSecond = (View)findViewById(R.id.view_line_milk_second);
		mNoteContentTxt = (TextView) findViewById(R.id.txt_note_content);
		linearLayoutTitle = (LinearLayout)findViewById(R.id.statisticsTitle);
		mMilkCalculatorTxt = (TextView)findViewById(R.id.textview_milk_calculator);
		mMilkCalculatorLimitTxt = (TextView)findViewById(R.id.textview_milk_calculator_limit);
		mAvarageTimesTxt = (TextView)findViewById(R.id.txt_average_times_per_day);
		mAvarageTimesInfoTxt = (TextView)findViewById(R.id.textview_avarage_feed_times_introduction);
		mAvarageAmountInfoTxt = (TextView)findViewById(R.id.textview_average_per_feeding);
		mLowAmountInfoTxt = (TextView)findViewById(R.id.textview_low_range);
		mHighAmountInfoTxt = (TextView)findViewById(R.id.textview_high_range);
		mNoteTxt = (TextView)findViewById(R.id.text_notes);
	}
	/*
	 * 初始化設定
	 */
	private void initialize(){
		mNoteContentTxt.setText(Html.fromHtml(getString(R.string.notes_content)));
		int babyID = mSharedPreferences.getInt(BabyCarePlus.BABY_ID, 1);
		int skin = mSharedPreferences.getInt(babyID + "", 0);
		DecimalFormat decmialFormat = new DecimalFormat("##0.## ");
		mLineFirst.setBackgroundDrawable(ThemeSettings.setViewLineColor(skin, getBaseContext()));
		mLineSecond.setBackgroundDrawable(ThemeSettings.setViewLineColor(skin, getBaseContext()));
		// The skin value is used as an array index, so it must be within
		// theme_save_cancel_background.
		mAvarageAmountTxt.setBackgroundResource(ThemeSettings.theme_save_cancel_background[skin]);
		mLowAmountTxt.setBackgroundResource(ThemeSettings.theme_save_cancel_background[skin]);
		mHighAmountTxt.setBackgroundResource(ThemeSettings.theme_save_cancel_background[skin]);
		mNotesContentTxt.setBackgroundResource(ThemeSettings.theme_save_cancel_background[skin]);
		mNoteContentTxt.setBackgroundResource(ThemeSettings.theme_save_cancel_background[skin]);
		Calendar now = Calendar.getInstance();
		//先拿到寶寶出生日期來算
		BabyInfo babyInfo = mDataCenter.getBabyInfoByID(babyID);
		// The age in days decides which window the averages below use.
		long days = TimeFormatter.BabyAgeCalculator.getBabyAgeofDays(babyInfo.getBirthDate(), now);
		mAvarageFeedTimes = 0;
        String unit= Events.getFeedUnit(this, mFeedUnitType);
        Date date = now.getTime();
        // Zeroing the hour, minute and second moves the start to today's local midnight; the
        // window then spans 86,400,000 ms, one day.
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        long startTime = date.getTime();
        mFeedTimes = (int) mDataCenter.getFeedTimesInDay(babyID, startTime, startTime + 86400000L);
		 //若出生天數大於1週
		mBabyName = babyInfo.getBabyName();
		// Older than a week: a rolling seven-day window ending now, divided by 7. For example, 56
		// feeds gives 8.0 per day.
		if(days > 7){
			//取得過去7天的每日平均餵奶次數
			mAvarageFeedTimes =mDataCenter.getFeedTimesInDay(babyID, (System.currentTimeMillis() - 86400000L * 7), System.currentTimeMillis());
			mAvarageFeedTimes = (mAvarageFeedTimes/7);
			mNotesContentTxt.setText(Html.fromHtml(getForecastBreastAmountInfo(
					mAvarageFeedTimes, unit)));
			mFeedTimesEdt.setHint(decmialFormat.format(mAvarageFeedTimes));
			float feedAmountPerTime = 0;
			// Skipping the query when the average is 0 avoids dividing by zero below.
			if (mAvarageFeedTimes != 0) {
				feedAmountPerTime = mDataCenter
						.getFeedAmountInDay(
								babyID,
								(System.currentTimeMillis() - 86400000L * 7),
								System.currentTimeMillis());
				// The total amount divided by the total feed count gives the amount per feed. For
				// example, 4,200 over 8 × 7 = 56 feeds gives 75.
				feedAmountPerTime = feedAmountPerTime / (mAvarageFeedTimes * 7);
			} 
			setDefaultEditAmount(mFeedTimes, mAvarageFeedTimes,
					feedAmountPerTime, unit);
		} else {
		 //若出生天數小於1週
			if (days == 0) {
				return;
			}
			mAvarageFeedTimes = mDataCenter.getFeedTimesInDay(babyID, babyInfo.getBirthDate(), System.currentTimeMillis());
			// The long day count is promoted to float. For example, 10 feeds over 3 days gives
			// about 3.33 per day.
			mAvarageFeedTimes = mAvarageFeedTimes/days;
			mNotesContentTxt.setText(Html.fromHtml(getForecastBreastAmountInfo(
					mAvarageFeedTimes, unit)));
			mFeedTimesEdt.setHint(decmialFormat.format(mAvarageFeedTimes));
			float feedAmountPerTime = 0;
			if (mAvarageFeedTimes != 0) {
				feedAmountPerTime = mDataCenter
						.getFeedAmountInDay(babyID, babyInfo.getBirthDate(),
								System.currentTimeMillis());
				feedAmountPerTime = feedAmountPerTime / (mAvarageFeedTimes * days);
			} 
			setDefaultEditAmount(mFeedTimes, mAvarageFeedTimes,
					feedAmountPerTime, unit);
		 }
	}
	/**
	 * Initial Default data to source text
	 * 
	 * @param mFeedTimes
	 * @param fFeedTimes
	 * @param fFeedAmountPerTime
	 * @param feedUnit
	 */
	private void setDefaultEditAmount(int mFeedTimes, float fFeedTimes,
			float fFeedAmountPerTime, String feedUnit) {
		// Shows n/a when the average is under one feed a day or today's count already exceeds it;
		// the zero test is already covered by < 1. The int parameter shadows the field, and
		// callers pass the field.
		if (fFeedTimes < 1
				|| mFeedTimes > fFeedTimes
				|| fFeedTimes == 0) {
			mLowAmountTxt.setText("n/a");
			mHighAmountTxt.setText("n/a");
			mAvarageAmountTxt.setText("n/a");
		} else {
			// The int divided by the float is a float division, so the share is not truncated.
			// With average 8 and today 2, 1 − 2/8 = 0.75, giving low 427.5, high 675 and middle
			// 562.5 ml before unit conversion.
			mLowAmountTxt.setText(getDesUnitData(
					570.0F
							* (1 - (mFeedTimes / fFeedTimes)),
					mFeedUnitType)
					+ feedUnit);
			mHighAmountTxt.setText(getDesUnitData(
					900.0F
							* (1 - (mFeedTimes / fFeedTimes)),
					mFeedUnitType)
					+ feedUnit);
			mAvarageAmountTxt.setText(getDesUnitData(
					750.0F
							* (1 - (mFeedTimes / fFeedTimes)),
					mFeedUnitType)
					+ feedUnit);
		}
	}
	
	/**
	 * 取得指定日期內的每日平均餵奶次數所算出的哺乳建議資訊。
	 * 
	 * @param avarageFeedTimes
	 *            為設定的日期內，每日平均餵奶次數。
	 * @param feedUnit
	 *            餵奶單位。
	 */
	private String getForecastBreastAmountInfo(float avarageFeedTimes, String feedUnit) {
		String summary;
		// The int cast truncates, so an average of 0.9 counts as 0 and gives n/a. It uses the
		// field mFeedTimes, so from the calculate button the typed count is compared with today's
		// recorded count.
		if (((int)avarageFeedTimes < 1)||(mFeedTimes > avarageFeedTimes)) {
			// The argument order is name, today's count, low amount, unit, high amount, unit; it
			// must match the placeholders of resume_milk_amount.
			summary = String.format(getString(R.string.resume_milk_amount), mBabyName, mFeedTimes, "n/a", feedUnit, "n/a", feedUnit);
		} else {
			String lowAmount = getDesUnitData(570.0F * (1- (mFeedTimes / avarageFeedTimes)), mFeedUnitType);
			String highAmount = getDesUnitData(900.0F * (1- (mFeedTimes / avarageFeedTimes)), mFeedUnitType);
			summary = String.format(getString(R.string.resume_milk_amount), mBabyName, mFeedTimes, lowAmount,
					feedUnit, highAmount, feedUnit);
		}
		return summary;
	}
	
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		// 營養計算機的計算與重置功能
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_calculate:
				// 0 stands for empty, illegal or typed-zero input, so no division by it happens.
				float fFeedTimes = getInputFeedTimes();
				if(fFeedTimes != 0){
					String unit = Events.getFeedUnit(MilkCalculator.this,
							mFeedUnitType);
					// Per-feed amounts are the base divided by the typed count. For example, 6
					// feeds gives 125, 95 and 150 ml before conversion.
					mAvarageAmountTxt.setText(getDesUnitData(
							750.0F / fFeedTimes,
							mFeedUnitType) + unit);
					mLowAmountTxt.setText(getDesUnitData(
							570.0F / fFeedTimes,
							mFeedUnitType) + unit);
					mHighAmountTxt.setText(getDesUnitData(
							900.0F / fFeedTimes,
							mFeedUnitType) + unit);
					// The note is redrawn only for more than one feed; otherwise the earlier note
					// stays.
					if (fFeedTimes > 1) {
						mNotesContentTxt.setText(Html
								.fromHtml(getForecastBreastAmountInfo(
										fFeedTimes, unit)));
					}
				} else {
					Toast.makeText(MilkCalculator.this, getString(R.string.number_illegal), Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.btn_reset:
				String feeUnit = Events.getFeedUnit(MilkCalculator.this,
						mFeedUnitType);
				// Clears results and input. The note returns to the stored average, and the hint
				// set by initialize shows again in the empty field.
				mAvarageAmountTxt.setText("");
				mFeedTimesEdt.setText("");
				mHighAmountTxt.setText("");
				mLowAmountTxt.setText("");
				mNotesContentTxt.setText(Html
						.fromHtml(getForecastBreastAmountInfo(
								mAvarageFeedTimes, feeUnit)));
				break;
			}
		}
	};
	private float getInputFeedTimes(){
		float fFeedTimes = 0;
		// Text that PublicFunction rejects shows a toast here and yields 0, which the caller
		// treats as no usable count.
		if (PublicFunction.isTextIllegal(mFeedTimesEdt.getText().toString())) {
			fFeedTimes = 0;
			Toast.makeText(this,
					getString(R.string.number_illegal),
					Toast.LENGTH_LONG).show();
		} else {
			if (mFeedTimesEdt.getText().toString().length() > 0) {
				fFeedTimes = PublicFunction.getFeedAmount(mFeedTimesEdt.getText().toString());
			} else {
				fFeedTimes = 0;
			}
		}
		return fFeedTimes;
	}
	
	/**
	 * 取得指定的哺乳量單位。
	 * 
	 * @param feedAmount
	 *            預設單位為ml。
	 * @param feedUnitType
	 *            指定的目標單位。
	 */
	private String getDesUnitData(float feedAmount, int feedUnitType) {
		// Converts a value in ml into the selected unit and formats it with the "##0.00" pattern.
		return PublicFunction.formatDecimaltoPercent(Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML,EnumManager.LiquidUnit.values()[feedUnitType], feedAmount), "##0.00");
	}
	@Override
	protected void onResume() {
		// Measures how long reopening the database and initialize take, then logs the elapsed
		// milliseconds.
		long createTime = System.currentTimeMillis();
		// Reopens the database that onPause closed. Android also calls onResume right after
		// onCreate, so initialize runs twice on first start and refreshes after any feeds recorded
		// while paused.
		mDataCenter.openDataBase();
		initialize();
		super.onResume();
		long resumeTime = System.currentTimeMillis() - createTime;
		Log.v("MilkCalculator"+"createTime:"+resumeTime);
	}

	@Override
	protected void onPause() {
		if(mDataCenter != null){
			// The database is closed on every pause and reopened in onResume.
			mDataCenter.closeDataBase();
		}
		super.onPause();
	}
	
}
