package com.eldelor.coreshield.corelib.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * What kind of device this is, read once when constructed.
 */
public class CAuthInfo {
	private int m_nDeviceType;

	public CAuthInfo(Context a_oContext) {
		TelephonyManager oTm = (TelephonyManager)a_oContext.getSystemService(Context.TELEPHONY_SERVICE);
		if (oTm == null || oTm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			m_nDeviceType = 2;
		} else {
			m_nDeviceType = 1;
		}
		CLog.i("m_nDeviceType = " + m_nDeviceType);
	}

	/**
	 * @return 1 for a phone (it has a mobile network besides Wi-Fi), 2 for a device without
	 *         telephony, whose only network is Wi-Fi
	 */
	public int getDeviceType() {
		return m_nDeviceType;
	}
}
