// Stand-in for the vendor push library's checks (m.client.push.library, served by no registry): network state and result broadcasts.
package m.client.push.library.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PushUtils {
    /** True when the device has a connected network. */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True for this app's "ACTION_COMPLETED" result carrying both RESULT and BUNDLE. */
    public static boolean checkValidationOfCompleted(Intent intent, Context context) {
        return intent != null && (context.getPackageName() + ".ACTION_COMPLETED").equals(intent.getAction())
                && intent.getStringExtra("RESULT") != null && intent.getStringExtra("BUNDLE") != null;
    }
}
