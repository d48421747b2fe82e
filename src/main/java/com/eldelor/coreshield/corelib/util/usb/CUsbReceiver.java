package com.eldelor.coreshield.corelib.util.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.eldelor.coreshield.corelib.exposure.OnUsbStateListener;

public class CUsbReceiver extends BroadcastReceiver implements
		CUsbObserverImp {	
	private Context mContext;
	private OnUsbStateListener mListener;
	private String mUsbNotice;

	public CUsbReceiver(Context context, OnUsbStateListener onUsbStateListener, String usbNotice) {	
		mContext = context;
		mListener = onUsbStateListener;
		mUsbNotice = usbNotice;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// -1 is returned when the extra is absent, so it never matches.
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		// AC, wireless or unplugged states are ignored, so the listener only ever receives true.
		if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
			if (mListener != null) {
				mListener.onUsbState(true, mUsbNotice);
			}
		}
	}

	@Override
	public void startObserver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so the current state arrives right after registering.
		mContext.registerReceiver(this, filter);
	}

	@Override
	public void stopObserver() {
		// Call only after startObserver; unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		mContext.unregisterReceiver(this);
	}
}
