/*
 * Exercises TestActivity, whose list rows each trigger one device call, together with the options
 * menus of the test screens. open builds the activity and returns its list, and click fires a row
 * by position, so every test depends on the row order the activity defines. Device policy results
 * are read back from the shadowed DevicePolicyManager, and the information rows report through
 * toasts. The send button is checked through the service intent it starts and that intent's JSON
 * command.
 */
package com.eldelor.coreshield.corelib.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.eldelor.coreshield.corelib.util.control.CDProtect;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ListView open() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        return activity.findViewById(com.snaptag.R.id.accessibility_custom_action_9);
    }

    private void click(ListView list, int row) {
        // Passes a null view and uses row as both position and id, so a row handler can rely only
        // on those two values.
        list.performItemClick(null, row, row);
    }

    @Test
    public void deviceAdminRowsSetPoliciesOnlyForTheActiveAdmin() {
        ListView list = open();
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ShadowDevicePolicyManager shadowDpm = shadowOf(dpm);
        ComponentName admin = new ComponentName(app, CDeviceAdminReceiver.class);

        // Row 10 runs before the admin is active, so it must set nothing, and the minimum length
        // stays 0.
        click(list, 10); // setPasswordLength, not yet an admin
        shadowDpm.setActiveAdmin(admin);
        assertEquals(0, dpm.getPasswordMinimumLength(admin));

        click(list, 13); // wipe after 4 failures
        click(list, 1);  // changePassword "1234a"
        click(list, 7);  // wipeDevice
        click(list, 15); // lock after 10 s
        // The expected minimum length of 5 equals the length of the password "1234a" set by row 1,
        // and 10 s appears as 10000 ms.
        assertEquals(4, dpm.getMaximumFailedPasswordsForWipe(admin));
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(5, dpm.getPasswordMinimumLength(admin));
        assertEquals(1, shadowDpm.getWipeCalledTimes());
        assertEquals(10000, dpm.getMaximumTimeToLock(admin));

        click(list, 6); // next password quality: alphanumeric -> complex
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_COMPLEX, dpm.getPasswordQuality(admin));
    }

    @Test
    public void screenLockSetsALettersOnlyPassword() {
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setActiveAdmin(new ComponentName(app, CDeviceAdminReceiver.class));

        // CDProtect is called directly after an active admin is set, and a letters-only password
        // must reach the policy manager unchanged.
        new CDProtect(app, CDeviceAdminReceiver.class).screenLock(true, "abcd");
        assertEquals("abcd", shadowOf(dpm).getLastSetPassword());
    }

    @Test
    public void sendStartsPServiceWithTheCheckedControls() throws Exception {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ((CheckBox) activity.findViewById(com.snaptag.R.id.accessibility_custom_action_31)).setChecked(true);
        activity.findViewById(com.snaptag.R.id.accessibility_custom_action_8).performClick();

        // The send button starts PService rather than binding it, so the intent is taken from the
        // application's queue of started services.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PService.class.getName(), started.getComponent().getClassName());
        JSONObject command = new JSONObject(started.getStringExtra("command"));
        assertEquals("y", command.getString(TestActivity.WIFI));
        assertEquals("n", command.getString(TestActivity.BLUETOOTH));
        // The command carries nine screenshot folders in SCREENCAPTURE_PATH.
        assertEquals(9, command.getJSONArray(TestActivity.SCREENCAPTURE_PATH).length());
    }

    @Test
    public void infoRowsToastBluetoothWifiAndBattery() {
        // Granted up front so that no info row is stopped by a permission check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        ListView list = open();

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Row 18 starts Bluetooth discovery, and its toast comes only when discovery finishes, so
        // the test sends the finished broadcast itself. With no devices found, the list prints as
        // [].
        click(list, 18);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("블루투스 장치 : []", ShadowToast.getTextOfLatestToast());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setSSID("Office");
        shadowOf(wifi).setConnectionInfo(connected);
        // The only scan result has the same SSID as the connection, so it is reported with is_used
        // set to y.
        ScanResult office = new ScanResult();
        office.SSID = "Office";
        shadowOf(wifi).setScanResults(Collections.singletonList(office));
        click(list, 19); // the shadowed scan reports its results at once
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("WiFi 목록 : [{\"wifi_name\":\"Office\",\"is_used\":\"y\"}]", ShadowToast.getTextOfLatestToast());

        // Row 20 reads the level from the sticky battery broadcast, so that broadcast has to be
        // sent before the click.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        click(list, 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Battery : 80", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyTestScreenInflatesItsOptionsMenu() {
        // Installs the home launcher from CAControlTest before any screen is built.
        com.eldelor.coreshield.corelib.util.control.CAControlTest.installHome(app);
        for (Class<? extends Activity> screen : java.util.Arrays.asList(TestActivity.class, CAppControlTestActivity.class,
                CDialogTestActivity.class, ConfigPropertiesTestActivity.class, DreamTestActivity.class,
                GpsTestActivity.class, ProjectPropertiesTestActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // The screen's class name is the failure message, so a false result names the screen.
            assertTrue(screen.getSimpleName(), activity.onCreateOptionsMenu(new RoboMenu(activity)));
        }
    }
}
