package com.telmelio.babycare.provider;

import android.os.Environment;

import java.io.File;

/**
 * Prepares the shared storage the picture screens write to: creating one makes sure the picture
 * and thumbnail folders exist while external storage is mounted.
 */
public class StoragePermissionProvider {

	public StoragePermissionProvider() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			new File(BabyCareStaticConstant.IMAGE_PATH).mkdirs();
			new File(BabyCareStaticConstant.MIN_IMAGE_PATH).mkdirs();
		}
	}
}
