/*
 * Callback contract for BLE events: app registration success or failure, connection with
 * characteristics found, disconnection of a device, and scan results.
 */
package com.renlavel.android.catchloc.libs;

import android.bluetooth.BluetoothDevice;

interface BluetoothGattCallbackInterface {
    void onAppRegisteredInvokedWithFailure();

    void onAppRegisteredInvokedWithSuccess();

    void onConnectAndFoundCharacteristics();

    void onConnectionStateChangeInvokedBecauseOfDisconnection(BluetoothDevice bluetoothDevice);

    void onScanResultInvoked(BluetoothDevice bluetoothDevice);
}
