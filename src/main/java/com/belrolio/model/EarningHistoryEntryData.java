package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * One earnings history row. All text arrives preformatted; isPositive picks the color of
 * pointsStr, and a null desc hides the subtitle.
 */
public class EarningHistoryEntryData {
    public final String pointsStr;
    public final boolean isPositive;
    public final String title;
    public final String desc;
    public final String feedIconURL;
    public final String dateTxt;

    public EarningHistoryEntryData(String pointsStr, boolean isPositive, String title, String desc,
                                   String feedIconURL, String dateTxt) {
        this.pointsStr = pointsStr;
        this.isPositive = isPositive;
        this.title = title;
        this.desc = desc;
        this.feedIconURL = feedIconURL;
        this.dateTxt = dateTxt;
    }

    /**
     * Never returns null: a missing array gives an empty list, which shows the empty state.
     * Entries that fail to parse are skipped.
     */
    public static ArrayList<EarningHistoryEntryData> parseDataList(String key, JSONObject json) {
        ArrayList<EarningHistoryEntryData> dataList = new ArrayList<EarningHistoryEntryData>();
        try {
            JSONArray jsonArray = (JSONArray) json.get(key);
            for (int i = 0; i < jsonArray.size(); i++) {
                try {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    String pointsStr = ParseJsonUtil.extractString("points_str", item);
                    boolean isPositive = ParseJsonUtil.extractBoolean("is_positive", false, item);
                    String title = ParseJsonUtil.extractString("title", item);
                    String desc = ParseJsonUtil.extractString("desc", item);
                    String feedIconURL = ParseJsonUtil.extractString("feed_icon_url", item);
                    String dateTxt = ParseJsonUtil.extractString("date_txt", item);
                    dataList.add(new EarningHistoryEntryData(pointsStr, isPositive, title, desc, feedIconURL, dateTxt));
                } catch (Exception e) {
                    // skip this entry
                }
            }
        } catch (Exception e) {
            // leave dataList as is
        }
        return dataList;
    }
}
