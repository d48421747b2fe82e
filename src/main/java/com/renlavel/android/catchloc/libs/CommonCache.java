/*
 * Reads and writes string values in one SharedPreferences file, opened in mode 0
 * (Context.MODE_PRIVATE). That file is separate from the PREFS_NAME file GcmService uses.
 * EMPTY_CACHE_KEY serves both as the file name and as the default for a missing key. A stored
 * value equal to it therefore cannot be told apart from an absent entry. The other *_CACHE_KEY
 * constants name the entries.
 */
package com.renlavel.android.catchloc.libs;

import android.content.Context;
import android.content.SharedPreferences;

final class CommonCache {

	static String getCachedValue(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(EMPTY_CACHE_KEY, 0);
		String cachedValue = prefs.getString(key, EMPTY_CACHE_KEY);
		return cachedValue;
	}

	static void putCachedValue(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(EMPTY_CACHE_KEY, 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns only after the write finishes, so a
		// getCachedValue call right afterwards sees the new value.
		editor.commit();
	}

	static boolean hasMyInfoCache(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(EMPTY_CACHE_KEY, 0);
		String data = prefs.getString(MY_INFO_CACHE_KEY, EMPTY_CACHE_KEY);
		// Returns true only when the MY_INFO_CACHE_KEY entry exists and differs from
		// EMPTY_CACHE_KEY.
		if (data != null && !data.equals(EMPTY_CACHE_KEY)) {
			return true;
		}
		return false;
	}

	final static String EMPTY_CACHE_KEY = "";
	final static String MY_INFO_CACHE_KEY = "CACHE_MY_INFO";
	final static String MY_CATCHLOC_INFO_CACHE_KEY = "CACHE_MY_CATHCLOC_INFO";
	final static String GROUP_INFO_CACHE_KEY = "CACHE_GROUP_INFO";
	final static String FAMILY_INFO_CACHE_KEY = "CACHE_FAMILY_INFO";
	final static String ITEM_HAVE_CACHE_KEY = "CACHE_ITEM_HAVE";
	final static String ITEM_FUNCTION_CACHE_KEY = "CACHE_ITEM_FUNCTION";
	final static String LOST_DEVICE_INFO_CACHE_KEY = "CACHE_LOST_DEVICE_INFO";
}
