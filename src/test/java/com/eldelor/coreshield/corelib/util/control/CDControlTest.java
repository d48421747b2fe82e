/*
 * Checks that CDControl's SSID detection reports the connected Wi-Fi name without surrounding
 * quotes. It also checks that detection keeps reporting after the network changes on a device
 * without a Bluetooth adapter. Reports reach the test through a blocking queue because the
 * listener is called off the test thread. poll with a 5 s limit returns null on timeout, which
 * fails the equality check instead of hanging.
 */
package com.eldelor.coreshield.corelib.util.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CDControlTest {

    @Test
    public void ssidDetectReportsTheConnectedSsidWithoutQuotes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // ArrayBlockingQueue.add throws IllegalStateException past 10 entries, which limits how
        // many reports a test can collect.
        BlockingQueue<String> ssids = new ArrayBlockingQueue<>(10);

        CDControl control = new CDControl(app);
        control.startSSIDDetect(ssids::add);
        assertEquals("Office", ssids.poll(5, TimeUnit.SECONDS));
        // Stops the polling so it does not keep running into later tests.
        control.stopSSIDDetect();
    }

    @Test
    public void ssidDetectKeepsPollingOnADeviceWithoutBluetooth() throws Exception {
        // Marks Bluetooth as unsupported before the control is built, so getDefaultAdapter returns
        // null.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        shadowOf(wifi).setConnectionInfo(info);
        BlockingQueue<String> ssids = new ArrayBlockingQueue<>(10);

        CDControl control = new CDControl(app);
        control.startSSIDDetect(ssids::add);
        assertEquals("Office", ssids.poll(5, TimeUnit.SECONDS));
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("Home");
        // Switching the connection to Home must produce a second report, which shows that polling
        // went on after the first one.
        shadowOf(wifi).setConnectionInfo(home);
        assertEquals("Home", ssids.poll(5, TimeUnit.SECONDS));
        control.stopSSIDDetect();
    }
}
