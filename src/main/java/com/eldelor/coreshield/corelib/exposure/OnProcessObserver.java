package com.eldelor.coreshield.corelib.exposure;

/**
 * Receives foreground changes from CProcessObserver.
 */
public interface OnProcessObserver {
	void onWebSiteChange(String a_sAddress);

	void onApplicationChange(String a_sPackageName);
}
