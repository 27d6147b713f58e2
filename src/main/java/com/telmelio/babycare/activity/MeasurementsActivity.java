package com.telmelio.babycare.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

/**
 * Unit settings opened from the editors' unit buttons. It stores the index of the chosen unit in
 * "feed_unit" (LiquidUnit), "solid_unit" (SolidUnit) and "temperature_unit" (TemperatureUnit);
 * index 0 is the unit amounts are stored in: ml, g and Celsius. The extra "amount_unit" carries
 * the skin index of the calling screen.
 */
public class MeasurementsActivity extends AppCompatActivity {

	private SharedPreferences mSaveData;
	private int mBabySkin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.measurements_activity);
		mSaveData = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		mBabySkin = getIntent().getIntExtra("amount_unit", 0);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.timed_measurements);
		ThemeSettings.setActionBarBackgroundColor(actionBar, mBabySkin, this);
		ThemeSettings.setBackground((ScrollView) findViewById(R.id.scrollview), mBabySkin);
		ThemeSettings.setTextColor((TextView) findViewById(R.id.txt_feed_unit_label), mBabySkin);
		ThemeSettings.setTextColor((TextView) findViewById(R.id.txt_solid_unit_label), mBabySkin);
		ThemeSettings.setTextColor((TextView) findViewById(R.id.txt_temperature_unit_label), mBabySkin);

		setUnitGroup((RadioGroup) findViewById(R.id.radio_group_feed_unit), "feed_unit");
		setUnitGroup((RadioGroup) findViewById(R.id.radio_group_solid_unit), "solid_unit");
		setUnitGroup((RadioGroup) findViewById(R.id.radio_group_temperature_unit), "temperature_unit");
	}

	/**
	 * The group's buttons are in the order of the unit enum, so the stored value is the position
	 * of the checked button. A choice is written at once.
	 */
	private void setUnitGroup(RadioGroup group, final String key) {
		group.check(group.getChildAt(mSaveData.getInt(key, 0)).getId());
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int unit = group.indexOfChild(group.findViewById(checkedId));
				mSaveData.edit().putInt(key, unit).commit();
			}
		});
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
