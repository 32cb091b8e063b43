/*
 * Parses a promoted-offer category from JSON into an immutable holder of title, subtitle, offer
 * list and row limit, returning null unless category_type is type_promoted. The offers come from
 * OfferData.parseJsonDataList, which receives the PackageManager passed in.
 */
package com.belrolio.model;

import android.content.pm.PackageManager;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

public class CategoryPromotedOfferData {
    public final String categoryTitle;
    public final String categorySubtitle;

    public final ArrayList<OfferData> offerDataList;

    public final int maxRowCount;

    public CategoryPromotedOfferData(String categoryTitle_, String categorySubtitle_,
                                     ArrayList<OfferData> offerDataList_, int maxRowCount_) {
        categoryTitle = categoryTitle_;
        categorySubtitle = categorySubtitle_;
        offerDataList = offerDataList_;
        maxRowCount = maxRowCount_;
    }

    public static CategoryPromotedOfferData parseSingleData(MyJson.MyJsonObject jsonObj, PackageManager pm) {

        String categoryType = ParseJsonUtil.extractString(
                "category_type", jsonObj);
        // Calling equals on the constant means a missing category_type (null) takes the null
        // branch instead of throwing.
        if ("type_promoted".equals(categoryType)) {
            String categoryTitle = ParseJsonUtil.extractString(
                    "category_text_1", jsonObj);
            String categorySubtitle = ParseJsonUtil.extractString(
                    "category_text_2", jsonObj);
            ArrayList<OfferData> offerDataList = OfferData.parseJsonDataList("entry_array", jsonObj,pm);
            // The row limit defaults to 3 when max_row_count is absent.
            int maxRowCount = ParseJsonUtil.extractInt("max_row_count", 3, jsonObj);

            return new CategoryPromotedOfferData(categoryTitle, categorySubtitle, offerDataList, maxRowCount);

        } else {
            return null;
        }
    }

    /**
     * Returns true for every instance of this class.
     */
    public boolean checkIsPromoted() {
        return true;
    }
}
