/*
 * Wraps one named, app-private SharedPreferences file with typed put and get overloads. Each put
 * opens its own editor and commits synchronously, so the value is on disk when it returns. Because
 * every call blocks on its own write, storing several values this way costs one write each.
 */
package kr.co.mivanex.gift.m.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class GPBasePreference {
	private SharedPreferences noti_sharedPref;
	
	/**
	 * Protected, so instances come only from subclasses, each of which chooses the file name.
	 */
	protected GPBasePreference(String name, Context ctx) {
		noti_sharedPref = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	public SharedPreferences getSharedPreferences() {
		return noti_sharedPref;
	}

	/**
	 * Replaces the store that all later puts and gets use.
	 */
	public void setSharedPreferences(SharedPreferences sharedPreferences) {
		this.noti_sharedPref = sharedPreferences;
	}
	
	public void put(String key, String value) {
		Editor edit = noti_sharedPref.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	public void put(String key, boolean value) {
		Editor edit = noti_sharedPref.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	public void put(String key, float value) {
		Editor edit = noti_sharedPref.edit();
		edit.putFloat(key, value);
		edit.commit();
	}
	
	public void put(String key, int value) {
		Editor edit = noti_sharedPref.edit();
		edit.putInt(key, value);
		edit.commit();
	}

	public void put(String key, long value){
		Editor edit = noti_sharedPref.edit();
		edit.putLong(key, value);
		edit.commit();
	}

	/**
	 * Each getter returns defValue when the key is absent; a key stored with a different type
	 * makes the platform getter throw ClassCastException.
	 */
	public boolean get(String key, boolean defValue) {
		return noti_sharedPref.getBoolean(key, defValue);
	}
	
	public String get(String key, String defValue) {
		return noti_sharedPref.getString(key, defValue);
	}
	
	public int get(String key, int defValue) {
		return noti_sharedPref.getInt(key, defValue);
	}
	
	public float get(String key, float defValue) {
		return noti_sharedPref.getFloat(key, defValue);
	}

	/**
	 * Returns a boxed Long built from the primitive getLong.
	 */
	public Long get(String key, long defValue){
		return noti_sharedPref.getLong(key,defValue);
	}
}
