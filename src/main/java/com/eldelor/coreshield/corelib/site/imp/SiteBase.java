package com.eldelor.coreshield.corelib.site.imp;

import android.content.Context;

import com.eldelor.coreshield.corelib.util.crypto.CryptoBase;

/**
 * A server the library talks to: its address, its secure channel and the cipher of its messages.
 */
public abstract class SiteBase {
	protected Context m_oContext;

	public SiteBase(Context context) {
		m_oContext = context;
	}

	public abstract String getAddress();

	public abstract String getSecChannelUrl();

	public abstract CryptoBase getCryptoBase();
}
