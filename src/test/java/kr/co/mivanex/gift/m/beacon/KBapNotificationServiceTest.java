package kr.co.mivanex.gift.m.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.dorletec.kbap.data.ScanData;
import com.dorletec.kbap.status.InitStatus;
import com.dorletec.kbap.status.ScanStartStatus;
import com.dorletec.kbap.status.ScanStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import kr.co.mivanex.gift.m.AppStartTest;
import kr.co.mivanex.gift.m.BlePopupActivity;
import kr.co.mivanex.gift.m.MainActivity;
import kr.co.mivanex.gift.m.R;
import kr.co.mivanex.gift.m.handler.GRSJavaScriptInterface;
import kr.co.mivanex.gift.m.stub.WebServerStandIn;
import kr.co.mivanex.gift.m.utils.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class KBapNotificationServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppStartTest.freshPreferences();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        KBapNotificationService.instance = null; // static state of an earlier test's service
        KBapNotificationService.isRunning = false;
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private ShadowBluetoothLeScanner scanner() {
        return shadowOf(adapter().getBluetoothLeScanner());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Hands the next start request to the service, created by the system first when none runs. */
    private ServiceController<KBapNotificationService> deliverStart(ServiceController<KBapNotificationService> running) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(KBapNotificationService.class.getName(), intent.getComponent().getClassName());
        ServiceController<KBapNotificationService> service = running != null ? running.withIntent(intent)
                : Robolectric.buildService(KBapNotificationService.class, intent).create();
        return service.startCommand(0, 1);
    }

    /** The permission screen opened last, created. */
    private KBapPermissionCheckActivity permissionScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(KBapPermissionCheckActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(KBapPermissionCheckActivity.class, intent).setup().get();
    }

    /** The user grants what the screen asked for. */
    private void grant(KBapPermissionCheckActivity screen) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pageStartsBeaconingThroughThePermissionScreenAndTheServiceScans() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.webview);
        GRSJavaScriptInterface grs = (GRSJavaScriptInterface) shadowOf(webView).getJavascriptInterface(kr.co.mivanex.gift.m.utils.Constants.URL_SCHEME.GRS_API_KEY);
        shadowOf(app).clearNextStartedActivities();

        grs.setBeaconSetting("Y");
        KBapPermissionCheckActivity screen = permissionScreen();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        grant(screen);

        // KBAP's init still misses the scan permission: the screen opens for the init phase and asks for it
        ServiceController<KBapNotificationService> service = deliverStart(null);
        assertTrue(scanner().getScanCallbacks().isEmpty());
        screen = permissionScreen();
        assertEquals(Constants.BLEStatus.Init, screen.getIntent().getSerializableExtra(Constants.INTENT_BLE_STATUS));
        assertEquals(InitStatus.INITIALIZE_FAILED_NOT_GRANTED_PERMISSION_SCAN, screen.getIntent().getSerializableExtra(Constants.INTENT_BLE_INIT_STATUS));
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        grant(screen);

        deliverStart(service);
        assertEquals(1, scanner().getScanCallbacks().size());
        assertTrue(KBapNotificationService.isRunning());
        ShadowAlarmManager.ScheduledAlarm stop = alarms().peekNextScheduledAlarm();
        assertTrue(Math.abs(stop.triggerAtTime - System.currentTimeMillis() - 30 * 60 * 1000L) < 60_000);
    }
}
