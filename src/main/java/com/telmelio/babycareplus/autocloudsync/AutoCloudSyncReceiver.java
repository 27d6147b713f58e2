package com.telmelio.babycareplus.autocloudsync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telmelio.babycareplus.BabyCarePlus;

/**
 * Receives com.telmelio.babycareplus.action.AUTO_CLOUD_SYNC (sent by AutoCloudSyncDialog and by
 * the sync alarm) and starts AutoCloudSyncService while automatic sync is on.
 */
public class AutoCloudSyncReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!AutoCloudSyncService.ACTION_AUTO_CLOUD_SYNC.equals(intent.getAction())
				|| !context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0).getBoolean("auto_cloud_sync", false)) {
			return;
		}
		Intent service = new Intent(context, AutoCloudSyncService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(service);
		} else {
			context.startService(service);
		}
	}
}
