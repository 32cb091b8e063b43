// Stand-in for the Pollfish survey SDK (not served by any registry): init finds no survey and
// tells the not-available listener so on the main looper; no survey panel ever appears.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;

public final class PollFish {
    private PollFish() {}

    public static void initWith(Activity activity, ParamsBuilder paramsBuilder) {
        PollfishSurveyNotAvailableListener listener = paramsBuilder.surveyNotAvailableListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onPollfishSurveyNotAvailable);
        }
    }

    public static class ParamsBuilder {
        private PollfishSurveyNotAvailableListener surveyNotAvailableListener;

        public ParamsBuilder(String apiKey) {}

        public ParamsBuilder requestUUID(String requestUUID) {
            return this;
        }

        public ParamsBuilder pollfishSurveyNotAvailableListener(PollfishSurveyNotAvailableListener listener) {
            this.surveyNotAvailableListener = listener;
            return this;
        }

        public ParamsBuilder build() {
            return this;
        }
    }
}
