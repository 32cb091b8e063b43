// Stand-in for the older home screen's Peanut Labs survey SDK wrapper: the SDK can't be had, so
// starting it does nothing.
package com.cynerix.app.sdk;

import android.app.Activity;

public class PeanutLabUtil {
    private PeanutLabUtil() {}

    public static void initialize(String userId, Activity activity) {
    }
}
