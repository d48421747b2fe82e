/*
 * Returns this app's versionName, or "Unknown" when the context is null or the package lookup
 * fails.
 */
package kr.co.mivanex.gift.m.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionUtil {

    private static final String TAG = "VersionUtil";

    public static final String UNKNOWN = "Unknown";

    public static String getVersionInfo(Context context) {

        String versionName = UNKNOWN;

        if (context == null) {
            return UNKNOWN;
        }

        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            // Flags 0 are enough here, since only versionName is read from the result.
            PackageInfo pi = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);

            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "getVersionInfo :" + e.getMessage());
        }

        return versionName;
    }

}
