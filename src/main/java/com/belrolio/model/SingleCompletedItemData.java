package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

/**
 * One item already completed toward the daily quest goal (shown as its icon and title).
 */
public class SingleCompletedItemData {
    public final String title;
    public final String iconUrl;

    public SingleCompletedItemData(String title, String iconUrl) {
        this.title = title;
        this.iconUrl = iconUrl;
    }

    /**
     * Never returns null: a missing array gives an empty list. Items that fail to parse are
     * skipped.
     */
    public static ArrayList<SingleCompletedItemData> parseList(String key, MyJson.MyJsonObject parentJson) {
        ArrayList<SingleCompletedItemData> returnList = new ArrayList<SingleCompletedItemData>();
        try {
            MyJson.MyJsonArray jsonArray = parentJson.getJsonArrayByKey(key);
            for (int i = 0; i < jsonArray.getLength(); i++) {
                try {
                    MyJson.MyJsonObject jsonObj = jsonArray.getByIndex(i);
                    String title = ParseJsonUtil.extractString("title", jsonObj);
                    String iconUrl = ParseJsonUtil.extractString("icon_url", jsonObj);
                    returnList.add(new SingleCompletedItemData(title, iconUrl));
                } catch (Exception e) {
                    // skip this item
                }
            }
        } catch (Exception e) {
            // leave returnList as is
        }
        return returnList;
    }
}
