/*
 * Robolectric tests of ScriptHandler, the single call(command, jsonArgument, callbackName) entry
 * point that MainActivity registers on its WebView under SCRIPT_HANDLER_NAME. Each test sends a
 * command by name, as the page would, and reads the reply with lastScript from
 * GRSJavaScriptInterfaceTest. Replies have the form javascript:callback('json'), with code "0000"
 * on success and "1111" plus a msg on failure. Some tests also check the side effects: stored
 * server settings, action bar and orientation changes, the biometric prompt, and a queued download
 * whose completion broadcast produces a reply.
 */
package kr.co.mivanex.gift.m.handler;

import static kr.co.mivanex.gift.m.handler.GRSJavaScriptInterfaceTest.lastScript;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import kr.co.mivanex.gift.m.AppStartTest;
import kr.co.mivanex.gift.m.MainActivity;
import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.manager.GPDownloadManager;
import kr.co.mivanex.gift.m.manager.GPPreferenceManager;
import kr.co.mivanex.gift.m.stub.WebServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScriptHandlerTest {
    private Application app;
    private MainActivity main;
    private WebView webView;
    private ScriptHandler handler;

    @Before
    public void setUp() throws Exception {
        AppStartTest.freshAppState();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(TedPermissionProvider.class); // a device creates it at app start
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = main.findViewById(R.id.webview);
        // The handler is taken from the WebView, so replies reach the same webView that lastScript
        // reads.
        handler = (ScriptHandler) shadowOf(webView).getJavascriptInterface(MainActivity.SCRIPT_HANDLER_NAME);
    }

    @Test
    public void serverUrlAndDeviceQueriesReply() throws Exception {
        // With nothing stored yet, the reply carries only the login state and the code.
        handler.call("getSrvUrl", "", "srv");
        assertEquals("javascript:srv('{\"srv_logined\":false,\"code\":\"0000\"}')", lastScript(webView));
        handler.call("setSrvUrl", "{\"srv_nm\":\"stg\",\"srv_url\":\"http://127.0.0.1:18080/stg/\"}", "set");
        assertEquals("javascript:set('{\"code\":\"0000\"}')", lastScript(webView));
        assertTrue(GPPreferenceManager.getInstance(app).getSrvUrl().contains("\"srv_url\":\"http://127.0.0.1:18080/stg/\""));
        // Input that is not JSON gives code 1111; only the prefix is compared because the message
        // text is not fixed here.
        handler.call("setSrvUrl", "not json", "set");
        assertTrue(lastScript(webView).startsWith("javascript:set('{\"code\":\"1111\",\"msg\":"));

        handler.call("getDeviceInfo", "", "device");
        assertTrue(lastScript(webView).contains("\"OS\":\"AOS\""));
        // Gives the active network a Wi-Fi transport so the network is reported as WIFI instead of
        // mobile.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration shop = new WifiConfiguration();
        shop.SSID = "gift-shop";
        WifiInfo connected = ShadowWifiInfo.newInstance();
        // The SSID is found through the network id returned by addNetwork, which links this
        // WifiInfo to the "gift-shop" configuration.
        shadowOf(connected).setNetworkId(wifiManager.addNetwork(shop));
        shadowOf(connected).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 1}));
        shadowOf(connected).setMacAddress("02:00:00:aa:bb:cc");
        shadowOf(wifiManager).setConnectionInfo(connected);
        handler.call("getNetwork", "", "net");
        // The timestamp changes with the clock, so only its 14-digit shape is matched.
        assertTrue(lastScript(webView).matches("javascript:net\\('\\{\"net_type\":\"WIFI\",\"sid\":\"gift-shop\",\"timestamp\":\"\\d{14}\"\\}'\\)"));
        handler.info("info");
        assertEquals("javascript:info('{\"network_state\":\"wifi\",\"ssid\":\"gift-shop\",\"ipAddress\":\"16885952\",\"macAddress\":\"02:00:00:aa:bb:cc\"}')", lastScript(webView));
        wifiManager.removeNetwork(connected.getNetworkId()); // from Android 10 an ordinary app is shown no configured networks
        // With no configured network left, the SSID can only come from the WifiInfo itself, and
        // the reply still reports it.
        shadowOf(connected).setSSID("gift-5g");
        handler.call("getNetwork", "", "net");
        assertTrue(lastScript(webView).contains("gift-5g"));
    }

    @Test
    public void replyTextWithQuotesReachesThePageUnchanged() {
        // srv_nm holds a value with embedded double quotes; the reply below must carry them with
        // the backslash doubled so the page's string literal decodes back to the stored JSON.
        handler.call("setSrvUrl", "{\"srv_nm\":\"\\\"A\\\" stage\",\"srv_url\":\"http://s/\"}", "set");
        handler.call("getSrvUrl", "", "srv");
        assertEquals("javascript:srv('{\"srv_logined\":false,\"srv_nm\":\"\\\\\"A\\\\\" stage\",\"srv_url\":\"http://s/\",\"code\":\"0000\"}')", lastScript(webView));
    }

    @Test
    public void bioLoginShowsThePromptWhenCalledFromTheBridgeThread() throws Exception {
        // No biometric login has been set up, so bio_login is false.
        handler.call("getBioLoginEnable", "", "bio");
        assertEquals("javascript:bio('{\"bio_login\":false,\"code\":\"0000\"}')", lastScript(webView));
        // Called from a thread other than the main one; an unchanged last script shows no error
        // reply was sent, and the biometric fragment being added shows the prompt was opened.
        Thread bridge = new Thread(() -> handler.call("bioLogin", "{}", "bio"));
        bridge.start();
        bridge.join();
        assertEquals("no error reply: the prompt waits for the user", "javascript:bio('{\"bio_login\":false,\"code\":\"0000\"}')", lastScript(webView));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment") != null);
    }

    @Test
    public void screenCommandsChangeTheScreenAndReply() throws Exception {
        // Hiding the bar and then calling initGnb shows it again and applies the title.
        handler.call("setGnbVisible", "{\"visible\":false}", "gnb");
        assertEquals("javascript:gnb('{\"code\":\"0000\"}')", lastScript(webView));
        assertFalse(main.getSupportActionBar().isShowing());
        handler.call("initGnb", "{\"title\":\"쿠폰함\",\"bgColor\":\"#112233\"}", "gnb");
        assertEquals("javascript:gnb('{\"code\":\"0000\"}')", lastScript(webView));
        assertTrue(main.getSupportActionBar().isShowing());
        assertEquals("쿠폰함", main.getTitle().toString());
        // "blue-ish" is not a colour value, so the call fails with code 1111; it runs on a bridge
        // thread as the WebView would run it.
        Thread bridge = new Thread(() -> handler.call("setGnbStyle", "{\"bgColor\":\"blue-ish\"}", "gnb"));
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastScript(webView).startsWith("javascript:gnb('{\"code\":\"1111\""));
        // Enabling orientation sets the sensor-driven orientation on the activity.
        handler.call("enableOrientation", "{\"enable\":true}", "orientation");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, main.getRequestedOrientation());
        handler.call("movePage", "", "move");
        assertEquals("javascript:move('{\"code\":\"0000\"}')", lastScript(webView));
    }

    @Test
    public void signedDownloadIsQueuedAndItsCompletionReported() throws Exception {
        WebServerStandIn server = WebServerStandIn.start(app.getString(R.string.API_USER), app.getString(R.string.API_KEY));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file name holds spaces, Hangul and a "+", so it checks that the name survives URI
        // encoding unchanged.
        String file = "{\"FILE_NM\":\"봄 행사 1+1.txt\",\"C_CD\":\"C1\",\"FILE_NO\":\"7\",\"SEQ_NO\":\"1\",\"noti_type\":\"1\",\"url\":\"http://127.0.0.1:18080/file/notice\"}";

        handler.call("downloadFile", file, "downloaded");
        // The download waits on a TedPermission request; building that activity from the started
        // intent lets the already granted permissions complete the flow.
        Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        assertTrue(server.requests().contains("GET /file/notice"));
        // The id of the queued request is read from the manager so the test can find that request
        // and report its completion.
        long id = GPDownloadManager.sharedManager().mDownloadQueueId;
        DownloadManager downloads = (DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(id));
        assertEquals("봄 행사 1+1.txt", request.getTitle().toString());
        // Reading FILE_NM back from the request URI returns the exact name, so the "+" was not
        // turned into a space along the way.
        assertEquals("봄 행사 1+1.txt", request.getUri().getQueryParameter("FILE_NM"));
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and broadcasting completion with its id is what produces
        // the "Download Complete" reply.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        assertEquals("javascript:downloaded('{\"code\":\"0000\",\"msg\":\"Download Complete\"}')", lastScript(webView));

        // A relative URL is rejected with code 1111 once the same permission step completes.
        handler.call("downloadFile", file.replace("\"url\":\"http://127.0.0.1:18080/file/notice\"", "\"url\":\"notice\""), "downloaded");
        Robolectric.buildActivity(TedPermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("javascript:downloaded('{\"code\":\"1111\",\"msg\":\"url is not valided\"}')", lastScript(webView));
    }
}
