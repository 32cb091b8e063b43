package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.util.ArrayList;

/**
 * Display template for the native survey cards of one SDK. desc is a format string that gets one
 * number (minutes or time) from each survey. Each card takes a random icon of iconUrlList and the
 * tags of tagDataList.
 */
public class NativeTemplateUIData {
    public final String nativeSdkId;
    public final String title;
    public final String desc;
    public final ArrayList<OfferTagData> tagDataList;
    public final ArrayList<String> iconUrlList;

    public NativeTemplateUIData(String nativeSdkId, String title, String desc,
                                ArrayList<OfferTagData> tagDataList, ArrayList<String> iconUrlList) {
        this.nativeSdkId = nativeSdkId;
        this.title = title;
        this.desc = desc;
        this.tagDataList = tagDataList;
        this.iconUrlList = iconUrlList;
    }

    /**
     * Reads the template nested under key. Returns null when it is absent or fails to parse.
     */
    public static NativeTemplateUIData parseSingleData(String key, MyJson.MyJsonObject parentJson) {
        try {
            MyJson.MyJsonObject jsonObj = parentJson.getJsonObjectByKey(key);
            if (jsonObj != null) {
                String nativeSdkId = ParseJsonUtil.extractString("native_sdk_id", jsonObj);
                String title = ParseJsonUtil.extractString("title", jsonObj);
                String desc = ParseJsonUtil.extractString("desc", jsonObj);
                ArrayList<OfferTagData> tagDataList = OfferTagData.parseDataList("tag_data_array", jsonObj);
                ArrayList<String> iconUrlList = ParseJsonUtil.extractStringArray("icon_url_list", jsonObj);
                return new NativeTemplateUIData(nativeSdkId, title, desc, tagDataList, iconUrlList);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
