package com.belrolio.sdk;

import android.os.Build;

import com.nortafen.m2mss.utils.Permissions;

/**
 * Request-code checks for the location prompts of the in-store (InMarket) SDK.
 */
public class InMarketLibUtil {
    private InMarketLibUtil() { }

    /**
     * The SDK asks for location with Permissions.REQUEST_CODE (130), and so does the background
     * location prompt of MyLocationUtil.
     */
    public static boolean checkIsBeaconReqCode(int requestCode) {
        return requestCode == Permissions.REQUEST_CODE;
    }

    /**
     * After a location answer to the SDK's prompt, the user is asked for one more step: from
     * Android 10 "allow all the time" is a separate choice on the settings page.
     */
    public static boolean checkShowOneMoreStep(int requestCode) {
        return checkIsBeaconReqCode(requestCode) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
