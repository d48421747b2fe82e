/*
 * Runs the same scan flow as BleDeviceScanner through the older BluetoothAdapter.startLeScan and
 * stopLeScan calls, available from API 18, and passes each result to
 * ManageBeaconService.onScanResult. startScan resets the receive counters, turns the adapter on if
 * asked and waits 5 s, and starts only when beacon UUIDs are listed; restartScan force-stops and
 * starts again 500 ms later. Context and adapter are static and shared, but the callback belongs
 * to each instance, so stopScan stops only scans started by the same instance.
 */
package com.renlavel.android.catchloc.libs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;

public class BleDeviceScannerApi18 {
    static Context context = null;
    static BluetoothAdapter bluetoothAdapter = null;
    static final int stopDelayMs = 500;
    static final int scanDelayMs = 5000;

    BleDeviceScannerApi18(Context context) {
        BleDeviceScannerApi18.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns true if a scan starts or is scheduled, or the adapter is on with no UUIDs listed;
     * false without BLE or an adapter, or with the adapter off and enableBluetooth false.
     */
    boolean startScan(boolean enableBluetooth) {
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
        if (enableBluetooth && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
            // Give the adapter time to come up before scanning.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Read once the delay ends, so settings changed while waiting apply.
                    ArrayList<BeaconUUID> list = Common.SERVER_SETTINGS.beaconUuids;
                    if (list != null && list.size() > 0) {
                        BleDeviceScannerApi18.bluetoothAdapter.startLeScan(BleDeviceScannerApi18.this.leScanCallback);
                        ManageBeaconService.startCycle(BleDeviceScannerApi18.context);
                    }
                }
            }, scanDelayMs);
            return true;
        }
        if (bluetoothAdapter.isEnabled()) {
            ArrayList<BeaconUUID> list = Common.SERVER_SETTINGS.beaconUuids;
            if (list != null && list.size() > 0) {
                bluetoothAdapter.startLeScan(this.leScanCallback);
                ManageBeaconService.startCycle(context);
            }
            return true;
        }
        return false;
    }

    void restartScan(boolean enableBluetooth) {
        if (!CommonUtil.isBleAvailable(context)) {
            return;
        }
        stopScan(true);
        // new Handler() needs a Looper on the calling thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleDeviceScannerApi18.this.startScan(enableBluetooth);
            }
        }, stopDelayMs);
    }

    /**
     * force stops it outright. Otherwise it stops only with no geofence loaded and the adapter on.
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
            bluetoothAdapter.stopLeScan(this.leScanCallback);
        }
    }

    /**
     * A single final callback, so stopLeScan gets the same object startLeScan was given, which
     * Android needs to stop that scan.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
            // The record bytes are passed on raw, as in BleDeviceScanner.
            ManageBeaconService.onScanResult(bluetoothDevice, rssi, scanRecord);
        }
    };
}
