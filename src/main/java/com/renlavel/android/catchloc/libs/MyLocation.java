/*
 * Static helper around LocationManager whose state is shared process-wide. requestUpdates
 * registers one broadcast PendingIntent aimed at MyLocationReceiver, either for GPS plus network
 * or for network only. stopUpdates removes that same registration. getBestLocation and
 * getCurrentLocation answer from cached or last-known fixes. The mode stored by requestUpdates
 * decides the criteria getBestLocation builds next. requestUpdates also clears lastLocation, so
 * getCurrentLocation falls back to last-known fixes.
 */
package com.renlavel.android.catchloc.libs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

class MyLocation {
    static String providerType;
    static LocationManager locationManager;
    static Criteria criteria;
    static PendingIntent pendingIntent;
    static SharedPreferences preferences;
    /**
     * Written only by requestUpdates and read by getBestLocation: 0, 1, or any other value for the
     * low-power case.
     */
    static int locationMode = 0;
    /**
     * getCurrentLocation prefers this fix when set; within this class it is only ever reset to
     * null.
     */
    static Location lastLocation = null;
    static LatLng lastLatLng = null;

    static Location getBestLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Mode 0 asks for coarse accuracy at medium power, mode 1 for fine accuracy at high power,
        // any other mode for coarse accuracy at low power.
        if (locationMode == 0) {
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        } else if (locationMode == 1) {
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
        } else {
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
        }

        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);

        // With enabledOnly true the result is null when no matching provider is enabled, and the
        // network provider name is used instead.
        String provider = locationManager.getBestProvider(criteria, true);
        if (provider == null) {
            provider = "network";
        }

        Location locationGps = null;
        Location locationNetwork = null;

        // The first fix comes from whichever provider getBestProvider picked, which may itself be
        // the network provider; the second always comes from the network provider.
        locationGps = locationManager.getLastKnownLocation(provider);
        locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // If one fix is missing the other is returned, and if both are missing the result is null.
        if (locationGps == null || locationNetwork == null) {
            return locationNetwork != null ? locationNetwork : locationGps;
        }
        // The newer fix by getTime wins, e.g. 1000 against 2500 returns the network fix; on equal
        // times the chosen provider's fix is returned.
        if (locationGps.getTime() < locationNetwork.getTime()) {
            return locationNetwork;
        } else {
            return locationGps;
        }
    }

    static void requestUpdates(Context context, int mode) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Created once and cached. The action and request code 1 are rebuilt identically in
        // stopUpdates so removeUpdates matches this registration. FLAG_MUTABLE lets the system
        // attach the location extra, and the stopped-packages flag lets the broadcast reach a
        // stopped app.
        if (pendingIntent == null) {
            Intent intent = new Intent(context, MyLocationReceiver.class);
            intent.setAction("LOCATION_UPDATE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

        // Dropping the cache makes getCurrentLocation use last-known fixes until lastLocation is
        // assigned again.
        lastLocation = null;

        locationMode = mode;

        if (mode == 0) {
            providerType = "NETWORK";
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
        } else if (mode == 1) {
            providerType = "GPS";

            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(true);

            // Mode 1 requests GPS every 1000 ms and network every 6000 ms, both with no minimum
            // distance. It records the request time under LAST_GPS_REQUEST_TIME with commit, which
            // writes synchronously, then returns before the network-only request below.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.0f, pendingIntent);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 6000, 0.0f, pendingIntent);

            Date now = new Date();
            preferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("LAST_GPS_REQUEST_TIME", now.getTime());
            editor.commit();
            return;
        } else {
            providerType = "";
            criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
        }

        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);

        // Other modes ask the network provider alone, with 0 ms and 0 m, so every fix it reports
        // is delivered.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, pendingIntent);
    }

    static Location getCurrentLocation(Context context) {
        Location location = null;
        if (lastLocation == null) {
            location = getBestLocation(context);
        } else {
            location = lastLocation;
        }
        return location;
    }

    /**
     * May run when the statics are empty, e.g. in a fresh process. Rebuilding an intent with the
     * same action, component and request code yields a PendingIntent equal to the registered one,
     * so removeUpdates still cancels every provider request made with it.
     */
    static void stopUpdates(Context context) {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        if (pendingIntent == null) {
            Intent intent = new Intent(context, MyLocationReceiver.class);
            intent.setAction("LOCATION_UPDATE");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

        locationManager.removeUpdates(pendingIntent);
    }
}
