// Stand-in for Firebase Performance's URLConnection wrapper (used by the in-store scan SDK's image
// manager): hands the connection back unchanged, without timing it.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }
}
