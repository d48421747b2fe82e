/*
 * Static helpers for reading this app's package data, checking whether other apps are installed or
 * whether a URI can be opened, launching those apps with a Play Store fallback, opening the
 * browser, SMS, or contacts screen, and keeping an install UUID and advertising ID cached in
 * GPPreferenceManager. The public launch helpers call startActivity directly. Most of them catch
 * failures themselves, so callers usually get no error back. The getters return an empty string
 * when a lookup fails.
 */
package kr.co.mivanex.gift.m.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import kr.co.mivanex.gift.m.MainActivity;
import kr.co.mivanex.gift.m.manager.GPPreferenceManager;

public class PackageUtil {

    // 앱 버전
    public static String getAppVersion(Context context) {
        Logger.d("grs : getAppVersion");
        String _version = "";
        PackageInfo _pInfo;
        try {
            // getPackageInfo throws NameNotFoundException if the package is not found, so the
            // empty-string default is returned in that case.
            _pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            _version = _pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("grs ", "Name not found");
        }

        Logger.d("grs PackageUtil", "getAppVersion() " + _version);
        return _version;
    }

    // 앱 패키지명
    public static String getPackageName(Context context) {
        String _packageName = "";
        PackageInfo _pInfo;
        try {
            // The result is the packageName field of this app's own PackageInfo, so it matches
            // context.getPackageName() whenever the lookup succeeds; otherwise it is the empty
            // string.
            _pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            _packageName = _pInfo.packageName;

        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("Name not found");
        }

        return _packageName;
    }

    /*
     * 설치된 앱에 따라 분기됨
     * #1 설치가 되어 있지 않을때는 스토어로 이동
     */
    public static void goToApp(Context context, String packageName, String url) {
        // The installed check comes first, so for a missing app the url is never parsed and the
        // store opens straight away.
        if (isInstalledApplication(context, packageName)) {
            try {
                // The parsed intent is not tied to packageName, so any app that resolves the URI
                // may open it. If no activity resolves it, the ActivityNotFoundException below
                // sends the user to the store instead.
                context.startActivity(Intent.parseUri(url, 0));
            } catch (ActivityNotFoundException ae) {
                actionGooglePlayIntent(context, packageName);
            } catch (URISyntaxException e) {
                // A malformed url is only printed, and neither the app nor the store is opened.
                e.printStackTrace();
            }
        } else {
            actionGooglePlayIntent(context, packageName);
        }
    }

