/*
 * Exercises photo records end to end. AddPhoto takes a picture from the camera, from
 * PictureManager, which asks the system for content and hands back an image name, or from a shared
 * image. Saving writes image files under BabyCareStaticConstant.IMAGE_PATH and MIN_IMAGE_PATH and
 * a photo event in DataCenter. DiaryGallery lists a day's photos, and its item dialog edits notes,
 * deletes, shares and picks dates. Results are read back through History.getPhotoUrisAndIdInDay,
 * whose entries are "id,name", and through the events DataCenter returns by id.
 */
package com.telmelio.babycare.babies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.telmelio.babycare.FileProviderRoots;
import com.telmelio.babycare.activity.AddPhoto;
import com.telmelio.babycare.activity.DiaryGallery;
import com.telmelio.babycare.activity.History;
import com.telmelio.babycare.activity.PictureManager;
import com.telmelio.babycare.dialog.SelectImageDialog;
import com.telmelio.babycare.provider.BabyCareStaticConstant;
import com.telmelio.babycare.provider.BabyPhoto;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycare.util.TimeFormatter;
import com.telmelio.babycareplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Photo records: AddPhoto with the camera, the gallery (PictureManager) and shared images, and
 * the day's gallery with SelectImageDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
	private DataCenter dc;
	private int babyId;

	@Before
	public void setUp() {
		FileProviderRoots.forget();
		dc = Support.dataCenter();
		babyId = Support.addBaby(dc, "Mia", 400);
		Support.setCurrentBaby(babyId);
		Support.grantPictureAccess();
	}

	/**
	 * Reads the bitmap behind img_photo; its width tells which image AddPhoto shows and whether it
	 * was turned.
	 */
	private static Bitmap shown(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_photo)).getDrawable()).getBitmap();
	}

	private List<String> photosOfDay(Calendar day) {
		// Each entry is "id,name": split(",")[0] is the event id and split(",")[1] the image name.
		return History.getPhotoUrisAndIdInDay(day, dc);
	}

	private static Calendar at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Seconds are zeroed but the milliseconds of now remain, so time comparisons below divide
		// by 60000 to compare whole minutes.
		c.set(year, month, day, hour, minute, 0);
		return c;
	}

	@Test
	public void cameraThenGalleryPhotoRotatedDatedAndNotedIsSavedToHistory() throws Exception {
		// Set first so the end of the test can see that saving cleared it.
		Support.app().getSharedPreferences("savePhotoTemporary", Context.MODE_PRIVATE).edit()
				.putBoolean("isFreshPhoto", true).commit();
		AddPhoto a = Robolectric.buildActivity(AddPhoto.class,
				new Intent(Support.app(), AddPhoto.class).putExtra("activityId", 1)).setup().get();
		a.findViewById(R.id.btnCamera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Returns an 80x60 bitmap in the data extra, the way a camera capture without an output
		// Uri returns its thumbnail; a width of 80 shows AddPhoto displays it.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Support.bitmap(80, 60)));
		assertEquals(80, shown(a).getWidth());

		// the gallery instead: PictureManager copies the picked picture and names it
		File beach = Support.pictureFile(new File(Support.app().getCacheDir(), "beach.jpg"), 400, 300);
		// The gallery button starts PictureManager for a result, and PictureManager in turn asks
		// the system for content.
		a.findViewById(R.id.btnGallery).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PictureManager.class.getName(), pick.intent.getComponent().getClassName());
		PictureManager manager = Robolectric.buildActivity(PictureManager.class, pick.intent).setup().get();
		ShadowActivity.IntentForResult content = shadowOf(manager).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, content.intent.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The shadow resolver serves the bytes of beach.jpg for this content Uri.
		shadowOf(manager.getContentResolver()).registerInputStream(uri, new FileInputStream(beach));
		shadowOf(manager).receiveResult(content.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// The result PictureManager set carries imageName, the name used later to find the saved
		// files.
		Intent picked = shadowOf(manager).getResultIntent();
		String name = picked.getStringExtra("imageName");
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		// The picked 400x300 image replaces the camera bitmap.
		assertEquals(400, shown(a).getWidth());

		a.findViewById(R.id.rotate_right).performClick();
		// A right turn swaps the sides of the 400x300 image, so its width becomes 300.
		assertEquals(300, shown(a).getWidth());
		a.findViewById(R.id.btnDate).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2024, Calendar.MAY, 9);
		Support.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
		a.findViewById(R.id.btn_photo_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 15);
		Support.click(time.getButton(DialogInterface.BUTTON_POSITIVE));
		((EditText) a.findViewById(R.id.edt_photo_note)).setText("first swim");
		a.findViewById(R.id.btnSave).performClick();

		// Queried at noon of 9 May; the photo saved for 9:15 that day must be the only entry.
		List<String> photos = photosOfDay(at(2024, Calendar.MAY, 9, 12, 0));
		assertEquals(1, photos.size());
		assertEquals(name, photos.get(0).split(",")[1]);
		assertTrue(new File(BabyCareStaticConstant.IMAGE_PATH, name).exists());
		// Both the full image and the copy under MIN_IMAGE_PATH carry the same name.
		assertTrue(new File(BabyCareStaticConstant.MIN_IMAGE_PATH, name).exists());
		// the saved picture keeps the quarter turn
		BitmapFactory.Options saved = new BitmapFactory.Options();
		// inJustDecodeBounds reads only the size, so an outWidth of 300 proves the stored file
		// holds the turned image.
		saved.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(BabyCareStaticConstant.IMAGE_PATH, name).getPath(), saved);
		assertEquals(300, saved.outWidth);
		int id = Integer.parseInt(photos.get(0).split(",")[0]);
		assertEquals("first swim", dc.getEventByID(id).getNote());
		// Whole minutes are compared because at() keeps the milliseconds of now.
		assertEquals(at(2024, Calendar.MAY, 9, 9, 15).getTimeInMillis() / 60000,
				dc.getEventByID(id).getStartTime() / 60000);
		assertEquals(History.class.getName(),
				shadowOf(Support.app()).getNextStartedActivity().getComponent().getClassName());
		// Read with default true, so only a stored false passes.
		assertFalse(Support.app().getSharedPreferences("savePhotoTemporary", Context.MODE_PRIVATE)
				.getBoolean("isFreshPhoto", true));
	}

	@Test
	public void sharedImageOpensAddPhotoWithIt() throws Exception {
		File shared = Support.pictureFile(new File(Support.app().getCacheDir(), "shared.jpg"), 200, 120);
		// An image shared with ACTION_SEND, its file Uri in EXTRA_STREAM.
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
		// The first activity the package manager resolves for this intent is AddPhoto.
		assertEquals(AddPhoto.class.getName(), Support.app().getPackageManager()
				.queryIntentActivities(send, 0).get(0).activityInfo.name);
		AddPhoto a = Robolectric.buildActivity(AddPhoto.class, send.setClass(Support.app(), AddPhoto.class))
				.setup().get();
		// AddPhoto shows the shared 200x120 image as soon as it starts, with no button pressed.
		assertEquals(200, shown(a).getWidth());
		a.findViewById(R.id.btnSave).performClick();
		List<String> photos = photosOfDay(Calendar.getInstance());
		assertEquals(1, photos.size());
		// The photo keeps the shared file's name, and a copy is expected under IMAGE_PATH.
		assertEquals("shared.jpg", photos.get(0).split(",")[1]);
		assertTrue(new File(BabyCareStaticConstant.IMAGE_PATH, "shared.jpg").exists());
	}

	private int insertPhoto(String name, Calendar time, String note) throws Exception {
		// Writes a 120x90 image under the name, then inserts a photo event of this baby with every
		// time field set to t; the highest event id afterwards is taken as the new event's id.
		Support.pictureFile(new File(BabyCareStaticConstant.IMAGE_PATH, name), 120, 90);
		long t = time.getTimeInMillis();
		dc.insertPhoto(new BabyPhoto(babyId, 1, t, t, note, name, EnumManager.EventType.PHOTO, t, name,
				TimeZone.getDefault().getID(), EnumManager.RecordStatus.NORMAL, "", ""));
		return dc.getMaxEventId();
	}

	private static void tapAndPress(GridView grid, int position, int buttonId) {
		// Clicking an item opens its dialog; the given button of the latest dialog is then
		// pressed.
		grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
		Support.click(ShadowDialog.getLatestDialog().findViewById(buttonId));
	}

	@Test
	public void daysGalleryChangesANoteDeletesAPhotoSharesOneAndEditsOne() throws Exception {
		// Photos at 10:00 and 11:00 on 1 June; day is then moved to 11:00, still the same date,
		// and serves both as StartDate and for the final lookup.
		Calendar day = at(2024, Calendar.JUNE, 1, 10, 0);
		int first = insertPhoto("a.jpg", day, "in the park");
		day.set(Calendar.HOUR_OF_DAY, 11);
		int second = insertPhoto("b.jpg", day, "");
		Intent intent = new Intent(Support.app(), DiaryGallery.class).putExtra("eventID", first)
				.putExtra("StartDate", day.getTimeInMillis()).putExtra("activityId", 2);
		DiaryGallery g = Robolectric.buildActivity(DiaryGallery.class, intent).setup().get();
		GridView grid = g.findViewById(R.id.gallery);
		assertEquals(2, grid.getAdapter().getCount());

		// Tapping the first photo opens its dialog with the stored note filled in; OK writes the
		// edited note to the event.
		grid.performItemClick(null, 0, first);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText note = dialog.findViewById(R.id.note_text);
		assertEquals("in the park", note.getText().toString());
		note.setText("first picnic");
		Support.click(dialog.findViewById(R.id.btn_ok));
		assertEquals("first picnic", dc.getEventByID(first).getNote());

		// Delete removes the second event, and the grid drops to one photo.
		tapAndPress(grid, 1, R.id.btn_delete);
		assertNull(dc.getEventByID(second));
		assertEquals(1, grid.getAdapter().getCount());

		tapAndPress(grid, 0, R.id.btn_share);
		Intent chooser = shadowOf(Support.app()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("a.jpg"));

		// A long press starts the editor with the image name and event id as extras; AddPhoto
		// built from that intent opens on the current note.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, first);
		Intent edit = shadowOf(Support.app()).getNextStartedActivity();
		assertEquals("a.jpg", edit.getStringExtra("imagepath"));
		assertEquals(first, edit.getIntExtra("imageeventid", 0));
		AddPhoto a = Robolectric.buildActivity(AddPhoto.class, edit).setup().get();
		assertEquals("first picnic", ((EditText) a.findViewById(R.id.edt_photo_note)).getText().toString());
		((EditText) a.findViewById(R.id.edt_photo_note)).setText("picnic with grandma");
		// Saving from the editor changes the existing event's note rather than adding a photo.
		a.findViewById(R.id.btnSave).performClick();
		assertEquals("picnic with grandma", dc.getEventByID(first).getNote());
		List<String> photos = new ArrayList<String>(History.getPhotoUrisAndIdInDay(day, dc));
		// The day's first entry still has the first event's id and a.jpg.
		assertEquals(first + ",a.jpg", photos.get(0));
	}

	@Test
	public void dateOfTheGalleryDialogIsCheckedAndShownOnceItIsPicked() throws Exception {
		Calendar day = at(2024, Calendar.JUNE, 1, 10, 0);
		int first = insertPhoto("a.jpg", day, "");
		DiaryGallery g = Robolectric.buildActivity(DiaryGallery.class, new Intent(Support.app(), DiaryGallery.class)
				.putExtra("eventID", first).putExtra("StartDate", day.getTimeInMillis()).putExtra("activityId", 2))
				.setup().get();
		GridView grid = g.findViewById(R.id.gallery);
		grid.performItemClick(null, 0, first);
		SelectImageDialog dialog = (SelectImageDialog) ShadowDialog.getLatestDialog();
		// Makes the dialog's date button visible so it can be clicked.
		dialog.setAddPhotoDateVisibility();
		Button date = dialog.findViewById(R.id.btn_add_photo_date);
		// picked[0] lies 10 * Support.DAY before now and picked[1] 500 * Support.DAY before; the
		// second is expected to fall before the baby's birth.
		long[] picked = { System.currentTimeMillis() - 10 * Support.DAY, System.currentTimeMillis() - 500 * Support.DAY };
		// Expected button texts: the first pick's date, then today's date, since a refused pick
		// puts today's date back on the button.
		String[] shown = { TimeFormatter.getSystemDateFormat(g).format(picked[0]),
				TimeFormatter.getSystemDateFormat(g).format(System.currentTimeMillis()) };
		for (int i = 0; i < picked.length; i++) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(picked[i]);
			date.performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// Each round opens a fresh picker from the button and confirms the date held in c.
			picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			Support.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
			assertEquals(shown[i], date.getText().toString());
		}
		// the day before the birth is refused
		assertEquals(g.getString(R.string.date_should_later_than_brith_date), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savingWithoutAnImageStoresNothing() {
		AddPhoto a = Robolectric.buildActivity(AddPhoto.class,
				new Intent(Support.app(), AddPhoto.class).putExtra("activityId", 1)).setup().get();
		// With no camera, gallery or shared image, saving shows the file_not_exist toast and
		// stores no photo for today.
		a.findViewById(R.id.btnSave).performClick();
		assertEquals(a.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
		assertTrue(photosOfDay(Calendar.getInstance()).isEmpty());
	}
}
