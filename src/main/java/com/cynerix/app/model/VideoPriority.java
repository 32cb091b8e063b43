/*
 * Holds one videoSdkId, fixed when constructed.
 */
package com.cynerix.app.model;

public class VideoPriority {
    public final String videoSdkId;

    public VideoPriority(String videoSdkId) {
        this.videoSdkId = videoSdkId;
    }
}