    /**
     * 앱 설치 여부 확인
     */
    private Boolean hasApp(Intent intent, Context ctx) {
        PackageManager packageManager;
        try {
            packageManager = ctx.getPackageManager();
            PackageInfo pkgInfo = packageManager.getPackageInfo(intent.getPackage(), PackageManager.GET_ACTIVITIES);
            // A missing package makes getPackageInfo throw rather than return null. That
            // exception, like any other, reaches the catch and yields false.
            if (pkgInfo != null || packageManager.getLaunchIntentForPackage(intent.getPackage()) != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 인탠트 실행 하기
     */
    private boolean goRun(Intent intent, Context ctx) {
        // There is no catch here, so an ActivityNotFoundException reaches the caller; when the
        // method does return, the result is true.
        ctx.startActivity(intent);
        return true;
    }

    /**
     * 앱 스토어 이동 하기(마켓링크 or 직링크)
     */
    private boolean goAppStore(Intent in, Context ctx) {
        // 마켓링크 실행 불가 시 https://play.google.com/store/apps/details? 링크로 대체
        String packageName = in.getPackage();
        // With no target package there is nothing to look up in the store, so the intent's own
        // data URI is opened with a plain VIEW intent.
        if(packageName == null){
            Intent intent = new Intent(Intent.ACTION_VIEW, in.getData());
            ctx.startActivity(intent);
            return true;
        }else{
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                ctx.startActivity(intent);
            }catch (ActivityNotFoundException activityNotFoundException) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                ctx.startActivity(intent);
            }
            return true;
        }
    }

    /**
     * 앱 미설치시 플레이스토어 이동 함수
     */
    public static void actionGooglePlayIntent(Context context, String packageName) {
        Log.d("grs actionGooglePlayIntent", "actionGooglePlayIntent:" + packageName);
        Intent goIntent = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity. The
        // chooser wrapper below needs the flag too, because the chooser is the intent that is
        // actually started.
        goIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        goIntent.setData(Uri.parse("market://details?id=" + packageName));
        Intent chooser = Intent.createChooser(goIntent, "Open With");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /*
     * 설치된 앱 여부 체크
     */
    public static boolean isInstalledApplication(Context conetxt, String packageName) {
        PackageManager pm = conetxt.getPackageManager();
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed
            // or not visible, and that exception is turned into false.
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /*
     * 설치된 앱 여부 체크
     */
    public static boolean isInstalledApplication(Context context, boolean isInBox, String uri) {
        Uri _uri = Uri.parse(uri);
        Intent _intent = new Intent(Intent.ACTION_VIEW, _uri);
        // MATCH_DEFAULT_ONLY keeps only activities in CATEGORY_DEFAULT, which are the ones a plain
        // startActivity can reach. A non-empty result therefore means the URI can actually be
        // opened.
        List<ResolveInfo> _list = context.getPackageManager().queryIntentActivities(_intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (_list == null) {
            return false;
        }

        if (_list.size() > 0) return true;
        else return false;
    }


    /*
     * webview 버전 확인
     */
    public static void getWebviewVersion(Context context) {

        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            // The WebView version is only logged, and a missing package is logged as an error
            // instead of being thrown.
            pi = pm.getPackageInfo("com.google.android.webview", 0);
            Logger.d("grs ", "webview version name: " + pi.versionName);
            Logger.d("grs ", "webview version code: " + pi.versionCode);
        } catch (PackageManager.NameNotFoundException ex) {
            // Seems like Android System WebView is missing
            Logger.e("grs ", "Android System WebView is not found");
        }


    }

    /*
     * 전화번호부 열기
     */
    public static void openContact(Activity activity, int requestCode, WebView webView) {
        Log.d("grs OpenContact", "openContact");

        // Nothing happens for any other Activity type, because showing contacts is delegated to
        // MainActivity.
        if (activity instanceof MainActivity) {
            MainActivity _activity = ((MainActivity) activity);
            _activity.showContact();
        }
    }

    /*
     * SMS 공유 기능
     */
    public static void shareSMS(Activity activity, int requestCode, String shareMsg) {
        Intent _intent = new Intent(Intent.ACTION_VIEW);
        _intent.putExtra("sms_body", shareMsg);
        // setType clears any data URI, so the intent is matched purely by the SMS MIME type with
        // the body passed in the sms_body extra. No catch is present, so a missing handler throws
        // to the caller.
        _intent.setType("vnd.android-dir/mms-sms");
        activity.startActivity(_intent);
    }


    // 브라우저 열기
    public static void openBrowser(Context context, String url) {
        try {
            // A parse failure or a missing browser, as well as a null url, lands in the catch
            // below and is only printed.
            Uri uris = Uri.parse(url);
            Intent itt = new Intent(Intent.ACTION_VIEW, uris);
            context.startActivity(itt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * ADID 체크
     * ADID 를 GPPreferenceManager 에 저장하고, 빈 문자열을 반환
     */
    public static String getADID(Activity activity) {
        try {
            String _ADID = "";

            // The advertising ID is fetched only while the stored value is empty. After that, the
            // cached value is read from GPPreferenceManager, so later calls skip the Play services
            // lookup.
            if (GPPreferenceManager.getInstance(activity).getADID().equals("")) {

                // getAdvertisingIdInfo is a blocking Play services call. Each of its checked
                // failures, and IllegalStateException, is caught below, so nothing is stored when
                // it fails.
                _ADID = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
                GPPreferenceManager.getInstance(activity).setADID(_ADID);
                _ADID = GPPreferenceManager.getInstance(activity).getADID();
            } else {
                _ADID = GPPreferenceManager.getInstance(activity).getADID();
            }

            Logger.d("grs adid : " + _ADID);

        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.d("grs adid IllegalStateException");
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            Logger.d("grs adid GooglePlayServicesRepairableException");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d("grs adid IOException");
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            Logger.d("grs adid GooglePlayServicesNotAvailableException");
        }

        return "";
    }

    // 기존 함수
    public static String getADIDOld(Context context) {
        try {
            String _ADID = "";

            // Same fetch-once-then-cache logic as getADID, but it takes any Context; it also
            // returns an empty string on every path.
            if (GPPreferenceManager.getInstance(context).getADID().equals("")) {

                _ADID = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                GPPreferenceManager.getInstance(context).setADID(_ADID);
                _ADID = GPPreferenceManager.getInstance(context).getADID();
            } else {
                _ADID = GPPreferenceManager.getInstance(context).getADID();
            }

            Logger.d("grs adid : " + _ADID);

        } catch (IllegalStateException e) {
            e.printStackTrace();
            Logger.d("grs adid IllegalStateException");
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            Logger.d("grs adid GooglePlayServicesRepairableException");
        } catch (IOException e) {
            e.printStackTrace();
            Logger.d("grs adid IOException");
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            Logger.d("grs adid GooglePlayServicesNotAvailableException");
        }

        return "";
    }

    // return UUID
    public static String getUUID(Context context) {
        String UUID;
        // An empty stored value means no UUID exists yet, so a random one is created once and
        // saved. Re-reading it from preferences makes the first call return exactly what later
        // calls will see.
        if (GPPreferenceManager.getInstance(context).getUUID().equals("")) {
            String _uuid = java.util.UUID.randomUUID().toString();

            GPPreferenceManager.getInstance(context).setUUID(_uuid);
            UUID = GPPreferenceManager.getInstance(context).getUUID();

            return UUID;
        } else {
            UUID = GPPreferenceManager.getInstance(context).getUUID();
            return UUID;
        }
    }

    // 화면에 margin 주기 ( MarginLayoutParams 를 쓰는 View 에만 적용 )
    public static void setMargins(View v, int l, int t, int r, int b) {
        // Margins are in pixels. Views whose layout params lack margins are left untouched, and
        // requestLayout is needed for the change to take effect.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

}
