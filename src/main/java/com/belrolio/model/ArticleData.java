package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

/**
 * One article card of the home article row; a tap opens linkUrl.
 */
public class ArticleData {
    public final String imgUrl;
    public final String title;
    public final String desc;
    public final String linkUrl;

    public ArticleData(String imgUrl, String title, String desc, String linkUrl) {
        this.imgUrl = imgUrl;
        this.title = title;
        this.desc = desc;
        this.linkUrl = linkUrl;
    }

    /**
     * Never returns null. A missing array gives an empty list, and entries that fail to parse
     * are skipped.
     */
    public static ArrayList<ArticleData> parseDataList(String key, MyJson.MyJsonObject jsonObj) {
        ArrayList<ArticleData> dataList = new ArrayList<ArticleData>();
        try {
            MyJson.MyJsonArray jsonArray = jsonObj.getJsonArrayByKey(key);
            for (int i = 0; i < jsonArray.getLength(); i++) {
                ArticleData data = parseSingleData(jsonArray.getByIndex(i));
                if (data != null) {
                    dataList.add(data);
                }
            }
        } catch (Exception e) {
            // leave dataList as is
        }
        return dataList;
    }

    public static ArticleData parseSingleData(MyJson.MyJsonObject jsonObj) {
        try {
            String imgUrl = ParseJsonUtil.extractString("img_url", jsonObj);
            String title = ParseJsonUtil.extractString("title", jsonObj);
            String desc = ParseJsonUtil.extractString("desc", jsonObj);
            String linkUrl = ParseJsonUtil.extractString("link_url", jsonObj);
            return new ArticleData(imgUrl, title, desc, linkUrl);
        } catch (Exception e) {
            return null;
        }
    }
}
