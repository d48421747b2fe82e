/*
 * Bridges a WebView page to the app. The page calls the @JavascriptInterface methods, which store
 * login and member settings in PreferenceUtil, pass device features (push setup, location,
 * Bluetooth, beacons, contacts) to MainActivity, show update and review dialogs, share to
 * Instagram or SMS, and switch screenshot blocking on or off. Most answers go back asynchronously
 * through the webViewEvaluateJS overloads, which queue a call to a named page function on the
 * WebView's thread. Only getAppVersion and getDeviceUUID return a value directly. Bridge calls
 * arrive off the UI thread, so dialogs and window flags are moved onto it. Most methods cast the
 * context to MainActivity, so it must be one.
 */
package kr.co.mivanex.gift.m.handler;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import kr.co.mivanex.gift.m.MainActivity;
import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.manager.GPPreferenceManager;
import kr.co.mivanex.gift.m.utils.Constants;
import kr.co.mivanex.gift.m.utils.PackageUtil;
import kr.co.mivanex.gift.m.utils.PermissionUtil;
import kr.co.mivanex.gift.m.utils.PreferenceUtil;
import kr.co.mivanex.gift.m.webView.HCGWebView;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GRSJavaScriptInterface {
    private String TAG = GRSJavaScriptInterface.class.getSimpleName();
    private Context context;
    private WebView webView;
    private RetrofitInterface retrofitInterface;
    private PreferenceUtil preference;
    
    /**
     * Request code that the system hands back with the READ_CONTACTS result in the activity's
     * onRequestPermissionsResult.
     */
    private final int REQ_CONTACT_PERMISSION = 1001;  //연락처 권한 체크 요청

    /**
     * The context and WebView are kept for every later bridge call, and the preference singleton
     * and Retrofit service are built once here.
     */
    public GRSJavaScriptInterface(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        preference = PreferenceUtil.getInstance(context);
        initRetrofit();
    }

    /**
     * Builds Retrofit from the base URL in R.string.RELEASE with a Gson converter and keeps the
     * generated service in retrofitInterface.
     */
    private void initRetrofit() {
        // 로그를 보기 위한 작업 (생성된 클라이언트는 Retrofit에 연결되지 않음)
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs request and response lines, headers and bodies of every call made
        // through a client that carries this interceptor.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();

        // Retrofit을 생성
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.RELEASE))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // create returns a proxy whose methods only build Call objects; nothing is sent until a
        // Call is executed or enqueued.
        retrofitInterface = retrofit.create(RetrofitInterface.class);
    }

    /**
     * @param onlCno
     * @param name
     * @param pushRev
     * @param mrktRev
     */
    @JavascriptInterface
    public void loginComplete(String onlCno, String name, String pushRev, String mrktRev, String MBER_TY_CD, String AUTH_SAVE) {
        // Stores the six login values under fixed keys, with the member number written to both gno
        // and pushGno. It then registers push via MainActivity, runs any pending coupon lookup,
        // and may show the ad popup. The popup appears only when mrktRev and AUTH_SAVE are both
        // "N" and MBER_TY_CD is MBER, GMBR or AMBR. For example, ("N", "GMBR", "N") shows it,
        // while ("N", "GMBR", "Y") or an unknown type does not. mrktRev must be non-null, because
        // equals is called on it.
        Log.d("Grs " + TAG, "loginComplete()" + " loginId=" + onlCno + "name " + name + "notiRev=" + pushRev + " mrktRecv=" + mrktRev + " memberType=" + MBER_TY_CD + " autoLoginYn="+AUTH_SAVE);
        preference.put("gno", onlCno);
        preference.put("pushGno", onlCno);
        preference.put("userName", name);
        preference.put("notiRecv", pushRev);
        preference.put("mrktRecv", mrktRev);
        preference.put("memberType", MBER_TY_CD);
        preference.put("autoLoginYn", AUTH_SAVE);

        Log.d("grs gno", "" + preference.getString("gno", ""));
        Log.d("grs pushGno", "" + preference.getString("pushGno", ""));
        Log.d("grs userName", "" + preference.getString("userName", ""));
        Log.d("grs notiRecv", "" + preference.getString("notiRecv", ""));
        Log.d("grs mrktRecv", "" + preference.getString("mrktRecv", ""));
        Log.d("grs memberType", "" + preference.getString("memberType", ""));
        Log.d("grs autoLoginYn", "" + preference.getString("autoLoginYn", ""));
//      FCM 유저 등록
        ((MainActivity)context).pushLoginSetting(onlCno, name, pushRev, mrktRev);

        Log.d("grs issue coupon", "" + preference.getBooleanForDefault("issue_coupon", false));

        // 쿠폰 발급 대기 상태이면 플래그를 해제하고 쿠폰 조회
        if (preference.getBooleanForDefault("issue_coupon", false)) {
            // The flag is cleared before the lookup starts, so one pending request leads to at
            // most one getBeaconCouponInfo call, whatever that call's outcome.
            preference.put("issue_coupon", false);
            ((MainActivity)context).getBeaconCouponInfo();
        }

//      MBER_TY_CD MBER / GMBR / AMBR
//      마켓팅 수신 동의 거부시와 회원이 자동 로그인 하지 않은 경우
        if ((mrktRev.equals("N") && MBER_TY_CD.equals("MBER") && AUTH_SAVE.equals("N")) ||
                (mrktRev.equals("N") && MBER_TY_CD.equals("GMBR") && AUTH_SAVE.equals("N")) ||
                (mrktRev.equals("N") && MBER_TY_CD.equals("AMBR") && AUTH_SAVE.equals("N"))) {
            ((MainActivity)context).mainAdPopupActivity();
        }
    }

    @JavascriptInterface
    public void loginComplete() {
        // The no-argument overload only logs; it stores nothing and calls nothing on MainActivity.
        Log.d("Grs " + TAG, "loginComplete()");
    }

    /** 푸쉬알림 권한 상태를 화면으로 전송 기능 */
    @JavascriptInterface
    public void getPushNotiPermit() {
        Log.d("grs getPushNotiPermit", "getPushNotiPermit()");
        // "N" unless the system reports notifications enabled for this app. The result reflects
        // the user's OS-level setting, not any server-side consent.
        String isPermit = "N";

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        if (notificationManager.areNotificationsEnabled()) {
            isPermit = "Y";
        }

        preference.getString(Constants.Common.PUSH_NOTI_SETTING, isPermit);

        // The answer reaches the page as pushNotiPermit('Y'|'N') rather than as a return value.
        webViewEvaluateJS("pushNotiPermit", isPermit);
        Log.d("grs", "getPushNotiPermit() pref PUSH_NOTI_SETTING =" + isPermit);
    }

    @JavascriptInterface
    public void getPushMarketingPermit() {
        // Only logs; no callback is sent to the page.
        Log.d("grs getpush", "getPushMarketingPermit() pref PUSH_MARKETING");
    }

    /** 블루투스 설정화면으로 이동 */
    @JavascriptInterface
    public void callBluetoothSetting() {
        Log.d("grs callBluetoothSetting", "callBluetoothSetting");
        ((MainActivity)context).blePermissionSetting(); // 블루투스 설정 이동
    }
    /** 마켓팅 동의 수락 */
    @JavascriptInterface
    public void requestMarktRecvYn(){
        // Only logs; no preference or server value changes here.
        Log.d("grs requestMarktRecvYn","requestMarktRecvYn");
    }

    /** 마켓팅 동의 거부 */
    @JavascriptInterface
    public void refuseMarktRecvYn(){
        Log.d("grs refuseMarktRecvYn", "refuseMarktRecvYn");
    }

    /** 푸쉬 수신 동의 */
    @JavascriptInterface
    public void setPushNotiPermit(String isPermit) {
        // Echoes the choice to the page's pushNotiPermit. Only the exact string "N" is reported as
        // N, so "n", "" or anything else becomes "Y". A null argument throws. The system
        // notification setting itself is not changed.
        Log.d("grs setPushNotiPermit", isPermit);

        if (isPermit.equals("N")) {   // 동의 허용 안함
            final String callbackJs = "pushNotiPermit";
            webViewEvaluateJS(callbackJs, "N");

        } else {        // 수신 동의
            final String callbackJs = "pushNotiPermit";
            webViewEvaluateJS(callbackJs, "Y");
        }
    }
    /** 푸쉬 마켓팅 수신 동의 */
    @JavascriptInterface
    public void setPushMarketingPermit(String isPermit) {
        // Same as setPushNotiPermit, but it answers through pushMarketingPermit.
        Log.d("grs setPushMarketingPermit", isPermit);

        if (isPermit.equals("N")) {   // 동의 허용 안함
            final String callbackJs = "pushMarketingPermit";
            webViewEvaluateJS(callbackJs, "N");

        } else {        // 수신 동의
            final String callbackJs = "pushMarketingPermit";
            webViewEvaluateJS(callbackJs, "Y");

        }

    }

    /**
     * 창닫기
     */
    @JavascriptInterface
    public void closeActivity() {
        Log.d("GRS JSInterface", "closeView");
        ((MainActivity)context).finishPopupActivity();
    }

    @JavascriptInterface
    public void closeIntro() {
        // Marks the intro as shown before restarting MainActivity on the RELEASE URL.
        // finishAffinity then ends this activity and the ones below it that share its affinity.
        Log.d("GRS JSInterface", "closeIntro");
        preference.put(Constants.URL_SCHEME.IS_SHOWN_INTRO,true);
        Intent intent = new Intent(context, MainActivity.class);
        // With CLEAR_TOP, if a MainActivity already sits in the task, the activities above it are
        // removed and it receives the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("loadUrl", context.getString(R.string.RELEASE));
        context.startActivity(intent);
        ((Activity) context).finishAffinity();
    }

    /**
     * 기본 브라우저에서 URL 오픈
     *
     * @param loadUrl
     */
    @JavascriptInterface
    public void openBrowser(String loadUrl) {
        PackageUtil.openBrowser(context, loadUrl);
    }

    /**
     * 어플리케이션의 버전정보 출력
     */
    @JavascriptInterface
    public String getAppVersion() {
        // Returned synchronously, so the page gets the version string as the call's result.
        return PackageUtil.getAppVersion(context);
    }

    public void callAppLoginCheck() {
    }

    /**
     * 강제 또는 선택에 따른 업데이트 알림 다이얼로그 노출 및 GooglePlay 호출
     *
     * @param value
     */
    @JavascriptInterface
    public void appUpdate(String value) {
        // The value is compared case-insensitively. "F" shows a forced dialog with one button. "S"
        // shows an optional dialog with Update and Later. Any other value, including null, only
        // logs, because "F".equalsIgnoreCase(null) is false.
        Log.d("GRS JSInterface", "appUpdate() value=" + value);
        Log.d("grs PackageUtil.getPackageName(context)", PackageUtil.getPackageName(context));
        // The builder is filled on the bridge thread; only create and show are moved to the UI
        // thread by showOnUiThread.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if ("F".equalsIgnoreCase(value)) {  // 강제 업데이트
            // setCancelable(false) ignores back and outside taps, so OK is the only way out: it
            // opens the Play Store listing and finishes the app's activities.
            showOnUiThread(builder.setTitle(R.string.app_update_force_title)
                    .setMessage(R.string.app_update_force)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            PackageUtil.actionGooglePlayIntent(context, PackageUtil.getPackageName(context));
                            ((Activity) context).finishAffinity();
                        }
                    }).setCancelable(false));
        }
        else if ("S".equalsIgnoreCase(value)) { // 알림 업데이트
            showOnUiThread(builder.setTitle(R.string.app_update_select_title)
                    .setMessage(R.string.app_update_select)
                    .setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // After the Play Store intent is started, finishAffinity closes the
                            // activities in this task, the same as the forced path.
                            PackageUtil.actionGooglePlayIntent(context, PackageUtil.getPackageName(context));
                            ((Activity) context).finishAffinity();
                        }
                    }).setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Later only closes the dialog; the page gets no callback.
                    dialog.dismiss();
                }
            })
                    .setCancelable(false));
        }
        else {
            Log.d("GRS JSInterface", "appUpdate() value=" + value + " no update");
        }
    }




    /**
     * 이미지주소 넣으면 인스타그램 조회 호출
     *
     * @param imageUrl
     */
    @JavascriptInterface
    public void shareInstagram(String imageUrl) {
        // Glide loads the URL into a Bitmap asynchronously, tied to the context's lifecycle.
        // onResourceReady runs on the main thread, where the share intent is started. No failure
        // handler is overridden, so a failed load shares nothing.
        Glide.with(context)
                .asBitmap()
                .load(imageUrl)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, final Transition<? super Bitmap> transition) {
                        createInstagramIntent(resource);
                    }

                    @Override
                    public void onLoadCleared(final Drawable placeholder) {
                    }
                });


    }

    /**
     * 연락처 목록 전송
     */
    @JavascriptInterface
    public void openContacts() {
        Log.d("grs brideg", "::openContacts grs1::");
        Log.d("grs brideg", "::openContacts grs2::");

        // The call is forwarded only when the context is a MainActivity; otherwise the page's
        // request is dropped after logging.
        if (context instanceof MainActivity) {
            Log.d("grs brideg", "::openContacts grs3::");
            ((MainActivity)context).reqContractPermission();
        }

    }

    /**
     * Handles three cases. On the first call ever (flag defaults to true), it clears the flag and
     * asks the system for READ_CONTACTS. On later calls with the permission denied, it offers a
     * dialog leading to the app's settings page. When the permission is granted, it shows the
     * contacts. It also replaces the shared preference field with one built from the given
     * context. The dialog is shown directly, so callers must be on the UI thread.
     */
    public void reqContractPermission(Context context) {
        preference = PreferenceUtil.getInstance(context);
        if (preference.getBooleanForDefault(Constants.Common.IS_FIRST_REQ_CONTACT_PERMISSION, true)) { // 최초인경우
            // The flag is cleared before the request, so the system prompt path is taken once
            // until the preferences are wiped, even if the user dismisses it.
            preference.put(Constants.Common.IS_FIRST_REQ_CONTACT_PERMISSION, false);
            ActivityCompat.requestPermissions(((MainActivity) context), new String[]{Manifest.permission.READ_CONTACTS}, REQ_CONTACT_PERMISSION);  //연락처 권한 요청
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_DENIED) { // 이전에 권한요청 거부한 경우 설정 화면 이동 안내
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.msg_contact_permission).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens this app's details screen in system Settings, where the user can grant
                    // the permission by hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + PackageUtil.getPackageName(context)));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // NEW_TASK lets startActivity work even if the context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(true).create().show();
        } else {
            // Permission already granted: go straight to the contact list.
            Log.d("Grs showContact", "권한 있음");
            ((MainActivity)context).showContact();
        }
    }

    @JavascriptInterface
    public void getLocation() {
        Log.d("grs getlocation grs script", "getlocation");
        ((MainActivity)context).getLocation();
    }

    @JavascriptInterface
    public void getLocationPermission() {    //시맨틱 지오펜싱 위치 정보 여부 확인
        Log.d("grs getLocationPermission grs script", "getLocationPermission");
        ((MainActivity)context).getLocationPermission();
    }

    @JavascriptInterface
    public void setLocationPermit() {
        ((MainActivity)context).setLocationPermit(); // 위치 정보 설정 클릭시
    }

    @JavascriptInterface
    public void getBluetoothSetting() {
        ((MainActivity)context).getBluetoothSetting(); // 지오펜싱 서비스 실행시 블루투스 호출
    }

    @JavascriptInterface
    public void getBeaconSetting() {
        ((MainActivity)context).getBeaconSetting(); // 지오펜싱 서비스 실행시 비콘 설정 요청
    }

    @JavascriptInterface
    public void setBeaconSetting(String beaconList) {
        ((MainActivity)context).setBeaconSetting(beaconList);
    }


    /**
     * 문자를 공유한다. 문자 전송시 사용.
     * @param val 전송 메세지 전체
     */
    @JavascriptInterface
    public void shareSMS(String val){
        PackageUtil.shareSMS((MainActivity)context, 1000, val);
    }

    @JavascriptInterface
    public void requestLocationPermit() {
        // shouldShowRequestPermissionRationale is false when the permission was never requested,
        // was denied with "don't ask again", or is already granted. In all three cases the user is
        // sent to Settings. It is true only after a plain denial, and then the system prompt is
        // shown again.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(((MainActivity) context), Manifest.permission.ACCESS_FINE_LOCATION)) {
            ((MainActivity) context).permissionSetting(); // 설정 화면으로 이동
        } else {
            // The result returns to the activity under Constants.Common.REQUEST_FINE_LOCATION.
            PermissionUtil.requestActivityPermission(((MainActivity) context), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.Common.REQUEST_FINE_LOCATION);
        }
    }

    @JavascriptInterface
    public void vibrate(){
        Log.d("grs vibrate", "vibrate");

        // Buzzes for 300 ms. VibrationEffect exists from API 26, so SDK > 25 selects it with
        // amplitude 2 on the 1–255 scale. Older devices use the plain duration call at default
        // strength.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if(Build.VERSION.SDK_INT > 25){

            vibrator.vibrate(VibrationEffect.createOneShot(300, 2));
        }else{
            vibrator.vibrate(300);
        }
    }

    /**
     * 디바이스 UUID를 html5에 전달
     * @return String UUID
     */
    @JavascriptInterface
    public String getDeviceUUID() {

        // Returns the advertising ID stored by GPPreferenceManager. If the stored value is empty,
        // it starts a new fetch and returns the empty string without a callback. If the value
        // equals the device's ANDROID_ID, it returns ANDROID_ID and starts a new fetch without a
        // callback. Only in the remaining case does the page also receive deviceUUID(id).
        String adId = GPPreferenceManager.getInstance(context).getADID();

        if (adId.equals("")) {
            ((MainActivity)context).startGetAdTast();
        } else {
            adId = GPPreferenceManager.getInstance(context).getADID();
            Log.d("grs adId", adId);

            if (adId.equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))) {
                adId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                ((MainActivity)context).startGetAdTast();
            } else {
                Log.d("grs adId", adId);
                // Only this branch notifies the page; the other two branches leave the page to use
                // the return value.
                webViewEvaluateJS("deviceUUID", adId);
            }
        }

        // Returned synchronously, so the page sees whatever value was chosen above even while a
        // fetch is still running.
        return adId;
    }

    /** 인스타그램 바로 공유 */
    private void createInstagramIntent(Bitmap bitmap) {

        // Saves the bitmap into MediaStore to get a content URI. It then sends that URI in an
        // ACTION_SEND intent limited to the Instagram package, through a chooser.
        Intent share = new Intent(Intent.ACTION_SEND);

        // type set to image
        share.setType("image/*");

        String imagePath = null;
        try {
            // insertImage returns the new image's URI string, or null when the insert fails. A
            // thrown exception also leaves imagePath null, so both cases stop below.
            imagePath = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 이미지 저장에 실패한 경우 공유하지 않음
        if (imagePath == null) {
            return;
        }

        // add image to intent
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse(imagePath));

        //instagram package name
        share.setPackage("com.instagram.android");

        // Runs on the main thread from the Glide callback, which startActivity needs from a plain
        // context.
        context.startActivity(Intent.createChooser(share, "Share to"));
    }

    /**
     * Bridge methods run off the UI thread, but evaluateJavascript must run on the WebView's
     * thread, so the call is posted. The function name is inserted as is, e.g.
     * "screenPreventCallback" becomes screenPreventCallback();, so it must be valid JavaScript.
     */
    public void webViewEvaluateJS(final String javascriptFunc) {
        Log.d("grs script", "grs webViewEvaluateJS() 0v " + javascriptFunc);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(javascriptFunc + "();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // value is the script's result as a JSON string, logged only.
                        Log.d("grs script", "grs func=" + javascriptFunc + " onReceiveValue 0v =" + value);
                    }
                });
            }
        });
    }

    /**
     * Builds func('arg');, with the argument text made by HCGWebView.quoted and wrapped in single
     * quotes. The name itself is inserted unquoted.
     */
    public void webViewEvaluateJS(final String javascriptFunc, final String str) {
        Log.d("grs script", "grs webViewEvaluateJS() " + javascriptFunc + " Flag=" + str);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(javascriptFunc + "('" + HCGWebView.quoted(str) + "');", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d("Grs script", "grs func=" + javascriptFunc + "onReceiveValue=" + value);
                    }
                });
            }
        });

    }

    /**
     * Two-argument form: func('a', 'b');, with each value passed through HCGWebView.quoted.
     */
    public void webViewEvaluateJS(final String javascriptFunc, final String str1, final String str2) {
        Log.d("grs script", "grs webViewEvaluateJS() 2 " + javascriptFunc + " Value1=" + str1 + " Value2=" + str2);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(javascriptFunc + "('" + HCGWebView.quoted(str1) + "', '" + HCGWebView.quoted(str2) + "');", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.d("grs script", "grs func=" + javascriptFunc + " onReceiveValue=" + s);
                    }
                });
            }
        });
    }

    @JavascriptInterface
    public void appReview(String value) {

        // Uses the Play In-App Review API in two asynchronous steps: requestReviewFlow, then
        // launchReviewFlow on MainActivity. The flow listener only logs, because the API does not
        // report whether a review was written or the card was shown. value is only logged.
        ReviewManager manager = ReviewManagerFactory.create(context);

        Log.d("GRS JSInterface", "############ appReview : " + value );
        final Task<ReviewInfo> request = manager.requestReviewFlow();

        request.addOnCompleteListener(task -> {
            try {
                if (task.isSuccessful()) {

                    ReviewInfo reviewInfo = task.getResult();

                    Task<Void> flow = manager.launchReviewFlow((MainActivity) context, reviewInfo);


                    flow.addOnCompleteListener(flowTask -> {
                        Log.d("GRS JSInterface", "############ task : " + flowTask.isCanceled());
                        Log.d("GRS JSInterface", "############ task : " + flowTask.isSuccessful());
                        Log.d("GRS JSInterface", "############ task : " + flowTask.isComplete());
                    });

                } else {
                    Log.d("GRS JSInterface", "############ task : !requestTask.isSuccessful()");
                    // The surrounding catch also absorbs a failure of this cast or a null
                    // exception.
                    ReviewException reviewErrorCode = (ReviewException) task.getException();
                    int code = reviewErrorCode.getErrorCode();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        });

        // These states are read right after the listener is attached, usually before the request
        // has finished.
        Log.d("GRS JSInterface", "############ appReview : " + request.isCanceled());
        Log.d("GRS JSInterface", "############ appReview : " + request.isSuccessful());
        Log.d("GRS JSInterface", "############ appReview : " + request.isComplete());


    }

    @JavascriptInterface
    public void appReviewPopup(String title, String msg, String count, String reviewcallback) {
        // Works as a call counter against a threshold that defaults to 10 or comes from count.
        // Example with count "3": a stored 2 is below 3, so the page gets reviewcallback('3') and
        // the store becomes 3. The next call finds 3 >= 3, resets the store to 0 and shows the
        // dialog. A non-numeric count throws NumberFormatException, and empty title or msg get
        // fixed defaults.
        int goReview = 10;
        int preferReviewCount = preference.getInt(Constants.Common.PREFER_REVIEW_COUNT);

        if (!count.isEmpty()) {
            goReview = Integer.parseInt(count);
        }

        if (title.isEmpty()) {
            title = "알림";
        }

        if (msg.isEmpty()) {
            msg = "더 나은 서비스를 위해 리뷰를 남겨주세요.";
        }

        if (preferReviewCount >= goReview) {

            // The count is reset before the dialog is shown, so it restarts from 0 whichever
            // button is pressed.
            preference.put(Constants.Common.PREFER_REVIEW_COUNT, 0);


        showOnUiThread(new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.go_review, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The page gets 'Y' before the Play Store listing opens.
                        webViewEvaluateJS(reviewcallback, "Y");

                        dialog.dismiss();
                        PackageUtil.actionGooglePlayIntent(context, PackageUtil.getPackageName(context));

                    }
                }).setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The page gets 'N'; nothing else happens.
                webViewEvaluateJS(reviewcallback, "N");

                dialog.dismiss();
            }
        }).setCancelable(false));

        }else{

            // Below the threshold the callback receives the threshold number, e.g. '10', not 'Y'
            // or 'N'.
            webViewEvaluateJS(reviewcallback, String.valueOf(goReview));
                // Stored as preferReviewCount + 1 using the value read at entry, so two
                // overlapping calls can store the same count.
                preference.put(Constants.Common.PREFER_REVIEW_COUNT, preferReviewCount + 1);
        }
    }

    /** Bridge methods run on the WebView's JavaBridge thread: a dialog is made and shown on the UI thread. */
    private void showOnUiThread(AlertDialog.Builder builder) {
        ((Activity) context).runOnUiThread(() -> builder.create().show());
    }

    /**
     * FLAG_SECURE blocks screenshots and display capture of this window. Window flags must change
     * on the UI thread, and the preference is written in the same runnable. The page callback is
     * queued after that runnable.
     */
    @JavascriptInterface
    public void screenPreventEnable() {
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                // Records the current blocking state in preferences.
                preference.put(Constants.Common.SCREEN_PREVENT_FLAG, true);
            }
        });

        webViewEvaluateJS("screenPreventCallback", "Y");


    }
    /**
     * Mirror of screenPreventEnable: it clears FLAG_SECURE, stores false and answers 'N'.
     */
    @JavascriptInterface
    public void screenPreventDisable() {
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                preference.put(Constants.Common.SCREEN_PREVENT_FLAG, false);
            }
        });

        webViewEvaluateJS("screenPreventCallback", "N");


    }

}
