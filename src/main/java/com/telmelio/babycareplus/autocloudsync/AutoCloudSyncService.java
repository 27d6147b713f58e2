/*
 * Runs one automatic cloud sync on a worker thread while showing a foreground notification, then
 * schedules the next sync and stops itself. The next run is triggered by an alarm that broadcasts
 * ACTION_AUTO_CLOUD_SYNC. The service and its callers share the auto_cloud_sync preferences, and
 * scheduleNext does nothing while that switch is off.
 */
package com.telmelio.babycareplus.autocloudsync;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

/**
 * Runs one automatic cloud sync in the background (notification 3 shows it), then sets the alarm
 * that broadcasts com.telmelio.babycareplus.action.AUTO_CLOUD_SYNC after the chosen period
 * (PendingIntent request 19, the one CloudBackupAndRestoreActivity cancels).
 */
public class AutoCloudSyncService extends Service {
	public static final String ACTION_AUTO_CLOUD_SYNC = "com.telmelio.babycareplus.action.AUTO_CLOUD_SYNC";
	public static final int NOTIFICATION_ID = 3;
	public static final int REQUEST_CODE = 19;
	private static final String CHANNEL_ID = "auto_cloud_sync";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// startForeground comes before any work, because a service started through
		// startForegroundService must enter the foreground promptly.
		startForeground(NOTIFICATION_ID, buildNotification());
		// The sync blocks on network and file work, so it runs off the main thread. scheduleNext
		// runs after it so the alarm is based on the auto_cloud_last_sync_time that sync has just
		// written.
		new Thread(new Runnable() {
			public void run() {
				new AutoCloudSync(AutoCloudSyncService.this).sync();
				scheduleNext(AutoCloudSyncService.this);
				// stopSelf(startId) keeps the service alive if a newer start arrived in the
				// meantime.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Passing true also removes notification 3.
		stopForeground(true);
		super.onDestroy();
	}

	private Notification buildNotification() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.cloud_sync_channel), NotificationManager.IMPORTANCE_LOW));
		}
		return new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_stat_babycare)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.cloud_sync_running))
				.build();
	}

	/** Sets the next sync one period after the last one, while automatic sync is on. */
	public static void scheduleNext(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		if (!sharedPreferences.getBoolean("auto_cloud_sync", false)) {
			return;
		}
		int[] period = context.getResources().getIntArray(R.array.auto_cloud_sync_integer_time);
		int hours = period[sharedPreferences.getInt("auto_cloud_sync_time_index", 2)];
		// With no recorded sync the period counts from now. For a 24-hour entry and a last sync at
		// T, the alarm fires at T + 86,400,000 ms.
		long last = sharedPreferences.getLong("auto_cloud_last_sync_time", System.currentTimeMillis());
		Intent broadcast = new Intent(ACTION_AUTO_CLOUD_SYNC);
		// Request code 19 with FLAG_UPDATE_CURRENT gives the same PendingIntent each time, so set
		// replaces the earlier alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, broadcast,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, last + hours * 3600000L, pendingIntent);
		sharedPreferences.edit().putBoolean("auto_cloud_sync_is_broadcast", true).commit();
	}
}
