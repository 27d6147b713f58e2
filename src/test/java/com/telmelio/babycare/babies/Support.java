package com.telmelio.babycare.babies;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.telmelio.babycare.provider.BabyCareStaticConstant;
import com.telmelio.babycare.provider.BabyInfo;
import com.telmelio.babycare.provider.DataCenter;
import com.telmelio.babycare.provider.EnumManager;
import com.telmelio.babycareplus.BabyCarePlus;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * What the tests of this area share: a baby in a fresh database, granted permissions, a camera,
 * and picture files a gallery provider serves.
 */
final class Support {
	static final long DAY = 24 * 60 * 60 * 1000L;

	private Support() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static DataCenter dataCenter() {
		DataCenter dc = new DataCenter(app());
		dc.openDataBase();
		return dc;
	}

	/** Inserts a baby born days ago and returns its id. */
	static int addBaby(DataCenter dc, String name, int daysOld) {
		long now = System.currentTimeMillis();
		dc.insertBabyInfo(new BabyInfo(0, name, now - daysOld * DAY, EnumManager.Gender.BOY, now, now, "", 0f,
				0f, "", TimeZone.getDefault().getID(), null, null, EnumManager.RecordStatus.NORMAL, 0));
		return dc.getBabyID();
	}

	static void setCurrentBaby(int babyId) {
		app().getSharedPreferences(BabyCarePlus.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt(BabyCarePlus.BABY_ID, babyId).commit();
	}

	static void grantPictureAccess() {
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the folders are set once per process; each test has its own shared storage
		BabyCareStaticConstant.IMAGE_PATH = Environment.getExternalStorageDirectory() + "/BabyCareData/photo";
		BabyCareStaticConstant.MIN_IMAGE_PATH = BabyCareStaticConstant.IMAGE_PATH + "/min";
	}

	static Bitmap bitmap(int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(200, 120, 40));
		return bitmap;
	}

	/** Writes a w x h JPEG picture to file. */
	static File pictureFile(File file, int w, int h) throws IOException {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Clicks v and runs what the click posted (dialog buttons post their work). */
	static void click(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A gallery that returns the file path of each picture uri as MediaStore does. */
	public static class GalleryProvider extends ContentProvider {
		static final String AUTHORITY = "com.telmelio.babies.gallery";

		static Uri uriOf(File file) {
			return Uri.parse("content://" + AUTHORITY + "/images/" + Uri.encode(file.getAbsolutePath()));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data", "_display_name" });
			String path = uri.getLastPathSegment();
			c.addRow(new Object[] { path, new File(path).getName() });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
