package com.belrolio.model;

import android.content.pm.PackageManager;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

/**
 * Horizontal section of offers sharing one tag, either sent by the server (category_type
 * "type_tagged") or built on the client from a CategoryConfig. numTaggedOffers is the count of
 * all offers with the tag, which can be more than offerDataList holds. Past maxNumShowOffers the
 * row ends with a chevron.
 */
public class CategoryTaggedOfferDataHoriz {
    public final String tagId;
    public final int maxNumShowOffers;
    public final int numTaggedOffers;
    public final String categoryTitle;
    public final String categorySubtitle;
    public final ArrayList<OfferData> offerDataList;
    public final int maxRowCount;

    public CategoryTaggedOfferDataHoriz(String tagId, int maxNumShowOffers, int numTaggedOffers,
                                        String categoryTitle, String categorySubtitle,
                                        ArrayList<OfferData> offerDataList, int maxRowCount) {
        this.tagId = tagId;
        this.maxNumShowOffers = maxNumShowOffers;
        this.numTaggedOffers = numTaggedOffers;
        this.categoryTitle = categoryTitle;
        this.categorySubtitle = categorySubtitle;
        this.offerDataList = offerDataList;
        this.maxRowCount = maxRowCount;
    }

    /**
     * Returns null unless category_type is exactly "type_tagged". maxNumShowOffers falls back to
     * -1, num_tagged_offers to the number of offers read, and maxRowCount to 3.
     */
    public static CategoryTaggedOfferDataHoriz parseSingleData(MyJson.MyJsonObject jsonObj, PackageManager pm) {
        String categoryType = ParseJsonUtil.extractString("category_type", jsonObj);
        if ("type_tagged".equals(categoryType)) {
            String tagId = ParseJsonUtil.extractString("tag_id", jsonObj);
            int maxNumShowOffers = ParseJsonUtil.extractInt("max_num_show_offers", -1, jsonObj);
            String categoryTitle = ParseJsonUtil.extractString("category_text_1", jsonObj);
            String categorySubtitle = ParseJsonUtil.extractString("category_text_2", jsonObj);
            ArrayList<OfferData> offerDataList = OfferData.parseJsonDataList("entry_array", jsonObj, pm);
            int numTaggedOffers = ParseJsonUtil.extractInt("num_tagged_offers", offerDataList.size(), jsonObj);
            int maxRowCount = ParseJsonUtil.extractInt("max_row_count", 3, jsonObj);

            return new CategoryTaggedOfferDataHoriz(tagId, maxNumShowOffers, numTaggedOffers,
                    categoryTitle, categorySubtitle, offerDataList, maxRowCount);
        } else {
            return null;
        }
    }
}
