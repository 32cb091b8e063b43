// Stand-in for the TapResearch SDK (not served by any registry): init reports ready, no
// placement has content; a placement lists the surveys handed to it in SURVEYS (none unless a
// test or run adds them), a listed survey shows, anything else reports an error; callbacks run on
// the main looper. Nothing credits points.
package com.tapresearch.tapsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapresearch.tapsdk.callback.TRContentCallback;
import com.tapresearch.tapsdk.callback.TRErrorCallback;
import com.tapresearch.tapsdk.callback.TRQQDataCallback;
import com.tapresearch.tapsdk.callback.TRRewardCallback;
import com.tapresearch.tapsdk.callback.TRSdkReadyCallback;
import com.tapresearch.tapsdk.models.TRError;
import com.tapresearch.tapsdk.models.TRSurvey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TapResearch {
    public static final TapResearch INSTANCE = new TapResearch();
    /** The native surveys the SDK has for the user. */
    public static final List<TRSurvey> SURVEYS = new ArrayList<>();

    private TapResearch() {}

    public void initialize(String apiToken, String userIdentifier, Activity activity,
            TRRewardCallback rewardCallback, TRErrorCallback errorCallback, TRSdkReadyCallback readyCallback,
            TRQQDataCallback qqDataCallback, HashMap<String, Object> userAttributes) {
        new Handler(Looper.getMainLooper()).post(() -> readyCallback.onTapResearchSdkReady());
    }

    public void setUserIdentifier(String userIdentifier) {}

    public boolean canShowContentForPlacement(String placementId, TRErrorCallback errorCallback) {
        return false;
    }

    public void showContentForPlacement(String placementId, Context context,
            TRContentCallback contentCallback, HashMap<String, Object> customParameters,
            TRErrorCallback errorCallback) {
        new Handler(Looper.getMainLooper()).post(() ->
                errorCallback.onTapResearchDidError(new TRError("No content for " + placementId)));
    }

    public List<TRSurvey> getSurveysForPlacement(String placementId, TRErrorCallback errorCallback) {
        return new ArrayList<>(SURVEYS);
    }

    public void showSurveyForPlacement(String placementId, String surveyId,
            HashMap<String, Object> customParameters, TRContentCallback contentCallback,
            TRErrorCallback errorCallback) {
        boolean listed = SURVEYS.stream().anyMatch(s -> s.getSurveyId().equals(surveyId));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listed) {
                contentCallback.onTapResearchContentShown(placementId);
            } else {
                errorCallback.onTapResearchDidError(new TRError("No survey " + surveyId));
            }
        });
    }
}
