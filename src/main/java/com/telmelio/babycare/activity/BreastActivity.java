/*
 * Edits a breastfeeding event on top of the shared breast and pumping base. onCreate sets the
 * layout, views, listeners, baby id and starting values, then a 15-minute default duration and the
 * event type. onResume reopens the screen for a newly selected baby, then themes the views from
 * that baby's skin. Saving goes to the base's saveDataSuper.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.MainActivityFragment;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

public class BreastActivity extends BaseBreastPumpingMilkActivity {
	protected int mBabyID;
	protected int mBabySkin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.breast_activity);
		findViews();
		setListeners();
		mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		initializeValues();
		// Default duration in milliseconds: 15 * 60000 = 900000, i.e. 15 minutes.
		mDefaultDuration = mSharedPreferences.getLong("duration_breast_setting",
				15 * 60000);
		mEventType = EnumManager.EventType.BREASTFEED;
		mainActivityFragment = new MainActivityFragment();
		Log.e("BreastActivity.java:38 Error", "Error");
	}

	private MainActivityFragment mainActivityFragment;

	private void setViewBackground() {
		Log.e("BreastActivity.java:43 Error", "Error");
		mBabyID = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		// The skin index is read from a preference keyed by the baby id as text and indexes the
		// ThemeSettings arrays, so it must be in range for them.
		mBabySkin = mSaveData.getInt("" + mBabyID, 0);
		// 设置主布局背景
		mEndLinearLayout
				.setBackgroundResource(ThemeSettings.theme_backgoround[mBabySkin]);
		mLayoutLeftButton
				.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
		mLayoutRightButton
				.setBackgroundResource(ThemeSettings.theme_save_cancel_background[mBabySkin]);
		ThemeSettings.setBackground(mScrollView, mBabySkin);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartDate);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonEndDate);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonStartTime);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonEndTime);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonNoteEdit);
		ThemeSettings.setButtonBackgroundColor(mBabySkin, mButtonFinish);
		mButtonFinish.setTextColor(Color.WHITE);
	}

	@Override
	protected void saveData(boolean isFinishButtonClick) {
		// Delegates to the base's saveDataSuper rather than the base saveData.
		super.saveDataSuper(isFinishButtonClick);
	}

	@Override
	protected void hideLeftAndRightButton() {
		// 此頁面不需隱藏；
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On a baby switch, this screen finishes itself and every tracked activity, clears the
		// list and starts a new BreastActivity for that baby's current event with activityId 1.
		int id = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		if (id != mBabyId) {
			Intent intent = new Intent();
			int nowId = mDataCenter.getNowEventId(id, mEventType.getValue());
			intent.setClass(this, BreastActivity.class);
			Bundle b = new Bundle();
			b.putInt("id", nowId);
			b.putInt("activityId", 1);
			intent.putExtras(b);
			this.finish();
			int n = ThemeSettings.activityList.size(); // 获得Activity的大小
			BabyCarePlus.isMainBackClick = true;
			for (int i = 0; i < n; i++) {
				if (ThemeSettings.activityList.get(i) != null) {
					((Activity) ThemeSettings.activityList.get(i)).finish();
				}
			}
			ThemeSettings.activityList.clear(); // 清空ArrayList
			this.startActivity(intent);
		}
		// Theming runs on every resume, including on this instance while it finishes after a baby
		// switch.
		setViewBackground();
	}
}
