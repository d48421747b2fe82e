/*
 * Checks the snap-tag camera screen's timeout and permission paths. With the camera granted, the
 * first test polls in real time until a CommonDialog appears and asserts that this took at least
 * 14 seconds. It then shows that a read arriving while the dialog is up is ignored, and that after
 * retry the same read finishes the screen with its URL as the result. The second test denies the
 * camera under request code 1300 and expects the screen to finish.
 */
package kr.co.mivanex.gift.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.snaptag.cameramodule.STCameraView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SnapTagActivityTest {

    @Test
    public void unrecognisedFor15SecondsOffersRetryAndTheRetriedReadReturnsItsUrl() throws Exception {
        // The camera is granted before setup, so the screen starts recognition at once instead of
        // asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<SnapTagActivity> controller = Robolectric.buildActivity(SnapTagActivity.class).setup();
        SnapTagActivity screen = controller.get();
        STCameraView camera = screen.findViewById(R.id.st_camera);
        JsonObject read = new JsonObject();
        read.addProperty("url", "http://127.0.0.1:18080/snap/1");

        long start = System.currentTimeMillis();
        Dialog dialog = null;
        // The dialog comes after a real-time delay, so the loop sleeps and then idles the looper
        // to run whatever has come due. It gives up after 20 s, which leaves room above the
        // expected 15 s.
        while (dialog == null && System.currentTimeMillis() - start < 20000) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(dialog instanceof CommonDialog);
        // At least 14 s, one second under the 15 s in the test name, which allows for timing
        // slack.
        assertTrue(System.currentTimeMillis() - start >= 14000);
        assertEquals("인식 실패", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // A read while the failure dialog is showing is dropped, and the screen stays open.
        camera.detect(read);
        assertFalse(screen.isFinishing());

        // Retry closes the dialog, and after it the same read is accepted.
        dialog.findViewById(R.id.btn_retry).performClick();
        assertFalse(dialog.isShowing());
        camera.detect(read);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // LABCODE_RESULT carries the url field of the JSON read.
        assertEquals("http://127.0.0.1:18080/snap/1", shadowOf(screen).getResultIntent().getStringExtra("LABCODE_RESULT"));
        controller.pause();
    }

    @Test
    public void deniedCameraClosesTheScreen() {
        SnapTagActivity screen = Robolectric.buildActivity(SnapTagActivity.class).setup().get();
        // Robolectric records the camera request without answering it, so the test answers it by
        // hand with a denial.
        assertEquals(1300, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(1300, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
    }
}
