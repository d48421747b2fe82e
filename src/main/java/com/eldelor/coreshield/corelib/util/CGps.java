/*
 * getLocations registers one listener on each location provider that is enabled. The first fix
 * unregisters it, fills a CGpsData and resolves an address before the callback. isGpsOn and
 * isNetworkOn read provider state from LocationManager, and goGpsSetting opens the system location
 * settings so the user can turn providers on. Updates run on the main looper, so the Geocoder
 * lookup in getAddress also runs on the main thread.
 */
package com.eldelor.coreshield.corelib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.eldelor.coreshield.corelib.exposure.CGpsData;
import com.eldelor.coreshield.corelib.exposure.OnGpsResultListener;

import java.util.List;

/**
 * Location provider state, one location with its address, and the location settings screen.
 */
public class CGps {
	private Context m_oContext;
	private LocationManager m_oLocationManager;

	public CGps(Context a_oContext) {
		m_oContext = a_oContext;
		m_oLocationManager = (LocationManager)a_oContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean isGpsOn() {
		return m_oLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkOn() {
		return m_oLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Listens on the GPS and network providers that are on, and hands the first location either
	 * finds to a_oListener on the main thread; then stops listening. Nothing is delivered while both
	 * providers are off or location permission is missing.
	 */
	public void getLocations(final OnGpsResultListener a_oListener) {
		LocationListener oLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location a_oLocation) {
				// The same listener object was passed to both providers, so this one call stops
				// updates from both.
				m_oLocationManager.removeUpdates(this);
				CGpsData oGpsData = new CGpsData();
				oGpsData.m_sType = a_oLocation.getProvider();
				oGpsData.m_dLatitude = a_oLocation.getLatitude();
				oGpsData.m_dLongitude = a_oLocation.getLongitude();
				// getAddress blocks on the geocoder before the listener is called, so the callback
				// waits for the lookup.
				oGpsData.m_sAddress = getAddress(a_oLocation);
				a_oListener.onGpsResult(oGpsData);
			}

			@Override
			public void onStatusChanged(String a_sProvider, int a_nStatus, Bundle a_oExtras) {
			}

			@Override
			public void onProviderEnabled(String a_sProvider) {
			}

			@Override
			public void onProviderDisabled(String a_sProvider) {
			}
		};
		try {
			if (isGpsOn()) {
				// A minimum time of 0 and a distance of 0 ask for updates as soon as possible.
				// Passing the main looper lets getLocations be called from a thread that has no
				// looper.
				m_oLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, oLocationListener, Looper.getMainLooper());
			}
			// The two checks are separate: with both providers on, the listener is registered
			// twice and the first fix from either wins.
			if (isNetworkOn()) {
				m_oLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, oLocationListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			// The request throws SecurityException without location permission; it is only logged,
			// and no callback will ever come.
			CLog.i("no location permission");
		}
	}

	public void goGpsSetting() {
		Intent oIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// A service or application context must start the settings screen in a new task, or
		// startActivity throws.
		if (!(m_oContext instanceof Activity)) {
			oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		m_oContext.startActivity(oIntent);
	}

	private String getAddress(Location a_oLocation) {
		try {
			// At most one address is requested, and only its first line is kept.
			List<Address> oList = new Geocoder(m_oContext).getFromLocation(a_oLocation.getLatitude(), a_oLocation.getLongitude(), 1);
			if (oList != null && oList.size() > 0) {
				return oList.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result is an empty string rather than null when the geocoder fails or finds nothing,
		// so m_sAddress is never null.
		return "";
	}
}
