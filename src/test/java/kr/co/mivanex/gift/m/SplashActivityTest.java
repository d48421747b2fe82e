/*
 * Tests the splash screen's storage-permission request, its security gate and its back-press exit.
 * expectExit installs ExitTrap as the security manager, so that System.exit(0) surfaces as a
 * SecurityException the test can assert on, and its finally block removes the trap again. The
 * first test uses AppStartTest's helpers to refuse storage permissions and joins the splash's
 * mThread before reading the started activities. The gate test points the security URL at its
 * server and sets test-keys build tags. The back test advances the main looper's clock between
 * presses.
 */
package kr.co.mivanex.gift.m;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.eldelor.coreshield.coremas.SecurityServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Turns System.exit into an exception, so a test can see the app try to end the process. */
    static class ExitTrap extends SecurityManager {
        @Override
        public void checkExit(int status) {
            // Only exit is vetoed, and the message carries the status so callers can check that it
            // was 0.
            throw new SecurityException("exit " + status);
        }

        /**
         * Every other permission check passes, so installing the trap changes nothing else.
         */
        @Override
        public void checkPermission(Permission perm) {
        }
    }

    /**
     * Fails if the action returns normally. A SecurityException with another message, such as a
     * different exit status, fails the equality check.
     */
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
        // Fresh singletons, so the first splash is a first launch for this application.
        AppStartTest.freshAppState();
        Application app = RuntimeEnvironment.getApplication();
        AppStartTest.knowStoragePermissions(app, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // 20000 is the splash's storage request code, and the result delivered later uses it too.
        assertEquals(20000, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The splash chooses what to open on mThread, and joining it makes the started activities
        // final before they are read.
        splash.mThread.join();
        assertTrue(AppStartTest.startedActivities(app).contains(PermissionActivity.class.getName()));

        // A second launch with the same stored state must not open the permission screen again.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        again.mThread.join();
        // startedActivities already drained the queue, so only this launch's starts are checked.
        assertFalse(AppStartTest.startedActivities(app).contains(PermissionActivity.class.getName()));

        // Both storage permissions denied under the splash's request code lead to an alert dialog.
        again.onRequestPermissionsResult(20000, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("앱 권한 거부로"));
    }

    @Test
    public void securityGateEndsTheAppWithItsResultOnFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SecurityServerStandIn security = AppStartTest.startSecurityServer(app);
        security.moduleUse = "N";
        try {
            AppStartTest.knowStoragePermissions(app, true);
            // test-keys build tags are the device condition the gate refuses here, even with
            // moduleUse N.
            ShadowBuild.setTags("test-keys");
            SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The gate's answer arrives off the main thread, so wait for its dialog.
            AppStartTest.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("[AMM0319][정책 검증 오류] 루팅 또는 탈옥 단말에서의 실행을 제한합니다.", shadowOf(dialog).getMessage().toString());
            // Showing the failure does not close the splash by itself; confirming the dialog does.
            assertFalse(refused.isFinishing());
            // The looper is idled inside the trap as well, in case the exit is posted rather than
            // called directly from the click.
            expectExit(() -> {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            });
            // The exception stops the handler at System.exit, so the splash must have been
            // finished before that call.
            assertTrue(refused.isFinishing());
        } finally {
            security.stop();
            System.clearProperty("coremas.url");
        }
    }

    @Test
    public void backTwiceWithinTheWindowEndsTheApp() {
        AppStartTest.knowStoragePermissions(RuntimeEnvironment.getApplication(), false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A first press only shows the finish-message toast.
        splash.onBackPressed();
        assertEquals(splash.getString(R.string.app_finish_message), ShadowToast.getTextOfLatestToast());
        // Advancing the looper clock by 1.6 s lets the press window lapse, so the next press
        // counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        splash.onBackPressed();
        // This press opens a new window, so the immediate next one ends the app.
        assertFalse(splash.isFinishing());

        // The second press inside the window finishes the splash and calls System.exit(0).
        expectExit(splash::onBackPressed);
        assertTrue(splash.isFinishing());
    }
}
