package com.eldelor.coreshield.corelib.util;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

/**
 * USB mass storage state, through StorageManager's isUsbMassStorageEnabled(), which only old
 * platforms (SDK 10 and below, where CDControl uses this class) have.
 */
public class CUSBUms {
	private StorageManager m_oStorageManager;
	private Method m_oIsEnabled;

	/**
	 * @throws Exception when the platform has no USB mass storage state
	 */
	public CUSBUms(Context a_oContext) throws Exception {
		m_oStorageManager = (StorageManager)a_oContext.getSystemService(Context.STORAGE_SERVICE);
		m_oIsEnabled = StorageManager.class.getMethod("isUsbMassStorageEnabled");
	}

	public boolean isUsbMassStorageEnabled() {
		try {
			return (Boolean)m_oIsEnabled.invoke(m_oStorageManager);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
