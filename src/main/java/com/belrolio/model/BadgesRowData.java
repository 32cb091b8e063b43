package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * One row of the profile badge grid: a title, a subtitle and its badges (the grid expects four
 * per row).
 */
public class BadgesRowData {
    public final String titleMsg;
    public final String subtitleMsg;
    public final ArrayList<BadgeData> badgeDataList;

    public BadgesRowData(String titleMsg, String subtitleMsg, ArrayList<BadgeData> badgeDataList) {
        this.titleMsg = titleMsg;
        this.subtitleMsg = subtitleMsg;
        this.badgeDataList = badgeDataList;
    }

    /**
     * The badge in column colIdx. Throws IndexOutOfBoundsException past the row's badges.
     */
    public BadgeData getBadgeData(int colIdx) {
        return badgeDataList.get(colIdx);
    }

    /**
     * Never returns null: a null array gives an empty list. Rows that fail to parse are skipped.
     */
    public static ArrayList<BadgesRowData> parseDataList(JSONArray jsonArray) {
        ArrayList<BadgesRowData> dataList = new ArrayList<BadgesRowData>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                try {
                    MyJson.MyJsonObject rowJson = new MyJson.MyJsonObject((JSONObject) jsonArray.get(i));
                    String titleMsg = ParseJsonUtil.extractString("title_msg", rowJson);
                    String subtitleMsg = ParseJsonUtil.extractString("subtitle_msg", rowJson);
                    ArrayList<BadgeData> badgeDataList = BadgeData.parseDataList("badge_data_array", rowJson);
                    dataList.add(new BadgesRowData(titleMsg, subtitleMsg, badgeDataList));
                } catch (Exception e) {
                    // skip this row
                }
            }
        }
        return dataList;
    }
}
