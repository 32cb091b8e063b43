// Stand-in for the Firebase Performance URLConnection wrapper (firebase-perf's dependencies
// conflict with the build's): returns the connection as it is, measuring nothing.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {}

    public static Object instrument(Object connection) {
        return connection;
    }
}
