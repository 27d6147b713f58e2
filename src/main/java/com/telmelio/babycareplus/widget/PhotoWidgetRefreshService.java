/*
 * Reads the interval in minutes on each start and replaces any running timer with a new one. On
 * every tick the timer posts a redraw of the photo widgets to the main thread through
 * BabyWidgetData.
 */
package com.telmelio.babycareplus.widget;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.telmelio.babycareplus.BabyCarePlus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Turns the photo widgets over to the next photo every "phototimelag" minutes. Without an
 * interval it stops at once.
 */
public class PhotoWidgetRefreshService extends Service {

	private Timer mTimer;
	private Handler mHandler;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int timeLag = getSharedPreferences(BabyCarePlus.PREFS_NAME, 0).getInt("phototimelag", 0);
		if (timeLag <= 0) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Without this, a repeated start would leave the old timer running beside the new one.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mHandler = new Handler(Looper.getMainLooper());
		// Converts minutes to milliseconds in long arithmetic, so a lag of 5 gives 300000.
		long period = timeLag * 60000L;
		mTimer = new Timer(true);
		// With a delay of 0 the first redraw is posted at once, then once per period.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						BabyWidgetData.refreshWidgets(PhotoWidgetRefreshService.this,
								BabyPhotoWidgetProvider.class);
					}
				});
			}
		}, 0, period);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
