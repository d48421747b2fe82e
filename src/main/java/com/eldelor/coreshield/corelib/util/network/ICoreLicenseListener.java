/*
 * Callback through which CoreLicenseCheck reports its final E_ code.
 */
package com.eldelor.coreshield.corelib.util.network;

public interface ICoreLicenseListener {
	public void onLicenseCheckResult(int a_nErrCode);
}
