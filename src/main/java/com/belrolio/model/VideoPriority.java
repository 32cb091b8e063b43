/*
 * Turns a JSON array of video entries into an ordered list of VideoPriority values, each naming
 * one VideoType. parseVideoPriorities walks the array and fromJsonObject reads each entry's
 * video_sdk_id. findVideoType then maps that text to a constant or throws, which drops the entry.
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class VideoPriority {

    public final VideoType videoTypeEnum;
    public VideoPriority(VideoType videoTypeEnum){
        this.videoTypeEnum = videoTypeEnum;
    }

    public static VideoPriority fromJsonObject(JSONObject item){
        if (item!=null) {
            try {
                String pType = ParseJsonUtil.extractString("video_sdk_id", item);
                VideoType videoTypeEnum = VideoPriority.findVideoType(pType);

                return new VideoPriority(videoTypeEnum);
            } catch (Exception e){
                return null;
            }
        }else{
            return null;
        }
    }

    /**
     * Compares videoSdkStr with equals across all constants; a null or unmatched string, e.g.
     * "videosdk_other", leaves the result null and throws a RuntimeException.
     */
    public static VideoType findVideoType(String rawVideoType){
        VideoType videoTypeEnum = null;
        for (VideoType _videoTypeEnum:VideoType.values()){
            if (_videoTypeEnum.videoSdkStr.equals(rawVideoType)){
                videoTypeEnum = _videoTypeEnum;
                break;
            }
        }

        if (videoTypeEnum==null){
            throw new RuntimeException("Unknown video type "+rawVideoType);
        }

        return videoTypeEnum;
    }

    public enum VideoType{
        APPLOVIN_VIDEO("videosdk_applovin"),UNITY_ADS_VIDEO("videosdk_unity_ads"),;
        public final String videoSdkStr;
        VideoType(String videoSdkStr){
            this.videoSdkStr = videoSdkStr;
        }

        /**
         * Builds a fresh array holding both constants in declaration order, the same content as
         * values().
         */
        public static VideoType[] allTypes() {
            return new VideoType[]{APPLOVIN_VIDEO,UNITY_ADS_VIDEO};
        }
    }

    public static ArrayList<VideoPriority> parseVideoPriorities(JSONArray videoPriorityRawJsonArr) {
        ArrayList<VideoPriority> videoPriorities = new ArrayList<>();

        try {
            // Input order is kept and unknown entries are skipped. A non-object element throws
            // ClassCastException, which ends the loop and keeps only the entries before it. A null
            // array gives an empty list.
            for (int i = 0; i < videoPriorityRawJsonArr.size(); i += 1) {
                JSONObject item = (JSONObject) videoPriorityRawJsonArr.get(i);
                VideoPriority vp = fromJsonObject(item);
                if (vp!=null) {
                    videoPriorities.add(vp);
                }
            }
        } catch (Exception e) {
        }

        return videoPriorities;
    }
}
