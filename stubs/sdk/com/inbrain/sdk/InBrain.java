// Stand-in for the InBrain SDK (not served by any registry): the native survey list comes back
// empty and a survey start fails as not available, both on the main looper.
package com.inbrain.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inbrain.sdk.callback.GetNativeSurveysCallback;
import com.inbrain.sdk.callback.StartSurveysCallback;

import java.util.ArrayList;

public final class InBrain {
    private static final InBrain INSTANCE = new InBrain();

    private InBrain() {}

    public static InBrain getInstance() {
        return INSTANCE;
    }

    public void setInBrain(Context context, String clientId, String clientSecret, boolean isS2S, String userId) {}

    public void showSurveys(Context context, StartSurveysCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFail("Surveys not available"));
    }

    public void getNativeSurveys(GetNativeSurveysCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.nativeSurveysReceived(new ArrayList<>()));
    }

    public void showNativeSurveyWith(Context context, String surveyId, String searchId, boolean unused,
            StartSurveysCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFail("Survey not available"));
    }
}
