package kr.co.mivanex.gift.m.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import kr.co.mivanex.gift.m.AppStartTest;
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
        AppStartTest.freshPreferences();
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = main.findViewById(R.id.webview);
        grs = (GRSJavaScriptInterface) shadowOf(webView).getJavascriptInterface(Constants.URL_SCHEME.GRS_API_KEY);
        preference = PreferenceUtil.getInstance(app);
        shadowOf(app).clearNextStartedActivities();
    }

    /** The last script run on the page. */
    public static String lastScript(WebView webView) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void loginCompleteStoresMemberRegistersDeviceAndOffersNotificationSettings() throws Exception {
        WebServerStandIn server = WebServerStandIn.start(app.getString(R.string.API_USER), app.getString(R.string.API_KEY));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");

        grs.loginComplete("G100", "홍길동", "Y", "N", "MBER", "N");

        assertEquals("G100", preference.getString("gno", ""));
        assertEquals("G100", preference.getString("pushGno", ""));
        assertEquals("MBER", preference.getString("memberType", ""));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertTrue(popup.getBooleanExtra("isPopup", false));
        assertEquals(app.getString(R.string.RELEASE) + app.getString(R.string.NOTI_SETTING), popup.getStringExtra("loadUrl"));
        AppStartTest.await(() -> server.requests().contains("registered device-1 Y"));
        assertEquals("Y", GPPreferenceManager.getInstance(app).getPushAgreeYn());
    }

    @Test
    public void pageQueriesAndSettingsAnswerThroughTheirCallbacks() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        GPPreferenceManager.getInstance(app).setADID("device-1");
        assertEquals("device-1", grs.getDeviceUUID());
        assertEquals("deviceUUID('device-1');", lastScript(webView));

        grs.setPushMarketingPermit("N");
        assertEquals("pushMarketingPermit('N');", lastScript(webView));
        grs.getPushNotiPermit();
        assertEquals("pushNotiPermit('Y');", lastScript(webView));

        grs.screenPreventEnable();
        assertEquals("screenPreventCallback('Y');", lastScript(webView));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertTrue(preference.getBooleanForDefault(Constants.Common.SCREEN_PREVENT_FLAG, false));

        grs.appReviewPopup("", "", "3", "reviewDone");
        assertEquals("reviewDone('3');", lastScript(webView));
        assertEquals(1, preference.getInt(Constants.Common.PREFER_REVIEW_COUNT));
        assertEquals("1.10.3", grs.getAppVersion());

        grs.getLocationPermission();
        assertEquals("javascript:checkLocationPermission('N')", lastScript(webView));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        grs.getLocationPermission();
        assertEquals("javascript:checkLocationPermission('Y')", lastScript(webView));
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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.app_update_select_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        grs.closeActivity();
        assertFalse(main.isFinishing());
        grs.closeIntro();
        assertEquals(app.getString(R.string.RELEASE), shadowOf(app).getNextStartedActivity().getStringExtra("loadUrl"));
        assertTrue(preference.getBooleanForDefault(Constants.URL_SCHEME.IS_SHOWN_INTRO, false));

        grs.callBluetoothSetting();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        grs.requestLocationPermit();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        grs.openContacts();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        Intent popupIntent = new Intent(app, MainActivity.class).putExtra("isPopup", true).putExtra("loadUrl", "http://127.0.0.1:18080/app/guide");
        MainActivity popup = Robolectric.buildActivity(MainActivity.class, popupIntent).setup().get();
        WebView popupView = popup.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:18080/app/guide", shadowOf(popupView).getLastLoadedUrl());
        ((GRSJavaScriptInterface) shadowOf(popupView).getJavascriptInterface(Constants.URL_SCHEME.GRS_API_KEY)).closeActivity();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void analyticsEventsReachAnalyticsWithTypedParameters() {
        AnalyticsWebInterface analytics = (AnalyticsWebInterface) shadowOf(webView).getJavascriptInterface(AnalyticsWebInterface.TAG);
        analytics.logEvent("purchase", "{\"value\":\"1500\",\"items\":[{\"item_id\":\"A1\",\"quantity\":\"2\"}]}");
        analytics.setUserProperty("user_id", "G100");
        String log = ShadowLog.getLogsForTag("FirebaseAnalytics").toString();
        assertTrue(log, log.contains("event purchase") && log.contains("value=1500.0") && log.contains("quantity=2"));
        assertTrue(log.contains("userId G100"));
    }
}
