/*
 * Sleep event edit screen built on the base duration-event activity; onCreate sets the baby ID and
 * the SLEEP type before initializeValues. On resume, if the stored baby ID differs from the one
 * loaded, it finishes itself and every registered activity, then reopens for that baby's current
 * sleep event.
 */
package com.telmelio.babycare.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

public class SleepActivity extends BaseHaveDurationTimeEventActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleep_activity_edit);

		findViews();
		setListeners();
		mBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		mEventType = EnumManager.EventType.SLEEP;
		initializeValues();
	}

	@Override
	protected void onResume() {
		super.onResume();

		int currentBabyId = mSaveData.getInt(BabyCarePlus.BABY_ID, 1);
		if (currentBabyId != mBabyId) {
			int nowEventId = mDataCenter.getNowEventId(currentBabyId,
					mEventType.getValue());
			Intent intent = new Intent(SleepActivity.this, SleepActivity.class);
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

		// The default sleep duration is reread on each resume; when unset it is 2 * 60 * 60 * 1000
		// = 7,200,000 ms, which is two hours.
		mDefaultDuration = mSaveData.getLong("duration_sleep_setting", 2 * 60 * 60 * 1000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

}
