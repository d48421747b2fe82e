/*
 * Exercises the WebView client that MainActivity installs. Links in the app's own scheme run
 * native actions and report back by calling JavaScript in the page, other schemes go to outside
 * apps, and page lifecycle events drive the splash, the error screen and restarts. Each test sends
 * URLs through open() to the MainActivity built in setUp, then checks started intents,
 * preferences, window state or the last script run. Screens started for a result are answered
 * through receiveResult, which hands the data to MainActivity's result handling.
 */
package kr.co.mivanex.gift.m.webView;

import static kr.co.mivanex.gift.m.handler.GRSJavaScriptInterfaceTest.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import kr.co.mivanex.gift.m.ErrorActivity;
import kr.co.mivanex.gift.m.AppStartTest;
import kr.co.mivanex.gift.m.MainActivity;
import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.SnapTagActivity;
import kr.co.mivanex.gift.m.SplashActivity;
import kr.co.mivanex.gift.m.SplashActivityTest;
import kr.co.mivanex.gift.m.handler.UploadController;
import kr.co.mivanex.gift.m.manager.GPPreferenceManager;
import kr.co.mivanex.gift.m.utils.Constants;
import kr.co.mivanex.gift.m.utils.PackageUtil;

@RunWith(RobolectricTestRunner.class)
public class HCGWebViewClientTest {
    /**
     * Prefix of the app's own scheme; for example, APP + "goHome" is a native command, not a page.
     */
    private static final String APP = Constants.URL_SCHEME.GRS_SCHEME + "://";
    private Application app;
    private MainActivity main;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        AppStartTest.freshAppState();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TedPermissionProvider.class); // a device creates it at app start
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = main.findViewById(R.id.webview);
        client = shadowOf(webView).getWebViewClient();
        // Drops activities started while MainActivity was set up, so getNextStartedActivity sees
        // only what each test's own links started.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Opens a link as the WebView does on API 24+. */
    private boolean open(String url) {
        // Returning true means the client handled the link and the WebView must not load it; false
        // lets the page load normally.
        return client.shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        });
    }

    /**
     * Opens a link that must start a screen for a result and checks that screen's class when one
     * is given, plus its request code. It then feeds back RESULT_OK with the given intent so
     * MainActivity runs its callback into the page.
     */
    private IntentForResult scanResult(String url, Class<?> screen, int requestCode, Intent result) {
        assertTrue(open(url));
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        if (screen != null) {
            assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        }
        assertEquals(requestCode, started.requestCode);
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        return started;
    }

    /** The phone's contacts, holding one. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns one row for any query, so the first two requested columns hold the name and the
         * number.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{"홍길동", "010-1234-5678"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void snapTagAndPickLinksOpenTheirScreenAndReturnTheResultToThePage() {
        // snaptagread starts SnapTagActivity with request code 1008 and passes the func name on.
        // Its LABCODE_RESULT comes back to the page as onSnap('url').
        IntentForResult snap = scanResult(APP + "snaptagread?func=onSnap", SnapTagActivity.class, 1008,
                new Intent().putExtra("LABCODE_RESULT", "http://127.0.0.1:18080/snap/1"));
        assertEquals("onSnap", snap.intent.getStringExtra("func"));
        assertEquals("onSnap('http://127.0.0.1:18080/snap/1');", lastScript(webView));

        // barcodeImageRead only has to start a screen with request code 20000; no result is
        // returned here.
        assertTrue(open(APP + "barcodeImageRead?func=onImage"));
        assertEquals(20000, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // The Contacts provider answers the lookup on the returned data URI. A null screen skips
        // the class check, request code 0 is expected, and the page gets selectContact with the
        // name and number.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        scanResult(APP + "openContacts?func=onContact", null, 0, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("selectContact('홍길동', '010-1234-5678');", lastScript(webView));
    }

    @Test
    public void appLinksActOnTheMainScreen() throws Exception {
        assertTrue(open(APP + "run?url=xhttp://127.0.0.1:18080/event"));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18080/event", popup.getStringExtra("loadUrl"));
        assertTrue(popup.getBooleanExtra("isPopup", false));

        // goHome loads srv_url from the saved server JSON.
        GPPreferenceManager.getInstance(app).setSrvUrl("{\"srv_url\":\"http://127.0.0.1:18080/stg/\"}");
        assertTrue(open(APP + "goHome"));
        assertEquals("http://127.0.0.1:18080/stg/", shadowOf(webView).getLastLoadedUrl());

        // The brightness links set the window override to full and then back to none.
        assertTrue(open(APP + "displaybrightnessmax"));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, main.getWindow().getAttributes().screenBrightness, 0f);
        assertTrue(open(APP + "displaybrightnessorigin"));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, main.getWindow().getAttributes().screenBrightness, 0f);

        // openBrowser, permissionsetting, permissioncheck, vibrate and appUpdate each act at once:
        // a view intent, the app details settings screen, an 'N' answer to the page, vibration,
        // and the force-update dialog for 'F'.
        assertTrue(open(APP + "openBrowser?url=http://127.0.0.1:18080/notice"));
        assertEquals("http://127.0.0.1:18080/notice", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(open(APP + "permissionsetting"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(open(APP + "permissioncheck"));
        assertEquals("permissioncheck('N');", lastScript(webView));
        assertTrue(open(APP + "vibrate"));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(open(APP + "appUpdate('F')"));
        assertEquals(app.getString(R.string.app_update_force_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Points the location service's API at a local address before starting it. The member
        // fields are written to "mypref" off the main thread, so the test waits for MEMBER_NAME.
        System.setProperty("catchloc.api.url", "http://127.0.0.1:1/");
        SharedPreferences catchloc = app.getSharedPreferences("mypref", 0);
        assertTrue(open(APP + "catchlocstart?member_name=Kim&member_phone=01012345678&request_id=R1&interval=60&groupkey=G1"));
        AppStartTest.await(() -> "Kim".equals(catchloc.getString("MEMBER_NAME", null)));
        assertEquals("G1", catchloc.getString("GROUP_KEY", null));
        assertTrue(open(APP + "catchlocstop"));
        assertFalse(catchloc.getBoolean("SETTING_LOCATION_SERVICE_ENABLE", true));

        // An https link returns false and is left to the WebView, while tel: goes to an outside
        // app.
        assertFalse(open("https://127.0.0.1:18080/page"));
        assertTrue(open("tel:0212345678"));
        assertEquals("tel:0212345678", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(open("intent://send#Intent;scheme=kakaolink;package=com.kakao.talk;end"));
        assertEquals("market://details?id=com.kakao.talk", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(open(APP + "x/closeActivity"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void payAppLinkOpensTheInstalledPayAppAndIsNotLoadedInThePage() {
        // Registers an activity that handles the lpayapp scheme, so PackageUtil finds the app
        // installed.
        ComponentName pay = new ComponentName("com.renlavel.lpay", "com.renlavel.lpay.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(pay);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("lpayapp");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(pay, filter);
        assertTrue(PackageUtil.isInstalledApplication(app, false, "lpayapp://pay?id=1"));

        assertTrue(open("lpayapp://pay?id=1"));
        assertEquals("lpayapp://", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void pageFinishClosesTheSplashAndLoadErrorRetriesAndRendererCrashRelaunches() {
        // Marks storage permissions as known and denied so the splash sets up without asking; the
        // first finished page then closes it.
        AppStartTest.knowStoragePermissions(app, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        client.onPageFinished(webView, "http://127.0.0.1:18080/");
        assertTrue(splash.isFinishing());

        // A connection error starts ErrorActivity for a result. Pressing retry returns its result
        // code, and MainActivity reloads the WebView exactly once.
        client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:18080/");
        IntentForResult error = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ErrorActivity.class.getName(), error.intent.getComponent().getClassName());
        ErrorActivity errorActivity = Robolectric.buildActivity(ErrorActivity.class, error.intent).setup().get();
        errorActivity.findViewById(R.id.btn_retry).performClick();
        shadowOf(main).receiveResult(error.intent, shadowOf(errorActivity).getResultCode(), null);
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // A gone renderer ends the process, which expectExit absorbs, and starts a fresh
        // MainActivity.
        SplashActivityTest.expectExit(() -> client.onRenderProcessGone(webView, null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fileInputGetsTheChosenFile() {
        // The one-element array lets the lambda store the callback's argument, because a lambda
        // can only capture effectively final locals.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> chosen[0] = uris;
        // A single-file, image-only chooser request must start a picker with request code
        // FILE_SELECTED. The picked URI then arrives in the callback as a one-element array.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UploadController.FILE_SELECTED, chooser.requestCode);
        Uri file = Uri.parse("content://media/external/images/1");
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0][0]);
    }
}
