/*
 * Edits one bottle-feeding event: an amount in ml or oz, plus either a basic mode (amount only, no
 * end time) or an advanced mode that shows the duration and finish views. onCreate wires views and
 * listeners. onResume reads the default mode and the unit from shared preferences, lays out the
 * screen from the event's id and status, and shows the stored ml amount converted to the chosen
 * unit. The amount is typed as text in a dialog and kept as the event's amount note; saveData
 * parses that note back into ml before the base class stores the event.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Events;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.util.Timer;
import java.util.TimerTask;

public class BottleActivity extends BaseHaveDurationTimeEventActivity {
	/**
	 * Event amount read in onResume; it is kept in ml, since every display path converts it from
	 * LiquidUnit.ML into the chosen unit.
	 */
	private float mFeedAmounts;
	private TextView mTextViewStartTime, mTextViewEndTime;
	private RelativeLayout mDurationRelativeLayout;
	private LinearLayout mBottonLinearLayout;
	private RelativeLayout mRelativeLayoutDurationShow;
	private Button mButtonAmountUnit, mButtonAmount, mButtonSaveInBaseMode,
			mButtonCancelInBaseMode;
	private LinearLayout mLinearLayoutBasicMode, mLinearLayoutFinishButtom,
			mLinearLayoutSaveButton;
	private LinearLayout mLinearLayoutDeleteButton;

	private CheckBox mCheckBoxSetMode;
	protected int mBabyID;
	private SharedPreferences.Editor mSaveDataEditor;
	protected int mBabySkin;
	private int mFeedLiquidUnit = 0; // 液体的单位； 0-ml ; 1-oz ;
	private int mModeId = 0; // 模式選擇 0-簡單 ; 1-進階 ;

	/**
	 * Amount text in the display unit, either typed by the user or formatted such as "120.00";
	 * saveData parses this text, not mFeedAmounts.
	 */
	private String mAmountNote = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews, because findViewById only finds views in the
		// inflated content.
		setContentView(R.layout.bottle_activity_edit);
		findViews();
		mEventType = EnumManager.EventType.BOTTLE;
		setListeners();
		// Baby id at creation; onResume compares it with the current preference to detect a switch
		// of baby while this screen was away.
		mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		initializeValues();
	}

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// 選擇用量單位的按鈕；
			case R.id.btn_liquid_amount_unit: {
				Intent unitsIntent = new Intent();
				unitsIntent.setClass(BottleActivity.this,
						MeasurementsActivity.class);
				unitsIntent.putExtra("amount_unit", mBabySkin);
				BottleActivity.this.startActivity(unitsIntent);
				break;
			}
			// 彈出輸入奶量的Dialog；
			case R.id.btn_liquid_value: {
				// For a stored event, the note is reloaded from the event so the dialog hint shows
				// its current amount.
				if (mEventId > 0) {
					mAmountNote = mHaveDurationTimeEvent.getAmountNote();
				}
				showLiquidAmountDialog(mAmountNote);
				break;
			}
			// 如果有暫停事件，彈出詢問dialog，確認是否要接續這次的哺餵；
			case R.id.btn_bottle_ok: {
				// 點選儲存事件;
				saveData(true);
				// The save runs first; a paused event is offered for continuing only when this
				// screen was opened with activityId 1, otherwise it returns straight to main.
				if (isHavePausedEvent() && mActivityId == 1) {
					showContinueDialog(BottleActivity.this, mActivityId);
				} else {
					backToMain(BottleActivity.this, mActivityId);
				}
				break;
			}
			case R.id.btn_bottle_cancel: {
				// Cancel leaves without calling saveData, so edits not already saved by the amount
				// dialog are dropped.
				backToMain(BottleActivity.this, mActivityId);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// If another baby was picked meanwhile, this screen finishes itself and every activity in
		// ThemeSettings.activityList, clears that list and starts a new BottleActivity for that
		// baby's current bottle event with activityId 1; the rest of onResume still runs on this
		// finishing instance.
		int id = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		if (id != mBabyId) {
			Intent intent = new Intent();
			int nowId = mDataCenter.getNowEventId(id, mEventType.getValue());
			intent.setClass(this, BottleActivity.class);
			Bundle b = new Bundle();
			b.putInt("id", nowId);
			b.putInt("activityId", 1);
			intent.putExtras(b);
			this.finish();
			int n = ThemeSettings.activityList.size();
			BabyCarePlus.isMainBackClick = true;
			for (int i = 0; i < n; i++) {
				if (ThemeSettings.activityList.get(i) != null) {
					((Activity) ThemeSettings.activityList.get(i)).finish();
				}
			}
			ThemeSettings.activityList.clear();

			startActivity(intent);
		}

		// The editor must exist before the setChecked calls below: setChecked fires
		// mCheckBoxSetModeListener when the state changes, and that listener writes through this
		// editor.
		mSaveDataEditor = mSaveData.edit();

		// Default duration in milliseconds: 15 * 60000 = 900000, i.e. 15 minutes.
		mDefaultDuration = mSaveData
				.getLong("duration_bottle_setting", 15 * 60000);
		mModeId = mSaveData.getInt("currentMode", 0);
		Log.e("WhichMode: ", mModeId + "");
		// A new event (id -1) opens in the saved default mode, so the checkbox is ticked in both
		// branches.
		if (mEventId == -1) {
			if (mModeId == 1) {
				mRadioButtonAdvancedMode.setChecked(true);
				setAdvancedViewVisible();
				mCheckBoxSetMode.setChecked(true);
			} else {
				mRadioButtonBasicMode.setChecked(true);
				setAdvancedViewInvisible();
				mCheckBoxSetMode.setChecked(true);
			}
		} else {
			// A stored event whose status is not HAPPENDED_LASTEST always opens in advanced mode;
			// the checkbox is ticked only if advanced is also the default.
			if (mHaveDurationTimeEvent.getEventStatus() != EnumManager.EventStatus.HAPPENDED_LASTEST) {
				mRadioButtonAdvancedMode.setChecked(true);
				mCheckBoxSetMode.setChecked(mModeId == 1);
				setAdvancedViewVisible();
			} else {
				// An end time of 0 is what saveData writes in basic mode, so such an event stays
				// basic with advanced disabled; one with an end time shows advanced and hides the
				// mode selector.
				if (mHaveDurationTimeEvent.getEndTime() == 0) {
					mRadioButtonBasicMode.setChecked(true);
					setAdvancedViewInvisible();
					mRadioButtonAdvancedMode.setEnabled(false);
				} else {
					mRadioButtonAdvancedMode.setChecked(true);
					setAdvancedViewVisible();
					mLinearLayoutModeChoose.setVisibility(View.GONE);
				}
			}
		}
		mDefaultDuration = mSaveData
				.getLong("duration_bottle_setting", 15 * 60000);
		// Used as an index into LiquidUnit.values(), so the stored value must be a valid ordinal.
		mFeedLiquidUnit = mSaveData.getInt("feed_unit", 0);
		mFeedAmounts = mHaveDurationTimeEvent.getAmount();

		// Read again because the setChecked calls above may have written currentMode through the
		// checkbox listener.
		mModeId = mSaveData.getInt("currentMode", 0);
		Log.e("WhichMode: ", mModeId + "");

		// The checkbox is ticked when the mode on screen matches the saved default mode. The
		// basic layout also holds the fields advanced mode uses, so the radio buttons tell the mode.
		if (mRadioButtonBasicMode.isChecked()
				&& mModeId == 0) {
			mCheckBoxSetMode.setChecked(true);
		} else if (mRadioButtonAdvancedMode.isChecked()
				&& mModeId == 1) {
			mCheckBoxSetMode.setChecked(true);
		}

		if (mEventId == -1) {
			// A new event starts at "0.00" plus the unit label; an event already running or paused
			// replaces it below.
			mButtonAmount.setText("0.00 "
					+ Events.getFeedUnit(BottleActivity.this, mFeedLiquidUnit));

			// Only a running or paused event has a stored amount worth showing here.
			if (mEventStatus == EnumManager.EventStatus.HAPPENDING
					|| mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
				if (mFeedAmounts != 0) {
					String mFeedLiquidValueFormat = PublicFunction
							.formatDecimaltoPercent(
									Events.getFeedAmountByUnit(
											EnumManager.LiquidUnit.ML,
											EnumManager.LiquidUnit
													.values()[mFeedLiquidUnit],
											mFeedAmounts), "##0.00");

				}
				// The stored ml amount is converted to the display unit and formatted with
				// "##0.00"; e.g. 120 ml with unit 0 gives "120.00".
				mAmountNote = PublicFunction.formatDecimaltoPercent(
						Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML,
								EnumManager.LiquidUnit
										.values()[mFeedLiquidUnit],
								mHaveDurationTimeEvent.getAmount()), "##0.00");
				if (mAmountNote.equals("") || (mAmountNote == null)) {

				} else {
					// The button shows the same formatted number followed by a space and the unit
					// label, e.g. "120.00 ml".
					mButtonAmount.setText(PublicFunction
							.formatDecimaltoPercent(Events.getFeedAmountByUnit(
									EnumManager.LiquidUnit.ML,
									EnumManager.LiquidUnit
											.values()[mFeedLiquidUnit],
									mHaveDurationTimeEvent.getAmount()),
									"##0.00")
							+ " "
							+ Events.getFeedUnit(BottleActivity.this,
									mFeedLiquidUnit));
				}
			}

		} else {
			// A stored event always shows its amount, whatever its status.
			if (mFeedAmounts != 0) {
				String mFeedLiquidValueFormat = PublicFunction
						.formatDecimaltoPercent(Events.getFeedAmountByUnit(
								EnumManager.LiquidUnit.ML,
								EnumManager.LiquidUnit.values()[mFeedLiquidUnit],
								mFeedAmounts), "##0.00");

			}
			mAmountNote = PublicFunction.formatDecimaltoPercent(
					Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML,
							EnumManager.LiquidUnit.values()[mFeedLiquidUnit],
							mHaveDurationTimeEvent.getAmount()), "##0.00");
			if (mAmountNote.equals("") || (mAmountNote == null)) {

			} else {
				mButtonAmount.setText(PublicFunction.formatDecimaltoPercent(
						Events.getFeedAmountByUnit(EnumManager.LiquidUnit.ML,
								EnumManager.LiquidUnit
										.values()[mFeedLiquidUnit],
								mHaveDurationTimeEvent.getAmount()), "##0.00")
						+ " "
						+ Events.getFeedUnit(BottleActivity.this,
								mFeedLiquidUnit));
			}
		}

		// Writing the formatted text back means saveData parses this text when the user makes no
		// change, so the amount goes through the display unit at two decimals.
		mHaveDurationTimeEvent.setAmountNote(mAmountNote);
		setViewBackground();
	}

	/**
	 * The skin index comes from a preference keyed by the baby id as text (baby 2 reads key "2")
	 * and indexes the ThemeSettings arrays, so it must be in range for them.
	 */
	private void setViewBackground() {
		mBabyID = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		mBabySkin = mSaveData.getInt("" + mBabyID, 0);
		mBottonLinearLayout
				.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
		mLinearLayoutFinishButtom
				.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonAmountUnit);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonAmount);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonSaveInBaseMode);
		ThemeSettings
				.setButtonBackgroundColor(mBabySkin, mButtonCancelInBaseMode);
		ThemeSettings.setCheckBoxBackground(mBabySkin, mCheckBoxSetMode);
		mCheckBoxSetMode.setTextColor(ThemeSettings.textViewColor[mBabySkin]);
		ThemeSettings.setTextColor(mTextViewStartTime, mBabySkin);
		ThemeSettings.setTextColor(mTextViewEndTime, mBabySkin);
		// White text is set after the theme calls so it wins over any colour they set on these
		// buttons.
		mButtonSaveInBaseMode.setTextColor(Color.WHITE);
		mButtonCancelInBaseMode.setTextColor(Color.WHITE);

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void findViews() {
		// The base views are found first, then the bottle layout's own views.
		super.findViews();
		mTextViewStartTime = (TextView) findViewById(R.id.textview_start_time);
		mTextViewEndTime = (TextView) findViewById(R.id.textview_end_time);
		mDurationRelativeLayout = (RelativeLayout) findViewById(R.id.relative_layout_duration_time_show);
		mBottonLinearLayout = (LinearLayout) findViewById(R.id.linear_layout_buttom_button_bar);
		mButtonAmount = (Button) findViewById(R.id.btn_liquid_value);
		mButtonAmountUnit = (Button) findViewById(R.id.btn_liquid_amount_unit);
		mCheckBoxSetMode = (CheckBox) findViewById(R.id.check_choose_mode);
		mRelativeLayoutDurationShow = (RelativeLayout) findViewById(R.id.relative_layout_duration_info);
		mLinearLayoutBasicMode = (LinearLayout) findViewById(R.id.basic_mode);
		mRadioButtonAdvancedMode = (RadioButton) findViewById(R.id.radiobutton_advanced_mode);
		mRadioButtonBasicMode = (RadioButton) findViewById(R.id.radiobutton_basic_mode);
		mButtonSaveInBaseMode = (Button) findViewById(R.id.btn_bottle_ok);
		mButtonCancelInBaseMode = (Button) findViewById(R.id.btn_bottle_cancel);
		mLinearLayoutDeleteButton = (LinearLayout) findViewById(R.id.linearlayout_delete);
		mLinearLayoutFinishButtom = (LinearLayout) findViewById(R.id.linear_layout_bottom_finish_bar);
		// Same view id as mBottonLinearLayout, so theming one and showing or hiding the other act
		// on the same bar.
		mLinearLayoutSaveButton = (LinearLayout) findViewById(R.id.linear_layout_buttom_button_bar);
		mLinearLayoutModeChoose = (LinearLayout) findViewById(R.id.linear_layout_segement_button);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		mButtonAmount.setOnClickListener(mButtonClickListener);
		mButtonAmountUnit.setOnClickListener(mButtonClickListener);
		// The radio buttons use click listeners, so only user taps switch the layout; the
		// setChecked calls in onResume do not fire them.
		mRadioButtonBasicMode.setOnClickListener(mRadioButtonClickListener);
		mRadioButtonAdvancedMode.setOnClickListener(mRadioButtonClickListener);
		mButtonSaveInBaseMode.setOnClickListener(mButtonClickListener);
		mButtonCancelInBaseMode.setOnClickListener(mButtonClickListener);
		mCheckBoxSetMode.setOnCheckedChangeListener(mCheckBoxSetModeListener);
	}

	/* 基本与进阶模式切换按钮事件 */

	View.OnClickListener mRadioButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switching mode ticks the checkbox only if the new mode is the default. E.g. default
			// 0 and a tap on advanced gives setChecked(false); the listener sees advanced unticked
			// and writes 0 again, so the default stays basic.
			switch (v.getId()) {
			case R.id.radiobutton_basic_mode:
				setAdvancedViewInvisible();
				if (mModeId == 0) {
					mCheckBoxSetMode.setChecked(true);
				} else if (mModeId == 1) {
					mCheckBoxSetMode.setChecked(false);
				}
				break;
			case R.id.radiobutton_advanced_mode:
				setAdvancedViewVisible();
				if (mModeId == 1) {
					mCheckBoxSetMode.setChecked(true);
				} else if (mModeId == 0) {
					mCheckBoxSetMode.setChecked(false);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void saveData(boolean isFinishButtonClick) {
		// The amount is taken from the note text, parsed and converted to ml before the base class
		// stores the event.
		mAmountNote = mHaveDurationTimeEvent.getAmountNote();
		mHaveDurationTimeEvent.setAmount(getLiquidAmount(mAmountNote));
		// 基本模式不記錄結束時間；
		if (mRadioButtonBasicMode.isChecked()) {
			// End time 0 marks a basic-mode event; onResume relies on this to reopen it in basic
			// mode.
			mEndCalendar.setTimeInMillis(0);
		}
		// The base save runs last so it stores the amount and end time set above.
		super.saveData(isFinishButtonClick);
	}

	/**
	 * Parses display-unit text into ml. A leading separator gets a "0" in front, so ".5" becomes
	 * "0.5". Empty text stays 0. Illegal text shows a toast and returns 0. The argument must not
	 * be null, since indexOf is called on it.
	 */
	private float getLiquidAmount(String liquidValue) {
		float amount = 0;
		String amountText = liquidValue;
		if (amountText.indexOf(",") == 0
				|| amountText.indexOf(".") == 0) {
			amountText = "0" + amountText;
		}
		if (PublicFunction.isTextIllegal(amountText)) {
			Toast.makeText(this, getString(R.string.number_illegal),
					Toast.LENGTH_LONG).show();
		} else {
			if (amountText.length() > 0) {
				amount = PublicFunction.getFeedAmount(amountText);
			}
			// Converts from the display unit back to ml, the reverse of the onResume conversion;
			// with unit 0, "120" stays 120.
			amount = Events.getFeedAmountByUnit(
					EnumManager.LiquidUnit.values()[mFeedLiquidUnit],
					EnumManager.LiquidUnit.ML, amount);
		}
		return amount;
	}

	/**
	 * 使page顯示進階模式的控件；
	 */
	private void setAdvancedViewVisible() {
		// Advanced mode shows duration info and the finish and delete bars, and hides the plain
		// save bar; the basic layout is left as it is.
		mRelativeLayoutDurationShow.setVisibility(View.VISIBLE);
		mLinearLayoutFinishButtom.setVisibility(View.VISIBLE);
		mLinearLayoutDeleteButton.setVisibility(View.VISIBLE);
		mLinearLayoutSaveButton.setVisibility(View.GONE);
	}

	/**
	 * 使page顯示基本模式的控件；
	 */
	private void setAdvancedViewInvisible() {
		// Basic mode shows the save bar and hides the duration, finish and delete views.
		mLinearLayoutBasicMode.setVisibility(View.VISIBLE);
		mRelativeLayoutDurationShow.setVisibility(View.GONE);
		mLinearLayoutFinishButtom.setVisibility(View.GONE);
		mLinearLayoutSaveButton.setVisibility(View.VISIBLE);
		mLinearLayoutDeleteButton.setVisibility(View.GONE);
	}

	/**
	 * A tick means the mode now on screen is the default; no tick means the other mode is. E.g.
	 * basic shown and unticked writes currentMode 1.
	 */
	private CompoundButton.OnCheckedChangeListener mCheckBoxSetModeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (mRadioButtonAdvancedMode.isChecked()) {
				if (isChecked) {
					// 選擇預設模式為進階模式；
					mSaveDataEditor.putInt("currentMode", 1);
				} else {
					// 選擇預設模式為基本模式；
					mSaveDataEditor.putInt("currentMode", 0);
				}
			} else {
				if (isChecked) {
					// 選擇預設模式為基本模式；
					mSaveDataEditor.putInt("currentMode", 0);
				} else {
					// 選擇預設模式為進階模式；
					mSaveDataEditor.putInt("currentMode", 1);
				}
			}
			// commit writes the preference at once, so the next onResume reads the new default.
			mSaveDataEditor.commit();
		}
	};

	private void showLiquidAmountDialog(String liquidAmount) {
		// Skin 3 uses the dark dialog theme with white text; any other skin uses the light theme
		// with black text.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(BottleActivity.this,
						(mBabySkin == 3) ? R.style.BlackDialogTheme
								: R.style.WhiteDialogTheme));
		LayoutInflater inflater = BottleActivity.this.getLayoutInflater();
		final View v = inflater.inflate(R.layout.edittext_for_button_dialog,
				(ViewGroup) findViewById(R.id.lineatlyout_edit_text));
		final EditText edittext = (EditText) v
				.findViewById(R.id.edittxt_amount_value);
		edittext.setTextColor((mBabySkin == 3) ? Color.WHITE : Color.BLACK);
		// The current amount appears only as a hint; the field starts empty, so the typed text is
		// what gets stored.
		edittext.setHint(liquidAmount);
		builder.setView(v);
		builder.setTitle(getString(R.string.bottle_amount_text)
				+ "("
				+ Events.getFeedUnit(BottleActivity.this, mFeedLiquidUnit)
				+ ")");
		builder.setIcon(R.drawable.ic_btn_edit);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Illegal text is refused here, so saveData never stores 0 in its place.
						// The "0" in front lets ".5" and ",5" pass, as getLiquidAmount does.
						if (PublicFunction.isTextIllegal("0" + edittext.getText().toString().trim())) {
							Toast.makeText(BottleActivity.this, getString(R.string.number_illegal),
									Toast.LENGTH_LONG).show();
							return;
						}
						mAmountNote = edittext.getText().toString().trim(); // 存储奶量
						// The event carries the note, so the next saveData parses it; a running or
						// paused event is saved at once so the amount is kept before finishing.
						mHaveDurationTimeEvent.setAmountNote(mAmountNote);
						mButtonAmount.setText(mAmountNote
								+ " "
								+ Events.getFeedUnit(BottleActivity.this,
										mFeedLiquidUnit));
						if (mEventStatus == EnumManager.EventStatus.HAPPENDING
								|| mEventStatus == EnumManager.EventStatus.HAPPENDING_PAUSE) {
							saveData(false);
						}
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
		edittext.setFocusable(true);
		edittext.requestFocus();
		// After 200 ms the soft keyboard is toggled so it opens once the dialog is up; the task
		// cancels its own timer after this single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) BottleActivity.this
						.getSystemService(Service.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 200);
	}

}
