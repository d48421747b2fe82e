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
    // The BLE link the region belongs to (linkSn and linkType key it as "linkSn_linkType"), its
    // notices and the window and place shown with them.
    int geofenceSn = 0;
    int partnerSn = 0;
    int groupSn = 0;
    int linkSn = 0;
    String linkType = "";
    int status = 0;
    String linkName = "";
    String linkDesc = "";
    boolean notifyEnter = false;
    boolean notifyExit = false;
    boolean enabled = false;
    long expireDate = 0;
    boolean showName = false;
    int startTime = 0;
    int endTime = 0;
    String latitude = "";
    String longitude = "";

    BleGeofenceInfo() {
    }
}
