/*
 * Drives MasAuth.start against a local security server whose policy lists (black apps, rooted-file
 * paths, black device models) and module switch each test fills before the call. Results come back
 * asynchronously through the listener into a blocking queue, and each test checks that exactly one
 * result code and message arrives. setUp points the client at the server through the coremas.url
 * system property, sets the bypass mode, reports a connected Wi-Fi network and installs an APK
 * holding a classes.dex entry. tearDown stops the server and clears the property, so no test
 * inherits another's address.
 */
package com.eldelor.coreshield.coremas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** MasAuth.start against the security server stand-in, as SplashActivity calls it. */
@RunWith(RobolectricTestRunner.class)
public class MasAuthTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The listener may report from a background thread; a blocking queue lets the test wait with a
     * timeout instead of reading shared state unguarded.
     */
    private final LinkedBlockingQueue<JSONObject> results = new LinkedBlockingQueue<>();
    private final ICoreMasListener listener = results::add;
    private Application app;
    private SecurityServerStandIn server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SecurityServerStandIn();
        // The client reads the server address from this property, so it must be set before start
        // is called.
        System.setProperty("coremas.url", server.url());
        // Bypass "B" is the mode for every test except unreachableServerFailsWithBypassOff, which
        // switches to "D" so the connection failure is reported.
        MasComm.getInst().setBypass("B");
        // Any connectivity check the client makes sees an active, connected Wi-Fi network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The host's APK has no code; give the installed APK a classes.dex for the file-hash check.
        File apk = tmp.newFile("app.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            // Only the presence of a classes.dex entry matters;
            // appWithoutClassesDexFailsTheFileCheck shows an empty APK failing with AD01F08.
            zip.write("dex\n035".getBytes("UTF-8"));
        }
        // sourceDir is where the installed APK is read from, so pointing it at the temp file
        // exposes the classes.dex entry to the check.
        app.getApplicationInfo().sourceDir = apk.getPath();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("coremas.url");
    }

    private JSONObject nextResult() throws Exception {
        // Twenty seconds covers the server round trips done off the test thread; a null poll means
        // nothing was reported.
        JSONObject result = results.poll(20, TimeUnit.SECONDS);
        if (result == null) {
            throw new AssertionError("no result from MasAuth");
        }
        return result;
    }

    private void assertOnlyResult(String code, String msg) throws Exception {
        JSONObject result = nextResult();
        assertEquals(code, result.getString("resultCode"));
        assertEquals(msg, result.getString("resultMsg"));
        // A further one-second poll must stay empty, proving no second result follows, such as
        // AMM0100 after a failed policy check.
        assertNull(results.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void cleanDevicePassesPolicyAndFileCheck() throws Exception {
        // Each list holds an entry that matches nothing on the device, so every policy check has
        // something to compare yet none hits and the flow reaches the file check.
        server.blackApps.add("com.example.notinstalled");
        server.rootedFiles.add("/no/such/su");
        server.blackDevices.add("other-model");

        // start returns 0 once it has gone on to the server flow; the rooted-device test shows -1
        // when it stops before that.
        assertEquals(0, new MasAuth().start(app, listener, "https://security.example:443/"));

        assertOnlyResult("AMM0300", "[앱 검증] 앱 검증에 성공하였습니다.");
    }

    @Test
    public void installedBlackAppFailsAndIsReported() throws Exception {
        PackageInfo black = new PackageInfo();
        black.packageName = "com.example.black";
        black.applicationInfo = new ApplicationInfo();
        black.applicationInfo.packageName = black.packageName;
        // The label holds two spaces; the report below expects them collapsed to one.
        black.applicationInfo.nonLocalizedLabel = "Black  Tool";
        shadowOf(app.getPackageManager()).installPackage(black);
        server.blackApps.add("com.example.black");

        new MasAuth().start(app, listener, "https://security.example:443/");

        // The auth success (AMM0100) is not reported ahead of the failed policy check.
        assertOnlyResult("AMM0349", "[정책 검증 오류] 블랙리스트에 등록된 앱이 설치되어 있으므로 실행을 제한합니다.");
        // The self-check report reaches the server separately from the listener result, so wait up
        // to 100 × 100 ms = 10 s for it to be recorded.
        for (int i = 0; i < 100 && server.selfchecks.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("AMM0349", server.selfchecks.get(0).getString("appDetectResultCode"));
        assertEquals("Black Tool", server.selfchecks.get(0).getString("appDetectResultDetail"));
    }

    @Test
    public void rootedDeviceFailsBeforeAnyServerCall() throws Exception {
        // The test-keys build tag is found on the device itself, so start returns -1 and reports
        // AMM0319 without contacting the server.
        ShadowBuild.setTags("test-keys");

        assertEquals(-1, new MasAuth().start(app, listener, "https://security.example:443/"));

        assertOnlyResult("AMM0319", "[정책 검증 오류] 루팅 또는 탈옥 단말에서의 실행을 제한합니다.");
    }

    @Test
    public void rootedFileOfThePolicyFails() throws Exception {
        // A path that really exists on disk, named in the policy's rooted-file list, gives
        // AMM0329, a different code from the build-tag case AMM0319.
        server.rootedFiles.add(tmp.newFile("su").getPath());

        new MasAuth().start(app, listener, "https://security.example:443/");

        assertOnlyResult("AMM0329", "[정책 검증 오류] 루팅 또는 탈옥 단말에서의 실행을 제한합니다.");
    }

    @Test
    public void moduleOffPassesAfterThePolicyChecksWithoutFileCheck() throws Exception {
        // With moduleUse "N", passing policy checks end in "ammpass" without going on to the
        // file-hash check.
        server.moduleUse = "N";
        server.blackApps.add("com.example.notinstalled");

        new MasAuth().start(app, listener, "https://security.example:443/");

        assertOnlyResult("ammpass", "[앱 인증] 앱 인증에 성공하였습니다.");
    }

    @Test
    public void appWithoutClassesDexFailsTheFileCheck() throws Exception {
        // An empty file has no classes.dex entry, so the file check fails with AD01F08.
        app.getApplicationInfo().sourceDir = tmp.newFile("empty.apk").getPath();
        server.blackApps.add("com.example.notinstalled");

        new MasAuth().start(app, listener, "https://security.example:443/");

        assertOnlyResult("AD01F08", "[에러] 앱 검증 정보가 유효하지 않습니다.");
    }

    @Test
    public void unreachableServerFailsWithBypassOff() throws Exception {
        // Stopping the server first makes every request fail; with bypass "D" that failure is
        // reported as AD01F05.
        server.stop();
        MasComm.getInst().setBypass("D");

        new MasAuth().start(app, listener, "https://security.example:443/");

        assertOnlyResult("AD01F05", "[에러] 서버에 접속할 수 없습니다.");
    }
}
