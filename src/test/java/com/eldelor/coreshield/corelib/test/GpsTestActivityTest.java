/*
 * Sets the location permission and provider states before creating GpsTestActivity. It then checks
 * the status text, the location shown after a simulated GPS reading, and the settings intent the
 * activity starts.
 */
package com.eldelor.coreshield.corelib.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.mivanex.gift.m.R;

@RunWith(RobolectricTestRunner.class)
public class GpsTestActivityTest {

    @Test
    public void showsProviderStateTheFoundLocationAndOpensSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // These are set before setup(), so they are in place when the activity is created and
        // writes its status.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        GpsTestActivity activity = Robolectric.buildActivity(GpsTestActivity.class).setup().get();
        assertEquals("bIsGps = true\nbNetworkOn = false",
                ((TextView) activity.findViewById(R.id.aboutSpecial3)).getText().toString());

        // Pressed before the location is simulated, so a listener this press registers receives
        // it.
        activity.findViewById(com.snaptag.R.id.accelerate).performClick();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.5);
        location.setLongitude(127.0);
        shadowOf(lm).simulateLocation(location);
        // Runs the callbacks posted to the main looper so the text is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String result = ((TextView) activity.findViewById(R.id.aboutSpecialContainer)).getText().toString();
        // startsWith is used because more lines follow, and the text is passed as the message so a
        // failure prints it.
        assertTrue(result, result.startsWith("m_sType = gps\nm_dLatitude = 37.5\nm_dLongitude = 127.0"));

        activity.findViewById(com.snaptag.R.id.accessibility_action_clickable_span).performClick();
        // The started intent is read from the shadow rather than launched.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
