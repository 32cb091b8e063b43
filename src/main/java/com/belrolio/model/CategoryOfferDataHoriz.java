/*
 * Parses one JSON category object into a fixed description of a horizontally scrolled offer row,
 * which is either promoted or tagged. parseSingleData reads the type string and resolves it
 * through findTypeEnum, then reads the texts, the offer list and the row count and passes them to
 * the constructor. A promoted category never carries a tag id or a display limit: both the parser
 * and the constructor force these to null and -1, so the adapter treats the whole offer list as
 * visible.
 */
package com.belrolio.model;

import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

public class CategoryOfferDataHoriz {

    /**
     * Each constant maps to the string stored under category_type in the JSON.
     */
    public enum TypeEnum {
        OFFER_PROMOTED("type_promoted"),
        OFFER_TAGGED("type_tagged");

        public final String typeStr;

        TypeEnum(String typeStr) {
            this.typeStr = typeStr;
        }

        /**
         * Gives 1 for OFFER_PROMOTED and 2 for OFFER_TAGGED, so reordering the constants changes
         * these numbers.
         */
        public int getLevelNum() {
            return ordinal() + 1;
        }

        /**
         * findTypeEnum searches only this array, so a new constant must be added here too before
         * it can be parsed.
         */
        public static TypeEnum[] allValues () {
            return new TypeEnum[] {OFFER_PROMOTED, OFFER_TAGGED};
        }
    }

    public final TypeEnum categoryTypeEnum;
    public @Nullable final String tagId;
    /**
     * Number of offer cards shown before the chevron slot; it is -1 for promoted categories.
     */
    public final int maxNumShowOffers;
    public final String categoryTitle;
    public final String categorySubtitle;
    public final int maxRowCount;
    public final ArrayList<OfferData> offerDataList;

    public boolean checkIsPromoted() {
        return categoryTypeEnum == TypeEnum.OFFER_PROMOTED;
    }

    /**
     * The tag id and limit arguments are ignored when the type is OFFER_PROMOTED.
     */
    public CategoryOfferDataHoriz(
            TypeEnum categoryTypeEnum, @Nullable String tagId, int maxNumShowOffers,
            String categoryTitle, String categorySubtitle, ArrayList<OfferData> offerDataList,
            int maxRowCount) {
        this.categoryTypeEnum = categoryTypeEnum;
        if (categoryTypeEnum == TypeEnum.OFFER_PROMOTED) {
            this.tagId = null;
            this.maxNumShowOffers = -1;
        } else {
            this.tagId = tagId;
            this.maxNumShowOffers = maxNumShowOffers;
        }
        this.categoryTitle = categoryTitle;
        this.categorySubtitle = categorySubtitle;
        this.offerDataList = offerDataList;
        this.maxRowCount = maxRowCount;
    }

    /**
     * Returns null only for null input; any other string that matches no constant throws a
     * RuntimeException instead.
     */
    public static CategoryOfferDataHoriz.TypeEnum findTypeEnum(String typeStr) {
        if (typeStr == null) {
            return null;
        }

        CategoryOfferDataHoriz.TypeEnum offerTypeEnum = null;
        for (CategoryOfferDataHoriz.TypeEnum statusValue : CategoryOfferDataHoriz.TypeEnum.allValues()) {
            if (statusValue.typeStr.equals(typeStr)) {
                offerTypeEnum = statusValue;
                break;
            }
        }

        if (offerTypeEnum == null) {
            throw new RuntimeException("Unknown state " + typeStr);
        } else {
            return offerTypeEnum;
        }
    }

    public static @Nullable CategoryOfferDataHoriz parseSingleData(
            MyJson.MyJsonObject jsonObject,
            PackageManager pm) {
        String typeStrRaw =  ParseJsonUtil.extractString("category_type", jsonObject);
        CategoryOfferDataHoriz.TypeEnum typeEnum = findTypeEnum(typeStrRaw);
        // Reached only when the category_type string came back null, because an unknown type has
        // already thrown.
        if (typeEnum == null ) {
            return null;
        }

        String tagId;
        int maxNumShowOffers;
        if (typeEnum == TypeEnum.OFFER_PROMOTED) {
            tagId = null;
            maxNumShowOffers = -1;
        } else {
            tagId =  ParseJsonUtil.extractString("tag_id", jsonObject);
            // Defaults to -1 when the key is absent.
            maxNumShowOffers = ParseJsonUtil.extractInt("max_num_show_offers", -1, jsonObject);
        }

        String categoryTitle =  ParseJsonUtil.extractString("category_text_1", jsonObject);
        String categorySubtitle =  ParseJsonUtil.extractString(
                "category_text_2", jsonObject);

        ArrayList<OfferData> offerDataList = OfferData.parseJsonDataList(
                "entry_array", jsonObject, pm);

        // Defaults to three rows; the adapter turns zero or negative values into one.
        int maxRowCount = ParseJsonUtil.extractInt("max_row_count", 3, jsonObject);


        return new CategoryOfferDataHoriz(
                typeEnum, tagId, maxNumShowOffers, categoryTitle, categorySubtitle,
                offerDataList, maxRowCount);
    }


}
