package com.belrolio.model;

import android.content.Context;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

/**
 * Home category holding a horizontal row of articles.
 */
public class CategoryArticleData {
    public final String categoryTitle;
    public final ArrayList<ArticleData> articleDataList;

    public CategoryArticleData(String categoryTitle_, ArrayList<ArticleData> articleDataList_) {
        categoryTitle = categoryTitle_;
        articleDataList = articleDataList_;
    }

    /**
     * A missing entry_array gives an empty article list, never null.
     */
    public static CategoryArticleData parseSingleData(MyJson.MyJsonObject jsonObj, Context ctx_) {
        String categoryTitle_ = ParseJsonUtil.extractString("category_text_1", jsonObj);
        ArrayList<ArticleData> articleDataList_ = ArticleData.parseDataList("entry_array", jsonObj);
        return new CategoryArticleData(categoryTitle_, articleDataList_);
    }
}
