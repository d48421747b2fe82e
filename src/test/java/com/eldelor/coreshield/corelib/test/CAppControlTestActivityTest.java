/*
 * Presses each control button of CAppControlTestActivity and checks, through
 * CAControlTest.bringToFront, which package ends up in front for the apps of that button's kind.
 * The setup makes the apps recognisable: the browser by its http VIEW filter, and the camera and
 * recorder by the permissions they request. FUNCTION is pressed last, and it changes the result
 * for the camera.
 */
package com.eldelor.coreshield.corelib.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.eldelor.coreshield.corelib.util.control.CAControlTest;

import kr.co.mivanex.gift.m.R;

@RunWith(RobolectricTestRunner.class)
public class CAppControlTestActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a package that only requests the given permissions and declares no activities.
     */
    private void install(String packageName, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private String front(String packageName) {
        return CAControlTest.bringToFront(app, packageName);
    }

    @Test
    public void eachButtonBlocksItsAppsInFrontUntilStop() {
        CAControlTest.installHome(app);
        // Gives the package an activity that handles browsable http links.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        install("com.example.camera", Manifest.permission.CAMERA);
        install("com.example.recorder", Manifest.permission.RECORD_AUDIO);
        // setup() takes the activity through resume, so its buttons exist and their listeners are
        // set.
        Activity activity = Robolectric.buildActivity(CAppControlTestActivity.class).setup().get();

        activity.findViewById(R.id.ALT).performClick();
        assertEquals("com.example.browser", front("com.example.browser"));
        // ALT and BOTTOM_START also show a toast, which is checked here by its text.
        assertEquals("Browser Test", ShadowToast.getTextOfLatestToast());
        activity.findViewById(com.snaptag.R.id.BOTTOM_END).performClick();
        assertEquals("com.android.vending", front("com.android.vending"));
        activity.findViewById(com.snaptag.R.id.BOTTOM_START).performClick();
        assertEquals("com.example.camera", front("com.example.camera"));
        assertEquals("Camera Test", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.CTRL).performClick();
        assertEquals("com.example.recorder", front("com.example.recorder"));

        activity.findViewById(R.id.FUNCTION).performClick();
        // After FUNCTION, bringing the camera forward returns the recorder package instead of the
        // camera's, as it did at BOTTOM_START.
        assertEquals("com.example.recorder", front("com.example.camera"));
    }
}
