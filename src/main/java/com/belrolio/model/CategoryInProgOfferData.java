package com.belrolio.model;

import android.content.Context;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

/**
 * Home category holding the user's in-progress (clicked) offers.
 */
public class CategoryInProgOfferData {
    public final String categoryTitle;
    public final ArrayList<InProgressOfferData> inProgressOfferDataList;

    public CategoryInProgOfferData(String categoryTitle_, ArrayList<InProgressOfferData> inProgressOfferDataList_) {
        categoryTitle = categoryTitle_;
        inProgressOfferDataList = inProgressOfferDataList_;
    }

    /**
     * A missing entry_array gives an empty list, never null. Offers that fail to parse are
     * dropped by InProgressOfferData.
     */
    public static CategoryInProgOfferData parseSingleData(MyJson.MyJsonObject jsonObj, Context ctx_) {
        String categoryTitle_ = ParseJsonUtil.extractString("category_text_1", jsonObj);
        ArrayList<InProgressOfferData> inProgressOfferDataList_ = new ArrayList<InProgressOfferData>();
        if (jsonObj.getJsonArrayByKey("entry_array") != null) {
            inProgressOfferDataList_ = InProgressOfferData.parseDataList("entry_array", jsonObj, ctx_);
        }
        return new CategoryInProgOfferData(categoryTitle_, inProgressOfferDataList_);
    }
}
