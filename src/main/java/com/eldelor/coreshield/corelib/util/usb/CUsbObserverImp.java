/*
 * Start/stop contract for the battery-broadcast receiver and polling thread reporting USB state.
 */
package com.eldelor.coreshield.corelib.util.usb;

public interface CUsbObserverImp {
	void startObserver();
	/**
	 * The thread implementation cannot be restarted once stopped.
	 */
	void stopObserver();
}
