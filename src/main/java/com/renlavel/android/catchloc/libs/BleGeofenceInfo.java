package com.renlavel.android.catchloc.libs;

/**
 * Region record. Flags start false, numbers 0, and strings empty.
 */
class BleGeofenceInfo {
    int regionId = 0;
    int latitudeE6 = 0;
    int longitudeE6 = 0;
    int radius = 0;
    String name = "";
    int type = 0;
    String address = "";
    String memo = "";
    boolean isActive = false;
    boolean isEntered = false;
    boolean isExited = false;
    long lastUpdateDate = 0;

    BleGeofenceInfo() {
    }
}
