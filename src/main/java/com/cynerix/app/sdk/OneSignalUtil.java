package com.cynerix.app.sdk;

import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

/**
 * Static helpers for the OneSignal push SDK.
 */
public class OneSignalUtil {
    private OneSignalUtil() {}

    /**
     * The push token OneSignal registered the device with; null while it has none (OneSignal not
     * started, or no token yet), and requests then go without one.
     */
    public static String getGoogleRegId() {
        OSDeviceState deviceState = OneSignal.getDeviceState();
        return deviceState != null ? deviceState.getPushToken() : null;
    }

    /**
     * Ties this device's OneSignal record to the user. OneSignal holds the call until it has
     * started.
     */
    public static void setUserId(String userId) {
        OneSignal.setExternalUserId(userId);
    }
}
