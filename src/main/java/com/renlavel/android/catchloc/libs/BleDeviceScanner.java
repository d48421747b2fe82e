/*
 * Drives BLE scanning through BluetoothLeScanner, available from API 21, and passes each
 * advertisement to ManageBeaconService.onScanResult with its device, RSSI and raw record bytes. A
 * scan starts only when the server settings list at least one beacon UUID, and each start also
 * calls ManageBeaconService.startCycle. restartScan force-stops, then starts again 500 ms later
 * through a Handler on the calling thread's Looper; stopScan without force leaves the scan running
 * while a geofence is loaded. Context, adapter and scanner are static, so the most recent
 * constructor's Context serves every instance.
 */
package com.renlavel.android.catchloc.libs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class BleDeviceScanner {
    static Context context = null;
    /**
     * Passed to ScanSettings.setScanMode, so it must be a ScanSettings.SCAN_MODE_* value; static
     * so the delayed start can read it.
     */
    static int scanMode = 0;
    static BluetoothAdapter bluetoothAdapter = null;
    static BluetoothLeScanner leScanner = null;
    /**
     * Wait between the forced stop and the new start in restartScan.
     */
    static final int stopDelayMs = 500;
    /**
     * Wait after turning the adapter on before scanning.
     */
    static final int scanDelayMs = 5000;

    BleDeviceScanner(Context context) {
        BleDeviceScanner.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter on a device without Bluetooth.
        leScanner = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeScanner() : null;
    }

    /**
     * new Handler() needs a Looper on the calling thread; the result of the delayed start is
     * dropped.
     */
    void restartScan(boolean enableBluetooth, int mode) {
        if (!CommonUtil.isBleAvailable(context)) {
            return;
        }
        stopScan(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleDeviceScanner.this.startScanWithMode(enableBluetooth, mode);
            }
        }, stopDelayMs);
    }

    /**
     * force stops it outright. Otherwise the scan stops only when no geofence is loaded and the
     * adapter is on.
     */
    void stopScan(boolean force) {
        if (!CommonUtil.isBleAvailable(context)) {
            return;
        }
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bluetoothAdapter == null) {
            return;
        }
        if (force || (!ManageBeaconService.geofenceLoaded && bluetoothAdapter.isEnabled())) {
            if (leScanner != null) {
                leScanner.stopScan(scanCallback);
            }
        }
    }

    /**
     * One static object is given to both startScan and stopScan, because Android matches the scan
     * to stop by its callback.
     */
    private static final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult scanResult) {
            BluetoothDevice device = scanResult.getDevice();
            if (device == null) {
                return;
            }
            int rssi = scanResult.getRssi();
            byte[] bytes = scanResult.getScanRecord().getBytes();
            // The raw advertisement bytes are passed on unparsed.
            ManageBeaconService.onScanResult(device, rssi, bytes);
        }
    };

    /**
     * An empty list sets no filter, so every advertisement seen is reported.
     */
    private List<ScanFilter> createScanFilters() {
        return new ArrayList<>();
    }

    /**
     * Resets ManageBeaconService's receiveTotal and rssiMaxCount first, even when it then returns
     * false. Returns true when a scan starts or is scheduled, or when the adapter is on but no
     * UUIDs are listed; false without BLE or an adapter, or with the adapter off and
     * enableBluetooth false.
     */
    boolean startScanWithMode(boolean enableBluetooth, int mode) {
        ManageBeaconService.receiveTotal = 0;
        ManageBeaconService.rssiMaxCount = 0;
        if (!CommonUtil.isBleAvailable(context)) {
            return false;
        }
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (bluetoothAdapter == null) {
            return false;
        }
        scanMode = mode;
        // With enableBluetooth set and the adapter off, this turns the adapter on, returns true at
        // once, and scans 5 s later.
        if (enableBluetooth && !bluetoothAdapter.isEnabled()) {
            // enable only asks for the change and returns before the adapter is on.
            bluetoothAdapter.enable();
            // Give the adapter time to come up before scanning.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    BleDeviceScanner.leScanner = BleDeviceScanner.bluetoothAdapter.getBluetoothLeScanner();
                    // The UUID list is read once the delay ends, so settings changed during the 5
                    // s apply.
                    ArrayList<BeaconUUID> list = Common.SERVER_SETTINGS.beaconUuids;
                    if (list != null && list.size() > 0) {
                        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(BleDeviceScanner.scanMode).build();
                        BleDeviceScanner.leScanner.startScan(BleDeviceScanner.this.createScanFilters(), scanSettings, BleDeviceScanner.scanCallback);
                        ManageBeaconService.startCycle(BleDeviceScanner.context);
                    }
                }
            }, scanDelayMs);
            return true;
        }
        if (bluetoothAdapter.isEnabled()) {
            ArrayList<BeaconUUID> list = Common.SERVER_SETTINGS.beaconUuids;
            if (list != null && list.size() > 0) {
                ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(scanMode).build();
                // Fetched again: one cached while the adapter was off is null.
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                leScanner.startScan(createScanFilters(), scanSettings, scanCallback);
                ManageBeaconService.startCycle(context);
            }
            return true;
        }
        return false;
    }

    /**
     * Two hex digits per byte, high nibble first: "0AFF" gives {0x0A, (byte) 0xFF}. An odd length
     * makes charAt(i + 1) throw on the last digit; a non-hex character yields digit -1 and a wrong
     * byte with no error.
     */
    public static byte[] hexStringToByteArray(String hex) {
        int length = hex.length();
        byte[] data = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }
}
