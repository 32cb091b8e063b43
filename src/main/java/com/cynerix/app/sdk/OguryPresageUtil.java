// Stand-in for the older home screen's Ogury Presage ad SDK wrapper: the SDK can't be had, so no
// ad ever loads, and the listener hears at once that none is available.
package com.cynerix.app.sdk;

import android.app.Activity;

public class OguryPresageUtil {
    public interface IOguryPresageResponse {
        void onAdNotAvailable();
    }

    private OguryPresageUtil() {}

    public static void initialize(IOguryPresageResponse listener, String userId, Activity activity) {
        listener.onAdNotAvailable();
    }
}
