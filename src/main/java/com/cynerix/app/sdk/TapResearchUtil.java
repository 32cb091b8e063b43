package com.cynerix.app.sdk;

import android.app.Activity;
import android.util.Log;

import com.tapresearch.tapsdk.TapResearch;

/**
 * The older home screen's TapResearch start: it hands on to the TapResearch SDK with the
 * library's key and error handling. The user is set per placement, once it is known.
 */
public class TapResearchUtil {
    private TapResearchUtil() {}

    public static void initialize(Activity activity) {
        TapResearch.INSTANCE.initialize(com.belrolio.sdk.TapResearchUtil.createApiKey().apiKey, null, activity,
                rewards -> Log.d("tapresearchkarma", "rewards received"),
                com.belrolio.sdk.TapResearchUtil.createErrorCallback(),
                () -> com.belrolio.sdk.TapResearchUtil.setInited(true),
                payload -> Log.d("tapresearchkarma", "quick question data"),
                null);
    }

    public static void initPlacement(String userId) {
        TapResearch.INSTANCE.setUserIdentifier(userId);
    }
}
