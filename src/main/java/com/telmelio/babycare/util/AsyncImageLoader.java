package com.telmelio.babycare.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import com.telmelio.babycare.provider.BabyCareStaticConstant;
import com.telmelio.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads pictures downsampled to what the screen can show, keeps the photo files of records under
 * BabyCareStaticConstant.IMAGE_PATH and their thumbnails under MIN_IMAGE_PATH (same file name).
 */
public class AsyncImageLoader {
	private final int mMaxWidth;
	private final int mMaxHeight;

	public AsyncImageLoader(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mMaxWidth = Math.max(dm.widthPixels, 320);
		mMaxHeight = Math.max(dm.heightPixels, 320);
	}

	/**
	 * Decodes path at about screen size; null when it is not a readable picture.
	 */
	public Bitmap displayBitmap(String path) {
		return decode(path, mMaxWidth, mMaxHeight);
	}

	/**
	 * As displayBitmap(path), and keeps a copy of the file as IMAGE_PATH/name, the name a photo
	 * record stores.
	 */
	public Bitmap displayBitmap(String path, String name) {
		Bitmap bitmap = displayBitmap(path);
		if (bitmap != null && name != null) {
			File target = new File(BabyCareStaticConstant.IMAGE_PATH, new File(name).getName());
			File source = new File(path);
			if (!target.getAbsolutePath().equals(source.getAbsolutePath())) {
				copyFile(source, target);
			}
		}
		return bitmap;
	}

	/**
	 * Makes a thumbnail of at most w x h from path and saves it as MIN_IMAGE_PATH/name.
	 */
	public Bitmap changeToMinPicture(String path, int w, int h, String name) {
		Bitmap bitmap = decode(path, w, h);
		if (bitmap == null) {
			return null;
		}
		return changeToMinPicture(bitmap, w, h, name);
	}

	public Bitmap changeToMinPicture(Bitmap bitmap, int w, int h, String name) {
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		Bitmap min = bitmap;
		if (scale < 1f) {
			min = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		File dir = new File(BabyCareStaticConstant.MIN_IMAGE_PATH);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(new File(dir, new File(name).getName()));
			min.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.e("AsyncImageLoader", "thumbnail: " + e.getMessage());
		}
		return min;
	}

	/**
	 * Thumbnail of a picture kept at its own full path.
	 */
	public Bitmap changeToMinPictureLoader(String path, int w, int h, String name) {
		return changeToMinPicture(path, w, h, name);
	}

	private static Bitmap decode(String path, int w, int h) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static void copyFile(File source, File target) {
		File dir = target.getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		try {
			InputStream in = new FileInputStream(source);
			OutputStream out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			Log.e("AsyncImageLoader", "copy: " + e.getMessage());
		}
	}
}
