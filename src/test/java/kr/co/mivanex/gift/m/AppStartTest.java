package kr.co.mivanex.gift.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.eldelor.coreshield.coremas.SecurityServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.mivanex.gift.m.manager.GPPreferenceManager;
import kr.co.mivanex.gift.m.stub.WebServerStandIn;
import kr.co.mivanex.gift.m.utils.PreferenceUtil;

/**
 * Starts the app as a launcher does (the manifest's MAIN/LAUNCHER activity, with the stand-in
 * servers running), prints what the screen shows, waits for the security gate, then plays the
 * WebView engine's part: fetches the loaded page and reports it finished. The README start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsStartPageUnderSplashUntilTheGatePassesAndThePageFinishes() throws Exception {
        freshPreferences();
        Application app = RuntimeEnvironment.getApplication();
        WebServerStandIn server = WebServerStandIn.start(app.getString(R.string.API_USER), app.getString(R.string.API_KEY));
        SecurityServerStandIn security = startSecurityServer(app);
        security.moduleUse = "N";
        knowStoragePermissions(app, true);
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity main = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            WebView webView = main.findViewById(R.id.webview);
            String url = shadowOf(webView).getLastLoadedUrl();
            Intent splash = shadowOf(app).getNextStartedActivity();
            Activity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
            System.out.println("activity: " + main.getClass().getSimpleName() + " (" + main.getTitle() + "), WebView URL: " + url);
            System.out.println("over it: " + splashActivity.getClass().getSimpleName() + " " + texts(splashActivity.getWindow().getDecorView()));
            assertTrue(main instanceof MainActivity);
            assertEquals(app.getString(R.string.RELEASE), url);
            assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

            await(() -> server.requests().contains("GET /img/splash.png") && splashActivity.isFinishing());
            System.out.println("splash image loaded; security gate passed, splash closed");
            assertTrue(server.requests().contains("POST /app/splashImage"));

            String page;
            try (InputStream in = new URL(url).openStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            shadowOf(Looper.getMainLooper()).idle();
            Intent guide = shadowOf(app).getNextStartedActivity();
            System.out.println("page shows: " + page.replaceAll(".*<h1>(.*)</h1>.*", "$1") + "; then opens " + guide.getStringExtra("loadUrl"));
            assertEquals("applogincheck();", shadowOf(webView).getLastEvaluatedJavascript());
            assertEquals(url + app.getString(R.string.GUIDE_URL), guide.getStringExtra("loadUrl"));
        } finally {
            security.stop();
            System.clearProperty("coremas.url");
        }
    }

    /** Waits (running the main looper) until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The security server stand-in, with the app's security URL pointed at it and the network up. */
    static SecurityServerStandIn startSecurityServer(Application app) throws IOException {
        SecurityServerStandIn security = new SecurityServerStandIn();
        System.setProperty("coremas.url", security.url());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return security;
    }

    /** The preference singletons keep the files of an earlier test's application: start them afresh. */
    public static void freshPreferences() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = PreferenceUtil.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        GPPreferenceManager.instance = null;
    }

    /** Lets the package manager know the storage permissions the splash asks for, as a device does. */
    public static void knowStoragePermissions(Application app, boolean granted) {
        for (String name : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(app.getPackageManager()).addPermissionInfo(info);
            if (granted) {
                shadowOf(app).grantPermissions(name);
            }
        }
    }

    /** Class names of the activities started since the last call. */
    static List<String> startedActivities(Application app) {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
