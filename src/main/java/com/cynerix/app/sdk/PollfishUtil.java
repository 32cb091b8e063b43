// Stand-in for the older home screen's Pollfish survey SDK wrapper: the SDK can't be had, so
// starting it does nothing and no survey panel appears.
package com.cynerix.app.sdk;

import android.app.Activity;

public class PollfishUtil {
    private PollfishUtil() {}

    public static void initialize(String userId, Activity activity) {
    }
}
