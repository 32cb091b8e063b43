package com.belrolio.model;

import android.content.Context;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

/**
 * Home category holding a horizontal row of badges.
 */
public class CategoryBadgeData {
    public final String categoryTitle;
    public final ArrayList<BadgeData> badgeDataList;

    public CategoryBadgeData(String categoryTitle_, ArrayList<BadgeData> badgeDataList_) {
        categoryTitle = categoryTitle_;
        badgeDataList = badgeDataList_;
    }

    /**
     * A missing entry_array gives an empty badge list, never null.
     */
    public static CategoryBadgeData parseSingleData(MyJson.MyJsonObject jsonObj, Context ctx_) {
        String categoryTitle_ = ParseJsonUtil.extractString("category_text_1", jsonObj);
        ArrayList<BadgeData> badgeDataList_ = BadgeData.parseDataList("entry_array", jsonObj);
        return new CategoryBadgeData(categoryTitle_, badgeDataList_);
    }
}
