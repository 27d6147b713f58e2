package com.telmelio.babycare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

/**
 * Editor for bath (hygiene) events. A bath can run as a live timer, so it is built on the shared
 * duration-event base like sleep.
 */
public class HygieneActivity extends BaseHaveDurationTimeEventActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hygiene_activity_edit);

		findViews();
		setListeners();
		mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		mEventType = EnumManager.EventType.HYGIENE;
		initializeValues();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// If the current baby changed while this screen was in the background, every tracked
		// activity is closed and this screen is reopened on the new baby's current bath.
		int currentBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		if (currentBabyId != mBabyId) {
			int nowEventId = mDataCenter.getNowEventId(currentBabyId, mEventType.getValue());
			Intent intent = new Intent(HygieneActivity.this, HygieneActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", nowEventId);
			bundle.putInt("activityId", 1);
			intent.putExtras(bundle);
			finish();
			int size = ThemeSettings.activityList.size();
			BabyCarePlus.isMainBackClick = true;
			for (int index = 0; index < size; index++) {
				if (ThemeSettings.activityList.get(index) != null) {
					((Activity) ThemeSettings.activityList.get(index)).finish();
				}
			}
			ThemeSettings.activityList.clear();
			startActivity(intent);
		}
	}
}
