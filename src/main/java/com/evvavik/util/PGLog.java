/*
 * Wraps android.util.Log with a global tag and debug switch: e methods log only while debugging is
 * on, d methods always log, both at error level. init sets the switch and tag, then a marker file
 * on external storage can force debugging on.
 */
package com.evvavik.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class PGLog {

	private static String TAG = "---BOG2";
	/**
	 * Starts true, so e logs even if init is never called.
	 */
	private static boolean isDebug = true;

	/**
	 * Sets the debug flag and, if not empty, the log tag.
	 * A marker file on external storage turns debug logging on.
	 */
	public static void init(boolean isLogDebug, String tag) {
		isDebug = isLogDebug;
		if (!TextUtils.isEmpty(tag)) {
			TAG = tag;
		}
		// Runs after the assignment, so the marker overrides a false argument; it can only enable
		// debugging, never disable it.
		readDebugConfig();
	}

	private static void readDebugConfig() {
		try {
			String sdRootRealPath = Environment.getExternalStorageDirectory().getPath();
			File file = new File(sdRootRealPath + File.separator + "pg_super_key_debug");

			if (file.exists()) {
				isDebug = true;
			}

		}catch (Exception e){}

	}

	public static void d(String msg) {
		Log.e(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String msg, Throwable throwable) {
		Log.e(TAG, msg, throwable);
	}

	public static void d(String tag, String msg, Throwable throwable) {
		Log.e(tag, msg, throwable);
	}

	public static void e(String msg) {
		if (isDebug) {
			Log.e(TAG, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, msg);
		}
	}

	public static void e(String msg, Throwable throwable) {
		if (isDebug) {
			Log.e(TAG, msg, throwable);
		}
	}

	public static void e(String tag, String msg, Throwable throwable) {
		if (isDebug) {
			Log.e(tag, msg, throwable);
		}
	}
}
