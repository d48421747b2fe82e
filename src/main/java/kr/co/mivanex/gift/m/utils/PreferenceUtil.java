/*
 * Wraps one private SharedPreferences file behind a lazily created singleton. Each typed put
 * writes one key and commits it at once. Getters fall back to fixed defaults: null, false, 0, or
 * 0.0. String lists are stored as a JSON array string, and string sets use the built-in set
 * support and are copied on read.
 */
package kr.co.mivanex.gift.m.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferenceUtil {
    private final String TAG = "PreferenceUtil";


    private final String FILE_NAME = "LOTTE_GRS_APP_PREF";

    private static PreferenceUtil mInstance;
    private SharedPreferences mPreference;

    private PreferenceUtil(Context context) {
        mPreference = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The SharedPreferences is taken from the first Context passed in; later calls reuse that
     * instance and ignore their argument.
     */
    public static PreferenceUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreferenceUtil(context);
        }
        return mInstance;
    }

    public void put(String key, String value) {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning, so the value is on disk when put returns;
        // its boolean result is ignored.
        editor.commit();
    }

    public void put(String key, boolean value) {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void put(String key, int value) {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void put(String key, float value) {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBooleanForDefault(String key, boolean value) {
        return getBoolean(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public float getFloat(String key) {
        return getFloat(key, 0.0f);
    }

    public String getString(String key, String value) {
        return mPreference.getString(key, value);
    }

    private boolean getBoolean(String key, boolean value) {
        return mPreference.getBoolean(key, value);
    }

    private int getInt(String key, int value) {
        return mPreference.getInt(key, value);
    }

    private float getFloat(String key, float value) {
        return mPreference.getFloat(key, value);
    }

    private long getLong(String key, long value) {
        return mPreference.getLong(key, value);
    }

    public ArrayList<String> getStringArray(String key) {

        ArrayList<String> values = new ArrayList<>();

        // A missing key, or text that does not parse as a JSON array, yields an empty list rather
        // than null. optString turns non-string elements into their string form.
        String value = mPreference.getString(key, null);
        if(value != null) {
            try {
                JSONArray jsonArray = new JSONArray(value);
                for(int i = 0; i < jsonArray.length(); i++) {
                    values.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return values;
    }

    public void setStringArray(String key, ArrayList<String> values) {
        SharedPreferences.Editor editor = mPreference.edit();

        JSONArray jsonArray = new JSONArray();
        for(int i = 0; i < values.size(); i++) {
            jsonArray.put(values.get(i));
        }
        if(jsonArray.length() != 0) {
            editor.putString(key, jsonArray.toString());
        } else {
            // Putting null for a string key removes it, so saving an empty list deletes the entry
            // and a later getStringArray returns an empty list.
            editor.putString(key, null);
        }

        editor.commit();
    }

    private Set<String> setList;

    public Set<String> getSetList(String key) {
        Set<String> listSet = mPreference.getStringSet(key, new HashSet<String>());
        // The set returned by getStringSet must not be modified, so a copy is handed out and also
        // kept in setList.
        setList = new HashSet<>(listSet);
        return setList;
    }

    public void saveSetList(String key, Set<String> values) {
        SharedPreferences.Editor editor = mPreference.edit();
        editor.putStringSet(key, values);
        editor.commit();
    }
}
