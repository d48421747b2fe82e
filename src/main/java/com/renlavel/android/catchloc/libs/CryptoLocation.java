/*
 * Package-private holder for a latitude, a longitude and a timestamp, all starting at zero.
 */
package com.renlavel.android.catchloc.libs;

class CryptoLocation {

	CryptoLocation() {}

	double latitude = 0.0;
	double longitude = 0.0;
	long timestamp = 0;
}
