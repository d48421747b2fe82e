package com.renlavel.android.catchloc.libs;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Asks the enabled providers for fixes and hands each one on as a "LOCATION_UPDATE" broadcast
 * (the fix under LocationManager.KEY_LOCATION_CHANGED) to this app; keeps the newest fix.
 */
class MyLocationUpdater {
	static Location lastLocation = null;
	static LocationListener listener = null;

	/**
	 * The newest fix received, else the newest fix any provider still holds, else null.
	 */
	static Location getLastLocation(Context context) {
		if (lastLocation != null) {
			return lastLocation;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// 위치 권한 없음
		}
		return best;
	}

	/**
	 * @param minDistance least move in metres between two fixes
	 * @param minTime     least time in milliseconds between two fixes
	 */
	static void startLocationUpdates(Context context, int minDistance, long minTime) {
		stopLocationUpdates(context);
		final Context appContext = context.getApplicationContext();
		listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				lastLocation = location;
				Intent intent = new Intent("LOCATION_UPDATE");
				intent.setPackage(appContext.getPackageName());
				intent.putExtra(LocationManager.KEY_LOCATION_CHANGED, location);
				appContext.sendBroadcast(intent);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		LocationManager lm = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : lm.getProviders(true)) {
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					lm.requestLocationUpdates(provider, minTime, minDistance, listener, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			// 위치 권한 없음
		}
	}

	static void stopLocationUpdates(Context context) {
		if (listener != null) {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			lm.removeUpdates(listener);
			listener = null;
		}
	}
}
