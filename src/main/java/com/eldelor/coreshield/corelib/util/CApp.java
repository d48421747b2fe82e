package com.eldelor.coreshield.corelib.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

/**
 * Information on the installed apps, and killing them, for the app controls and integrity checks.
 */
public class CApp {
	private PackageManager m_oPackageManager;
	private ActivityManager m_oActivityManager;

	public CApp(Context a_oContext) {
		m_oPackageManager = a_oContext.getPackageManager();
		m_oActivityManager = (ActivityManager)a_oContext.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * @return the component of the default home screen, or null when none resolves
	 */
	public ComponentName getHomeScreen() {
		Intent oIntent = new Intent(Intent.ACTION_MAIN);
		oIntent.addCategory(Intent.CATEGORY_HOME);
		return oIntent.resolveActivity(m_oPackageManager);
	}

	/**
	 * @return the app's label, or the package name itself when it isn't installed
	 */
	public String getApplicationName(String a_sPackageName) {
		try {
			return m_oPackageManager.getApplicationLabel(
					m_oPackageManager.getApplicationInfo(a_sPackageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return a_sPackageName;
		}
	}

	public void killBackgroundProcesses(String a_sPackageName) {
		m_oActivityManager.killBackgroundProcesses(a_sPackageName);
	}

	/**
	 * @return the permissions the app requests, or null when it requests none or isn't installed
	 */
	public String[] getPackagePermission(String a_sPackageName) {
		try {
			return m_oPackageManager.getPackageInfo(a_sPackageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public List<ActivityManager.RunningTaskInfo> getRunningList(int a_nMaxNum) {
		return m_oActivityManager.getRunningTasks(a_nMaxNum);
	}

	/**
	 * @return the activities that open web pages
	 */
	public List<ResolveInfo> getBrowserPackage() {
		Intent oIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		oIntent.addCategory(Intent.CATEGORY_BROWSABLE);
		return m_oPackageManager.queryIntentActivities(oIntent, 0);
	}

	public boolean isInstalledApplication(String a_sPackageName) {
		try {
			m_oPackageManager.getPackageInfo(a_sPackageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * @return the path of the app's installed APK, or null when it isn't installed
	 */
	public String getInstallApkPath(String a_sPackageName) {
		try {
			return m_oPackageManager.getApplicationInfo(a_sPackageName, 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
