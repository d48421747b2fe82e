// Stand-in for Firebase Performance's URL-connection wrapper (telemetry service, not served in a linkable form): hands back the connection unchanged.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
