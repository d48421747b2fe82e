/*
 * Plain holder for one BLE device: name, type, MAC, serial, UUID, signal and coordinates.
 */
package com.renlavel.android.catchloc.libs;

class BleDeviceInfo {
    float accuracy;
    String deviceName;
    String deviceType;
    String macAddress;
    double latitude = 0.0d;
    double longitude = 0.0d;
    String description;
    String serialNumber;
    String uuid;
    int rssi = 0;

    BleDeviceInfo() {
    }
}
