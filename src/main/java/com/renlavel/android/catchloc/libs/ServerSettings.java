package com.renlavel.android.catchloc.libs;

import java.util.ArrayList;

/**
 * Settings the server hands out (ApiComm.loadServerSettings): the beacon UUIDs the scanners filter
 * on and the least gap in milliseconds between two SOS notices of one beacon.
 */
class ServerSettings {
    ArrayList<BeaconUUID> beaconUuids = new ArrayList<BeaconUUID>();
    long sosInterval = 60000;
}
