/*
 * Robolectric tests that drive the GRSJavaScriptInterface bridge the same way the web page would
 * and check each call's visible effects: stored preferences, started activities, window flags,
 * dialogs, and the JavaScript evaluated back on the WebView. setUp resets app state, builds
 * MainActivity and takes the bridge instance it registered on its WebView, so each reply lands on
 * the WebView the test reads. lastScript drains the main looper before reading the last evaluated
 * script, and ScriptHandlerTest reuses it. Calls that reach the network run against a
 * WebServerStandIn started with the app's API credentials, and asynchronous results are polled
 * with AppStartTest.await.
 */
package kr.co.mivanex.gift.m.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.WebView;

import com.gun0912.tedpermission.provider.TedPermissionProvider;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import kr.co.mivanex.gift.m.AppStartTest;
import kr.co.mivanex.gift.m.BlePopupActivity;
import kr.co.mivanex.gift.m.MainActivity;
import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.manager.GPPreferenceManager;
import kr.co.mivanex.gift.m.stub.WebServerStandIn;
import kr.co.mivanex.gift.m.utils.Constants;
import kr.co.mivanex.gift.m.utils.PreferenceUtil;
import kr.co.mivanex.gift.m.webView.AnalyticsWebInterface;

@RunWith(RobolectricTestRunner.class)
public class GRSJavaScriptInterfaceTest {
    private Application app;
    private MainActivity main;
    private WebView webView;
    private GRSJavaScriptInterface grs;
    private PreferenceUtil preference;

    @Before
    public void setUp() throws Exception {
        // Runs before the activity is built, so MainActivity starts from the state this helper
        // leaves rather than from whatever an earlier test stored.
        AppStartTest.freshAppState();
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = main.findViewById(R.id.webview);
        // The bridge is looked up on the WebView's shadow instead of being constructed, so tests
        // act on the exact object the page would call.
        grs = (GRSJavaScriptInterface) shadowOf(webView).getJavascriptInterface(Constants.URL_SCHEME.GRS_API_KEY);
        preference = PreferenceUtil.getInstance(app);
        // Drops activities started while MainActivity was set up, so getNextStartedActivity in a
        // test returns only what that test triggered.
        shadowOf(app).clearNextStartedActivities();
    }

    /** The last script run on the page. */
    public static String lastScript(WebView webView) {
        // Replies may be posted to the main thread, so queued tasks are run first; without this
        // the read could return an earlier script.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void loginCompleteStoresMemberRegistersDeviceAndOffersNotificationSettings() throws Exception {
        WebServerStandIn server = WebServerStandIn.start(app.getString(R.string.API_USER), app.getString(R.string.API_KEY));
        // Fixing ANDROID_ID lets the registration request be matched in the server log as
        // "registered device-1 Y".
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

        // The first argument is expected back as both gno and pushGno, and the fifth as
        // memberType.
        grs.loginComplete("G100", "홍길동", "Y", "N", "MBER", "N");

        assertEquals("G100", preference.getString("gno", ""));
        assertEquals("G100", preference.getString("pushGno", ""));
        assertEquals("MBER", preference.getString("memberType", ""));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertTrue(popup.getBooleanExtra("isPopup", false));
        assertEquals(app.getString(R.string.RELEASE) + app.getString(R.string.NOTI_SETTING), popup.getStringExtra("loadUrl"));
        // Device registration completes asynchronously, so the server's request log is polled
        // rather than checked once.
        AppStartTest.await(() -> server.requests().contains("registered device-1 Y"));
        assertEquals("Y", GPPreferenceManager.getInstance(app).getPushAgreeYn());
        assertEquals("G100", app.getSharedPreferences("push_library", 0).getString("CUID", ""));
    }

