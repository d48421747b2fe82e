/*
 * Exercises the beacon service's lifecycle under Robolectric. The web page's JavaScript bridge or
 * a direct getInstance().start() asks for the service, the test takes the queued service intent
 * and hands it to a ServiceController, and the BLE scanner shadow shows whether a scan runs.
 * Permission gaps reported by the scan library open KBapPermissionCheckActivity with the failing
 * phase and status as extras, and granting there starts or stops the service again. Other tests
 * cover the 30-minute stop alarm, the page's off toggle, a refused foreground start, scan data
 * posted to the server that opens the coupon popup, and an adapter shadow that reads Bluetooth as
 * off on its second check only. Static service state is reset before each test because it outlives
 * the Application.
 */
package kr.co.mivanex.gift.m.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.dorletec.kbap.data.ScanData;
import com.dorletec.kbap.status.InitStatus;
import com.dorletec.kbap.status.ScanStartStatus;
import com.dorletec.kbap.status.ScanStatus;
import com.dorletec.kbap.status.ScanStopStatus;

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
        // This also drops the service's static instance left from an earlier test.
        AppStartTest.freshAppState();
        app = RuntimeEnvironment.getApplication();
        // Declares BLE and switches the adapter on, so scan starts do not fail for want of
        // Bluetooth unless a test's shadow says otherwise.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        KBapNotificationService.isRunning = false; // static state of an earlier test's service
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

    /** Hands the next request to the service, created by the system first when none runs. */
    private ServiceController<KBapNotificationService> deliver(ServiceController<KBapNotificationService> running) {
        // Takes the oldest queued service start. The component check keeps an unrelated intent
        // from being handed to the service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(KBapNotificationService.class.getName(), intent.getComponent().getClassName());
        // A running controller gets the intent as another start of the live service; otherwise a
        // new service is created first. startCommand(0, 1) then runs onStartCommand with flags 0
        // and start id 1.
        ServiceController<KBapNotificationService> service = running != null ? running.withIntent(intent)
                : Robolectric.buildService(KBapNotificationService.class, intent).create();
        return service.startCommand(0, 1);
    }

    /** The web page's bridge in the open app. */
    private GRSJavaScriptInterface page() {
        // Building MainActivity registers the bridge on its WebView. The activities it starts
        // during setup are cleared, so that later reads of the queue see only what the bridge call
        // opens.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        WebView webView = main.findViewById(R.id.webview);
        // Robolectric keeps JavaScript interfaces by the name they were added under, here the
        // GRS_API_KEY constant.
        return (GRSJavaScriptInterface) shadowOf(webView).getJavascriptInterface(kr.co.mivanex.gift.m.utils.Constants.URL_SCHEME.GRS_API_KEY);
    }

    /** The permission screen opened last, created. */
    private KBapPermissionCheckActivity permissionScreen() {
        // Takes the oldest queued activity start and fails unless it is the permission screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(KBapPermissionCheckActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(KBapPermissionCheckActivity.class, intent).setup().get();
    }

    /** The user grants what the screen asked for. */
    private void grant(KBapPermissionCheckActivity screen) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The permissions are granted in the shadow first, so later permission checks pass. The
        // new int array is all zeros, and 0 is PERMISSION_GRANTED, so every requested permission
        // is reported granted under the screen's own request code.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // The screen closes itself once its request is answered.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pageStartsBeaconingThroughThePermissionScreenAndTheServiceScans() {
        // Turning beacons on from the page goes through the permission screen, and the service
        // start is queued only once the screen's request is granted.
        page().setBeaconSetting("Y");
        KBapPermissionCheckActivity screen = permissionScreen();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        grant(screen);

        // KBAP's init still misses the scan permission: the screen opens for the init phase and asks for it
        ServiceController<KBapNotificationService> service = deliver(null);
        // The service is created, but initialisation fails on the scan permission, so no scan
        // callback registers.
        assertTrue(scanner().getScanCallbacks().isEmpty());
        screen = permissionScreen();
        // The failing phase and its status reach the screen as serializable extras.
        assertEquals(Constants.BLEStatus.Init, screen.getIntent().getSerializableExtra(Constants.INTENT_BLE_STATUS));
        assertEquals(InitStatus.INITIALIZE_FAILED_NOT_GRANTED_PERMISSION_SCAN, screen.getIntent().getSerializableExtra(Constants.INTENT_BLE_INIT_STATUS));
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        grant(screen);

        // The second grant queued another start, and delivering it to the same controller
        // initialises and scans.
        deliver(service);
        assertEquals(1, scanner().getScanCallbacks().size());
        assertTrue(KBapNotificationService.isRunning());
        // The service runs in the foreground with the app-running text, under NOTIFICATION_ID.
        Notification running = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.app_is_running), shadowOf(running).getContentText().toString());
        assertEquals(KBapNotificationService.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());
        // The stop alarm sits 30 × 60 × 1000 = 1,800,000 ms ahead; a minute of tolerance covers
        // the time spent in the test.
        ShadowAlarmManager.ScheduledAlarm stop = alarms().peekNextScheduledAlarm();
        assertTrue(Math.abs(stop.triggerAtTime - System.currentTimeMillis() - 30 * 60 * 1000L) < 60_000);
    }

    @Test
    public void stopAlarmAndThePagesToggleStopTheScanAndTheService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        // With both permissions already granted, start queues the service directly and no
        // permission screen opens.
        KBapNotificationService.getInstance().start();
        ServiceController<KBapNotificationService> service = deliver(null);
        assertEquals(1, scanner().getScanCallbacks().size());

        alarms().fireAlarm(alarms().peekNextScheduledAlarm()); // 30 minutes on
        // Idling runs what firing the alarm set off, which ends in a new start intent that is
        // handed to the running service next.
        shadowOf(Looper.getMainLooper()).idle();
        deliver(service);
        // That request stops the scan, stops the service itself, clears the running flag and
        // leaves no alarm scheduled.
        assertTrue(scanner().getScanCallbacks().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(KBapNotificationService.isRunning());
        assertNull(alarms().peekNextScheduledAlarm());

        // A start after the stop creates a new service.
        KBapNotificationService.getInstance().start();
        service = deliver(null);
        assertEquals(1, scanner().getScanCallbacks().size());

        // The page's off toggle stops the scan and the service at once, with no intent to deliver.
        page().setBeaconSetting("N");
        assertTrue(scanner().getScanCallbacks().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void restartBleScanScansAgainInTheRunningService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        KBapNotificationService.getInstance().start();
        ServiceController<KBapNotificationService> service = deliver(null);

        // Restarting leaves one scan callback, not two, and keeps the service and its running
        // flag.
        service.get().restartBleScan();
        assertEquals(1, scanner().getScanCallbacks().size());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(KBapNotificationService.isRunning());
    }

    @Test
    public void startRefusedBySystemCanBeTriedAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        // This context throws from startForegroundService, as the platform may for a foreground
        // start from the background. start() must not pass the exception on, and the service stays
        // marked as not running.
        new KBapNotificationService(new ContextWrapper(app) {
            @Override
            public ComponentName startForegroundService(Intent service) {
                throw new IllegalStateException("foreground start not allowed from the background");
            }
        }).start();
        assertFalse(KBapNotificationService.isRunning());

        // With the flag still false, the next start through the real context goes through.
        KBapNotificationService.getInstance().start();
        deliver(null);
        assertEquals(1, scanner().getScanCallbacks().size());
    }

    @Test
    public void stopPhaseScreenStopsTheServiceOnceMissingPermissionsAreGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        KBapNotificationService.getInstance().start();
        ServiceController<KBapNotificationService> service = deliver(null);
        // Location is revoked after the service is running, so the screen below has something to
        // ask for.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // The screen is built as the stop phase opens it, with the location failure status.
        Intent intent = new Intent(app, KBapPermissionCheckActivity.class)
                .putExtra(Constants.INTENT_BLE_STATUS, Constants.BLEStatus.Stop)
                .putExtra(Constants.INTENT_BLE_SCAN_STOP_STATUS, ScanStopStatus.SCAN_STOP_FAILED_NOT_GRANTED_PERMISSION_LOCATION);
        // Granting on a stop-phase screen stops the service instead of starting it.
        grant(Robolectric.buildActivity(KBapPermissionCheckActivity.class, intent).setup().get());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(KBapNotificationService.isRunning());
    }

    @Test
    public void scanDataIsPostedAndTheBeaconsCouponOpensItsPopup() throws Exception {
        // The server records requests and answers the scan post with the coupon checked below.
        WebServerStandIn server = WebServerStandIn.start(app.getString(R.string.API_USER), app.getString(R.string.API_KEY));
        PreferenceUtil.getInstance(app).put("pushGno", "G100");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // the app is open
        // MainActivity's own start-up launches are cleared, so the queue holds only the popup.
        shadowOf(app).clearNextStartedActivities();
        // The service is created but not started; its callback listener is driven directly, with
        // no scanner involved.
        KBapNotificationService service = Robolectric.buildService(KBapNotificationService.class).create().get();
        ScanData scan = new ScanData();
        // Scan data is unique for each run, so the coupon code derived from it changes each time.
        scan.setData("beacon-" + System.nanoTime());

        service.getMCallbackListener().onScanSuccess(scan);

        // The scan is first broadcast inside the app, with its data as an extra.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Constants.INTENT_BLE_INFO_SEND, sent.getAction());
        assertEquals(scan.getData(), sent.getStringExtra(Constants.INTENT_BLE_INFO_SEND_PARAM));
        // The server round trip runs off the main thread, so wait for the popup start.
        AppStartTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(BlePopupActivity.class.getName(), popup.getComponent().getClassName());
        // The coupon code is C plus the hex of the data's String hash; for example, data "a" has
        // hash 97, which gives C61.
        assertEquals("C" + Integer.toHexString(scan.getData().hashCode()), popup.getStringExtra("couponCode"));
        assertTrue(server.requests().contains("POST /beacon/scan"));

        // after login the page looks the coupon up again, with no service running
        KBapNotificationService.instance = null;
        // MainActivity fetches the coupon itself and opens a popup for the same code.
        main.getBeaconCouponInfo();
        AppStartTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(popup.getStringExtra("couponCode"), shadowOf(app).getNextStartedActivity().getStringExtra("couponCode"));
    }

    /** Bluetooth that is on when KBAP initialises, off by the time it starts scanning, then on again. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowBluetoothTurningOff extends ShadowBluetoothAdapter {
        /**
         * Counts the isEnabled calls made on this shadowed adapter.
         */
        private int checks;

        @Implementation
        @Override
        protected boolean isEnabled() {
            // Post-increment: call 0 reads on, call 1 reads off, and call 2 and all later calls
            // read on.
            return checks++ != 1;
        }
    }

    @Test
    @Config(shadows = ShadowBluetoothTurningOff.class)
    public void failedScanStartOpensThePermissionScreenForTheStartPhaseWhoseStartScans() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        KBapNotificationService.getInstance().start();
        // Initialisation sees Bluetooth on and the scan start sees it off, so the start phase
        // reports the disabled-adapter status.
        ServiceController<KBapNotificationService> service = deliver(null);

        KBapPermissionCheckActivity screen = permissionScreen();
        assertEquals(Constants.BLEStatus.Start, screen.getIntent().getSerializableExtra(Constants.INTENT_BLE_STATUS));
        assertEquals(ScanStartStatus.SCAN_START_FAILED_BLUETOOTH_DISABLED, screen.getIntent().getSerializableExtra(Constants.INTENT_BLE_SCAN_START_STATUS));
        // For the start phase with Bluetooth reported off, the screen asks for BLUETOOTH_CONNECT
        // first.
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        grant(screen); // the screen starts the service again, and now it scans
        // Bluetooth now reads as on, so this start registers a scan callback.
        deliver(service);
        assertEquals(1, scanner().getScanCallbacks().size());
    }

    @Test
    public void scanPermissionLostWhileScanningIsAskedForAgain() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        KBapNotificationService.getInstance().start();
        deliver(null);
        // Calling the registered callback delivers a result as the system scanner would.
        ScanCallback callback = scanner().getScanCallbacks().iterator().next();
        // BLUETOOTH_SCAN is revoked mid-scan, so handling the next result finds it missing.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);

        // A result for a fixed device address, with no scan record and an RSSI of -60.
        callback.onScanResult(0, new ScanResult(adapter().getRemoteDevice("00:11:22:33:44:55"), null, -60, 0));

        KBapPermissionCheckActivity screen = permissionScreen();
        // The failing phase is Running, not Init or Start.
        assertEquals(Constants.BLEStatus.Running, screen.getIntent().getSerializableExtra(Constants.INTENT_BLE_STATUS));
        assertEquals(ScanStatus.SCAN_FAILED_NOT_GRANTED_PERMISSION_BLE_SCAN, screen.getIntent().getSerializableExtra(Constants.INTENT_BLE_SCAN_STATUS));
        assertEquals(Manifest.permission.BLUETOOTH_SCAN, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        grant(screen);
        assertNull(shadowOf(app).getNextStartedService()); // the scan never stopped
    }
}
