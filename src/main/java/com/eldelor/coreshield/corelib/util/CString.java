package com.eldelor.coreshield.corelib.util;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.IllegalFormatException;

/**
 * String helpers of the controls.
 */
public class CString {
	/**
	 * @param a_sList a JSON array of strings, e.g. ["/sdcard/dcim","/sdcard/screenshot"]
	 * @return its entries in order, or null when a_sList is null or not a JSON array
	 */
	public ArrayList<String> convertArrayListFromString(String a_sList) {
		if (a_sList == null) {
			return null;
		}
		try {
			JSONArray oArray = new JSONArray(a_sList);
			ArrayList<String> oList = new ArrayList<String>();
			for (int i = 0; i < oArray.length(); i++) {
				oList.add(oArray.getString(i));
			}
			return oList;
		} catch (JSONException e) {
			CLog.i("not a list: " + a_sList);
			return null;
		}
	}

	/**
	 * Puts a_sArg into a notice such as "%s is blocked"; a notice that is no format is kept as it is.
	 */
	public String formatToString(String a_sFormat, String a_sArg) {
		if (a_sFormat == null) {
			return null;
		}
		try {
			return String.format(a_sFormat, a_sArg);
		} catch (IllegalFormatException e) {
			return a_sFormat;
		}
	}
}
