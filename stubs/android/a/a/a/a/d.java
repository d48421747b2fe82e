// Stand-in for the obfuscated push-registration client (a.a.a.a.d) that GcmService calls; no registry serves it.
package a.a.a.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the registration state in the "gcm" preferences. There is no push service to register
 * with here, so a registration request is only recorded and no registration id ever arrives.
 */
public final class d {
	private d() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gcm", 0);
	}

	/** Checks the device can use push: nothing to check without a push service. */
	public static void a(Context context) {
	}

	/** Records whether the registration id is known to the app's server. */
	public static void a(Context context, boolean registered) {
		prefs(context).edit().putBoolean("onServer", registered).commit();
	}

	/** Checks the manifest: nothing to check without a push service. */
	public static void b(Context context) {
	}

	/** Asks for a registration id for the sender: recorded, never answered. */
	public static void b(Context context, String senderId) {
		prefs(context).edit().putString("senderId", senderId).commit();
	}

	/** The registration id, "" while there is none. */
	public static String h(Context context) {
		return prefs(context).getString("regId", "");
	}

	public static boolean k(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}
}
