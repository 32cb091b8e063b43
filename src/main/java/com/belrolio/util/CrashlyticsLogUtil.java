package com.belrolio.util;

import android.content.Context;

import com.belrolio.localcache.LibSharedPrefJson;
import com.belrolio.model.UserLibInfo;

public class CrashlyticsLogUtil {

    private CrashlyticsLogUtil() {}

    /**
     * Who hit the problem, for log lines: "UserId: 42 | ClientUserId: abc | Registered: true", or
     * "UserId: unknown" with no cached user.
     */
    public static String getUserInfoForLogging(Context context) {
        try {
            UserLibInfo u = LibSharedPrefJson.getUserInfo(context);
            if (u != null) {
                return "UserId: " + u.userId + " | ClientUserId: " + u.clientUserId + " | Registered: " + u.isRegistered;
            }
        } catch (Exception e) {
        }
        return "UserId: unknown";
    }
}
