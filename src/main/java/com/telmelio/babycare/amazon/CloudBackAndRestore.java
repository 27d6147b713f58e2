package com.telmelio.babycare.amazon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.mobile.AppHelper;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.UpdateAttributesHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.telmelio.babycare.activity.BackupRestoreActivity;
import com.telmelio.babycare.activity.CloudBackupAndRestoreActivity;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.FileUtils;
import com.telmelio.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Backs the database up to the user's folder of the cloud bucket (&lt;email&gt;/BabyCare.db) and
 * restores it from there, through AppHelper's TransferUtility. Before a backup the cloud copy it
 * replaces is kept as &lt;email&gt;/BabyCareLastCloud.db, before a restore the local database is
 * kept as BabyCareLastLocal.db in the backup folder. After a backup the user's attributes
 * custom:DB_File_Size, custom:Modified_At (the local database's time) and
 * custom:Modified_Time_Millis (the backup's time) describe the cloud copy.
 */
public class CloudBackAndRestore {
	private static final String TAG = "CloudBackAndRestore";
	public static final String CLOUD_DB = "BabyCare.db";
	public static final String LAST_CLOUD_DB = "BabyCareLastCloud.db";
	public static final String LAST_LOCAL_DB = "BabyCareLastLocal.db";
	private static final long TRANSFER_TIMEOUT_MINUTES = 10;

	private final Context mContext;
	private final SharedPreferences mSharedPreferences;

	public CloudBackAndRestore(Context context) {
		mContext = context;
		mSharedPreferences = context.getSharedPreferences(BabyCarePlus.PREFS_NAME, 0);
		AppHelper.init(context);
	}

	public static String cloudKey(String email, String name) {
		return email + "/" + name;
	}

	/**
	 * Looks up the user's backup in the cloud, then backs up (isBackup) or restores in the
	 * background and reports to CloudBackupAndRestoreActivity's callbacks.
	 */
	public void isExistInCloud(final boolean isBackup, final Activity activity, final String email) {
		new Thread(new Runnable() {
			public void run() {
				String error = null;
				try {
					if (isBackup) {
						backup(email);
					} else {
						restore(email);
					}
				} catch (Exception e) {
					Log.e(TAG, (isBackup ? "backup" : "restore") + " failed: " + e);
					error = e instanceof CloudException ? e.getMessage() : AppHelper.formatException(e);
				}
				if (isBackup) {
					CloudBackupAndRestoreActivity.refreshInfo(error == null, false);
				} else {
					CloudBackupAndRestoreActivity.refreshRestoreInfo(error == null, false);
				}
				if (error == null) {
					CloudBackupAndRestoreActivity.refresh(false);
					CloudBackupAndRestoreActivity.refershSyncInfo();
				} else {
					CloudBackupAndRestoreActivity.showAlertMessage(error);
				}
			}
		}).start();
	}

	/** Uploads the database (on the calling thread); throws with the reason when it fails. */
	public void backup(String email) throws Exception {
		checkEmail(email);
		AmazonS3 s3 = AppHelper.getS3Client(mContext);
		String bucket = AppHelper.getBucketName();
		String key = cloudKey(email, CLOUD_DB);
		S3ObjectSummary current = find(s3, bucket, email, key);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		if (current != null) {
			s3.copyObject(bucket, key, bucket, cloudKey(email, LAST_CLOUD_DB));
			editor.putLong("cloud_db_last_version_last_modified", current.getLastModified().getTime());
			editor.putLong("cloud_db_last_version_size", current.getSize());
			editor.putBoolean("auto_cloud_sync_local_backup_after_backup", true);
		}
		File db = FileUtils.getDBInData(mContext);
		File copy = new File(mContext.getCacheDir(), "BabyCareUpload.db");
		new DataCenter(mContext);
		DataCenter.getSQLITE_OPENHELPER().backupDatabase(false, null, db.toString(), copy.toString());
		try {
			TransferWaiter upload = new TransferWaiter();
			AppHelper.getTransferUtility(mContext).upload(key, copy, new ObjectMetadata(), null, upload);
			upload.await();
			long now = System.currentTimeMillis();
			CognitoUserAttributes attributes = new CognitoUserAttributes();
			attributes.addAttribute("custom:DB_File_Size", String.valueOf(copy.length()));
			attributes.addAttribute("custom:Modified_At", String.valueOf(db.lastModified()));
			attributes.addAttribute("custom:Modified_Time_Millis", String.valueOf(now));
			updateAttributes(attributes);
			fetchDetails();
			editor.putString("amazon_upload_username", AppHelper.getCurrUser());
			// This device has the cloud copy now, so automatic sync does not bring it back.
			editor.putLong("last_cloud_sync_time", now);
			editor.commit();
		} finally {
			copy.delete();
		}
	}

	/** Replaces the local data with the cloud backup (on the calling thread). */
	public void restore(String email) throws Exception {
		checkEmail(email);
		String key = cloudKey(email, CLOUD_DB);
		if (find(AppHelper.getS3Client(mContext), AppHelper.getBucketName(), email, key) == null) {
			throw new CloudException(mContext.getString(R.string.cloud_no_backup));
		}
		File db = FileUtils.getDBInData(mContext);
		new DataCenter(mContext);
		DataCenter.getSQLITE_OPENHELPER().backupDatabase(false, null, db.toString(),
				FileUtils.getDBfileInSd(mContext, LAST_LOCAL_DB).toString());
		mSharedPreferences.edit().putBoolean("auto_cloud_sync_local_backup_after_restore", true).commit();
		restoreFromCloud(key);
		Map<String, String> attributes = fetchDetails().getAttributes().getAttributes();
		// The local database is the cloud version now: both sides show the same time.
		if (attributes.get("custom:Modified_At") != null) {
			db.setLastModified(Long.parseLong(attributes.get("custom:Modified_At")));
		}
		if (attributes.get("custom:Modified_Time_Millis") != null) {
			mSharedPreferences.edit().putLong("last_cloud_sync_time",
					Long.parseLong(attributes.get("custom:Modified_Time_Millis"))).commit();
		}
	}

	/** Downloads the cloud object and puts its rows into the app's database. */
	public void restoreFromCloud(String key) throws Exception {
		File download = new File(mContext.getCacheDir(), "BabyCareDownload.db");
		try {
			TransferWaiter transfer = new TransferWaiter();
			AppHelper.getTransferUtility(mContext).download(key, download, transfer);
			transfer.await();
			if (!BackupRestoreActivity.restoreDatabase(mContext, download)) {
				throw new CloudException(mContext.getString(R.string.failed));
			}
			BackupRestoreActivity.reloadData(mContext);
		} finally {
			download.delete();
		}
	}

	private void checkEmail(String email) throws CloudException {
		if (email == null || email.isEmpty()) {
			throw new CloudException(mContext.getString(R.string.cloud_not_signed_in));
		}
	}

	private static S3ObjectSummary find(AmazonS3 s3, String bucket, String email, String key) {
		List<S3ObjectSummary> objects = s3.listObjects(bucket, email + "/").getObjectSummaries();
		for (S3ObjectSummary summary : objects) {
			if (summary.getKey().equals(key)) {
				return summary;
			}
		}
		return null;
	}

	private static CognitoUser user() {
		return AppHelper.getPool().getUser(AppHelper.getCurrUser());
	}

	private static void updateAttributes(CognitoUserAttributes attributes) throws Exception {
		final Exception[] error = new Exception[1];
		user().updateAttributes(attributes, new UpdateAttributesHandler() {
			public void onSuccess(List<CognitoUserCodeDeliveryDetails> details) {
			}

			public void onFailure(Exception exception) {
				error[0] = exception;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
	}

	/** Reads the user's attributes again and keeps them in AppHelper. */
	public static CognitoUserDetails fetchDetails() throws Exception {
		final Exception[] error = new Exception[1];
		user().getDetails(new GetDetailsHandler() {
			public void onSuccess(CognitoUserDetails details) {
				AppHelper.setUserDetails(details);
			}

			public void onFailure(Exception exception) {
				error[0] = exception;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		return AppHelper.getUserDetails();
	}

	/**
	 * Listens to one transfer from its start (its callbacks come on the main thread) and lets the
	 * working thread wait until it has completed.
	 */
	private static class TransferWaiter implements TransferListener {
		private final CountDownLatch done = new CountDownLatch(1);
		private volatile TransferState state;
		private volatile Exception error;

		public void onStateChanged(int id, TransferState newState) {
			if (newState == TransferState.COMPLETED || newState == TransferState.FAILED
					|| newState == TransferState.CANCELED) {
				state = newState;
				done.countDown();
			}
		}

		public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
		}

		public void onError(int id, Exception exception) {
			error = exception;
		}

		void await() throws Exception {
			if (!done.await(TRANSFER_TIMEOUT_MINUTES, TimeUnit.MINUTES)) {
				throw new IOException("transfer timed out");
			}
			if (state != TransferState.COMPLETED) {
				throw error != null ? error : new IOException("transfer " + state);
			}
		}
	}

	/** A refusal whose message is for the user. */
	static class CloudException extends Exception {
		CloudException(String message) {
			super(message);
		}
	}
}
