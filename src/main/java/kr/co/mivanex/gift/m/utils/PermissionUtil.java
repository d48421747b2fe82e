package kr.co.mivanex.gift.m.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.List;

public class PermissionUtil {

    private static String PREF_CONFIG = "Permission_";

    public static final int REQUEST_CODE_PERMISSION_READ_CONTACTS = 10003;
    public static final int REQUEST_CODE_PERMISSION_READ_WRITE_EXTERNAL_STORAGE = 10004;
    public static final int REQUEST_CODE_FINE_LOCATION = 10005;

    public static final int READ_PHONE_STATE = 10006;

    public static boolean checkSelfPermission(Context context, String permission) {
        // Below API 23 permissions are granted at install, so true; a null context gives false.
        if (Build.VERSION.SDK_INT >= 23) {
            if (context != null)
                return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            else return false;
        } else {
            return true;
        }
    }


    // 권한 요청 - Activity
    public static void requestActivityPermission(Activity activity, String[] permissions, int code) {

        // Below M nothing is recorded or requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // 요청한 권한을 SharedPref 에 기록
            for (String permision : permissions) {
                // Records each asked permission as true under key "Permission_" + name, e.g.
                // "Permission_android.permission.READ_CONTACTS".
                PreferenceUtil.getInstance(activity).put(PREF_CONFIG + permision, true);
            }

            // 권한 요청
            activity.requestPermissions(permissions, code);
        }
    }

    /**
     * 권한 요청 용도의 메소드
     *
     * @param mActivity   권한 요청하고싶은 액티비티
     * @param reqCode     onRequestPermissionsResult() 에서 받을 requestCode
     * @param permissions 요청할 권한 목록
     */

    public static void checkPermission(Activity mActivity, int reqCode, List<String> permissions) {

        // Copies the list into the array requestPermissions needs; there is no API-level check
        // here, so API 23+ is required.
        String[] permissionStr = new String[permissions.size()];

        for (int i = 0; i < permissionStr.length; i++) {
            permissionStr[i] = permissions.get(i);
        }

        mActivity.requestPermissions(permissionStr, reqCode);
    }

    /**
     * 권한 확인 용도의 메소드
     *
     * @param mActivity   권한 확인하고싶은 액티비티
     * @param reqCode     onRequestPermissionsResult() 에서 받을 requestCode
     * @param permission  확인할 권한
     * @param requestCode 권한이 없을 때 요청할 권한 목록
     */
    public static boolean checkPermission(Activity mActivity, int reqCode, String permission, String[] requestCode) {

        // True only if already granted; otherwise requests the requestCode array, which may differ
        // from the checked permission, and returns false.
        if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            mActivity.requestPermissions(requestCode, reqCode);
            return false;
        }
        return true;
    }

    /**
     * 어플리케이션 정보 화면으로 바로 이동
     */
    public static void gotoAppSetting(Activity activity) {
        // Opens this app's system details screen, addressed as "package:" plus its package name.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
