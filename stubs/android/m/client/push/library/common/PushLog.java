// Stand-in for the vendor push library's tagged log (m.client.push.library, served by no registry): writes to the Android log.
package m.client.push.library.common;

import android.util.Log;

public class PushLog {
    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
