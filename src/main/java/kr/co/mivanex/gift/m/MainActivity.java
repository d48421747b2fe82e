/*
 * Hosts the web app in an HCGWebView and answers the page's calls. onCreate wires the view
 * clients, three JavaScript bridges and a download-complete receiver, then loads the page chosen
 * by pageUrl, or the main URL when it chooses none. Bridge methods do platform work (scanning,
 * contacts, brightness, location, beacons, push registration, the action bar) and report back by
 * calling page functions through GRSJavaScriptInterface. Screens started for a result return
 * through onActivityResult, which branches on request code, while resultFunc holds the page
 * function to call. Popup instances skip the splash and the guide, and can close themselves.
 */
package kr.co.mivanex.gift.m;

import android.Manifest;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.ScanOptions;
import com.renlavel.android.catchloc.libs.CatchlocLibs;

import kr.co.mivanex.gift.m.beacon.KBapNotificationService;
import kr.co.mivanex.gift.m.beacon.KBapPermissionCheckActivity;
import kr.co.mivanex.gift.m.handler.GRSJavaScriptInterface;
import kr.co.mivanex.gift.m.handler.ScriptHandler;
import kr.co.mivanex.gift.m.handler.ScriptHandlerCallback;
import kr.co.mivanex.gift.m.handler.UploadController;
import kr.co.mivanex.gift.m.manager.GPApiManager;
import kr.co.mivanex.gift.m.manager.GPDebugManager;
import kr.co.mivanex.gift.m.manager.GPLocationManager;
import kr.co.mivanex.gift.m.manager.GPPreferenceManager;
import kr.co.mivanex.gift.m.model.vo.GnbInfoVo;
import kr.co.mivanex.gift.m.push.LoginActivity;
import kr.co.mivanex.gift.m.utils.AppSettingActivity;
import kr.co.mivanex.gift.m.utils.Constants;
import kr.co.mivanex.gift.m.utils.PermissionUtil;
import kr.co.mivanex.gift.m.webView.AnalyticsWebInterface;
import kr.co.mivanex.gift.m.webView.HCGWebChromeClient;
import kr.co.mivanex.gift.m.webView.HCGWebView;
import kr.co.mivanex.gift.m.webView.HCGWebViewClient;
import kr.co.mivanex.gift.m.webView.HCGWebViewScrollCallback;
import m.client.push.library.PushManager;

/**
 * The launcher: the web app in an HCGWebView, joined to the phone through the page's JavaScript
 * interfaces and app-scheme links. Started with "isPopup" it shows one page ("loadUrl") over the
 * main screen; otherwise it lays the splash over itself and loads the start page.
 */
public class MainActivity extends BaseActivity implements ScriptHandlerCallback, HCGWebViewScrollCallback {
    /** Name the page calls ScriptHandler by. */
    public static final String SCRIPT_HANDLER_NAME = "ScriptHandler";

    /**
     * Wall-clock millis taken at the start of the newest onCreate; being static, each popup
     * instance overwrites the value.
     */
    public static long startTime;

    /** Starts a scan from ScanOptions; the result comes to onActivityResult under its "requestcode". */
    public final ScanLauncher barcodeLauncher = new ScanLauncher();

    private HCGWebView webView;
    private HCGWebViewClient webViewClient;
    private HCGWebChromeClient webChromeClient;
    private GRSJavaScriptInterface grsJavaScriptInterface;
    private ScriptHandler scriptHandler;
    private boolean isPopup;
    private boolean isGuideShown;
    private boolean isGnbVisible = true;
    /** Page function named by the screen last started for a result ("func" extra). */
    private String resultFunc;

