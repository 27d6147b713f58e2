package com.telmelio.babycare.provider;

import android.os.Environment;

/**
 * Directories of the app's files on the shared storage. Photos are stored by file name under
 * IMAGE_PATH and their thumbnails, under the same name, in MIN_IMAGE_PATH.
 */
public class BabyCareStaticConstant {
	public static String IMAGE_PATH = Environment.getExternalStorageDirectory().toString()
			+ "/BabyCareData/photo";
	public static String MIN_IMAGE_PATH = IMAGE_PATH + "/min";
}
