package com.telmelio.babycare.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.telmelio.babycare.provider.BabyCareStaticConstant;

import java.io.File;

/**
 * Names a new picture and takes it with the camera. Each instance gives imageName a fresh name;
 * the picture is written to BabyCareStaticConstant.IMAGE_PATH under that name.
 */
public class PictureHelper {
	public static String imageName;
	private static final int FROM_CAMERA = 3;

	public PictureHelper() {
		imageName = "IMG_" + TimeFormatter.formatSourceName(System.currentTimeMillis()) + ".jpg";
	}

	/**
	 * Opens the camera for activity (request code 3) with IMAGE_PATH/imageName as its output.
	 */
	public void getCamera(Activity activity) {
		File dir = new File(BabyCareStaticConstant.IMAGE_PATH);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		File file = new File(dir, imageName);
		Uri uri = FileProvider.getUriForFile(activity,
				"com.telmelio.babycareplus.fileprovider", file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, FROM_CAMERA);
	}
}