    /**
     * Reads the request code from the options' extras under "requestcode"; options without it
     * unbox null and throw NullPointerException.
     */
    public class ScanLauncher {
        public void launch(ScanOptions options) {
            startActivityForResult(options.createScanIntent(MainActivity.this), (Integer) options.getMoreExtras().get("requestcode"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the time includes the base activity's setup.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        GPPreferenceManager preferenceManager = GPPreferenceManager.getInstance(this);
        // A fresh install has no server mode, so the release server is stored; every later
        // getServerMode() + path then has a base URL.
        if (TextUtils.isEmpty(preferenceManager.getServerMode())) {
            preferenceManager.setServerMode(getString(Constants.Common.RELEASE));
        }

        webView = findViewById(R.id.webview);
        webViewClient = new HCGWebViewClient();
        // Both the view client and the script handler report back to this activity through
        // ScriptHandlerCallback, which is how the GNB methods below get called.
        webViewClient.setScriptHandlerCallback(this);
        webView.setWebViewClient(webViewClient);
        webChromeClient = new HCGWebChromeClient(this);
        webChromeClient.setWebView(webView);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewScrollCallback(this);

        grsJavaScriptInterface = new GRSJavaScriptInterface(this, webView);
        scriptHandler = new ScriptHandler(this, webView);
        scriptHandler.setScriptHandlerCallback(this);
        // The page reaches each bridge as a global JavaScript object under the name given here.
        webView.addJavascriptInterface(grsJavaScriptInterface, Constants.URL_SCHEME.GRS_API_KEY);
        webView.addJavascriptInterface(scriptHandler, SCRIPT_HANDLER_NAME);
        webView.addJavascriptInterface(new AnalyticsWebInterface(this), AnalyticsWebInterface.TAG);

        if (Constants.Common.isDebug) {
            // A debug build: a shake opens the test screens.
            GPDebugManager.getInstance().initialize(this);
            GPDebugManager.getInstance().addButton("서버 설정", () -> startActivity(new Intent(this, AppSettingActivity.class)));
            GPDebugManager.getInstance().addButton("푸시 테스트", () -> startActivity(new Intent(this, LoginActivity.class)));
        }

        // DownloadManager.ACTION_DOWNLOAD_COMPLETE comes from the system's download process, so
        // from API 33 the receiver is registered as exported to receive it; onDestroy unregisters
        // it.
        IntentFilter downloadComplete = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(scriptHandler.mCompleteReceiver, downloadComplete, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(scriptHandler.mCompleteReceiver, downloadComplete);
        }

        isPopup = getIntent().getBooleanExtra("isPopup", false);
        // Only a non-popup start lays the splash over this screen; splashfinish closes it later.
        if (!isPopup) {
            startActivity(new Intent(this, SplashActivity.class));
        }
        String url = pageUrl(getIntent());
        // A null or empty answer from pageUrl falls back to the client's main URL.
        if (TextUtils.isEmpty(url)) {
            webViewClient.gotoMainUrl(webView);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent() calls see the newest intent rather than the launching one.
        setIntent(intent);
        String url = pageUrl(intent);
        // An intent that asks for no page keeps the page already shown.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * The page an intent asks for: the login page when a beacon coupon waits for a member (the
     * coupon is fetched after login), the member's coupons once one is issued, a tapped push's link,
     * else "loadUrl".
     */
    private String pageUrl(Intent intent) {
        String server = GPPreferenceManager.getInstance(this).getServerMode();
        // The first matching extra wins, so an intent that carries both no_gno and publishCpnNo
        // goes to login, with issue_coupon set to true.
        if (intent.hasExtra("no_gno")) {
            preference.put("issue_coupon", true);
            return server + getString(Constants.Common.GET_MY_LOGIN_URL);
        }
        if (intent.hasExtra("publishCpnNo")) {
            return server + getString(Constants.Common.MY_COUPON_LIST);
        }
        // String.valueOf turns a missing extra into "null", which splits into one element and
        // fails the length test. The bar is escaped because a bare "|" regex would split between
        // every character; for example "A|B|C|D" gives ext[3] = "D".
        String[] ext = String.valueOf(intent.getStringExtra("EXT")).split("\\|");
        if (intent.hasExtra("NotificationMessage") && ext.length > 3) {
            return ext[3]; // a tapped push: the link of its ext "type|label|image|link"
        }
        // May be null, which the callers treat as no page requested.
        return intent.getStringExtra("loadUrl");
    }

    /**
     * The new instance carries isPopup, so it skips the splash and can later close itself through
     * finishPopupActivity.
     */
    private void openPopup(String url) {
        startActivity(new Intent(this, MainActivity.class).putExtra("loadUrl", url).putExtra("isPopup", true));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Kept in preferences so that other code can tell whether a MainActivity is in the
        // foreground.
        preference.put("is_app_background", false);
        if (Constants.Common.isDebug) {
            // Several MainActivity instances can exist because of popups, so the debug manager is
            // pointed at whichever one resumed last.
            GPDebugManager.getInstance().setContext(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        preference.put("is_app_background", true);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(scriptHandler.mCompleteReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back walks the web history first and leaves the activity only once no page is left to
        // return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Every launch for a result passes through here, including ScanLauncher's. resultFunc
        // keeps the last "func" it was given, and a launch without one leaves the earlier value in
        // place.
        if (intent.hasExtra("func")) {
            resultFunc = intent.getStringExtra("func");
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constants.Common.REQUEST_CODE_QRCODE_STAMP:
            case Constants.Common.REQUEST_CODE_QRCODE_TABLE:
            case Constants.Common.REQUEST_CODE_QRCODE_RECEIPT:
            case Constants.Common.REQUEST_CODE_QRCODEQSV_TABLE:
                // The QR cases take the page function from the result's own "func" extra rather
                // than from resultFunc.
                String contents = data != null ? data.getStringExtra("scanString") : null;
                if (contents != null) {
                    grsJavaScriptInterface.webViewEvaluateJS(data.getStringExtra("func"), contents.trim());
                }
                break;
            case Constants.Common.REQUEST_CODE_LABCODE:
                if (resultCode == RESULT_OK) {
                    grsJavaScriptInterface.webViewEvaluateJS(resultFunc, data.getStringExtra("LABCODE_RESULT"));
                }
                break;
            case Constants.Common.REQUEST_CODE_GALLERY_ACTIVITY:
                // A cancelled pick, missing data or an image with no readable code all end in
                // null, and the page is then not called.
                String code = resultCode == RESULT_OK && data != null ? readBarcode(data.getData()) : null;
                if (code != null) {
                    grsJavaScriptInterface.webViewEvaluateJS(resultFunc, code);
                }
                break;
            case Constants.Common.REQUEST_CODE_CONTACT_ACTIVITY:
            case Constants.Common.REQUEST_CODE_ACTION_CONTACT:
                if (resultCode == RESULT_OK && data != null) {
                    sendContact(data.getData());
                }
                break;
            case Constants.Common.REQUEST_CODE_ERROR_ACTIVITY:
                // ErrorActivity returns RESULT_OK only from its retry button.
                if (resultCode == RESULT_OK) {
                    webView.reload();
                }
                break;
            case Constants.Common.REQUEST_CODE_LOCATION_SETTING:
                if (resultCode == RESULT_OK) {
                    GPLocationManager.getInstance().requestLocationUpdate();
                }
                break;
            case UploadController.FILE_SELECTED:
                // The code and data, cancellations included, go to the pending upload handler, if
                // there is one.
                if (webChromeClient.getUploadHandler() != null) {
                    webChromeClient.getUploadHandler().onResult(resultCode, data);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The page learns the current fine-location state whatever the grant results were, because
        // locationPermit checks it afresh.
        if (requestCode == Constants.Common.REQUEST_FINE_LOCATION) {
            getLocationPermission();
        }
    }

    /** The barcode in a picked image, or null when none is found. */
    private String readBarcode(Uri image) {
        try {
            // decodeStream returns null for data it cannot decode; the resulting
            // NullPointerException lands in the catch below, as does NotFoundException when no
            // code is found.
            Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(image));
            // One int per pixel: a 4000×3000 photo needs 12,000,000 ints, about 48 MB.
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            // HybridBinarizer turns the luminance into black and white, and MultiFormatReader
            // tries each format it supports.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** Sends the picked contact's name and number to the page. */
    private void sendContact(Uri contact) {
        // Index 0 of the row is the display name and index 1 is the number, matching the getString
        // calls below.
        String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // try-with-resources closes the cursor, and skips close when the query returns null.
        try (Cursor cursor = getContentResolver().query(contact, columns, null, null, null)) {
            // Only the first row is sent.
            if (cursor != null && cursor.moveToFirst()) {
                grsJavaScriptInterface.webViewEvaluateJS(Constants.URL_SCHEME.SELECT_CONTACTS, cursor.getString(0), cursor.getString(1));
            }
        }
    }

    public void webViewEvaluateJS(String javascriptFunc) {
        grsJavaScriptInterface.webViewEvaluateJS(javascriptFunc);
    }

    public void reqContractPermission() {
        // reqContractPermission(webView) runs on the UI thread whichever thread calls this.
        runOnUiThread(() -> reqContractPermission(webView));
    }

    public void setBrightnessMax() {
        // BRIGHTNESS_OVERRIDE_FULL is 1.0, full brightness for this window only.
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }

    public void setBrightnessOriginal() {
        // BRIGHTNESS_OVERRIDE_NONE (-1) hands brightness back to the system setting.
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private void setBrightness(float brightness) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.screenBrightness = brightness;
        getWindow().setAttributes(params);
    }

    public void permissionSetting() {
        PermissionUtil.gotoAppSetting(this);
    }

    public void PermissionCheck() {
        grsJavaScriptInterface.webViewEvaluateJS(Constants.URL_SCHEME.PERMISSION_CHECK, locationPermit());
    }

    private String locationPermit() {
        // "Y" when fine location is granted, else "N"; the same answer feeds PermissionCheck and
        // getLocationPermission.
        return PermissionUtil.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ? "Y" : "N";
    }

    public void CatchlocStart(String memberName, String memberPhone, String requestId, Integer interval, String groupKey) {
        Context context = getApplicationContext();
        // Runs startCatchLoc on a new thread, so this method returns before tracking has started;
        // the interval is passed through unchanged.
        new Thread(() -> CatchlocLibs.startCatchLoc(context, getString(Constants.Common.API_KEY), groupKey,
                memberName, memberPhone, requestId, interval, true)).start();
    }

    public void CatchlocStop() {
        CatchlocLibs.stopLocationService(getApplicationContext());
    }

    /** A page load while no member is logged in shows the logged-out (white) background. */
    public void logoutChangeBackground() {
        // Members are detected by a non-empty "gno" preference, and only their absence changes the
        // colour.
        if (TextUtils.isEmpty(preference.getString("gno", ""))) {
            findViewById(R.id.main_layout).setBackgroundColor(Color.WHITE);
        }
    }

    /** Shows the app guide once, until the guide page calls closeIntro. */
    public void callAppGuidePopup() {
        // isGuideShown stops repeats within this instance, and the IS_SHOWN_INTRO preference stops
        // them across launches. The URL is built on the release server whatever the server mode.
        if (!isPopup && !isGuideShown && !preference.getBooleanForDefault(Constants.URL_SCHEME.IS_SHOWN_INTRO, false)) {
            isGuideShown = true;
            openPopup(getString(Constants.Common.RELEASE) + getString(Constants.Common.GUIDE_URL));
        }
    }

    public void callPermissionActivityPopup() {
        startActivity(new Intent(this, PermissionActivity.class));
    }

    public void splashfinish() {
        // The static reference is null when no splash is alive, for example in popup instances.
        if (SplashActivity.splashActivity != null) {
            SplashActivity.splashActivity.finish();
        }
    }

    /** After login: keeps the push consent, registers this device with the API server and the member with the push service. */
    public void pushLoginSetting(String onlCno, String name, String pushRev, String mrktRev) {
        GPPreferenceManager preferenceManager = GPPreferenceManager.getInstance(this);
        // The consent is stored first, and registerDevice is then sent that consent along with the
        // stored push token.
        preferenceManager.setPushAgreeYn(pushRev);
        GPApiManager.getInstance().registerDevice(this, pushRev, preferenceManager.getPushToken());
        PushManager.getInstance().registerServiceAndUser(this, onlCno, name);
    }

    public void getBeaconCouponInfo() {
        KBapNotificationService.getInstance().getBeaconCouponInfo();
    }

    /** Marketing consent refused: the notification settings page opens over the main screen. */
    public void mainAdPopupActivity() {
        // Built on the current server mode and opened as a popup over this screen.
        openPopup(GPPreferenceManager.getInstance(this).getServerMode() + getString(Constants.Common.NOTI_SETTING));
    }

    public void blePermissionSetting() {
        startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
    }

    /** Starts beacon scanning when the user has it on, through the permission screen if needed. */
    public void blePermissionRequesst() {
        // A toggle that was never set counts as on.
        if (!preference.getBooleanForDefault("user_bluetooth_toggle", true)) {
            return;
        }
        // Scanning starts at once when every beacon permission is held; otherwise the permission
        // screen is opened.
        if (KBapPermissionCheckActivity.hasPermissions(this, kr.co.mivanex.gift.m.beacon.Constants.getPERMISSIONS())) {
            KBapNotificationService.getInstance().start();
        } else {
            startActivity(new Intent(this, KBapPermissionCheckActivity.class));
        }
    }

    public void setStopBeacon() {
        KBapNotificationService.getInstance().doBTStopScan();
    }

    public void finishPopupActivity() {
        // The main (non-popup) instance ignores this, so the page can call it without closing the
        // app.
        if (isPopup) {
            finish();
        }
    }

    public void getLocation() {
        scriptHandler.getLocation(Constants.URL_SCHEME.SETECT_LOCATION);
    }

    public void getLocationPermission() {
        scriptHandler.getLocationPermission(Constants.URL_SCHEME.CHECK_LOCATION_PERMISSION, locationPermit());
    }

    public void setLocationPermit() {
        scriptHandler.setLocationPermit(Constants.URL_SCHEME.SET_LOCATION_PERMINT);
    }

    public void getBluetoothSetting() {
        // getDefaultAdapter returns null on a device without Bluetooth, which then reports "N".
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        grsJavaScriptInterface.webViewEvaluateJS(Constants.URL_SCHEME.CONFIRM_BLUETOOTH_SETTING, adapter != null && adapter.isEnabled() ? "Y" : "N");
    }

    public void getBeaconSetting() {
        grsJavaScriptInterface.webViewEvaluateJS(Constants.URL_SCHEME.SETTING_BEACON_TOGGLE,
                preference.getBooleanForDefault("user_bluetooth_toggle", true) ? "Y" : "N");
    }

    /** "Y" turns beacon scanning on, anything else off; the page gets the setting back. */
    public void setBeaconSetting(String beaconList) {
        // The comparison ignores case, so "y" counts as on, while null or "N" count as off.
        boolean on = "Y".equalsIgnoreCase(beaconList);
        preference.put("user_bluetooth_toggle", on);
        if (on) {
            blePermissionRequesst();
        } else {
            setStopBeacon();
        }
        // The page is always told the stored result, in either case.
        getBeaconSetting();
    }

    public void startGetAdTast() {
        new AdIDTask(getApplicationContext()).execute();
    }

    // Navigation bar (GNB): the action bar, driven by the page.
    @Override
    public void setGnbVisible(boolean visible) {
        // Remembers the page's choice so that scroll events only move the bar while the page wants
        // it shown.
        isGnbVisible = visible;
        runOnUiThread(() -> showGnb(visible));
    }

    private void showGnb(boolean visible) {
        ActionBar actionBar = getSupportActionBar();
        if (visible) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    @Override
    public void initGnb(String json) {
        // The bar is made visible first and then styled from the same JSON.
        setGnbVisible(true);
        setGnbStyle(json);
    }

    @Override
    public void setGnbStyle(String json) {
        GnbInfoVo gnb = new Gson().fromJson(json, GnbInfoVo.class);
        // Parsed here, so a bad colour throws to the bridge (its error reply) and not on the UI thread.
        Integer bgColor = gnb.getBgColor() == null ? null : Color.parseColor(gnb.getBgColor());
        runOnUiThread(() -> {
            // A null title or colour in the JSON leaves that part of the bar as it was.
            if (gnb.getTitle() != null) {
                setTitle(gnb.getTitle());
            }
            if (bgColor != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(bgColor));
            }
        });
    }

    @Override
    public void enableGnbButton(String json) {
        GnbInfoVo gnb = new Gson().fromJson(json, GnbInfoVo.class);
        // The Up arrow follows the JSON's back flag.
        runOnUiThread(() -> getSupportActionBar().setDisplayHomeAsUpEnabled(gnb.isBack()));
    }

    @Override
    public void setBackAndForwardButton() {
        // Shows the Up arrow only while the web view has history to go back to.
        runOnUiThread(() -> getSupportActionBar().setDisplayHomeAsUpEnabled(webView.canGoBack()));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, so it also walks the web history first.
        onBackPressed();
        return true;
    }

    /**
     * Nothing is done on reaching the top of the page.
     */
    @Override
    public void onScrollTop() {
    }

    @Override
    public void onScrollTopBelow() {
    }

    @Override
    public void onScrollUpEvent(int index) {
        // Scrolling up brings the bar back and scrolling down hides it, but only while the page
        // has asked for it to be visible; the index is not used.
        if (isGnbVisible) {
            showGnb(true);
        }
    }

    @Override
    public void onScrollDownEvent(int index) {
        if (isGnbVisible) {
            showGnb(false);
        }
    }
}
