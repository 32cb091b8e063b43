package com.cynerix.app.sdk;

import android.app.Activity;
import android.util.Log;

import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.main.PollFish;
import com.pollfish.main.PollFish.ParamsBuilder;

/**
 * Static helpers for the Pollfish survey SDK: its survey panel on the home screen.
 */
public class PollfishUtil {
    private PollfishUtil() {}

    private static final String TAG = PollfishUtil.class.getSimpleName();

    /**
     * Starts Pollfish on the activity for the user (passed on in Pollfish's server callbacks);
     * the panel appears when Pollfish has a survey.
     */
    public static void initialize(String userId, Activity activity) {
        ParamsBuilder params = new ParamsBuilder("YOUR_POLLFISH_API_KEY")
                .requestUUID(userId)
                .pollfishSurveyNotAvailableListener(new PollfishSurveyNotAvailableListener() {
                    @Override
                    public void onPollfishSurveyNotAvailable() {
                        Log.d(TAG, "Pollfish survey not available");
                    }
                })
                .build();
        PollFish.initWith(activity, params);
    }
}
