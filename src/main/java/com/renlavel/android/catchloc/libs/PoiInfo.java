/*
 * Package-private record of one place: index, name, address, phone and coordinates, defaulting
 * empty.
 */
package com.renlavel.android.catchloc.libs;

class PoiInfo {
    int poiIndex = 0;
    String name = "";
    String address = "";
    String phone = "";
    double latitude = 0.0;
    double longitude = 0.0;
}
