/*
 * Checks local backup and restore through BackupRestoreActivity, RestoreActivity, the exit dialog
 * and the main screen, with backups written to a BabyCareData folder on Robolectric's external
 * storage. setUp opens the database, writes a four-byte picture, saves baby 1 as "Anna" with that
 * picture and stores preferences that include the note "first". Tests then change the name or the
 * note and check that a restore brings the first values back. BackupRestoreActivity shows the
 * backup dialog when opened with no extra and the restore screen with action_type 2, and the exit
 * dialog starts it with action_type 3 to back up and finish.
 */
package com.telmelio.babycare.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.telmelio.babycare.FileProviderRoots;
import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.BackupRestoreActivity;
import com.telmelio.babycare.activity.RestoreActivity;
import com.telmelio.babycare.dialog.ExitDialog;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.provider.Reminder;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;
import com.telmelio.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Local backup, restore, automatic backup and exit (issue 13), on Robolectric's external storage,
 * through the screens as the main menu and the main screen open them.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalBackupTest {
	private BabyCarePlus app;
	private DataCenter dataCenter;
	private SharedPreferences prefs;
	private File data;
	private File picture;

	@Before
	public void setUp() throws Exception {
		FileProviderRoots.forget();
		app = (BabyCarePlus) RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
		dataCenter = new DataCenter(app);
		dataCenter.openDataBase();
		picture = new File(app.getFilesDir(), "anna.jpg");
		// Four bytes let the copied BabyIcon.jpg be recognised by its length alone.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(new byte[] { 1, 2, 3, 4 });
		}
		saveBaby("Anna");
		// The note "first" is what the restore tests later expect to find again.
		prefs.edit().putInt(BabyCarePlus.BABY_ID, 1).putInt("1", 0).putString("note", "first").commit();
		data = new File(Environment.getExternalStorageDirectory(), "BabyCareData");
	}

	private void saveBaby(String name) {
		long now = System.currentTimeMillis();
		// The baby's picture path points at the four-byte file, so a backup with pictures copies
		// it.
		BabyInfo baby = new BabyInfo(1, name, now - 86400000L, EnumManager.Gender.GIRL, now, now, picture.getPath(),
				0f, 0f, "", TimeZone.getDefault().getID(), null, null, EnumManager.RecordStatus.NORMAL, 0);
		if (dataCenter.getBabyInfoByID(1) == null) {
			dataCenter.insertBabyInfo(baby);
		} else {
			dataCenter.updateBabyInfo(baby);
		}
	}

	/**
	 * Idling first lets a dialog that onCreate posted appear before it is read.
	 */
	private static AlertDialog latestDialog() {
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void backupWithAllBoxesWritesFilesAndOffersThemByMail() {
		BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
		AlertDialog dialog = latestDialog();
		// Only the database box starts out ticked; the test ticks settings, picture and mail
		// itself.
		assertTrue(((CheckBox) dialog.findViewById(R.id.cbx_database)).isChecked());
		((CheckBox) dialog.findViewById(R.id.cbx_setting_info)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.cbx_baby_picture)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.data_output_mail)).setChecked(true);
		// The default target folder is BabyCareData on external storage.
		assertEquals(data.getPath(), ((EditText) dialog.findViewById(R.id.path)).getText().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);

		// The database goes into the autobackup subfolder, while the settings XML and the baby
		// icon are written to the folder itself.
		assertTrue(new File(data, "autobackup/BabyCare.db").isFile());
		assertTrue(new File(data, BabyCarePlus.PREFS_NAME + ".xml").isFile());
		assertEquals(4, new File(data, "BabyIcon.jpg").length());
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The three files (database, settings, picture) are offered through the app's FileProvider
		// authority.
		assertEquals(3, files.size());
		for (Uri uri : files) {
			assertEquals("com.telmelio.babycareplus.fileprovider", uri.getAuthority());
		}
	}

	@Test
	public void restoreBringsTheEarlierDataBack() {
		// autoBackup saves "Anna" and "first" before the test changes both values.
		BackupRestoreActivity.autoBackup(app);
		saveBaby("Bella");
		prefs.edit().putString("note", "second").commit();

		Intent intent = new Intent(app, BackupRestoreActivity.class).putExtra("action_type", 2);
		ActivityController<BackupRestoreActivity> controller = Robolectric.buildActivity(BackupRestoreActivity.class, intent).setup();
		((EditText) controller.get().findViewById(R.id.backup_restore_path)).setText(new File(data, "autobackup").getPath());
		controller.get().findViewById(R.id.backup_restore_start).performClick();
		// The restore confirmation is an AppCompat dialog, hence latestDialogCompat rather than
		// latestDialog.
		latestDialogCompat().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(controller.get().isFinishing());
		assertEquals("Anna", dataCenter.getBabyInfoByID(1).getBabyName());
		assertEquals("first", prefs.getString("note", null));
		// A fresh main screen reads the baby through the restored current-baby id, so the restored
		// preferences and database must agree.
		BabyCareMain main = Robolectric.buildActivity(BabyCareMain.class).setup().get();
		assertEquals("Anna", new DataCenter(main).getBabyInfoByID(prefs.getInt(BabyCarePlus.BABY_ID, 0)).getBabyName());
	}

	@Test
	public void restoreFromFolderWithoutBackupIsRefused() {
		// The folder exists but holds no backup; the result must be a refusal dialog, an open
		// screen and unchanged data.
		File empty = new File(Environment.getExternalStorageDirectory(), "Empty");
		empty.mkdirs();
		Intent intent = new Intent(app, BackupRestoreActivity.class).putExtra("action_type", 2);
		BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.backup_restore_path)).setText(empty.getPath());
		activity.findViewById(R.id.backup_restore_start).performClick();

		androidx.appcompat.app.AlertDialog refusal = latestDialogCompat();
		assertTrue(refusal.isShowing());
		assertFalse(activity.isFinishing());
		assertEquals("Anna", dataCenter.getBabyInfoByID(1).getBabyName());
	}

	private static androidx.appcompat.app.AlertDialog latestDialogCompat() {
		ShadowLooper.idleMainLooper();
		return (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	@Test
	public void closingTheMainScreenWritesTheAutomaticBackup() {
		// With auto_backup set to 1, pressing back and destroying the main screen writes both the
		// database and the preferences into autobackup.
		prefs.edit().putInt("auto_backup", 1).commit();
		File auto = new File(data, "autobackup/BabyCare.db");
		assertFalse(auto.exists());
		ActivityController<BabyCareMain> controller = Robolectric.buildActivity(BabyCareMain.class).setup();
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		controller.pause().stop().destroy();
		assertTrue(auto.isFile());
		assertTrue(new File(data, "autobackup/" + BabyCarePlus.PREFS_NAME + ".xml").isFile());
	}

	@Test
	public void exitDialogStoresChoicesTurnsRemindersOffAndBacksUp() {
		// One active reminder lets the test see that the exit dialog turns reminders off.
		dataCenter.insertReminderInfo(new Reminder(0, 1, "feed", 7200, false, true, (byte) 0, "", (byte) 0, 0,
				TimeZone.getDefault().getID()));
		BabyCareMain main = Robolectric.buildActivity(BabyCareMain.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog exit = latestDialog();
		// on a fresh install the auto-start box shows the stored default, ticked; the user unticks it
		CheckBox autoStart = exit.findViewById(R.id.cbxAutoStartup);
		assertTrue(autoStart.isChecked());
		// performClick toggles the ticked box, so the stored auto-start flag becomes false.
		autoStart.performClick();
		((CheckBox) exit.findViewById(R.id.cbxAutoBackupData)).setChecked(true);
		((CheckBox) exit.findViewById(R.id.check_rememberme)).setChecked(false);
		((CheckBox) exit.findViewById(R.id.cbxBackgroundServiceStop)).setChecked(true);
		click(exit, DialogInterface.BUTTON_POSITIVE);

		assertFalse(prefs.getBoolean("auto_start_status", true));
		assertTrue(prefs.getBoolean(ExitDialog.IS_AUTO_BACKUP, false));
		assertFalse(prefs.getBoolean("RememberMe", true));
		assertTrue(prefs.getBoolean("background_service_stop", false));
		assertFalse(dataCenter.isThereActiveReminder());
		assertTrue(main.isFinishing());
		// Because auto backup was ticked, exiting starts BackupRestoreActivity with action_type 3,
		// which writes the backup and finishes on its own.
		Intent backup = shadowOf(main).getNextStartedActivity();
		assertEquals(BackupRestoreActivity.class.getName(), backup.getComponent().getClassName());
		assertEquals(3, backup.getIntExtra("action_type", 0));
		assertTrue(Robolectric.buildActivity(BackupRestoreActivity.class, backup).setup().get().isFinishing());
		assertTrue(new File(data, "autobackup/BabyCare.db").isFile());
	}

	@Test
	public void firstStartWithBackupOffersRestore() {
		// autoBackup puts the database and the settings together in autobackup.
		BackupRestoreActivity.autoBackup(app);
		restoreAtFirstStart();
	}

	@Test
	public void firstStartRestoreTakesTheSettingsBesideTheBackupFolder() {
		// the backup dialog puts the database in autobackup and the settings in the folder above
		Robolectric.buildActivity(BackupRestoreActivity.class).setup();
		// The backup dialog with settings ticked puts the settings one folder above autobackup,
		// and the restore at first start must still find them there.
		AlertDialog dialog = latestDialog();
		((CheckBox) dialog.findViewById(R.id.cbx_setting_info)).setChecked(true);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		restoreAtFirstStart();
	}

	/** Clears the app's data, starts it and restores the backup it offers. */
	private void restoreAtFirstStart() {
		dataCenter.deleteBabyInfo(1);
		// Removing the baby and clearing the preferences makes the start look like a fresh install
		// with a backup left on storage.
		prefs.edit().clear().commit();

		BabyCareMain main = Robolectric.buildActivity(BabyCareMain.class).setup().get();
		// The main screen offers the backup by starting RestoreActivity with isFirst set to true.
		Intent offer = shadowOf(main).getNextStartedActivity();
		assertNotNull(offer);
		assertEquals(RestoreActivity.class.getName(), offer.getComponent().getClassName());
		assertTrue(offer.getBooleanExtra("isFirst", false));
		RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, offer).setup().get();
		restore.findViewById(R.id.restore_ok).performClick();
		assertTrue(restore.isFinishing());
		assertEquals("Anna", dataCenter.getBabyInfoByID(1).getBabyName());
		assertEquals("first", prefs.getString("note", null));
	}
}
