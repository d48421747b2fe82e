package com.eldelor.coreshield.corelib.exposure;

/**
 * Receives the SSID of the connected Wi-Fi network each time it changes.
 */
public interface OnWiFiSSIDListener {
	void onConnectSSID(String a_sSSID);
}
