package com.eldelor.coreshield.corelib.util.usb;

import android.content.Context;

import com.eldelor.coreshield.corelib.exposure.OnUsbStateListener;
import com.eldelor.coreshield.corelib.util.CUSBUms;

public class CUsbUmsThread extends Thread implements CUsbObserverImp {
	private CUSBUms mCusbUms;
	// Cleared from the caller's thread and read by the polling loop.
	private volatile boolean mIsRun;
	private OnUsbStateListener mListener;
	private final int DELAY_TIME = 2000;
	private String mUsbNotice;

	public CUsbUmsThread(Context context, OnUsbStateListener onUsbStateListener, String usbNotice) {
		mListener = onUsbStateListener;
		mUsbNotice = usbNotice;
		mIsRun = false;
		try {
			// On failure mCusbUms stays null and run() exits without polling.
			mCusbUms = new CUSBUms(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startObserver() {
		// A Thread can start only once; a second start throws IllegalThreadStateException.
		// The flag is set before the thread runs, so a stopObserver that comes first is kept.
		if (mCusbUms != null)
			mIsRun = true;
		start();
	}

	@Override
	public void stopObserver() {
		// The loop sees this only after its current sleep, up to DELAY_TIME (2000 ms) later.
		mIsRun = false;
	}

	public void run() {
		super.run();
		while (mIsRun) {
			try {
				// Reports again on every 2 s poll while mass storage stays enabled.
				if (mCusbUms.isUsbMassStorageEnabled()) {
					if (mListener != null) {
						mListener.onUsbState(mCusbUms.isUsbMassStorageEnabled(), mUsbNotice);
					}
				}
				sleep(DELAY_TIME);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
