/*
 * Drives BabyInfoEdit through open and small helpers that click its buttons and answer the dialogs
 * it shows (date, time, photo source, skin, delete confirmation), then checks the DataCenter rows,
 * SharedPreferences and started activities. setUp gives each test one current baby, Mia, grants
 * picture access and registers Support.GalleryProvider so gallery results can be returned as
 * content URIs. Photo results are fed back by hand with receiveResult, because Robolectric only
 * records started activities. The preference whose key is a baby's ID as a string holds a skin
 * number the tests read back: 2 after green, 1 after pink, 0 for Mia after the other baby is
 * deleted.
 */
package com.telmelio.babycare.babies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;

import com.telmelio.babycare.activity.BabyCareMain;
import com.telmelio.babycare.activity.BabyInfoEdit;
import com.telmelio.babycare.activity.CropImage;
import com.telmelio.babycare.activity.SetEventSequenceActivity;
import com.telmelio.babycare.provider.BabyDiary;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycareplus.BabyCarePlus;
import com.telmelio.babycareplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Adding, editing and deleting babies in BabyInfoEdit, with their photo and skin.
 */
@RunWith(RobolectricTestRunner.class)
public class BabiesTest {
	private DataCenter dc;
	private SharedPreferences prefs;
	private int mia;

