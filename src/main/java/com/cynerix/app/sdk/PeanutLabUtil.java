package com.cynerix.app.sdk;

import android.app.Activity;

import com.peanutlabs.plsdk.PeanutLabsManager;

/**
 * Static helpers for the Peanut Labs survey SDK.
 */
public class PeanutLabUtil {
    private PeanutLabUtil() {}

    /** The publisher id of the app at Peanut Labs (placeholder). */
    private static final int PEANUT_LABS_APP_ID = 0;

    /**
     * Sets Peanut Labs up for this app and the user.
     */
    public static void initialize(String userId, Activity activity) {
        PeanutLabsManager manager = PeanutLabsManager.getInstance();
        manager.setApplicationId(PEANUT_LABS_APP_ID);
        manager.setApplicationKey("YOUR_PEANUT_LABS_APP_KEY");
        manager.setEndUserId(userId);
    }
}
