/*
 * Drives KBAPManager and StoreManager under Robolectric, with shadowed Bluetooth, permissions and
 * main-looper time. Each test starts from a fresh manager made in setUp, and ready() grants what
 * init checks. Scan failures reach the tests only through the listener, which records them in
 * order in failures, so the assertions compare that list. The last test skips scanning and seeds
 * StoreManager's device list by reflection to check completeness, once-only reporting and the
 * timeouts.
 */
package com.dorletec.kbap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dorletec.kbap.data.BleInfo;
import com.dorletec.kbap.data.DeviceInfo;
import com.dorletec.kbap.data.ScanData;
import com.dorletec.kbap.status.InitStatus;
import com.dorletec.kbap.status.KBAPStatus;
import com.dorletec.kbap.status.ScanStartStatus;
import com.dorletec.kbap.status.ScanStatus;
import com.dorletec.kbap.status.ScanStopStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KBAPManagerTest {
    private Application app;
    private BluetoothAdapter adapter;
    private KBAPManager manager;
    private final List<ScanStatus> failures = new ArrayList<>();
    /**
     * Records each reported ScanStatus in order; successes are ignored, so an empty list means no
     * failure was reported.
     */
    private final KBAPCallbackListener listener = new KBAPCallbackListener() {
        @Override
        public void onScanSuccess(ScanData data) {
        }

        @Override
        public void onScanFailed(ScanStatus status) {
            failures.add(status);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        manager = new KBAPManager(app);
    }

    /**
     * Grants everything init checks, so an init that follows returns INITIALIZE_SUCCESS, as the
     * first test shows.
     */
    private void ready() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void initChecksSupportPermissionsAndBluetoothInTurnAndScanningStartsAndStopsOnce() {
        // The checks run in a fixed order, and each step removes one cause so the next appears:
        // BLE support, location permission, scan permission, then adapter state.
        assertEquals(InitStatus.INITIALIZE_FAILED_BLE_NOT_SUPPORT, manager.init(listener));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        assertEquals(InitStatus.INITIALIZE_FAILED_NOT_GRANTED_PERMISSION_LOCATION, manager.init(listener));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(InitStatus.INITIALIZE_FAILED_NOT_GRANTED_PERMISSION_SCAN, manager.init(listener));
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(adapter).setEnabled(false);
        assertEquals(InitStatus.INITIALIZE_FAILED_BLUETOOTH_DISABLED, manager.init(listener));
        assertEquals(ScanStartStatus.SCAN_START_FAILED_BLUETOOTH_DISABLED, manager.startScan());
        assertNull(manager.getMCallbackListener()); // a failed init keeps no listener
        shadowOf(adapter).setEnabled(true);
        assertEquals(InitStatus.INITIALIZE_SUCCESS, manager.init(listener));
        assertSame(listener, manager.getMCallbackListener());

        // The 5000 argument gives an explicit duration; a second start while running is refused,
        // and so is a second stop once stopped.
        assertEquals(ScanStartStatus.SCAN_START_SUCCESS, manager.startScan(5000));
        assertEquals(ScanStartStatus.SCAN_START_FAILED_ALREADY_RUNNING, manager.startScan());
        assertEquals(KBAPStatus.STATUS_RUNNING, manager.getState());
        assertEquals(ScanStopStatus.SCAN_STOP_SUCCESS, manager.stopScan());
        assertEquals(ScanStopStatus.SCAN_STOP_FAILED_ALREADY_STOPPED, manager.stopScan());
        assertEquals(KBAPStatus.STATUS_STOP, manager.getState());
    }

    @Test
    public void scanWithNoMatchingBeaconReportsNothingReceivedAfterTheReceiveTime() {
        ready();
        manager.init(listener);
        manager.startScan();
        // After 29 s there is still no report and after 31 s there is one, so the receive limit
        // lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(failures.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(ScanStatus.SCAN_FAILED_NOT_RECEIVED_BLE_INFO), failures);

        manager.stopScan();
        // A minute of looper time would reach any pending timer left by this restart; the count
        // staying at one shows that none fired.
        manager.startScan();
        manager.stopScan(); // a stopped scan reports nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, failures.size());
    }

    /**
     * Each advertisement is checked for permission, then length; a full record then needs the
     * beacon prefix and UUID from the native library konaistring, which is not here.
     */
    @Test
    public void scanResultsStopAtTheMissingNativeBeaconStrings() {
        ready();
        manager.init(listener);
        manager.startScan();
        // Taking the callback that startScan registered lets the test deliver advertisements
        // itself.
        ScanCallback callback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // 31 zero bytes is the full legacy advertising length, and 30 is one byte short.
        ScanResult full = result(31);

        // Permission revoked after the scan started is caught for each result, before any parsing.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        callback.onScanResult(0, full);
        assertEquals(List.of(ScanStatus.SCAN_FAILED_NOT_GRANTED_PERMISSION_LOCATION), failures);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The short record adds no failure, which is why onScanFailed's report lands at index 1.
        callback.onScanResult(0, result(30));
        // A platform error code, here FEATURE_UNSUPPORTED, is reported as
        // SCAN_FAILED_INTERNAL_ERROR.
        callback.onScanFailed(ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED);
        assertEquals(ScanStatus.SCAN_FAILED_INTERNAL_ERROR, failures.get(1));

        // With permission granted and full length, the next step loads the native library, which
        // the JVM cannot find.
        UnsatisfiedLinkError missing = assertThrows(UnsatisfiedLinkError.class, () -> callback.onScanResult(0, full));
        assertTrue(missing.getMessage().contains("konaistring"));
    }

    private ScanResult result(int length) {
        return new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(new byte[length]), -60, 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deviceIsReportedOnceWithThreeTypesAndGivenUpOrClearedAfterItsTimes() throws Exception {
        StoreManager store = new StoreManager(app);
        // deviceList is private, so reflection seeds it without a scan.
        Field list = StoreManager.class.getDeclaredField("deviceList");
        list.setAccessible(true);
        // late was first seen 31 s ago and has only type 00; device starts now with type 02.
        DeviceInfo late = new DeviceInfo("0007", new BleInfo("00", "0007", "0007", "0001"), System.currentTimeMillis() - 31_000);
        DeviceInfo device = new DeviceInfo("0005", new BleInfo("02", "0005", "8005", "0003"), System.currentTimeMillis());
        ((List<DeviceInfo>) list.get(store)).add(late);
        ((List<DeviceInfo>) list.get(store)).add(device);

        device.setBleInfo(new BleInfo("00", "0005", "0005", "0001"));
        device.setBleInfo(new BleInfo("00", "0005", "0005", "0009")); // same major: the minor is replaced
        // device now has types 00 and 02 only, so there is nothing complete to report.
        assertNull(store.getDeviceInfo());
        assertTrue(store.checkReceiveTimeOut(30_000)); // only the device incomplete for over 30 s is given up
        // late is marked sent because 31 s is over the 30 000 ms limit; device, only milliseconds
        // old, stays unsent.
        assertTrue(late.isSend());
        assertFalse(device.isSend());

        // Type 01 completes the set of three, so the device is returned.
        device.setBleInfo(new BleInfo("01", "0005", "4005", "0002"));
        assertSame(device, store.getDeviceInfo());
        assertNull(store.getDeviceInfo()); // reported once
        // Taking major then minor for types 00, 01 and 02 gives 0005+0009, 4005+0002 and
        // 8005+0003; the 0001 minor was replaced.
        StringBuilder payload = new StringBuilder();
        for (BleInfo ble : device.getBleList()) {
            payload.append(ble.getMajorId()).append(ble.getMinorId());
        }
        assertEquals("000500094005000280050003", payload.toString()); // by type

        // No device here is older than 60 s.
        assertFalse(store.checkTimeOut(60_000));
        // Sleeping 5 ms makes sure more than the 1 ms window has passed before the check.
        Thread.sleep(5);
        assertTrue(store.clearDeviceInfowithTimeOut(1)); // retry window over: cleared, to be seen afresh
        assertTrue(device.getBleList().isEmpty());
        assertFalse(device.isSend());
    }
}