	@Before
	public void setUp() {
		// Every test starts with Mia, aged 60, as the current baby in a DataCenter from Support.
		dc = Support.dataCenter();
		mia = Support.addBaby(dc, "Mia", 60);
		Support.setCurrentBaby(mia);
		prefs = Support.app().getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE);
		Support.grantPictureAccess();
		// Registers the test gallery under its authority so URIs from uriOf resolve during photo
		// picks.
		Robolectric.setupContentProvider(Support.GalleryProvider.class, Support.GalleryProvider.AUTHORITY);
	}

	/**
	 * IS_UPDATE false opens the screen to add a new baby; true edits the baby with the given ID.
	 */
	private BabyInfoEdit open(boolean isUpdate, int babyId) {
		Intent intent = new Intent(Support.app(), BabyInfoEdit.class);
		intent.putExtra(BabyCarePlus.IS_UPDATE, isUpdate);
		intent.putExtra(BabyCarePlus.BABY_ID, babyId);
		return Robolectric.buildActivity(BabyInfoEdit.class, intent).setup().get();
	}

	/**
	 * Opens the date dialog from the given button, sets the date and confirms with the positive
	 * button; month is zero-based, as with Calendar.MARCH.
	 */
	private static void pickDate(Activity a, int buttonId, int year, int month, int day) {
		a.findViewById(buttonId).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		Support.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/**
	 * Opens the time dialog from the given button, sets hour and minute, and confirms.
	 */
	private static void pickTime(Activity a, int buttonId, int hour, int minute) {
		a.findViewById(buttonId).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		Support.click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Taps the photo area and picks "camera" (1) or "gallery" (0). */
	private static ShadowActivity.IntentForResult choosePhotoSource(BabyInfoEdit a, int item) {
		a.findViewById(R.id.edit_baby_image_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Returns the activity started for a result after the choice, or null when nothing was
		// started.
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static void takeCameraPhoto(BabyInfoEdit a) {
		ShadowActivity.IntentForResult camera = choosePhotoSource(a, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A camera result without an output URI carries its thumbnail bitmap under "data", so an
		// 80 by 60 bitmap is handed back that way.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Support.bitmap(80, 60)));
	}

	private static void chooseSkin(Activity a, int skinViewId) {
		a.findViewById(R.id.baby_skin_set_button).performClick();
		// The skin dialog is answered by clicking the view with the given id inside it.
		Support.click(ShadowAlertDialog.getLatestAlertDialog().findViewById(skinViewId));
	}

	private static String nextScreen() {
		// Takes the next started activity off the queue, so each call returns a later start.
		return shadowOf(Support.app()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void addBabyWithAllFieldsBecomesCurrentWithRemindersAndBirthNote() {
		// Opened with isUpdate false, so saving adds a new baby while Mia stays.
		BabyInfoEdit a = open(false, mia);
		takeCameraPhoto(a);
		((EditText) a.findViewById(R.id.baby_name_edit)).setText("Leo");
		a.findViewById(R.id.radiobutton_girl_sex).performClick();
		pickDate(a, R.id.baby_birth_date, 2024, Calendar.MARCH, 10);
		pickTime(a, R.id.baby_birthday, 8, 30);
		pickDate(a, R.id.baby_due_date, 2024, Calendar.MARCH, 20);
		chooseSkin(a, R.id.greenSkin);
		a.findViewById(R.id.baby_edit_save).performClick();

		// After the save, getBabyID gives the ID of the new baby that became current.
		int leo = dc.getBabyID();
		assertEquals(2, dc.getBabyCount());
		BabyInfo baby = dc.getBabyInfoByID(leo);
		assertEquals("Leo", baby.getBabyName());
		assertEquals(EnumManager.Gender.GIRL, baby.getGender());
		// Calendar reads the stored birth time in the default time zone, so 8:30 comes back as
		// entered.
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(baby.getBirthDate());
		assertEquals(2024, birth.get(Calendar.YEAR));
		assertEquals(10, birth.get(Calendar.DAY_OF_MONTH));
		assertEquals(8, birth.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, birth.get(Calendar.MINUTE));
		Calendar due = Calendar.getInstance();
		due.setTimeInMillis(baby.getDueDate());
		assertEquals(20, due.get(Calendar.DAY_OF_MONTH));
		assertTrue("camera photo kept", new File(baby.getImgUri()).exists());
		// the new baby is current and has its skin
		assertEquals(leo, prefs.getInt(BabyCarePlus.BABY_ID, 0));
		// Green skin is stored as 2 under the new baby's ID.
		assertEquals(2, prefs.getInt(String.valueOf(leo), -1));
		// 12 default reminders and the birth-day diary note
		Cursor reminders = dc.getAllReminderTypeInfo(leo);
		// A new baby gets 12 default reminders.
		assertEquals(12, reminders.getCount());
		reminders.close();
		// A window of one day either side of the birth date finds the birth note; column 5 holds
		// the note text.
		Cursor note = dc.getNoteInDay(leo, baby.getBirthDate() - Support.DAY, baby.getBirthDate() + Support.DAY,
				BabyCarePlus.DESC);
		assertTrue(note.moveToFirst());
		assertEquals(a.getString(R.string.baby_birth), note.getString(5));
		note.close();
		assertTrue(a.isFinishing());
		assertEquals(BabyCareMain.class.getName(), nextScreen());
	}

	@Test
	public void addingABabyLeavesTheCurrentBabysNoteOfTodayAsItWas() {
		long now = System.currentTimeMillis();
		// Mia gets a diary note for today before another baby is added.
		dc.insertBabyNote(new BabyDiary(0, mia, (byte) EnumManager.EventType.DIARY.ordinal(), now, now, "Mia laughed",
				(byte) 0, "", TimeZone.getDefault().getID(), (byte) 0, null, null, now));
		BabyInfoEdit a = open(false, mia);
		((EditText) a.findViewById(R.id.baby_name_edit)).setText("Leo");
		a.findViewById(R.id.baby_edit_save).performClick();
		// Each baby must keep its own note for today: Mia's diary entry and Leo's birth note.
		int[] babies = { mia, dc.getBabyID() };
		String[] notes = { "Mia laughed", a.getString(R.string.baby_birth) };
		for (int i = 0; i < babies.length; i++) {
			Cursor note = dc.getNoteInDay(babies[i], now - Support.DAY, now + Support.DAY, BabyCarePlus.DESC);
			assertTrue(note.moveToFirst());
			assertEquals(notes[i], note.getString(5));
			note.close();
		}
	}

	@Test
	public void screenOpenedWithoutExtrasClosesOnCancelAndDelete() {
		for (int button : new int[] { R.id.baby_edit_cancel, R.id.baby_delete }) {
			// A fresh screen with no extras for each button, so both cancel and delete are tried
			// on an unused screen.
			BabyInfoEdit a = Robolectric.buildActivity(BabyInfoEdit.class).setup().get();
			a.findViewById(button).performClick();
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void pickedFileThatIsNoPictureIsAnImageError() throws Exception {
		// A file named like a JPEG but holding text.
		File text = new File(Support.app().getCacheDir(), "notes.jpg");
		FileWriter writer = new FileWriter(text);
		writer.write("not a picture");
		writer.close();
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: no bitmap from it
		BabyInfoEdit a = open(true, mia);
		ShadowActivity.IntentForResult pick = choosePhotoSource(a, 0);
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Support.GalleryProvider.uriOf(text)));
		// The decode failure shows the "image error" toast and starts no crop screen.
		assertEquals("image error", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}

	@Test
	public void birthDateInTheFutureIsTheUnbornChildMistake() {
		BabyInfoEdit a = open(false, mia);
		// January 5 of next year is always in the future, whatever today is.
		pickDate(a, R.id.baby_birth_date, Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 5);
		a.findViewById(R.id.baby_edit_save).performClick();
		assertEquals(a.getString(R.string.unborn_child), ShadowToast.getTextOfLatestToast());
		// the code only warns: the record is kept with an empty name
		assertEquals("---?", dc.getBabyInfoByID(dc.getBabyID()).getBabyName());
	}

	@Test
	public void editOneBabyThenDeleteItAndTheOtherBecomesCurrent() {
		int noah = Support.addBaby(dc, "Noah", 10);
		// Noah is made current, so deleting him must hand the current baby back to Mia.
		Support.setCurrentBaby(noah);
		BabyInfoEdit a = open(true, noah);
		EditText name = a.findViewById(R.id.baby_name_edit);
		assertEquals("Noah", name.getText().toString());
		name.setText("Noah B");
		a.findViewById(R.id.radiobutton_girl_sex).performClick();
		a.findViewById(R.id.baby_edit_save).performClick();
		assertEquals("Noah B", dc.getBabyInfoByID(noah).getBabyName());
		assertEquals(EnumManager.Gender.GIRL, dc.getBabyInfoByID(noah).getGender());
		assertEquals(2, dc.getBabyCount());

		a = open(true, noah);
		a.findViewById(R.id.baby_delete).performClick();
		// Deleting needs the confirmation dialog's positive button.
		Support.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertNull(dc.getBabyInfoByID(noah));
		assertEquals(1, dc.getBabyCount());
		// Mia becomes current again and her skin entry reads 0.
		assertEquals(mia, prefs.getInt(BabyCarePlus.BABY_ID, 0));
		assertEquals(0, prefs.getInt(String.valueOf(mia), -1));
	}

	@Test
	public void photoFromGalleryIsCroppedThenReplacedByACameraPhoto() throws Exception {
		// A 400 by 300 picture in the cache, returned by the gallery through its content URI.
		File picture = Support.pictureFile(new File(Support.app().getCacheDir(), "beach.jpg"), 400, 300);
		BabyInfoEdit a = open(true, mia);
		ShadowActivity.IntentForResult pick = choosePhotoSource(a, 0);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Support.GalleryProvider.uriOf(picture)));

		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		// The gallery pick leads to CropImage under request code 4, with the picture's file path
		// in the imgPath extra.
		assertEquals(4, crop.requestCode);
		assertEquals(picture.getAbsolutePath(), crop.intent.getStringExtra("imgPath"));
		// The crop screen is built from the recorded intent and saved, to produce the result the
		// edit screen would receive.
		CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
		cropScreen.findViewById(R.id.crop_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
		Intent cropped = shadowOf(cropScreen).getResultIntent();
		String croppedPath = cropped.getStringExtra("imgPath");
		assertTrue(new File(croppedPath).exists());
		assertNotNull(cropped.getParcelableExtra("data"));
		// Cropping also writes the new path to the image_uri preference.
		assertEquals(croppedPath, prefs.getString("image_uri", null));
		// The crop result is handed back to the edit screen, and saving stores the cropped path as
		// the baby's image.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
		a.findViewById(R.id.baby_edit_save).performClick();
		assertEquals(croppedPath, dc.getBabyInfoByID(mia).getImgUri());

		Thread.sleep(1100); // photo files are named by the second
		a = open(true, mia);
		takeCameraPhoto(a);
		a.findViewById(R.id.baby_edit_save).performClick();
		String cameraPath = dc.getBabyInfoByID(mia).getImgUri();
		// The camera photo must be a different, existing file that replaces the cropped one.
		assertTrue(!cameraPath.equals(croppedPath) && new File(cameraPath).exists());
	}

	@Test
	public void changedSkinIsTheStyleOfTheNextScreens() {
		BabyInfoEdit a = open(true, mia);
		chooseSkin(a, R.id.pinkSkin);
		a.findViewById(R.id.baby_edit_save).performClick();
		// Pink skin is stored as 1 under Mia's ID.
		assertEquals(1, prefs.getInt(String.valueOf(mia), -1));
		SetEventSequenceActivity next = Robolectric.buildActivity(SetEventSequenceActivity.class).setup().get();
		// The next screen built reads that skin and takes the pink action bar style as its theme.
		assertEquals(R.style.Actionbar_Pink, (int) shadowOf(next).callGetThemeResId());
	}
}
