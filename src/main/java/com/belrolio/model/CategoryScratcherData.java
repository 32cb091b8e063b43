package com.belrolio.model;

import android.content.Context;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

/**
 * Bonus page category holding the user's unrevealed scratchers. The list is edited in place when
 * a scratcher is revealed.
 */
public class CategoryScratcherData {
    public final String categoryTitle;
    public final ArrayList<ScratcherData> scratcherDataList;

    public CategoryScratcherData(String categoryTitle_, ArrayList<ScratcherData> scratcherDataList_) {
        categoryTitle = categoryTitle_;
        scratcherDataList = scratcherDataList_;
    }

    /**
     * A missing entry_array gives an empty list, never null.
     */
    public static CategoryScratcherData parseSingleData(MyJson.MyJsonObject jsonObj, Context ctx_) {
        String categoryTitle_ = ParseJsonUtil.extractString("category_text_1", jsonObj);
        ArrayList<ScratcherData> scratcherDataList_ = ScratcherData.parseScratcherList("entry_array", jsonObj);
        return new CategoryScratcherData(categoryTitle_, scratcherDataList_);
    }
}
