/*
 * Adds or edits a single solid-food event. onCreate themes the screen, finds the views, wires one
 * shared click listener, then initializeValues loads intent extras and preferences, sets the start
 * calendar and fills the views. The chosen food types are kept as one sum of power-of-two flags:
 * showFood turns that sum into checked boxes and getFoodSumValue turns the boxes back into a sum
 * on save. Amounts are stored in grams and converted to and from the unit index mSolidUnit for
 * display and save. saveData inserts or updates through mDataCenter depending on mEventId and
 * mActivityId, and onResume reloads everything when the selected baby changes.
 */
package com.telmelio.babycare.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Event;
import com.telmelio.babycare.provider.Events;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SolidActivity extends BaseEventActivity {
	/** for adding or update solid food event */
	private Event mSolidFoodEvent;
	private EnumManager.EventType mEventType = EnumManager.EventType.SOLID;
	/** the sub event type of solid food, a sum of food type flags */
	private int mSubEventType = 3;

	// ------------[ view id start ]------------------------------------------
	private EditText mEditTextNote;
	/**
	 * Holds the amount in the selected unit, not in grams; saveData converts it to grams before
	 * storing it.
	 */
	private EditText mEditTextSolidValue;
	private Button mButtonStartDate;
	private Button mButtonStartTime;
	private Button mButtonSave;
	private Button mButtonCancel;
	/**
	 * Opens MeasurementsActivity, passing the skin index under the extra key "amount_unit".
	 */
	private Button mButtonAmountUnit;
	private TextView mTextViewAmountUnit;

	private LinearLayout mBottomLayout;
	private LinearLayout mLinearLayoutCheckBox;
	private ScrollView mScrollView;

	private CheckBox mCheckBoxCereal;
	private CheckBox mCheckBoxFruit;
	private CheckBox mCheckBoxVegetable;
	private CheckBox mCheckBoxMeat;
	private CheckBox mCheckBoxPasta;
	private CheckBox mCheckBoxDairy;
	private CheckBox mCheckBoxFish;
	private CheckBox mCheckBoxEgg;
	private CheckBox mCheckBoxBread;
	private CheckBox mCheckBoxOther;

	// ------------[ variable start ]-----------------------------------------
	private Context mContext;
	/**
	 * Refreshed from preferences in setViewBackground and used only as the preference key for the
	 * skin index; the event itself is saved with mBabyId.
	 */
	protected int mBabyID;
	/**
	 * -1 means a new event is being added; any other value is the id of an event loaded from
	 * mDataCenter for editing or copying.
	 */
	private int mEventId;
	/**
	 * Index into EnumManager.SolidUnit.values(), read from the "solid_unit" preference (default 0)
	 * and written back by saveUnit after each save.
	 */
	private int mSolidUnit;
	/**
	 * Stored amount of the edited event, in grams; zero leaves the amount field empty with only
	 * its hint.
	 */
	private float mAmount;
	/**
	 * Read from the "activityId" extra, default 1. Value 1 allows the continue dialog after
	 * saving. Value 3 makes saving insert a new copy instead of updating, and makes
	 * copy-last-record keep the event's date.
	 */
	private int mActivityId;
	/**
	 * Skin index used to pick entries from the ThemeSettings resource arrays, so it must be a
	 * valid index in each of them.
	 */
	protected int mBabySkin;

	// ----- Solida Food default type ------------
	private final int CEREAL = 1;// Cereal
	/**
	 * The flags are powers of two, so each sum names one set of foods: Cereal plus Fruit is 1 + 2
	 * = 3, the default sub type. showFood decodes with these constants while getFoodSumValue
	 * encodes with EnumManager.FoodType values, so the two sets must stay equal for a saved choice
	 * to show the same boxes again.
	 */
	private final int FRUIT = 2;// Fruit
	private final int VEGETABLE = 4;
	private final int MEAT = 8;
	private final int PASTA = 16;// Pasta
	private final int DAIRY = 32;
	private final int FISH = 64;
	private final int EGG = 128;
	private final int BREAD = 256;// Bread(dough)
	private final int OTHER = 512;
	/**
	 * Built in initGlobalValues from the DATE_FORMAT preference and used for every date button
	 * label.
	 */
	private SimpleDateFormat mDateFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the layout
		// inflates with it.
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solid_activity_edit);

		// -----[ find the views ]----------------------------------
		findViews();

		// -----[ set listeners ]-----------------------------------
		setListeners();
		// -----[ initialize the values of components ]-------------
		initializeValues();
	}

	/*
	 * Handle for click
	 */
	View.OnClickListener mBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves all five buttons registered in setListeners and dispatches on
			// the view id.
			switch (v.getId()) {
			case R.id.btn_solidfood_start_datepicker:
				showDatePickerDialog(mButtonStartDate, false);
				break;
			case R.id.btn_solidfood_start_timepicker:
				showTimePickerDialog(mButtonStartTime, false);
				break;
			case R.id.btn_solid_ok:
				// An amount refused by saveData keeps the screen open for correction.
				if (!saveData()) // Save Data
					break;
				// The continue dialog appears only for activityId 1 when a paused event exists;
				// otherwise control goes straight back to the main screen.
				if (isHavePausedEvent() && mActivityId == 1)
					showContinueDialog(mContext, mActivityId);
				else
					backToMain(mContext, mActivityId);
				break;
			case R.id.btn_solid_cancel:
				backToMain(mContext, mActivityId);
				break;
			case R.id.btn_solid_amount_unit:
				Intent intent = new Intent();
				intent.setClass(SolidActivity.this,
						MeasurementsActivity.class);
				intent.putExtra("amount_unit", mBabySkin);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * initial values
	 */
	@Override
	protected void initializeValues() {
		// initGlobalValues creates mSolidFoodEvent and mDateFormat, which setStartAndEndCalendar
		// and initViewValues then read, so this order is required.
		initGlobalValues();
		this.setStartAndEndCalendar(mSolidFoodEvent);
		initViewValues();
	}

	/**
	 * when resume, reload values if the current baby changed
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Compares the stored baby id (default 1) with the one loaded in initGlobalValues; if
		// another baby was selected meanwhile, the whole form is reloaded for it.
		if (mSaveData.getInt(BabyCarePlus.BABY_ID, 1) != this.mBabyId) {
			initializeValues();
		}
		// Runs on every resume because the skin depends on the current baby, which may have
		// changed.
		setViewBackground();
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
			// CLEAR_TOP together with finish returns to an existing main screen instead of
			// stacking a new one on top of this one.
			Intent inHome = new Intent(this, BabyCareMain.class);
			inHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(inHome);
			finish();
			break;
		case R.id.menu_chart_history:
			BabyCareMain.restartBabyCareMain();
			Intent intent = new Intent(this, History.class);
			intent.putExtra("history_category_type",
					mEventType.getValue());
			startActivity(intent);
			break;
		case R.id.menu_sitch_chart:
			// go to chart page
			Intent inChart = new Intent(this, EventStatisticalCharts.class);
			inChart.putExtra("showEventType", 2);
			startActivity(inChart);
			break;
		case R.id.copy_last_record:
			// Copies the sub type, amount and note of the last solid event into the form without
			// saving; saving still needs the OK button.
			Event last_event = mBabyCarePlus
					.getEventStatusInfo(mEventType).getLastEvent();
			if (last_event != null) {
				// In copy mode the event's date is kept but the hour and minute come from now. An
				// event that started at 09:10 and is copied at 14:25 gets that same day at 14:25,
				// and its seconds stay those of the original start time.
				if (mActivityId == 3) {
					// keep the event's date but use the current time of day
					mStartCalendar = Calendar.getInstance();
					int minute = mStartCalendar
							.get(Calendar.MINUTE);
					int hour = mStartCalendar
							.get(Calendar.HOUR_OF_DAY);
					mStartCalendar.setTimeInMillis(
							mSolidFoodEvent.getStartTime());
					int year = mStartCalendar
							.get(Calendar.YEAR);
					int month = mStartCalendar
							.get(Calendar.MONTH);
					int day = mStartCalendar
							.get(Calendar.DAY_OF_MONTH);
					mStartCalendar.set(year, month, day, hour,
							minute);
					mSolidFoodEvent.setStartTime(
							mStartCalendar.getTimeInMillis());
					mStartCalendar.setTimeInMillis(
							mSolidFoodEvent.getStartTime());
					mButtonStartDate.setText(mDateFormat.format(
							mStartCalendar.getTime()));
					mButtonStartTime.setText(TimeFormatter
							.getBtnDurationTxt(0, mIs24HoursFormat,
									mStartCalendar));
				}
				mSubEventType = last_event.getSubType();
				// The last event's amount is in grams and is converted to the selected unit, then
				// formatted with the pattern "##0.00".
				mEditTextSolidValue
						.setText(PublicFunction.formatDecimaltoPercent(
								Events.getSolidAmountByUnit(
										EnumManager.SolidUnit.G,
										EnumManager.SolidUnit.values()[mSolidUnit],
										last_event.getAmount()), "##0.00"));
				if (last_event.getNote() != null)
					mEditTextNote.setText(last_event.getNote());
				else
					Log.v("note", "null");
				// Redraws the checkboxes from the copied sub type.
				this.showFood();
				Toast.makeText(
						mContext,
						this.getResources().getString(
								R.string.duplicated_from_the_last_record),
						Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(mContext,
						this.getResources().getString(
								R.string.can_not_duplicate_events),
						Toast.LENGTH_SHORT).show();
			break;
		}

		// Returns true for every item, handled or not.
		return true;
	}

	/**
	 * set background
	 */
	private void setViewBackground() {
		// The skin index is stored under the baby id written as a string, with default 0.
		mBabyID = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		mBabySkin = mSaveData.getInt("" + mBabyID, 0);
		mLinearLayoutCheckBox
				.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
		mBottomLayout
				.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
		ThemeSettings.setBackground(mScrollView, mBabySkin);
		ThemeSettings.setEditTextColor(mBabySkin, mEditTextNote);
		ThemeSettings.setEditTextColor(mBabySkin, mEditTextSolidValue);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartDate);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartTime);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonAmountUnit);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonSave);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonCancel);

		ThemeSettings.setCheckBoxBackground(mBabySkin, mCheckBoxBread);
		ThemeSettings.setCheckBoxBackground(mBabySkin, mCheckBoxCereal);
		ThemeSettings.setCheckBoxBackground(mBabySkin, mCheckBoxDairy);
		ThemeSettings.setCheckBoxBackground(mBabySkin, mCheckBoxEgg);
		ThemeSettings.setCheckBoxBackground(mBabySkin, mCheckBoxFish);
		ThemeSettings.setCheckBoxBackground(mBabySkin, mCheckBoxFruit);
		ThemeSettings.setCheckBoxBackground(mBabySkin, mCheckBoxMeat);
		ThemeSettings.setCheckBoxBackground(mBabySkin, mCheckBoxOther);
		ThemeSettings.setCheckBoxBackground(mBabySkin, mCheckBoxPasta);
		ThemeSettings.setCheckBoxBackground(mBabySkin, mCheckBoxVegetable);
		mButtonSave.setTextColor(Color.WHITE);
		mButtonCancel.setTextColor(Color.WHITE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * set events to components
	 */
	@Override
	protected void setListeners() {
		mButtonStartDate.setOnClickListener(mBtnOnClickListener);
		mButtonStartTime.setOnClickListener(mBtnOnClickListener);
		mButtonSave.setOnClickListener(mBtnOnClickListener);
		mButtonCancel.setOnClickListener(mBtnOnClickListener);
		mButtonAmountUnit.setOnClickListener(mBtnOnClickListener);
	}

	/**
	 * fill the components with the event values
	 */
	private void initViewValues() {
		// Only an edited event fills the note and amount; a new event leaves both empty.
		if (mEventId != -1) {
			mEditTextNote.setText(mSolidFoodEvent.getNote());
			// A zero amount shows the "0.00" hint instead of the text "0.00".
			if (mAmount != 0)
				mEditTextSolidValue.setText(PublicFunction
						.formatDecimaltoPercent(
								Events.getSolidAmountByUnit(
										EnumManager.SolidUnit.G,
										EnumManager.SolidUnit
												.values()[mSolidUnit], mAmount),
								"##0.00"));
			else
				mEditTextSolidValue.setHint("0.00");
		}
		mButtonStartDate.setText(mDateFormat.format(mStartCalendar.getTime()));
		mButtonStartTime.setText(TimeFormatter.getBtnDurationTxt(0,
				mIs24HoursFormat, mStartCalendar));
		// The unit label comes from the same mSolidUnit index that is used for the conversions.
		mTextViewAmountUnit.setText(Events.getSolidUnit(mContext, mSolidUnit));
		mEditTextSolidValue.setHint("0.00");
		ThemeSettings.setBackground(mScrollView, mBabySkin);
		// Checks the boxes for the default sub type of a new event or the stored sub type of an
		// edited one.
		this.showFood();
	}

	/**
	 * initial values
	 */
	private void initGlobalValues() {
		// The intent is expected to carry an extras bundle; each value read from it has a default.
		Bundle bundle = getIntent().getExtras();

		mEventId = bundle.getInt("id", -1);
		SharedPreferences settings = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		mDateFormat = new SimpleDateFormat(
				TimeFormatter.getDateFormat(settings.getInt(
						Preferences.DATE_FORMAT, 0), false));
		mActivityId = bundle.getInt("activityId", 1);
		mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		mSolidUnit = mSaveData.getInt("solid_unit", 0);
		// For a new event the food types come from the "default_solid_type" preference (default
		// 3), and start and end both take the "StartDate" extra or the current time.
		if (mEventId == -1) { // no set id , view is for add new event
			mSolidFoodEvent = new Event();
			mSubEventType = mSaveData.getInt(
					"default_solid_type", 3);
			mSolidFoodEvent.setStartTime(bundle.getLong(
					"StartDate", System.currentTimeMillis()));
			mSolidFoodEvent.setEndTime(bundle.getLong("StartDate",
					System.currentTimeMillis()));
		} else {
			// view is for edit event
			mSolidFoodEvent = mDataCenter.getEventByID(mEventId);
			mAmount = mSolidFoodEvent.getAmount();
			mSubEventType = mSolidFoodEvent.getSubType();
		}
		// Set last; the click listener and the menu toasts use it.
		mContext = this;// let context equal to this activity
	}

	/**
	 * find components in layout
	 */
	@Override
	protected void findViews() {
		mBottomLayout = (LinearLayout) findViewById(R.id.linearlayout_bottom_button_bar);
		mLinearLayoutCheckBox = (LinearLayout) findViewById(R.id.checkbox_linear_layout);
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mEditTextSolidValue = (EditText) findViewById(R.id.edittxt_solidfood_feed_total);
		mButtonAmountUnit = (Button) findViewById(R.id.btn_solid_amount_unit);
		mTextViewAmountUnit = (TextView) findViewById(R.id.txt_solid_amount_unit);
		mButtonStartDate = (Button) findViewById(R.id.btn_solidfood_start_datepicker);
		mButtonStartTime = (Button) findViewById(R.id.btn_solidfood_start_timepicker);
		mButtonSave = (Button) findViewById(R.id.btn_solid_ok);
		mButtonCancel = (Button) findViewById(R.id.btn_solid_cancel);
		mEditTextNote = (EditText) findViewById(R.id.edittxt_solidfood_note);
		mCheckBoxCereal = (CheckBox) findViewById(R.id.cbox_cereal);
		mCheckBoxFruit = (CheckBox) findViewById(R.id.cbox_fruit);
		mCheckBoxVegetable = (CheckBox) findViewById(R.id.cbox_vegetables);
		mCheckBoxMeat = (CheckBox) findViewById(R.id.cbox_meat);
		mCheckBoxOther = (CheckBox) findViewById(R.id.cbox_other);
		mCheckBoxPasta = (CheckBox) findViewById(R.id.cbox_pasta);
		mCheckBoxDairy = (CheckBox) findViewById(R.id.cbox_dairy);
		mCheckBoxFish = (CheckBox) findViewById(R.id.cbox_fish);
		mCheckBoxEgg = (CheckBox) findViewById(R.id.cbox_egg);
		mCheckBoxBread = (CheckBox) findViewById(R.id.cbox_bread);
	}

	/**
	 * get value of solid food
	 * 
	 * @return sum of the checked food type values
	 */
	private int getFoodSumValue() {
		// Adds the flag of each checked box. For example, Cereal and Fruit checked give 1 + 2 = 3;
		// no box checked gives 0.
		int sum = 0;
		if (mCheckBoxCereal.isChecked())
			sum += EnumManager.FoodType.Cereal.getValue();
		if (mCheckBoxFruit.isChecked())
			sum += EnumManager.FoodType.Fruit.getValue();
		if (mCheckBoxVegetable.isChecked())
			sum += EnumManager.FoodType.Vegetable.getValue();
		if (mCheckBoxMeat.isChecked())
			sum += EnumManager.FoodType.Meat.getValue();
		if (mCheckBoxPasta.isChecked())
			sum += EnumManager.FoodType.Pasta.getValue();
		if (mCheckBoxDairy.isChecked())
			sum += EnumManager.FoodType.Dairy.getValue();
		if (mCheckBoxFish.isChecked())
			sum += EnumManager.FoodType.Fish.getValue();
		if (mCheckBoxEgg.isChecked())
			sum += EnumManager.FoodType.Egg.getValue();
		if (mCheckBoxBread.isChecked())
			sum += EnumManager.FoodType.Bread.getValue();
		if (mCheckBoxOther.isChecked())
			sum += EnumManager.FoodType.Other.getValue();
		return sum;
	}

	/**
	 * set values of events to view
	 */
	private void showFood() {
		// before show , set all CheckBox uncheck
		mCheckBoxCereal.setChecked(false);
		mCheckBoxFruit.setChecked(false);
		mCheckBoxVegetable.setChecked(false);
		mCheckBoxMeat.setChecked(false);
		mCheckBoxPasta.setChecked(false);
		mCheckBoxDairy.setChecked(false);
		mCheckBoxFish.setChecked(false);
		mCheckBoxEgg.setChecked(false);
		mCheckBoxBread.setChecked(false);
		mCheckBoxOther.setChecked(false);

		// The sum is split into its parts, and each part is parsed from its string form and
		// matched against the flag constants; parts that match no constant are ignored, and a null
		// result leaves every box unchecked.
		Object[] sub_types = Events.getSubDivisionByNumber(mSubEventType);
		if (sub_types != null) {
			for (int i = 0; i < sub_types.length; i++) {
				switch (Integer.parseInt(sub_types[i].toString())) {
				case CEREAL:
					mCheckBoxCereal.setChecked(true);
					break;
				case FRUIT:
					mCheckBoxFruit.setChecked(true);
					break;
				case VEGETABLE:
					mCheckBoxVegetable.setChecked(true);
					break;
				case MEAT:
					mCheckBoxMeat.setChecked(true);
					break;
				case PASTA:
					mCheckBoxPasta.setChecked(true);
					break;
				case DAIRY:
					mCheckBoxDairy.setChecked(true);
					break;
				case FISH:
					mCheckBoxFish.setChecked(true);
					break;
				case EGG:
					mCheckBoxEgg.setChecked(true);
					break;
				case BREAD:
					mCheckBoxBread.setChecked(true);
					break;
				case OTHER:
					mCheckBoxOther.setChecked(true);
					break;
				}
			}
		}
	}

	/**
	 * when save or continue button click, check user 's values and save event
	 */
	private boolean saveData() {
		String solid_food_value = mEditTextSolidValue.getText().toString();
		float solid_food_amount = 0;
		// A value starting with a separator gets a leading zero, so ".5" becomes "0.5" and ",5"
		// becomes "0,5".
		if (solid_food_value.indexOf(",") == 0
				|| solid_food_value.indexOf(".") == 0)
			solid_food_value = "0" + solid_food_value;
		// Returning false here skips the save, and the click handler then stays on the screen.
		if (PublicFunction.isTextIllegal(solid_food_value)) {
			super.showShortToast(getString(R.string.number_illegal));
			return false;
		} else {
			// Empty text leaves the amount at 0, which is saved as 0 grams.
			if (solid_food_value.length() > 0) {
				solid_food_amount = PublicFunction
						.getFeedSolidAmount(solid_food_value);
			}
		}
		// Converts from the selected unit into grams for storage; this is the reverse of the
		// conversion done for display.
		float convertAmout = Events.getSolidAmountByUnit(
				EnumManager.SolidUnit.values()[mSolidUnit],
				EnumManager.SolidUnit.G, solid_food_amount);

		// The sub type is taken from the boxes at save time, replacing the loaded or copied value.
		mSubEventType = getFoodSumValue();

		mSolidFoodEvent.setBabyID(mBabyId);
		mSolidFoodEvent.setNote(mEditTextNote.getText().toString());
		mSolidFoodEvent.setEventType(mEventType);
		mSolidFoodEvent.setEventStatus(EnumManager.EventStatus.HAPPENDED_LASTEST);
		mSolidFoodEvent.setSubType(mSubEventType);

		// An edit or copy keeps the original create time; only a new event gets the current time.
		mSolidFoodEvent.setCreateTime(mEventId == -1 ? System.currentTimeMillis() : mSolidFoodEvent.getCreateTime());
		// The start time comes from mStartCalendar as set by the pickers or by copy-last-record.
		mSolidFoodEvent.setStartTime(mStartCalendar.getTimeInMillis());
		mSolidFoodEvent.setUpdateTime(System.currentTimeMillis());

		mSolidFoodEvent.setAmount(convertAmout);
		mSolidFoodEvent.setRecordStatus(EnumManager.RecordStatus.NORMAL);

		// Three paths: a new event is inserted, activityId 3 inserts a copy of the loaded event,
		// and any other edit updates the stored row.
		if (mEventId == -1)// solid food event for add new record
			mDataCenter.insertEvent(mSolidFoodEvent);
		else { // solid food event for edit current record
			if (mActivityId == 3)
				// duplicate from latest record
				mDataCenter.insertEvent(mSolidFoodEvent);
			else
				// edit current record
				mDataCenter.updateEvent(mSolidFoodEvent);
		}
		// The unit is remembered only after a successful save, and the history is refreshed so the
		// new amount shows there.
		saveUnit();
		refreshHistory();
		return true;
	}

	/**
	 * save unit to preferences
	 */
	private void saveUnit() {
		SharedPreferences prefs = getSharedPreferences(
				BabyCarePlus.PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("solid_unit", mSolidUnit);
		// commit writes synchronously, so the unit is stored before the screen closes.
		editor.commit();
	}

	/**
	 * set StartCalendar to the start time of the solid food event
	 * 
	 * @param mEvent
	 *            event
	 */
	@Override
	protected void setStartAndEndCalendar(Event mEvent) {
		// A start time of 0 falls back to now; the end calendar is always set to now.
		mStartCalendar
				.setTimeInMillis(mSolidFoodEvent.getStartTime() == 0 ? System
						.currentTimeMillis() : mSolidFoodEvent.getStartTime());
		mEndCalendar.setTimeInMillis(System.currentTimeMillis());
	}
}
