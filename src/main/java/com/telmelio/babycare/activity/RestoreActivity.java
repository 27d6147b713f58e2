package com.telmelio.babycare.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.autocloudsync.TimeFormat;
import com.telmelio.util.FileUtils;

import java.io.File;

/**
 * Opened by the main screen at the first start when a database backup is on the storage
 * ("isFirst"): it offers the backup in BabyCareData and the automatic one in
 * BabyCareData/autobackup, and restores the chosen one with the settings and the baby picture
 * of the backup folder, as the main menu's restore does. "Not now" goes on as a first use does,
 * to the baby's profile.
 */
public class RestoreActivity extends AppCompatActivity {

	private boolean isFirst;
	private File mManualBackup;
	private File mAutoBackup;
	private RadioButton mRadioManual;
	private RadioButton mRadioAuto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeSettings.setTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restore_activity);
		SharedPreferences sharedPreferences = getSharedPreferences(BabyCarePlus.PREFS_NAME, MODE_PRIVATE);
		int babySkin = sharedPreferences.getInt(String.valueOf(sharedPreferences.getInt(BabyCarePlus.BABY_ID, 1)), 0);
		isFirst = getIntent().getBooleanExtra("isFirst", false);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		ThemeSettings.setActionBarBackgroundColor(actionBar, babySkin, this);
		actionBar.setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + getString(R.string.backup_found_title) + "</font>"));

		mManualBackup = FileUtils.getDBInSd(this);
		mAutoBackup = new DataCenter(this).getAutoDbInSd();
		mRadioManual = (RadioButton) findViewById(R.id.restore_manual_backup);
		mRadioAuto = (RadioButton) findViewById(R.id.restore_auto_backup);
		showChoice(mRadioManual, mManualBackup, R.string.backup_found_manual);
		showChoice(mRadioAuto, mAutoBackup, R.string.backup_found_auto);
		// The newer backup is offered first.
		if (mManualBackup.exists() && (!mAutoBackup.exists() || mManualBackup.lastModified() >= mAutoBackup.lastModified())) {
			mRadioManual.setChecked(true);
		} else {
			mRadioAuto.setChecked(true);
		}

		Button skip = (Button) findViewById(R.id.restore_skip);
		Button ok = (Button) findViewById(R.id.restore_ok);
		ThemeSettings.setButtonBackgroundColor(babySkin, skip);
		ThemeSettings.setButtonBackgroundColor(babySkin, ok);
		skip.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isFirst) {
					Intent setBabyProfile = new Intent(RestoreActivity.this, BabyInfoEdit.class);
					setBabyProfile.putExtra(BabyCarePlus.IS_UPDATE, true);
					startActivity(setBabyProfile);
				}
				finish();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				File db = mRadioManual.isChecked() ? mManualBackup : mAutoBackup;
				boolean done = BackupRestoreActivity.restoreFolder(RestoreActivity.this,
						BackupRestoreActivity.getBackupFolder(RestoreActivity.this), db);
				Toast.makeText(RestoreActivity.this, done ? R.string.backup_restore_done : R.string.failed,
						Toast.LENGTH_LONG).show();
				if (done) {
					finish();
				}
			}
		});
	}

	private void showChoice(RadioButton radio, File db, int label) {
		if (db != null && db.exists()) {
			radio.setText(getString(label, TimeFormat.formatTime(db.lastModified(), this), (int) (db.length() / 1024)));
		} else {
			radio.setVisibility(View.GONE);
		}
	}
}
