package com.eldelor.coreshield.coremas.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Device and app facts for the security server's requests, and the device-side policy checks.
 */
public class DUtil {

	private static final String LIBRARY_VERSION = "1.0.0";
	private static final String PREFS = "coremas";

	/** A UUID made on first use and kept in the app's preferences, so it stays the same for this install. */
	public static String getDeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uuid = prefs.getString("udid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("udid", uuid).apply();
		}
		return uuid;
	}

	public static String CoreOsType() {
		return "android";
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getLibraryVersion() {
		return LIBRARY_VERSION;
	}

	/** True when a file of the server's rooted-file list exists on this device. */
	public static boolean isRootedModel(ArrayList<String> paths) {
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/** Names of the installed apps of the list, each followed by a space; empty when none is installed. */
	public static String chkBlackApp(Context context, ArrayList<String> packages) {
		PackageManager pm = context.getPackageManager();
		StringBuilder names = new StringBuilder();
		for (String pkg : packages) {
			try {
				ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
				names.append(pm.getApplicationLabel(info)).append(" ");
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return names.toString();
	}

	/** This device's model when the list names it (case aside, as the auth request sends it lower-cased), else "". */
	public static String unSupportModel(ArrayList<String> models) {
		for (String model : models) {
			if (Build.MODEL.equalsIgnoreCase(model)) {
				return Build.MODEL;
			}
		}
		return "";
	}

	/** The detail sent with a self-check report: surrounding blanks dropped, inner runs of blanks made one space. */
	public static String regex(String value) {
		return value.trim().replaceAll("\\s+", " ");
	}

	/**
	 * Copies the app's classes.dex out of its APK to path and returns its SHA-256 in hex; "" when it can't be read.
	 */
	public static String getDexHash(Context context, String path) {
		try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
			ZipEntry dex = apk.getEntry("classes.dex");
			if (dex == null) {
				return "";
			}
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			try (InputStream in = apk.getInputStream(dex); OutputStream out = new FileOutputStream(path)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					digest.update(buf, 0, n);
					out.write(buf, 0, n);
				}
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			MasLog.e("getDexHash - " + e);
			return "";
		}
	}

	public static String SAVE_PATH(Context context) {
		return new File(context.getCacheDir(), "coremas_classes.dex").getAbsolutePath();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static String[] tokenString(String value, String delim) {
		StringTokenizer tokens = new StringTokenizer(value, delim);
		String[] result = new String[tokens.countTokens()];
		for (int i = 0; i < result.length; i++) {
			result[i] = tokens.nextToken();
		}
		return result;
	}
}
