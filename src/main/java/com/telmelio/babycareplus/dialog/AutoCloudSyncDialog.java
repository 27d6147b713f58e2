/*
 * Presents a dialog that cannot be dismissed by back or outside touch, for setting up automatic
 * cloud sync: an interval spinner plus backup and restore checkboxes. Checkbox changes are written
 * to shared preferences immediately and keep at least one of the two options selected by disabling
 * the last checked box. OK stores the interval, turns auto sync on, checks the caller's checkbox
 * and broadcasts the sync action. Cancel turns auto sync off and unchecks it.
 */
package com.telmelio.babycareplus.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.autocloudsync.AutoCloudSyncService;
import com.telmelio.util.Log;

public class AutoCloudSyncDialog extends AlertDialog implements CompoundButton.OnCheckedChangeListener{
	private TextView	mTextViewSyncTip;
	/**
	 * Sync interval choice; its selected item id is what gets saved as the interval index.
	 */
	private AppCompatSpinner mSpinner;
	private CheckBox mCheckBoxBackUp;
	private CheckBox mCheckBoxRestore;
	/**
	 * Theme value passed to ThemeSettings to colour the tip text and the checkboxes.
	 */
	private int mBabySkin;
	private Context mContext;
	/**
	 * The caller's checkbox, kept in step with the outcome: checked on OK, unchecked on Cancel.
	 */
	private CheckBox mCheckBox;
	private SharedPreferences mSharedPreferences;

	public AutoCloudSyncDialog(Context context, int BabySkin, CheckBox checkBox) {
		super(context);
		mContext = context;
		mBabySkin = BabySkin;
		mCheckBox = checkBox;
		mSharedPreferences = mContext.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		View view = LayoutInflater.from(mContext).inflate(R.layout.cloud_data_sync_dialog,null);
		setView(view);
		mSpinner = (AppCompatSpinner) view.findViewById(R.id.auto_cloud_sync_spinner);
		mCheckBoxBackUp = (CheckBox) view.findViewById(R.id.auto_cloud_sync_checkbox_backup);
		mCheckBoxRestore = (CheckBox) view.findViewById(R.id.auto_cloud_sync_checkbox_restore);
		mTextViewSyncTip = (TextView) view.findViewById(R.id.auto_cloud_sync_textview_declaraction);
		// Listeners are attached before init, so init's setChecked calls go through
		// onCheckedChanged. Starting from unchecked boxes with both saved as true, checking backup
		// writes true, then checking restore writes true and enables both boxes.
		mCheckBoxBackUp.setOnCheckedChangeListener(this);
		mCheckBoxRestore.setOnCheckedChangeListener(this);
		ThemeSettings.setTextColor(mTextViewSyncTip, BabySkin);
		ThemeSettings.setCheckBoxColor(mBabySkin, mCheckBoxBackUp);
		ThemeSettings.setCheckBoxColor(mBabySkin, mCheckBoxRestore);
		init();
		// Buttons are added after init so the dialog already shows the saved state.
		setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(android.R.string.ok), positiveListener);
		setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(android.R.string.cancel), negativeListener);
	}
	
	private void init(){
		this.setCancelable(false);
		// The interval index defaults to 2 and backup and restore both default to true when
		// nothing has been saved.
		int timeIndex = mSharedPreferences.getInt("auto_cloud_sync_time_index", 2);
		mSpinner.setSelection(timeIndex);
		boolean mOrigIsBackup = mSharedPreferences.getBoolean("auto_cloud_sync_is_backup", true);
		mCheckBoxBackUp.setChecked(mOrigIsBackup);
		boolean mOrigIsRestore = mSharedPreferences.getBoolean("auto_cloud_sync_is_restore", true);
		mCheckBoxRestore.setChecked(mOrigIsRestore);
		// When only one option is saved as on, its box is disabled so the user cannot clear both
		// options.
		if(mOrigIsBackup && !mOrigIsRestore){
			mCheckBoxBackUp.setEnabled(false);
		}
		if(!mOrigIsBackup && mOrigIsRestore){
			mCheckBoxRestore.setEnabled(false);
		}
	}
	
	DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){
			// The item id is turned into an int by going through its string form and is stored as
			// the index that init later passes to setSelection.
			int index = Integer.parseInt(String.valueOf(mSpinner.getSelectedItemId()));
			mCheckBox.setChecked(true);
			Log.i("TAG", index + "");
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt("auto_cloud_sync_time_index", index);
			editor.putBoolean("auto_cloud_sync", true);
			// Besides enabling auto sync, OK also sets the "amazon_user_pool_login_status" flag to
			// true.
			editor.putBoolean("amazon_user_pool_login_status", true);
			// commit writes synchronously, so the preferences are already saved when the sync
			// broadcast below is sent.
			editor.commit();
			dialog.dismiss();
			Intent intent = new Intent(AutoCloudSyncService.ACTION_AUTO_CLOUD_SYNC);
			mContext.sendBroadcast(intent); 
		}
	};
	
	DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener(){
		public void onClick(DialogInterface dialog, int which){
			// Cancel only switches auto sync off; backup and restore choices made in the dialog
			// remain saved because onCheckedChanged already wrote them.
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("auto_cloud_sync", false);
			editor.commit();
			mCheckBox.setChecked(false);
			dialog.dismiss();
		}
	};
	@Override
	public void onCheckedChanged(CompoundButton views, boolean isChecked) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		switch(views.getId()){
		case R.id.auto_cloud_sync_checkbox_backup:
			editor.putBoolean("auto_cloud_sync_is_backup", isChecked);
			editor.commit();
			if(mCheckBoxRestore.isChecked() && isChecked){
				mCheckBoxBackUp.setEnabled(true);
				mCheckBoxRestore.setEnabled(true);
			}
			if(mCheckBoxRestore.isChecked() && !isChecked){
				mCheckBoxRestore.setEnabled(false);
			}
			break;
		case R.id.auto_cloud_sync_checkbox_restore:
			editor.putBoolean("auto_cloud_sync_is_restore", isChecked);
			editor.commit();
			if(mCheckBoxBackUp.isChecked() && isChecked){
				mCheckBoxBackUp.setEnabled(true);
				mCheckBoxRestore.setEnabled(true);
			}
			if(mCheckBoxBackUp.isChecked() && !isChecked){
				mCheckBoxBackUp.setEnabled(false);
			}
			break;
		}
		
	}
}
