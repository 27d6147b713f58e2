/*
 * Exercises the cloud account flow end to end, covering register, confirmation by mailed code,
 * sign-in and sign-out, along with manual backup and restore, reverting to the last local or cloud
 * copy, a failed user-details fetch, and automatic sync. The SDK works on its own threads, so
 * every step that waits goes through waitFor, which idles the main looper between checks until a
 * condition holds or 30 s pass. registerAndSignIn chains the screens by hand: it takes each
 * started intent from the shadow, builds the next activity from it, and feeds results back in
 * stack order. Cloud files are read from a folder under the app's files dir named after the bucket
 * and the email, and the name of baby 1 shows which copy of the database is loaded.
 */
package com.telmelio.babycare.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amazonaws.mobile.AppHelper;
import com.dd.processbutton.iml.ActionProcessButton;
import com.telmelio.babycare.activity.CloudBackupAndRestoreActivity;
import com.telmelio.babycare.activity.CloudConfirmActivity;
import com.telmelio.babycare.activity.CloudLoginActivity;
import com.telmelio.babycare.activity.CloudRegisterActivity;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.babycareplus.autocloudsync.AutoCloudSyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cloud sign-in, backup and restore, and automatic sync (issue 14), through the app's screens
 * and the AWS SDK's own classes, against the local user-pool and bucket stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	private static final String PASSWORD = "Secret-123";
	private static final String EMAIL = "mia@example.org";

	private BabyCarePlus app;
	private SharedPreferences prefs;
	private DataCenter dataCenter;
	/** One user name per test: the SDK keeps its session cache for the whole test run. */
	private String USER;

	@Before
	public void setUp() {
		// The nanoTime suffix gives every test a user name the SDK has no cached session for.
		USER = "mia" + System.nanoTime();
		app = (BabyCarePlus) RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
		dataCenter = new DataCenter(app);
		dataCenter.openDataBase();
		saveBaby("Anna");
		// Baby 1 is "Anna" at the start of each test and is made the current baby.
		prefs.edit().putInt(BabyCarePlus.BABY_ID, 1).commit();
	}

	private void saveBaby(String name) {
		long now = System.currentTimeMillis();
		BabyInfo baby = new BabyInfo(1, name, now - 86400000L, EnumManager.Gender.BOY, now, now, "", 0f, 0f, "",
				TimeZone.getDefault().getID(), null, null, EnumManager.RecordStatus.NORMAL, 0);
		// Baby 1 is inserted once and updated afterwards, so a test can rename the same row
		// between backup and restore and then tell the copies apart by name.
		if (dataCenter.getBabyInfoByID(1) == null) {
			dataCenter.insertBabyInfo(baby);
		} else {
			dataCenter.updateBabyInfo(baby);
		}
	}

	private String babyName() {
		return dataCenter.getBabyInfoByID(1).getBabyName();
	}

	/** Runs the main thread until the condition holds (the SDK works on its own threads). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 30 s; once it passes, the assertion fails with "timed out", and the 20
		// ms sleep gives the SDK threads time to progress between checks.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// One more idle runs any UI work that was posted just as the condition became true.
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String mailedCode() throws Exception {
		// The sign-up mail is read from a text file in the app's files dir, and the digits after
		// "code is" are taken from it.
		String mail = new String(Files.readAllBytes(new File(app.getFilesDir(), "cognito-mail.txt").toPath()));
		Matcher m = Pattern.compile("code is (\\d+)").matcher(mail);
		String code = null;
		// The loop keeps the last match, so the last code in the file is returned; the result is
		// null if there is none.
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	/** Presses OK on the dialog shown last (a framework or an AppCompat one). */
	private static void confirmLatestDialog() {
		ShadowLooper.idleMainLooper();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// Dialogs can be of either AlertDialog type; the AppCompat one is checked first, and
		// anything else is cast to the framework one.
		if (dialog instanceof AlertDialog) {
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} else {
			((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	/** The register, confirm and sign-in screens, as a new user goes through them. */
	private CloudLoginActivity registerAndSignIn() throws Exception {
		final CloudLoginActivity login = Robolectric.buildActivity(CloudLoginActivity.class).setup().get();
		login.findViewById(R.id.cloud_login_register).performClick();
		// Register is started for a result, so its intent comes from the for-result queue and is
		// handed back later in receiveResult.
		Intent toRegister = shadowOf(login).getNextStartedActivityForResult().intent;
		final CloudRegisterActivity register = Robolectric.buildActivity(CloudRegisterActivity.class, toRegister).setup().get();
		type(register, R.id.edit_username, USER);
		type(register, R.id.edit_password, PASSWORD);
		type(register, R.id.user_email, EMAIL);
		register.findViewById(R.id.register).performClick();
		waitFor(() -> shadowOf(register).peekNextStartedActivityForResult() != null);
		Intent toConfirm = shadowOf(register).getNextStartedActivityForResult().intent;
		assertEquals(CloudConfirmActivity.class.getName(), toConfirm.getComponent().getClassName());
		assertEquals(USER, toConfirm.getStringExtra("name"));

		final CloudConfirmActivity confirm = Robolectric.buildActivity(CloudConfirmActivity.class, toConfirm).setup().get();
		String code = mailedCode();
		// A code other than the mailed one is tried first (111111 if the mailed code is 000000,
		// otherwise 000000); the screen must show a message and stay open.
		type(confirm, R.id.cloud_confirm_code, code.equals("000000") ? "111111" : "000000");
		confirm.findViewById(R.id.cloud_confirm_button).performClick();
		waitFor(() -> text(confirm, R.id.cloud_confirm_message).length() > 0);
		assertFalse("wrong code refused", confirm.isFinishing());
		type(confirm, R.id.cloud_confirm_code, code);
		confirm.findViewById(R.id.cloud_confirm_button).performClick();
		waitFor(confirm::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

		// Results are passed back by hand in stack order, confirm to register and then register to
		// login; the login screen then shows the new user name.
		shadowOf(register).receiveResult(toConfirm, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
		assertTrue(register.isFinishing());
		shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		assertEquals(USER, text(login, R.id.cloud_login_username));
		signIn(login);
		return login;
	}

	private void signIn(final CloudLoginActivity login) throws Exception {
		type(login, R.id.cloud_login_password, PASSWORD);
		login.findViewById(R.id.cloud_login_button).performClick();
		waitFor(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(CloudBackupAndRestoreActivity.class.getName(), next.getComponent().getClassName());
		// A successful sign-in leaves the login flag and the user name in the app's preferences
		// under these keys.
		assertTrue(prefs.getBoolean("amazon_user_pool_login_status", false));
		assertEquals(USER, prefs.getString("amazon_user_pool_username", null));
	}

	private CloudBackupAndRestoreActivity openCloudScreen() throws Exception {
		CloudBackupAndRestoreActivity screen = Robolectric.buildActivity(CloudBackupAndRestoreActivity.class).setup().get();
		// The screen counts as ready only once the user details have arrived and the local
		// database size is shown.
		waitFor(() -> AppHelper.getUserDetails() != null && !text(screen, R.id.local_database_size).isEmpty());
		return screen;
	}

	private static Map<String, String> attributes() {
		return AppHelper.getUserDetails().getAttributes().getAttributes();
	}

	/** Backup or Restore, confirmed, until its button shows the outcome. */
	private static void manually(final CloudBackupAndRestoreActivity screen, int id) throws Exception {
		final ActionProcessButton button = (ActionProcessButton) screen.findViewById(id);
		button.performClick();
		confirmLatestDialog();
		// Progress 100 means success and -1 failure; waiting for either lets the next assert
		// report a failure instead of timing out.
		waitFor(() -> button.getProgress() == 100 || button.getProgress() == -1);
		assertEquals(100, button.getProgress());
	}

	private File cloudFile(String name) {
		// Uploads land under s3/<bucket>/<email>/ in the files dir.
		return new File(app.getFilesDir(), "s3/" + AppHelper.getBucketName() + "/" + EMAIL + "/" + name);
	}

	@Test
	public void registerConfirmSignInSignOutAndSignInAgain() throws Exception {
		registerAndSignIn();
		CloudBackupAndRestoreActivity screen = openCloudScreen();
		assertEquals(EMAIL, attributes().get("email"));

		shadowOf(screen).clickMenuItem(R.id.menu_logout);
		confirmLatestDialog();
		assertFalse(prefs.getBoolean("amazon_user_pool_login_status", true));
		Intent toLogin = shadowOf(screen).getNextStartedActivity();
		assertEquals(CloudLoginActivity.class.getName(), toLogin.getComponent().getClassName());

		CloudLoginActivity again = Robolectric.buildActivity(CloudLoginActivity.class, toLogin).setup().get();
		assertEquals(USER, text(again, R.id.cloud_login_username));
		signIn(again);
	}

	@Test
	public void registerScreenRefusesAnEmptyField() {
		CloudRegisterActivity register = Robolectric.buildActivity(CloudRegisterActivity.class).setup().get();
		type(register, R.id.edit_username, USER);
		type(register, R.id.user_email, EMAIL);
		register.findViewById(R.id.register).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(register.getString(R.string.register_password_error), text(register, R.id.textViewUserRegPasswordMessage));
		assertNull(shadowOf(register).getNextStartedActivityForResult());
		assertFalse(new File(app.getFilesDir(), "cognito-mail.txt").exists());
	}

	@Test
	public void backupRestoreAndRevertToLastLocalAndLastCloudCopy() throws Exception {
		registerAndSignIn();
		CloudBackupAndRestoreActivity screen = openCloudScreen();
		manually(screen, R.id.btn_backup);
		assertTrue(cloudFile("BabyCare.db").isFile());
		// After a backup, the user attribute custom:DB_File_Size holds the uploaded file's length.
		assertEquals(String.valueOf(cloudFile("BabyCare.db").length()), attributes().get("custom:DB_File_Size"));

		saveBaby("Bella");
		// The row was renamed to "Bella" after the backup, so a successful restore brings "Anna"
		// back.
		manually(screen, R.id.btn_recovery);
		waitFor(() -> "Anna".equals(babyName()));

		screen = openCloudScreen();
		// Reverting to the last local copy returns the database as it stood before the restore,
		// with "Bella".
		screen.findViewById(R.id.auto_button_revert_last_local).performClick();
		waitFor(() -> "Bella".equals(babyName()));

		// This second backup, made while the name is "Bella", keeps the earlier cloud copy as
		// BabyCareLastCloud.db; that file makes the revert-to-last-cloud button visible, and
		// reverting brings back "Anna".
		manually(screen, R.id.btn_backup);
		assertTrue(cloudFile("BabyCareLastCloud.db").isFile());
		screen = openCloudScreen();
		assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.auto_button_revert_last_cloud).getVisibility());
		screen.findViewById(R.id.auto_button_revert_last_cloud).performClick();
		waitFor(() -> "Anna".equals(babyName()));
	}

	@Test
	public void restoreWithNoCloudBackupFailsWithoutACrash() throws Exception {
		registerAndSignIn();
		CloudBackupAndRestoreActivity screen = openCloudScreen();
		final ActionProcessButton restore = (ActionProcessButton) screen.findViewById(R.id.btn_recovery);
		restore.performClick();
		confirmLatestDialog();
		// With nothing in the cloud yet, the restore button ends at -1, which marks failure.
		waitFor(() -> restore.getProgress() == -1);
		// the failure alert follows; with no running task the screen does not count as on top
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// The failed restore leaves the local database untouched.
		assertEquals("Anna", babyName());
	}

	@Test
	public void failedDetailsFetchClosesTheDialogsAndLastSyncShowsMonths() throws Exception {
		// nobody is signed in, so the user details cannot be fetched
		prefs.edit().putLong("auto_cloud_last_sync_time", System.currentTimeMillis() - 90 * 86400000L).commit();
		// 90 days times 86400000 ms puts the last sync 90 days back, which the screen shows as "3
		// months ago".
		CloudBackupAndRestoreActivity screen = Robolectric.buildActivity(CloudBackupAndRestoreActivity.class).setup().get();
		final android.app.Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertEquals("3 months ago", text(screen, R.id.auto_last_sync_time));

		shadowOf(screen).clickMenuItem(R.id.menu_refresh);
		// Refresh opens a new spinner, and the failed fetch must close that one too.
		final android.app.Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		waitFor(() -> !spinner.isShowing());
	}

	@Test
	public void automaticSyncIsScheduledRunsAndStops() throws Exception {
		registerAndSignIn();
		CloudBackupAndRestoreActivity screen = openCloudScreen();
		((CheckBox) screen.findViewById(R.id.auto_checkbox)).setChecked(true);
		confirmLatestDialog();
		assertTrue(prefs.getBoolean("auto_cloud_sync", false));

		// Ticking and confirming the box only records a service start here, so the test builds and
		// starts AutoCloudSyncService itself from that intent.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(AutoCloudSyncService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(AutoCloudSyncService.class, start).create().startCommand(0, 1);
		// the service syncs, then sets the next alarm
		waitFor(() -> prefs.getBoolean("auto_cloud_sync_is_broadcast", false));
		assertTrue(prefs.getBoolean("auto_cloud_last_sync_result", false));
		// A finished sync records a true result and operation value 1, uploads the database and
		// schedules the next alarm.
		assertEquals(1, prefs.getInt("auto_cloud_last_sync_operate", 0));
		assertTrue(cloudFile("BabyCare.db").isFile());
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

		((CheckBox) screen.findViewById(R.id.auto_checkbox)).setChecked(false);
		// Unticking needs no confirmation: it clears the flag, cancels the alarm and stops the
		// service at once.
		assertFalse(prefs.getBoolean("auto_cloud_sync", true));
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		assertEquals(AutoCloudSyncService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
