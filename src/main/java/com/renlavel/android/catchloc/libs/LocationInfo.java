package com.renlavel.android.catchloc.libs;

/**
 * One location fix as the server reports it.
 */
class LocationInfo {
    String provider = "";
    float accuracy = 0.0f;
    double latitude = 0.0d;
    double longitude = 0.0d;
    long regDate = 0;
}
