// Stand-in for the vendor push library's logger (m.client.push.library, served by no registry): writes to the Android log.
package m.client.push.library.common;

import android.util.Log;

public class Logger {
    public static void i(String message) {
        Log.i("PushLibrary", String.valueOf(message));
    }
}
