package com.telmelio.babycare.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycare.util.MyAlarmManager;
import com.telmelio.babycare.util.PublicFunction;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.AlarmAlertWakeLock;

import java.util.Calendar;

/**
 * The alarm of a reminder, opened by MyBroadcastReceiver's notification with the extras BabyName,
 * ReminderID, Icon, MusicType (0 none, 1 ringtone), MusicUri, Message, Vibrate and ReminderTime
 * (the interval in seconds). It rings and vibrates as asked until the user dismisses it or
 * snoozes it; a snooze switches the reminder on again for the chosen number of minutes.
 */
public class AlarmTrigger extends AppCompatActivity {

	/** Id of MyBroadcastReceiver's alarm notification. */
	private static final int ALARM_NOTIFICATION_ID = 0;
	private static final long[] VIBRATE_PATTERN = { 500, 1000 };

	private BabyCarePlus mBabyCarePlus;
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;
	private int mReminderID;
	private boolean mIsAlarmClosed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_trigger);
		mBabyCarePlus = (BabyCarePlus) getApplicationContext();
		// While this screen is shown, another reminder that goes off is posted as missed.
		mBabyCarePlus.setTimerTriggering(true);

		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		String babyName = extras.getString("BabyName");
		mReminderID = extras.getInt("ReminderID", -1);
		int icon = extras.getInt("Icon", R.drawable.ic_other_bullet);
		byte musicType = extras.getByte("MusicType", (byte) 0);
		String musicUri = extras.getString("MusicUri");
		String message = extras.getString("Message");
		boolean vibrate = extras.getBoolean("Vibrate", false);
		int reminderTime = extras.getInt("ReminderTime", 0);

		((ImageView) findViewById(R.id.alarm_icon)).setImageResource(icon);
		Calendar now = Calendar.getInstance();
		((TextView) findViewById(R.id.alarm_time)).setText(mBabyCarePlus.getFormatTime(now
				.getTimeInMillis()));
		((TextView) findViewById(R.id.item_name)).setText(babyName + ": " + message);
		((TextView) findViewById(R.id.alarm_interval)).setText(getString(R.string.reminder_every,
				PublicFunction.getBtnDurationTxtDayHourMin(reminderTime, this)));

		((Button) findViewById(R.id.alarm_dismiss_button)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAlarm();
				finish();
			}
		});
		((Button) findViewById(R.id.alarm_snooze_button)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSnoozeDialog();
			}
		});

		if (musicType == 1 && musicUri != null) {
			startRingtone(Uri.parse(musicUri));
		}
		if (vibrate) {
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			mVibrator.vibrate(VIBRATE_PATTERN, 0);
		}
	}

	private void startRingtone(Uri uri) {
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(this, uri);
			mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_ALARM)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build());
			mMediaPlayer.setLooping(true);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			// The chosen ringtone may no longer exist; the alarm is then silent.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void showSnoozeDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.alarm_snooze)
				.setItems(R.array.array_choose_snooze_duration, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int[] durations = getResources().getIntArray(R.array.array_snooze_duration);
						snooze(durations[which]);
					}
				})
				.show();
	}

	/** Switches the reminder on again to go off after the given minutes. */
	private void snooze(int minutes) {
		long triggerAt = System.currentTimeMillis() + minutes * 60 * 1000L;
		DataCenter dataCenter = new DataCenter(this);
		dataCenter.openDataBase();
		Reminder reminder = dataCenter.getReminderInfo(mReminderID);
		if (reminder != null) {
			reminder.setStatus(true);
			reminder.setPredictEndTime(triggerAt);
			if (dataCenter.updateReminderInfo(reminder)) {
				MyAlarmManager.registerAlarm(this, mReminderID, triggerAt);
			}
		}
		dataCenter.closeDataBase();
		Toast.makeText(this, getString(R.string.alarm_snooze_until,
				mBabyCarePlus.getFormatTime(triggerAt)), Toast.LENGTH_SHORT).show();
		closeAlarm();
		finish();
	}

	/** Stops sound and vibration, removes the alarm notification and lets the device sleep. */
	private void closeAlarm() {
		if (mIsAlarmClosed) {
			return;
		}
		mIsAlarmClosed = true;
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mVibrator != null) {
			mVibrator.cancel();
		}
		NotificationManagerCompat.from(this).cancel(ALARM_NOTIFICATION_ID);
		mBabyCarePlus.setTimerTriggering(false);
		AlarmAlertWakeLock.release();
	}

	@Override
	protected void onDestroy() {
		closeAlarm();
		super.onDestroy();
	}
}
