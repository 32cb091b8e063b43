/*
 * Groups display data for one video SDK item: its state, failure popup text and icon type, title,
 * description, thumbnail, and background and stroke colors as ints. Every field is set once in the
 * constructor, and only desc is non-final and can be changed later.
 */
package com.cynerix.app.model;

public class VideoSdkEntry {
    public final String videoSdkId;
    public final String sdkState;
    public final String failPopupMsg;
    public final String failPopupIconType;
    public final String title;
    public String desc;
    public final String thumb;
    public final int bgColor;
    public final int strokeColor;

    public VideoSdkEntry(String videoSdkId, String sdkState, String failPopupMsg, String failPopupIconType, String title,
                         String desc, String thumb, int bgColor, int strokeColor) {
        this.videoSdkId = videoSdkId;
        this.sdkState = sdkState;
        this.failPopupMsg = failPopupMsg;
        this.failPopupIconType = failPopupIconType;
        this.title = title;
        this.desc = desc;
        this.thumb = thumb;
        this.bgColor = bgColor;
        this.strokeColor = strokeColor;
    }
}
