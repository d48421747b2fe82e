package com.eldelor.coreshield.corelib.exposure;

/**
 * Receives the location found by CGps.getLocations.
 */
public interface OnGpsResultListener {
	void onGpsResult(CGpsData a_oGpsData);
}
