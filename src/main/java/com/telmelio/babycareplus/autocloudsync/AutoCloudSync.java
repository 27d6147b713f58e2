package com.telmelio.babycareplus.autocloudsync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telmelio.babycare.activity.BackupRestoreActivity;
import com.telmelio.babycare.activity.CloudBackupAndRestoreActivity;
import com.telmelio.babycare.amazon.CloudBackAndRestore;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.FileUtils;
import com.telmelio.util.Log;

import java.io.File;
import java.util.Map;

/**
 * Automatic cloud sync and the two reverts of CloudBackupAndRestoreActivity. A sync restores
 * when the cloud holds a backup this device has not synced yet (and restore is chosen), or backs
 * up when the local database changed after the cloud copy (and backup is chosen); the outcome
 * goes to auto_cloud_last_sync_time/operate/result.
 */
public class AutoCloudSync {
	private static final String TAG = "AutoCloudSync";
	public static final int OPERATE_BACKUP = 1;
	public static final int OPERATE_RESTORE = 2;

	private final Context mContext;
	private final SharedPreferences mSharedPreferences;

	public AutoCloudSync(Context context) {
		mContext = context;
		mSharedPreferences = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
	}

	/**
	 * Restores the copy kept before the last cloud restore (mode 0, BabyCareLastLocal.db) or the
	 * cloud version kept before the last cloud backup (mode 1, for the user's email).
	 */
	public void restoreCheckedFile(final Context context, final int mode, final String email) {
		new Thread(new Runnable() {
			public void run() {
				boolean success;
				try {
					if (mode == 0) {
						File lastLocal = FileUtils.getDBfileInSd(context, CloudBackAndRestore.LAST_LOCAL_DB);
						success = lastLocal.exists() && BackupRestoreActivity.restoreDatabase(context, lastLocal);
						if (success) {
							BackupRestoreActivity.reloadData(context);
						}
					} else {
						new CloudBackAndRestore(context).restoreFromCloud(
								CloudBackAndRestore.cloudKey(email, CloudBackAndRestore.LAST_CLOUD_DB));
						success = true;
					}
				} catch (Exception e) {
					Log.e(TAG, "revert failed: " + e);
					success = false;
				}
				final boolean result = success;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast.makeText(context, result ? R.string.success : R.string.failed, Toast.LENGTH_LONG).show();
						if (context instanceof CloudBackupAndRestoreActivity) {
							CloudBackupAndRestoreActivity.refresh(true);
						}
					}
				});
			}
		}).start();
	}

	/** One automatic sync, on the calling (background) thread; true when it succeeded. */
	public boolean sync() {
		if (!mSharedPreferences.getBoolean("auto_cloud_sync", false)
				|| !mSharedPreferences.getBoolean("amazon_user_pool_login_status", false)) {
			return false;
		}
		int operate = mSharedPreferences.getInt("auto_cloud_last_sync_operate", OPERATE_BACKUP);
		boolean success;
		try {
			CloudBackAndRestore cloud = new CloudBackAndRestore(mContext);
			Map<String, String> attributes = CloudBackAndRestore.fetchDetails().getAttributes().getAttributes();
			String email = attributes.get("email");
			long cloudBackupTime = parse(attributes.get("custom:Modified_Time_Millis"));
			long cloudModifiedAt = parse(attributes.get("custom:Modified_At"));
			long lastSynced = mSharedPreferences.getLong("last_cloud_sync_time", 0);
			File db = FileUtils.getDBInData(mContext);
			if (mSharedPreferences.getBoolean("auto_cloud_sync_is_restore", true) && cloudBackupTime > lastSynced) {
				operate = OPERATE_RESTORE;
				cloud.restore(email);
			} else if (mSharedPreferences.getBoolean("auto_cloud_sync_is_backup", true) && db.lastModified() > cloudModifiedAt) {
				operate = OPERATE_BACKUP;
				cloud.backup(email);
			}
			success = true;
		} catch (Exception e) {
			Log.e(TAG, "sync failed: " + e);
			success = false;
		}
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong("auto_cloud_last_sync_time", System.currentTimeMillis());
		editor.putInt("auto_cloud_last_sync_operate", operate);
		editor.putBoolean("auto_cloud_last_sync_result", success);
		editor.commit();
		return success;
	}

	private static long parse(String value) {
		return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
	}
}