    @Test
    public void loginWithACouponWaitingShowsTheCouponOfTheLastBeacon() throws Exception {
        WebServerStandIn.start(app.getString(R.string.API_USER), app.getString(R.string.API_KEY));
        HttpURLConnection scan = (HttpURLConnection) new URL(app.getString(R.string.RELEASE) + app.getString(R.string.PUSH_BEACON_NO_URL)).openConnection();
        scan.setDoOutput(true);
        scan.getOutputStream().write("{\"indata\":\"beacon-7\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, scan.getResponseCode());
        // A waiting coupon is flagged in preferences; login must consume it and reset the flag.
        preference.put("issue_coupon", true);

        grs.loginComplete("G100", "홍길동", "Y", "Y", "MBER", "Y");

        // The coupon popup opens asynchronously, so the test waits until some activity has been
        // started.
        AppStartTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(BlePopupActivity.class.getName(), popup.getComponent().getClassName());
        // The expected code is computed from the posted beacon string, "C" plus the hex of its
        // hashCode, which ties the coupon shown to the beacon sent above.
        assertEquals("C" + Integer.toHexString("beacon-7".hashCode()), popup.getStringExtra("couponCode"));
        // Reading with a default of true means a false result proves the flag was written as
        // false, not merely left unset.
        assertFalse(preference.getBooleanForDefault("issue_coupon", true));
    }

    @Test
    public void pageQueriesAndSettingsAnswerThroughTheirCallbacks() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The advertising ID, not ANDROID_ID, is what getDeviceUUID returns, and the same value is
        // also sent to the page through deviceUUID.
        GPPreferenceManager.getInstance(app).setADID("ad-1");
        assertEquals("ad-1", grs.getDeviceUUID());
        assertEquals("deviceUUID('ad-1');", lastScript(webView));
        // The Java literal is Kim's\shop; the quote and the backslash each gain a backslash so the
        // value stays a single JavaScript string literal.
        grs.webViewEvaluateJS("onScan", "Kim's\\shop");
        assertEquals("onScan('Kim\\'s\\\\shop');", lastScript(webView));

        grs.setPushMarketingPermit("N");
        assertEquals("pushMarketingPermit('N');", lastScript(webView));
        grs.getPushNotiPermit();
        assertEquals("pushNotiPermit('Y');", lastScript(webView));

        // Enabling screen prevention has three effects checked below: the reply, FLAG_SECURE on
        // the window and the flag kept in preferences.
        grs.screenPreventEnable();
        assertEquals("screenPreventCallback('Y');", lastScript(webView));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(preference.getBooleanForDefault(Constants.Common.SCREEN_PREVENT_FLAG, false));

        // The reply echoes the third argument to the named callback, and each call adds one to the
        // stored review count, here from 0 to 1.
        grs.appReviewPopup("", "", "3", "reviewDone");
        assertEquals("reviewDone('3');", lastScript(webView));
        assertEquals(1, preference.getInt(Constants.Common.PREFER_REVIEW_COUNT));
        assertEquals("1.10.3", grs.getAppVersion());

        // Location replies use a different form from the callbacks above, a "javascript:" prefix
        // and no trailing semicolon, so the strings must match exactly.
        grs.getLocationPermission();
        assertEquals("javascript:checkLocationPermission('N')", lastScript(webView));
        // The same call is repeated after granting fine location to see the answer change from N
        // to Y.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        grs.getLocationPermission();
        assertEquals("javascript:checkLocationPermission('Y')", lastScript(webView));
        // The beacon setting is stored as user_bluetooth_toggle and read back by
        // getBluetoothSetting, so turning it off yields N from both.
        grs.setBeaconSetting("N");
        assertEquals("settingBeaconToggle('N');", lastScript(webView));
        assertFalse(preference.getBooleanForDefault("user_bluetooth_toggle", true));
        grs.getBluetoothSetting();
        assertEquals("confirmBluetoothSetting('N');", lastScript(webView));
    }

