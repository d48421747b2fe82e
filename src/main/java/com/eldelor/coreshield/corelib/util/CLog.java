package com.eldelor.coreshield.corelib.util;

import android.util.Log;

/**
 * Tags every message "coreshield-corelib". Each call is a no-op unless IS_DEBUG is true.
 */
public class CLog {

	private static final String TAG = "coreshield-corelib";

	private static boolean IS_DEBUG = true;

	public static void d(String msg) {
		if (IS_DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (IS_DEBUG) {
			Log.i(TAG, msg);
		}
	}
}
