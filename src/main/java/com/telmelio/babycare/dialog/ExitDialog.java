/*
 * Asks the user to confirm leaving the app and offers four checkbox options: auto startup,
 * automatic backup, remember me and stopping the background service. The constructor loads the
 * saved preferences into fields and checkboxes and wires listeners that keep the fields in step
 * with the boxes. It then builds and shows a separate themed AlertDialog around the inflated view.
 * On OK, three options are written back to shared preferences and the chosen values go to the
 * IDialogCallback, which setCallback must supply before the user presses OK.
 */
package com.telmelio.babycare.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelio.babycare.util.ThemeSettings;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.io.IOException;

public class ExitDialog extends AlertDialog {

	private TextView mTextViewExitPrompt;
	private LinearLayout mDialogLinearLayout;
	/**
	 * The OK handler writes the auto backup preference under this key and initialViews reads it.
	 */
	public static final String IS_AUTO_BACKUP = "is_auto_back";
	private SharedPreferences mSharedPreferences;
	private CheckBox cbxAutoStartup;
	private CheckBox cbxAutoBackup;
	private CheckBox cbxRememberMe;
	private CheckBox cbxBackgroundServiceStop;
	private IDialogCallback callback;
	private boolean isAutoStartup;
	private boolean isAutoBackup;
	private boolean isRememberMe;
	private int mBabySkin;
	private boolean isBackgroundServiceStopMe;
	/**
	 * Keeps isAutoStartup equal to the auto startup checkbox, and the OK handler passes that field
	 * to the callback.
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			isAutoStartup = isChecked;
		}
	};

	private CompoundButton.OnCheckedChangeListener onBackupCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			isAutoBackup = isChecked;
		}
	};

	private CompoundButton.OnCheckedChangeListener onRememberMeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			isRememberMe = isChecked;

		}
	};

	/**
	 * The OK handler saves this field rather than reading the checkbox directly.
	 */
	private CompoundButton.OnCheckedChangeListener onBackgroundServiceStopMeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			isBackgroundServiceStopMe = isChecked;

		}
	};
	private int mBabyID;

	public ExitDialog(Context context, int BabyID, int baby_skin_value) {
		super(context);
		mBabyID = BabyID;
		mBabySkin = baby_skin_value;
		// Mode 0 is Context.MODE_PRIVATE.
		mSharedPreferences = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.exit_dialog, null);

		// Both steps use mSharedPreferences and the inflated view, so they must follow the
		// preference lookup and the inflate above.
		initialViews(view);
		setListener();
		// The dialog the user sees is this separately built AlertDialog, not ExitDialog itself. It
		// uses the black theme when the skin value is 3 and the white theme otherwise, and the
		// constructor shows it at once.
		new AlertDialog.Builder(new ContextThemeWrapper(context,
				(baby_skin_value == 3) ? R.style.BlackDialogTheme
						: R.style.WhiteDialogTheme)).setView(view)
				.setTitle(R.string.exit_system)

				.setNegativeButton(context.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Dismisses the outer ExitDialog object; the built dialog closes
								// itself after any button click, as AlertDialog buttons do by
								// default.
								ExitDialog.this.dismiss();
							}
						})
				.setPositiveButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Auto startup is not stored here and reaches the caller only
								// through the callback. commit writes synchronously, so the values
								// are saved before the callback runs.
								SharedPreferences.Editor editor = mSharedPreferences.edit();
								editor.putBoolean(IS_AUTO_BACKUP,
										cbxAutoBackup.isChecked());
								editor.putBoolean("RememberMe",
										cbxRememberMe.isChecked());
								editor.putBoolean(
										"background_service_stop",
										isBackgroundServiceStopMe);
								editor.commit();
								// The callback may throw IOException, which is caught and printed;
								// the preferences saved above stay written.
								try {
									callback.callback(ExitDialog.this,
											isAutoStartup,
											cbxAutoBackup.isChecked(),
											cbxBackgroundServiceStop.isChecked());
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).create().show();
	}

	private void initialViews(View view) {
		mTextViewExitPrompt = (TextView) view
				.findViewById(R.id.textview_exit_prompt);
		mDialogLinearLayout = (LinearLayout) view
				.findViewById(R.id.LinearLayout);
		cbxBackgroundServiceStop = (CheckBox) view
				.findViewById(R.id.cbxBackgroundServiceStop);
		cbxAutoStartup = (CheckBox) view.findViewById(R.id.cbxAutoStartup);
		cbxAutoBackup = (CheckBox) view.findViewById(R.id.cbxAutoBackupData);
		cbxRememberMe = (CheckBox) view.findViewById(R.id.check_rememberme);
		// If nothing has been saved yet, auto backup, auto start and remember-me start checked and
		// the background-service stop starts unchecked.
		isAutoBackup = mSharedPreferences.getBoolean(IS_AUTO_BACKUP, true);
		isBackgroundServiceStopMe = mSharedPreferences.getBoolean(
				"background_service_stop", false);
		isAutoStartup = mSharedPreferences.getBoolean("auto_start_status",
				true);
		isRememberMe = mSharedPreferences.getBoolean("RememberMe", true);
		// These states are applied before setListener attaches the listeners, so none of the
		// listeners fire for the initial values.
		cbxRememberMe.setChecked(isRememberMe);
		cbxAutoStartup.setChecked(isAutoStartup);
		cbxAutoBackup.setChecked(isAutoBackup);
		cbxBackgroundServiceStop.setChecked(isBackgroundServiceStopMe);
		setViewBackground();
	}

	/**
	 * Applies the skin's checkbox background and checkbox color to all four checkboxes, and its
	 * text color to the prompt.
	 */
	private void setViewBackground() {
		ThemeSettings.setCheckBoxBackground(mBabySkin,
				cbxBackgroundServiceStop);
		ThemeSettings.setCheckBoxBackground(mBabySkin, cbxAutoStartup);
		ThemeSettings.setCheckBoxBackground(mBabySkin, cbxAutoBackup);
		ThemeSettings.setCheckBoxBackground(mBabySkin, cbxRememberMe);
		ThemeSettings.setCheckBoxColor(mBabySkin, cbxRememberMe);
		ThemeSettings.setCheckBoxColor(mBabySkin, cbxAutoBackup);
		ThemeSettings.setCheckBoxColor(mBabySkin, cbxAutoStartup);
		ThemeSettings.setTextColor(mTextViewExitPrompt, mBabySkin);
		ThemeSettings.setCheckBoxColor(mBabySkin, cbxBackgroundServiceStop);

	}

	private void setListener() {
		cbxAutoStartup.setOnCheckedChangeListener(onCheckedChangeListener);
		cbxAutoBackup.setOnCheckedChangeListener(onBackupCheckedChangeListener);
		cbxRememberMe
				.setOnCheckedChangeListener(onRememberMeCheckedChangeListener);
		cbxBackgroundServiceStop
				.setOnCheckedChangeListener(onBackgroundServiceStopMeCheckedChangeListener);
	}

	/**
	 * Re-applies isAutoStartup to its checkbox before showing, so a value set through
	 * setAutoStartup becomes visible.
	 */
	public void show() {
		cbxAutoStartup.setChecked(isAutoStartup);
		super.show();
	}

	public boolean isAutoStartup() {
		return isAutoStartup;
	}

	/**
	 * Updates only the field; the checkbox catches up the next time show runs.
	 */
	public void setAutoStartup(boolean isAutoStartup) {
		this.isAutoStartup = isAutoStartup;
	}

	public void setCallback(IDialogCallback callback) {
		this.callback = callback;
	}
}
