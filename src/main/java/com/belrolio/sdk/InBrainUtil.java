package com.belrolio.sdk;

import android.app.Activity;
import android.util.Log;

import com.belrolio.model.UserLibInfo;
import com.inbrain.sdk.InBrain;
import com.inbrain.sdk.callback.StartSurveysCallback;

/**
 * Static helpers for the InBrain survey wall.
 */
public class InBrainUtil {
    private InBrainUtil() { }

    public static final String TAG = InBrainUtil.class.getSimpleName();

    public interface IInBrainResponse {
        /**
         * msg is null when the wall opened, and the reason otherwise.
         */
        void onResponse(String msg);
    }

    /**
     * The wall is opened for the user's client id. isS2S false: rewards are confirmed by the
     * SDK, not by a server callback. Does nothing without a stored user.
     */
    public static void initialize(UserLibInfo userInfo, Activity activity) {
        if (userInfo == null) {
            return;
        }
        InBrain.getInstance().setInBrain(activity, "YOUR_INBRAIN_CLIENT_ID", "YOUR_INBRAIN_CLIENT_SECRET",
                false, userInfo.clientUserId);
    }

    public static void showInBrainWall(final IInBrainResponse response, Activity activity) {
        InBrain.getInstance().showSurveys(activity, new StartSurveysCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "survey wall shown");
                response.onResponse(null);
            }

            @Override
            public void onFail(String message) {
                Log.d(TAG, "survey wall failed: " + message);
                response.onResponse(message);
            }
        });
    }
}
