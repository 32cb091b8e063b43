// Stand-in for the older sign-in and home screens' OneSignal push SDK wrapper: the SDK can't be
// had, so there is no push registration id (requests then go without one) and no user tag.
package com.cynerix.app.sdk;

public class OneSignalUtil {
    private OneSignalUtil() {}

    public static String getGoogleRegId() {
        return null;
    }

    public static void setUserId(String userId) {
    }
}
