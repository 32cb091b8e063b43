package com.belrolio.util;

import android.app.Activity;

import com.belrolio.model.UserLibInfo;
import com.belrolio.model.VideoPriority;
import com.belrolio.sdk.AppLovinUtil;
import com.belrolio.sdk.UnityAdsUtil;

import java.util.ArrayList;

/**
 * Picks and plays a rewarded video from the video SDKs, in the priority order the server sends.
 */
public class VideoUtil {
    private VideoUtil() { }

    /**
     * Returns the first entry whose SDK has a video loaded right now, or null when none has. For
     * example with [Unity, AppLovin] and only AppLovin loaded, the AppLovin entry is returned.
     */
    public static VideoPriority findClientVideoIsReady(ArrayList<VideoPriority> videoPriorities) {
        if (videoPriorities == null) {
            return null;
        }

        for (int i = 0; i < videoPriorities.size(); i++) {
            VideoPriority videoPriority = videoPriorities.get(i);
            if (videoPriority != null && checkIsVideoReady(videoPriority.videoTypeEnum)) {
                return videoPriority;
            }
        }
        return null;
    }

    public static boolean checkIsVideoReady(VideoPriority.VideoType videoType) {
        if (videoType == VideoPriority.VideoType.APPLOVIN_VIDEO) {
            return AppLovinUtil.checkIsVideoReady();
        } else if (videoType == VideoPriority.VideoType.UNITY_ADS_VIDEO) {
            return UnityAdsUtil.checkIsVideoReady();
        }
        return false;
    }

    /**
     * Each SDK handles a video that is not ready itself: AppLovin shows its not-ready toast and
     * Unity Ads shows nothing.
     */
    public static void tryShowSpecificSdkVideo(UserLibInfo userInfo, VideoPriority.VideoType videoType, Activity activity) {
        if (videoType == VideoPriority.VideoType.APPLOVIN_VIDEO) {
            AppLovinUtil.tryShowVideo(activity);
        } else if (videoType == VideoPriority.VideoType.UNITY_ADS_VIDEO) {
            UnityAdsUtil.tryShowVideo(userInfo, activity);
        }
    }
}
