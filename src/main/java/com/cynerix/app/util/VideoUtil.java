package com.cynerix.app.util;

import com.cynerix.app.model.VideoPriority;
import com.cynerix.app.sdk.AppLovinUtil;

import java.util.ArrayList;

/**
 * The older home screen's rewarded videos: which video SDK, in the server's priority order, has a
 * video loaded on this device.
 */
public class VideoUtil {
    private VideoUtil() {
    }

    public interface IVideoFinishedResponse {
        void postVideoFinishedLogic();
    }

    /**
     * The SDK whose video is ready; videoSdkId is null when none is.
     */
    public static class VideoInfo {
        public final String videoSdkId;

        public VideoInfo(String videoSdkId) {
            this.videoSdkId = videoSdkId;
        }
    }

    /**
     * The older app plays AppLovin's videos only ("videosdk_applovin"); any other id is never
     * ready here.
     */
    public static VideoInfo findClientVideoIsReady(ArrayList<VideoPriority> videoPriorities) {
        if (videoPriorities != null) {
            for (VideoPriority videoPriority : videoPriorities) {
                if (videoPriority != null && "videosdk_applovin".equals(videoPriority.videoSdkId)
                        && AppLovinUtil.checkIsReady()) {
                    return new VideoInfo(videoPriority.videoSdkId);
                }
            }
        }
        return new VideoInfo(null);
    }
}
