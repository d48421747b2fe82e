/*
 * Static logging helpers that send each message to Android's Log under one fixed tag, at debug,
 * info, error, verbose or warning level, but only while IS_DEBUG is set.
 */
package com.eldelor.coreshield.coremas.core.util;

import android.util.Log;

public class MasLog {
	
	private static final String TAG = "coreshield-coremas";
	
	private static boolean IS_DEBUG = true;
	
	public static boolean isDebug() {
		return IS_DEBUG;
	}
	public static void d(String msg) {
		if( IS_DEBUG ) {
			Log.d(TAG, msg);
		}
	}
	public static void i(String msg) {
		if( IS_DEBUG ) {
			Log.i(TAG, msg);
		}
	}
	public static void e(String msg) {
		if( IS_DEBUG ) {
			Log.e(TAG, msg);
		}
	}
	public static void v(String msg) {
		if( IS_DEBUG ) {
			Log.v(TAG, msg);
		}
	}
	public static void w(String msg) {
		if( IS_DEBUG ) {
			Log.w(TAG, msg);
		}
	}
	
}
