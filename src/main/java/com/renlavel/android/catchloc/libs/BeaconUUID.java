/*
 * Holds a beacon UUID, a name prefix and a UUID name, with defaults.
 */
package com.renlavel.android.catchloc.libs;

class BeaconUUID {
    String defaultUuid = "7FE50C68-6698-4406-A533-0964848892A3";
    String namePrefix = "CXB";
    String uuidName = "";

    BeaconUUID() {
    }
}
