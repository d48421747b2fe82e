package com.eldelor.coreshield.corelib.exposure;

/**
 * Receives the USB state found by the USB observers, with the notice given when detection started.
 */
public interface OnUsbStateListener {
	void onUsbState(boolean a_bEnabled, String a_sNotice);
}
