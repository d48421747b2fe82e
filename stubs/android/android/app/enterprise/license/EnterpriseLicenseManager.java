// Stand-in for Samsung's enterprise licence client (android.app.enterprise.license.EnterpriseLicenseManager): no licence server can be reached here, so it always refuses.
package android.app.enterprise.license;

import android.content.Context;
import android.content.Intent;

/**
 * activateLicense() answers as the licence server would for a licence it does not accept: its
 * status broadcast to the package carries status "fail" and ERROR_INVALID_LICENSE for an activation.
 */
public class EnterpriseLicenseManager {
	public static final String ACTION_LICENSE_STATUS = "edm.intent.action.license.status";
	public static final String EXTRA_LICENSE_STATUS = "edm.intent.extra.license.status";
	public static final String EXTRA_LICENSE_ERROR_CODE = "edm.intent.extra.license.errorcode";
	public static final String EXTRA_LICENSE_RESULT_TYPE = "edm.intent.extra.license.result_type";
	public static final int ERROR_INVALID_LICENSE = 201;
	public static final int LICENSE_RESULT_TYPE_ACTIVATION = 800;

	private final Context mContext;

	private EnterpriseLicenseManager(Context context) {
		mContext = context;
	}

	public static EnterpriseLicenseManager getInstance(Context context) {
		return new EnterpriseLicenseManager(context);
	}

	public void activateLicense(String licenseKey, String packageName) {
		mContext.sendBroadcast(new Intent(ACTION_LICENSE_STATUS).setPackage(packageName)
				.putExtra(EXTRA_LICENSE_STATUS, "fail")
				.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_INVALID_LICENSE)
				.putExtra(EXTRA_LICENSE_RESULT_TYPE, LICENSE_RESULT_TYPE_ACTIVATION));
	}
}
