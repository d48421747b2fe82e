// Stand-in for the maker's wizsign cookie store (com.eldelor.wizsign.others.CookieManager; the SDK is served by no registry).
package com.eldelor.wizsign.others;

/** Holds the session cookie the secure-channel server set (SecChannelWeb.openSession). */
public class CookieManager {
	private static final CookieManager s_oInstance = new CookieManager();

	private volatile String m_sCookie;

	public static CookieManager getInstance() {
		return s_oInstance;
	}

	public String getCookie() {
		return m_sCookie;
	}

	public void setCookie(String a_sCookie) {
		m_sCookie = a_sCookie;
	}
}
