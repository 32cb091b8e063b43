package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

/**
 * Home card telling the user that a new app version is out; a tap opens linkUrl.
 */
public class AppUpdateReminderData {
    public final String title;
    public final String desc;
    public final String linkUrl;

    public AppUpdateReminderData(String title, String desc, String linkUrl) {
        this.title = title;
        this.desc = desc;
        this.linkUrl = linkUrl;
    }

    /**
     * Returns null if any field extraction throws, and HomeData then skips the entry.
     */
    public static AppUpdateReminderData parseSingleData(MyJson.MyJsonObject jsonObj) {
        try {
            String title = ParseJsonUtil.extractString("title", jsonObj);
            String desc = ParseJsonUtil.extractString("desc", jsonObj);
            String linkUrl = ParseJsonUtil.extractString("link_url", jsonObj);
            return new AppUpdateReminderData(title, desc, linkUrl);
        } catch (Exception e) {
            return null;
        }
    }
}
