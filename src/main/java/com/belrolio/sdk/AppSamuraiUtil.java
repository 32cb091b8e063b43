/*
 * Records whether this network can be used: initialize sets configured true only when both the
 * user info and a stored Google advertising id are present.
 */
package com.belrolio.sdk;

import android.app.Activity;
import android.content.Context;

import com.belrolio.localcache.LibSharedPrefString;
import com.belrolio.model.UserLibInfo;

public class AppSamuraiUtil {

    /**
     * Stays false until initialize runs, and each later call overwrites it.
     */
    public static boolean configured = false;

    public static void initialize(UserLibInfo userInfo, Context appContext) {

        String googleAdvId = LibSharedPrefString
                .getPrefString(LibSharedPrefString.StringKey.CURRENT_GOOGLE_ADVID, appContext);

        if (userInfo != null && googleAdvId != null) {
            configured = true;
        } else {
            configured = false;
        }
    }

    public static void showAppSamuraiAppsPrize(UserLibInfo userInfo, Activity activity) {
    }
}
