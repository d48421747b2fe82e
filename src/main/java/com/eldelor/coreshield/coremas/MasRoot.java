/*
 * Decides whether the device looks rooted from three local signs, checked in turn and stopping at
 * the first hit: the build tags, a fixed list of su file paths, and a fixed list of package names
 * looked up through the PackageManager.
 */
package com.eldelor.coreshield.coremas;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

/**
 * Local rooting check run before any server call: a test-keys build, an su binary or a root manager app.
 */
public class MasRoot {

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su",
			"/system/sbin/su", "/su/bin/su", "/system/bin/.ext/.su", "/system/app/Superuser.apk" };
	private static final String[] ROOT_APPS = { "eu.chainfire.supersu", "com.noshufou.android.su",
			"com.koushikdutta.superuser", "com.topjohnwu.magisk" };

	private Context mContext;

	public MasRoot(Context context) {
		mContext = context;
	}

	public boolean isRooted() {
		// Build.TAGS can be null on some builds, so it is tested before contains.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		PackageManager pm = mContext.getPackageManager();
		for (String pkg : ROOT_APPS) {
			try {
				// getPackageInfo throws NameNotFoundException for a package that is not installed,
				// so reaching the return means it is present.
				pm.getPackageInfo(pkg, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return false;
	}
}
