package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

/**
 * One badge. A non-null achievedDateMsg means the user has the badge. A negative
 * progressBarScaleVal means the badge shows no progress bar; otherwise it is the filled fraction.
 */
public class BadgeData {
    public final String badgeId;
    public final String titleStr;
    public final String descStr;
    public final String iconURL;
    public final String pointsDisplay;
    public final String achievedDateMsg;
    public final double progressBarScaleVal;

    public BadgeData(String badgeId, String titleStr, String descStr, String iconURL,
                     String pointsDisplay, String achievedDateMsg, double progressBarScaleVal) {
        this.badgeId = badgeId;
        this.titleStr = titleStr;
        this.descStr = descStr;
        this.iconURL = iconURL;
        this.pointsDisplay = pointsDisplay;
        this.achievedDateMsg = achievedDateMsg;
        this.progressBarScaleVal = progressBarScaleVal;
    }

    /**
     * Never returns null. A missing array gives an empty list, and badges that fail to parse are
     * skipped.
     */
    public static ArrayList<BadgeData> parseDataList(String key, MyJson.MyJsonObject parentJson) {
        ArrayList<BadgeData> dataList = new ArrayList<BadgeData>();
        try {
            MyJson.MyJsonArray jsonArray = parentJson.getJsonArrayByKey(key);
            for (int i = 0; i < jsonArray.getLength(); i++) {
                BadgeData data = parseSingleData(jsonArray.getByIndex(i));
                if (data != null) {
                    dataList.add(data);
                }
            }
        } catch (Exception e) {
            // leave dataList as is
        }
        return dataList;
    }

    /**
     * Reads the badge object nested under key. Returns null when it is absent or fails to parse.
     */
    public static BadgeData parseSingleData(String key, MyJson.MyJsonObject parentJson) {
        try {
            MyJson.MyJsonObject jsonObj = parentJson.getJsonObjectByKey(key);
            if (jsonObj != null) {
                return parseSingleData(jsonObj);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static BadgeData parseSingleData(MyJson.MyJsonObject jsonObj) {
        try {
            String badgeId = ParseJsonUtil.extractString("badge_id", jsonObj);
            String titleStr = ParseJsonUtil.extractString("title", jsonObj);
            String descStr = ParseJsonUtil.extractString("desc", jsonObj);
            String iconURL = ParseJsonUtil.extractString("icon_url", jsonObj);
            String pointsDisplay = ParseJsonUtil.extractString("points_display", jsonObj);
            // null while the badge is not achieved
            String achievedDateMsg = ParseJsonUtil.extractString("achieved_date_msg", jsonObj);
            // -1 (no progress bar) when absent
            double progressBarScaleVal = ParseJsonUtil.extractDouble("progress_bar_scale_val", -1.0, jsonObj.simpleJsonObject);
            return new BadgeData(badgeId, titleStr, descStr, iconURL, pointsDisplay, achievedDateMsg, progressBarScaleVal);
        } catch (Exception e) {
            return null;
        }
    }
}
