package com.cynerix.app.sdk;

import android.app.Activity;

import theoremreach.com.theoremreach.TheoremReach;

/**
 * The older home screen's TheoremReach start: it hands on to the TheoremReach SDK with the
 * library's key and listeners. The user key joins the id and the advertising id with "_x_", as
 * the library does.
 */
public class TheoremReachUtil {
    private TheoremReachUtil() {}

    public static void initialize(String userId, String advId, Activity activity) {
        TheoremReach.initWithApiKeyAndUserIdAndActivityContext(
                com.belrolio.sdk.TheoremReachUtil.createApiKey().apiKey, userId + "_x_" + advId, activity);
        TheoremReach.getInstance().setTheoremReachSurveyAvailableListener(com.belrolio.sdk.TheoremReachUtil.createSurveyAvailableListener());
        TheoremReach.getInstance().setTheoremReachRewardListener(com.belrolio.sdk.TheoremReachUtil.createRewardListener());
    }
}
