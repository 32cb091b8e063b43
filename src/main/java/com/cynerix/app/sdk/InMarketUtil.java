package com.cynerix.app.sdk;

import android.app.Activity;

import com.nortafen.m2m.M2MBeaconMonitor;

/**
 * The older home screen's answer to the location permission prompt: like the library's
 * InMarketUtil, the in-store SDK runs for this user only while location is permitted.
 */
public class InMarketUtil {
    private InMarketUtil() {}

    public static void onPermissionResponse(String userId, int requestCode, String[] permissions,
                                            int[] grantResults, Activity activity) {
        if (com.belrolio.sdk.InMarketUtil.isAppUuidConfigured(activity)) {
            if (com.belrolio.sdk.InMarketUtil.checkIsLocationPermitted(activity) && userId != null) {
                M2MBeaconMonitor.setPublisherUserId(userId);
                M2MBeaconMonitor.startM2MService(com.belrolio.sdk.InMarketUtil.getM2MListener(activity));
            } else {
                M2MBeaconMonitor.stopService(activity);
            }
            com.belrolio.sdk.InMarketUtil.handleLocationPermissionResult(requestCode, grantResults, activity);
        }
    }
}
