// Stand-in for the InBrain SDK (not served by any registry): the native survey list is the surveys
// handed to it in NATIVE_SURVEYS (none unless a test or run adds them); a listed native survey
// starts, the wall and any other survey fail as not available; callbacks run on the main looper.
package com.inbrain.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inbrain.sdk.callback.GetNativeSurveysCallback;
import com.inbrain.sdk.callback.StartSurveysCallback;
import com.inbrain.sdk.model.Survey;

import java.util.ArrayList;
import java.util.List;

public final class InBrain {
    private static final InBrain INSTANCE = new InBrain();
    /** The native surveys the SDK has for the user. */
    public static final List<Survey> NATIVE_SURVEYS = new ArrayList<>();

    private InBrain() {}

    public static InBrain getInstance() {
        return INSTANCE;
    }

    public void setInBrain(Context context, String clientId, String clientSecret, boolean isS2S, String userId) {}

    public void showSurveys(Context context, StartSurveysCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onFail("Surveys not available"));
    }

    public void getNativeSurveys(GetNativeSurveysCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.nativeSurveysReceived(new ArrayList<>(NATIVE_SURVEYS)));
    }

    public void showNativeSurveyWith(Context context, String surveyId, String searchId, boolean unused,
            StartSurveysCallback callback) {
        boolean listed = NATIVE_SURVEYS.stream().anyMatch(s -> s.id.equals(surveyId));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listed) {
                callback.onSuccess();
            } else {
                callback.onFail("Survey not available");
            }
        });
    }
}
