/*
 * Builds a category header from one JSON object and, as a side effect, fills a caller-supplied
 * CategoryParseInfo with the parsed offer entries, the horizontal-offer limit and the category
 * configs. parseSingleData reads the title, subtitle and search bar data first, then writes each
 * of the three parsed pieces into parseInfo. Callers must pass a non-null parseInfo and read it
 * only after the call returns. filteredCount is the only field that changes after construction,
 * set and read through its accessors.
 */
package com.belrolio.model;

import android.content.Context;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

public class CategoryOfferData {
    /**
     * Output holder for parseSingleData; its defaults (empty lists, limit 10) last only until the
     * object is passed to parseSingleData, which overwrites all three fields.
     */
    public static class CategoryParseInfo {
        public ArrayList<HomeData> serverOfferContainerDataList = new ArrayList<HomeData>();
        public ArrayList<CategoryConfig> categoryConfigList = new ArrayList<CategoryConfig>();
        public int maxNumShowHorizontalOffers = 10;
    }

    public final String categoryTitle;
    public final String categorySubtitle;
    public final int maxNumShowOffers;

    public int filteredCount;

    public final SearchBarData searchBarData;

    public CategoryOfferData(String categoryTitle_, String categorySubtitle_,
                             int maxNumShowOffers_, SearchBarData searchBarData_) {
        categoryTitle = categoryTitle_;
        categorySubtitle = categorySubtitle_;
        maxNumShowOffers = maxNumShowOffers_;
        searchBarData = searchBarData_;
    }

    public static CategoryOfferData parseSingleData(
            MyJson.MyJsonObject jsonObj, CategoryParseInfo parseInfo, Context ctx_) {

        ParseJsonUtil.extractString("category_type", jsonObj);
        String categoryTitle_ = ParseJsonUtil.extractString("category_text_1", jsonObj);
        String categorySubtitle_ = ParseJsonUtil.extractString("category_text_2", jsonObj);
        // Falls back to -1 when max_num_show_offers is absent, so a maxNumShowOffers of -1 means
        // the server gave no value.
        int maxNumShowOffers_ = ParseJsonUtil.extractInt("max_num_show_offers", -1, jsonObj);
        MyJson.MyJsonArray entryArrayObj = jsonObj.getJsonArrayByKey("entry_array");
        MyJson.MyJsonObject searchBarDataObj = jsonObj.getJsonObjectByKey("search_bar_data");

        SearchBarData searchBarData_ = SearchBarData.parseSingleData(searchBarDataObj);

        ArrayList<HomeData> serverOfferContainerDataList = new ArrayList<HomeData>();
        // Without an entry_array the list stays the empty one created above, so parseInfo receives
        // an empty list instead of null in that case.
        if (entryArrayObj != null) {
            org.json.simple.JSONArray simpleArray = entryArrayObj.getSimpleJsonArray();
            serverOfferContainerDataList = HomeData.parseJsonDataListLite(simpleArray, ctx_);
        }
        parseInfo.serverOfferContainerDataList = serverOfferContainerDataList;

        int maxNumShowHorizontalOffers = ParseJsonUtil.extractInt("max_num_show_horizontal_offers", 10, jsonObj);
        parseInfo.maxNumShowHorizontalOffers = maxNumShowHorizontalOffers;

        // The same horizontal limit stored in parseInfo is passed on, so the configs and parseInfo
        // agree; an absent key gives 10, matching the holder's default.
        ArrayList<CategoryConfig> categoryConfigList = CategoryConfig.parseCategoryConfig(
                jsonObj, maxNumShowHorizontalOffers);
        parseInfo.categoryConfigList = categoryConfigList;

        return new CategoryOfferData(
                categoryTitle_, categorySubtitle_, maxNumShowOffers_, searchBarData_);
    }

    public int getFilteredCount() {
        return filteredCount;
    }

    public void setFilteredCount(int filteredCount) {
        this.filteredCount = filteredCount;
    }
}
