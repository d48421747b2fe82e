package kr.co.mivanex.gift.m;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Turns System.exit into an exception, so a test can see the app try to end the process. */
    static class ExitTrap extends SecurityManager {
        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }

        @Override
        public void checkPermission(Permission perm) {
        }
    }

    public static void expectExit(Runnable action) {
        System.setSecurityManager(new ExitTrap());
        try {
            action.run();
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void firstLaunchAsksStoragePermissionsAndShowsPermissionScreenOnce() throws Exception {
        AppStartTest.freshPreferences();
        Application app = RuntimeEnvironment.getApplication();
        AppStartTest.knowStoragePermissions(app, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(20000, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        splash.mThread.join();
        assertTrue(AppStartTest.startedActivities(app).contains(PermissionActivity.class.getName()));

        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        again.mThread.join();
        assertFalse(AppStartTest.startedActivities(app).contains(PermissionActivity.class.getName()));

        again.onRequestPermissionsResult(20000, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("앱 권한 거부로"));
    }

    @Test
    public void backTwiceWithinTheWindowEndsTheApp() {
        AppStartTest.knowStoragePermissions(RuntimeEnvironment.getApplication(), true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        assertEquals(splash.getString(R.string.app_finish_message), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        expectExit(splash::onBackPressed);
        assertTrue(splash.isFinishing());
    }
}
