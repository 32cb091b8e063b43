package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

/**
 * One client-side offer category: offers carrying tagId are shown in a horizontal section named
 * displayName, at most maxHorizontalOffers of them.
 */
public class CategoryConfig {
    public final String tagId;
    public final String displayName;
    public final int maxHorizontalOffers;

    public CategoryConfig(String tagId, String displayName, int maxHorizontalOffers) {
        this.tagId = tagId;
        this.displayName = displayName;
        this.maxHorizontalOffers = maxHorizontalOffers;
    }

    /**
     * Reads category_config_array of the category offer object. Every config gets
     * maxHorizontalOffers. Never returns null: a missing array gives an empty list, which keeps
     * the flat offer layout. Entries that fail to parse are skipped.
     */
    public static ArrayList<CategoryConfig> parseCategoryConfig(MyJson.MyJsonObject categoryJson, int maxHorizontalOffers) {
        ArrayList<CategoryConfig> configList = new ArrayList<CategoryConfig>();
        try {
            MyJson.MyJsonArray jsonArray = categoryJson.getJsonArrayByKey("category_config_array");
            for (int i = 0; i < jsonArray.getLength(); i++) {
                try {
                    MyJson.MyJsonObject jsonObj = jsonArray.getByIndex(i);
                    String tagId = ParseJsonUtil.extractString("tag_id", jsonObj);
                    String displayName = ParseJsonUtil.extractString("display_name", jsonObj);
                    configList.add(new CategoryConfig(tagId, displayName, maxHorizontalOffers));
                } catch (Exception e) {
                    // skip this entry
                }
            }
        } catch (Exception e) {
            // leave configList as is
        }
        return configList;
    }
}
