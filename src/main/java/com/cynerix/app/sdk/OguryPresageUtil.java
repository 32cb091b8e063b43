package com.cynerix.app.sdk;

import android.app.Activity;

import io.presage.Presage;
import io.presage.common.AdConfig;
import io.presage.interstitial.optinvideo.PresageOptinVideo;
import io.presage.interstitial.optinvideo.PresageOptinVideoCallback;

/**
 * Static helpers for the Ogury Presage ad SDK: the user's opt-in (rewarded) video.
 */
public class OguryPresageUtil {
    public interface IOguryPresageResponse {
        void onAdNotAvailable();
    }

    private OguryPresageUtil() {}

    /**
     * Starts Presage and loads an opt-in video for the user; the listener hears when no ad is
     * available.
     */
    public static void initialize(final IOguryPresageResponse listener, String userId, Activity activity) {
        Presage.getInstance().start("YOUR_OGURY_API_KEY", activity.getApplicationContext());
        PresageOptinVideo optinVideo = new PresageOptinVideo(activity, new AdConfig("YOUR_OGURY_AD_UNIT_ID"));
        optinVideo.setUserId(userId);
        optinVideo.setOptinVideoCallback(new PresageOptinVideoCallback() {
            @Override
            public void onAdNotAvailable() {
                listener.onAdNotAvailable();
            }
        });
        optinVideo.load();
    }
}
