/*
 * Tests CAControl's rules for the foreground app. A white list kills any unlisted app except
 * protected ones, a black list kills only listed ones, and permission rules kill apps that request
 * a blocked permission. bringToFront fakes the top task and advances the main looper so the
 * control's poll sees it. It then returns the last package the shadowed ActivityManager was asked
 * to kill in the background. That value carries over between calls, so an unchanged result means
 * no new kill.
 */
package com.eldelor.coreshield.corelib.util.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CAControlTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A launcher for CAControl's protect list, as every device has one. */
    public static void installHome(Application app) {
        // Registers a launcher that answers MAIN with the HOME and DEFAULT categories, so a query
        // for home activities finds it.
        ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
    }

    /** Puts the package's task on top and lets the process observer poll. */
    public static String bringToFront(Application app, String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        // Advances the main looper by one second so the control's scheduled poll can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Returns the package last passed to killBackgroundProcesses, which need not come from
        // this call.
        return shadowOf(am).getBackgroundPackage();
    }

    @Test
    public void whiteListKillsEveryUnlistedAppButTheProtectedOnesAndBlackListOnlyListedOnes() {
        installHome(app);
        CAControl control = new CAControl(app);
        // The white list is a JSON array holding the allowed package and an empty entry. Each %s
        // in the message is replaced by the killed package's name, as the toast check shows.
        control.setWhiteList("[\"com.example.allowed\",\"\"]", "%s 앱은 허용되지 않습니다.");

        assertEquals("com.example.other", bringToFront(app, "com.example.other"));
        assertEquals("com.example.other 앱은 허용되지 않습니다.", ShadowToast.getTextOfLatestToast());
        // The test's own app, the launcher and the listed app are all spared, so the last killed
        // package stays com.example.other.
        assertEquals("com.example.other", bringToFront(app, app.getPackageName()));
        assertEquals("com.example.other", bringToFront(app, "com.example.launcher"));
        assertEquals("com.example.other", bringToFront(app, "com.example.allowed"));

        control.clearWhiteList();
        control.setBlackList("[\"com.example.bad\"]", "%s 차단");
        // With the white list cleared, only the listed package is killed, and com.example.other is
        // then left alone, so the result does not change.
        assertEquals("com.example.bad", bringToFront(app, "com.example.bad"));
        assertEquals("com.example.bad", bringToFront(app, "com.example.other"));
        // Stops the control so that its polling does not outlive the test.
        control.stop();
    }

    private void installWithPermissions(String packageName, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.requestedPermissions = permissions;
        // Installs a package whose manifest requests the given permissions, which is what the
        // permission rules inspect.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void permissionRulesKillOnlyForAnActiveRule() {
        installHome(app);
        installWithPermissions("com.example.recorder", Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        installWithPermissions("com.example.voice", Manifest.permission.RECORD_AUDIO);
        CAControl control = new CAControl(app);

        // Blocking voice recording kills the recorder, because it requests RECORD_AUDIO.
        control.disableVoiceRecord("%s 녹음 금지");
        assertEquals("com.example.recorder", bringToFront(app, "com.example.recorder"));
        assertEquals("com.example.recorder 녹음 금지", ShadowToast.getTextOfLatestToast());

        control.enableVoiceRecord();
        control.disableCamera("%s 카메라 금지");
        // With recording allowed again and only the camera blocked, the voice app, which requests
        // only RECORD_AUDIO, is spared. The result therefore still names the recorder from before.
        assertEquals("com.example.recorder", bringToFront(app, "com.example.voice"));
        control.stop();
    }
}
