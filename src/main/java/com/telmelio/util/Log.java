package com.telmelio.util;

/**
 * The app's logging wrapper over android.util.Log. Messages without a tag use TAG; nothing is
 * logged while LOG_ENABLE is false.
 */
public class Log {
	public static boolean LOG_ENABLE = true;
	private static final String TAG = "BabyCare";

	public static void v(String msg) {
		if (LOG_ENABLE) {
			android.util.Log.v(TAG, String.valueOf(msg));
		}
	}

	public static void w(String msg) {
		if (LOG_ENABLE) {
			android.util.Log.w(TAG, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (LOG_ENABLE) {
			android.util.Log.e(TAG, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (LOG_ENABLE) {
			android.util.Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg, Exception e) {
		if (LOG_ENABLE) {
			android.util.Log.e(TAG, String.valueOf(msg), e);
		}
	}

	public static void i(String tag, String msg) {
		if (LOG_ENABLE) {
			android.util.Log.i(tag, String.valueOf(msg));
		}
	}
}
