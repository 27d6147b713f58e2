package com.telmelio.babycareplus.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the big and little widgets current while the app runs: redraws them every 30 s and
 * listens for the refresh broadcasts that the editors send. Started by BabyCareMain (as a
 * foreground service from API 26), stopped from the exit dialog.
 */
public class BabyWidgetRefreshService extends Service {

	private static final int NOTIFICATION_ID = 1;
	private static final long REFRESH_PERIOD = 30000;
	/**
	 * True while a 30-s widget refresh timer runs, either this service's or the one a widget
	 * config screen starts after saving; a second timer is then not started.
	 */
	private static boolean isRunningService = false;

	private Timer mTimer;
	private Handler mHandler;
	private BabyWidgetProvider mRefreshReceiver;
	private BabyPhotoWidgetProvider mPhotoRefreshReceiver;

	public static void changedRunningServiceState(boolean running) {
		isRunningService = running;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// startForegroundService requires startForeground within a few seconds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent mainIntent = new Intent(this, BabyCareMain.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID,
					mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
					BabyCarePlus.CHANNEL_ID)
					.setSmallIcon(R.drawable.ic_stat_babycare)
					.setContentTitle(getString(R.string.app_name))
					.setContentIntent(pendingIntent)
					.setOnlyAlertOnce(true)
					.setSilent(true);
			startForeground(NOTIFICATION_ID, builder.build());
		}
		// The editors broadcast REFRESH_ACTION without a component; from API 26 such a broadcast
		// reaches only receivers registered at run time, so the providers are registered here too.
		mRefreshReceiver = new BabyWidgetProvider();
		registerReceiver(mRefreshReceiver, new IntentFilter(BabyWidgetProvider.REFRESH_ACTION));
		mPhotoRefreshReceiver = new BabyPhotoWidgetProvider();
		registerReceiver(mPhotoRefreshReceiver,
				new IntentFilter(BabyPhotoWidgetProvider.REFRESH_PHOTO_ACTION));
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BabyWidgetData.refreshWidgets(this, BabyWidgetProvider.class);
		BabyWidgetData.refreshWidgets(this, BabyLittleWidgetProvider.class);
		if (!isRunningService) {
			// The ages and "ago" times on the widgets change with the clock.
			mTimer = new Timer(true);
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							BabyWidgetData.refreshWidgets(BabyWidgetRefreshService.this,
									BabyWidgetProvider.class);
							BabyWidgetData.refreshWidgets(BabyWidgetRefreshService.this,
									BabyLittleWidgetProvider.class);
						}
					});
				}
			}, REFRESH_PERIOD, REFRESH_PERIOD);
			isRunningService = true;
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
			isRunningService = false;
		}
		unregisterReceiver(mRefreshReceiver);
		unregisterReceiver(mPhotoRefreshReceiver);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(true);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
