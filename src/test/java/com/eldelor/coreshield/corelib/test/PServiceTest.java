/*
 * Drives PService under Robolectric by starting it with a JSON command in its "command" extra,
 * then checks the side effects each switched-on key should cause. The effects are radios turned
 * off, a secure overlay plus replaced screenshot files, a watermark overlay that a later "n"
 * command removes, and a toast only on USB power. start builds the service and delivers one start
 * command, and overlays reads the views held by the service's shadowed window manager. waitFor
 * polls while idling the main looper, because some controls work on their own thread and post
 * their toasts to the main thread.
 */
package com.eldelor.coreshield.corelib.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldelor.coreshield.corelib.scimage.Sc01;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PServiceTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the service and delivers start id 1, so a second command in the same test uses a
     * higher id, as the watermark test does with 2. The command travels as JSON text, so every
     * value is a string such as "y" or "n".
     */
    private ServiceController<PService> start(JSONObject command) {
        ServiceController<PService> controller = Robolectric.buildService(PService.class,
                new Intent(app, PService.class).putExtra("command", command.toString()));
        return controller.create().startCommand(0, 1);
    }

    private List<View> overlays(ServiceController<PService> service) {
        // The shadowed window manager keeps each view added through it, so the list shows the
        // overlays the service holds now and is empty once they are removed.
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** Waits up to 5 s for a control's own thread, idling the main thread where its toasts go. */
    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Fifty rounds of 100 ms give the 5 s limit. The loop stops early once done is true and
        // never fails on timeout, which leaves the failure to the assertions that follow.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One last idle runs any toast posted after the final check, and also covers the case
        // where done was already true on entry.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiAndBluetoothCommandTurnsBothRadiosOff() throws Exception {
        // BLUETOOTH_CONNECT is required by the platform for turning the adapter off from API 31
        // on.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts enabled, so the later assertion shows that the service turned it off.
        shadowOf(bluetooth).setEnabled(true);

        ServiceController<PService> service = start(new JSONObject().put("WIFI", "y").put("BLUETOOTH", "y"));
        // The radio checks wait for the Bluetooth toast, since that control reports through it
        // from its own thread.
        waitFor(() -> ShadowToast.showedToast("블루투스 사용이 제한됩니다."));

        assertFalse(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
        assertTrue(ShadowToast.showedToast("블루투스 사용이 제한됩니다."));
        service.destroy();
    }

    @Test
    public void screenCaptureCommandShowsTheSecureOverlayAndReplacesNewScreenshots() throws Exception {
        File folder = tmp.newFolder("Screenshots");
        // SCREENCAPTURE_PATH is an array of folders to watch. Here it holds only the temporary
        // folder, so a file written into it counts as a new screenshot.
        ServiceController<PService> service = start(new JSONObject().put("SCREENCAPTURE", "y")
                .put("SCREENCAPTURE_PATH", new JSONArray().put(folder.getPath())));
        List<View> overlays = overlays(service);
        // Masking the flags with FLAG_SECURE gives FLAG_SECURE only when the first overlay has
        // that bit, whatever other flags it carries.
        assertEquals(WindowManager.LayoutParams.FLAG_SECURE,
                ((WindowManager.LayoutParams) overlays.get(0).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_SECURE);

        File shot = new File(folder, "shot.png");
        // Three arbitrary bytes, so the later comparison shows that the content was replaced, not
        // left as written.
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        waitFor(() -> ShadowToast.showedToast("화면 캡처가 제한됩니다."));

        assertTrue(ShadowToast.showedToast("화면 캡처가 제한됩니다."));
        // The file must now hold exactly the bytes returned by Sc01's getImageByte.
        assertArrayEquals(new Sc01().getImageByte(), Files.readAllBytes(shot.toPath()));
        service.destroy();
        // Destroying the service must also take the secure overlay off the window manager.
        assertTrue(overlays(service).isEmpty());
    }

    @Test
    public void watermarkCommandShowsTheImageOverlayUntilTurnedOff() throws Exception {
        ServiceController<PService> service = start(new JSONObject().put("WATERMARK", "y"));
        List<View> overlays = overlays(service);
        // The watermark is a TextView that carries its image as the background and has empty text.
        TextView watermark = (TextView) overlays.get(0);
        assertTrue(watermark.getBackground() != null);
        assertEquals("", watermark.getText().toString());

        // A second command goes to the same controller with start id 2. WATERMARK "n" must remove
        // the overlay without the service being destroyed.
        service.withIntent(new Intent(app, PService.class).putExtra("command", new JSONObject().put("WATERMARK", "n").toString()))
                .startCommand(0, 2);
        assertTrue(overlays(service).isEmpty());
    }

    @Test
    public void usbCommandToastsOnlyWhenPluggedIntoUsb() throws Exception {
        ServiceController<PService> service = start(new JSONObject().put("USB", "y"));
        // A sticky battery broadcast with AC power, after which the USB control must stay silent.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // Idling delivers the broadcast to registered receivers before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("USB 연결이 감지되었습니다."));

        // The same broadcast with EXTRA_PLUGGED set to USB power is what must raise the USB toast.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("USB 연결이 감지되었습니다."));
        service.destroy();
    }
}