    @Test
    public void screenCommandsOpenTheirScreens() throws Exception {
        Thread bridge = new Thread(() -> grs.appUpdate("S")); // the WebView calls bridge methods on its own thread
        bridge.start();
        bridge.join();
        // The update dialog is shown through the main looper, so it only exists after queued tasks
        // have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.app_update_select_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // On the main, non-popup activity closeActivity leaves it running; the popup at the end of
        // this test is where it finishes.
        grs.closeActivity();
        assertFalse(main.isFinishing());
        // Closing the intro starts the main page at the RELEASE URL and records that the intro was
        // shown.
        grs.closeIntro();
        assertEquals(app.getString(R.string.RELEASE), shadowOf(app).getNextStartedActivity().getStringExtra("loadUrl"));
        assertTrue(preference.getBooleanForDefault(Constants.URL_SCHEME.IS_SHOWN_INTRO, false));

        grs.shareSMS("선물이 도착했어요");
        assertEquals("선물이 도착했어요", shadowOf(app).getNextStartedActivity().getStringExtra("sms_body"));
        grs.openBrowser("http://127.0.0.1:18080/event");
        assertEquals("http://127.0.0.1:18080/event", shadowOf(app).getNextStartedActivity().getDataString());
        grs.callBluetoothSetting();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        grs.requestLocationPermit();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Opening contacts first asks for READ_CONTACTS; the test then answers that request as
        // granted with request code 1001, which makes the activity start the picker.
        grs.openContacts();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        main.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("the picker's result comes back only within this task", 0, picker.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // A second MainActivity is built as a popup with its own loadUrl; it gets its own WebView
        // and bridge, and closing through that bridge finishes only this instance.
        Intent popupIntent = new Intent(app, MainActivity.class).putExtra("isPopup", true).putExtra("loadUrl", "http://127.0.0.1:18080/app/guide");
        MainActivity popup = Robolectric.buildActivity(MainActivity.class, popupIntent).setup().get();
        WebView popupView = popup.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:18080/app/guide", shadowOf(popupView).getLastLoadedUrl());
        ((GRSJavaScriptInterface) shadowOf(popupView).getJavascriptInterface(Constants.URL_SCHEME.GRS_API_KEY)).closeActivity();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void locationFixReachesThePageOnceTheLocationSettingsAreResolved() {
        Robolectric.setupContentProvider(TedPermissionProvider.class); // a device creates it at app start
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The fix reaches the page only after the location-settings result comes back as RESULT_OK
        // and the simulated GPS location arrives, in that order.
        grs.getLocation();
        shadowOf(main).callOnActivityResult(Constants.Common.REQUEST_CODE_LOCATION_SETTING, Activity.RESULT_OK, null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.0);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Both coordinates are sent as quoted strings, so 127 appears as '127.0'.
        assertEquals("javascript:selectLocation('37.5', '127.0')", lastScript(webView));
    }

    @Test
    public void analyticsEventsReachAnalyticsWithTypedParameters() {
        // The analytics bridge is a separate interface registered under its own TAG on the same
        // WebView.
        AnalyticsWebInterface analytics = (AnalyticsWebInterface) shadowOf(webView).getJavascriptInterface(AnalyticsWebInterface.TAG);
        // String values are converted to numbers: "1500" becomes the double 1500.0, and the item
        // quantity "2" becomes 2.
        analytics.logEvent("purchase", "{\"value\":\"1500\",\"items\":[{\"item_id\":\"A1\",\"quantity\":\"2\"}]}");
        // Mixed inputs: the number 7 stays 7, "2,000" loses its comma and becomes 2000.0, quantity
        // 1.0 becomes 1, and "2,500.5" becomes 2500.5.
        analytics.logEvent("view_item", "{\"screen_class\":7,\"value\":\"2,000\",\"items\":[{\"quantity\":1.0,\"price\":\"2,500.5\"}]}");
        analytics.setUserProperty("user_id", "G100");
        // Events are checked through what was logged under the FirebaseAnalytics tag, and the
        // whole log is passed as the assertion message so a failure shows it.
        String log = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(log, log.contains("event purchase") && log.contains("value=1500.0") && log.contains("quantity=2"));
        assertTrue(log, log.contains("event view_item") && log.contains("screen_class=7") && log.contains("value=2000.0")
                && log.contains("quantity=1") && log.contains("price=2500.5"));
        assertTrue(log.contains("userId G100"));
    }
}
