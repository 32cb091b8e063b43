package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

/**
 * Bonus page card that opens linkUrl. A null desc hides the description line.
 */
public class AppLinkReminderData {
    public final String linkUrl;
    public final String title;
    public final String desc;
    public final String iconUrl;
    public final String ctaStr;

    public AppLinkReminderData(String linkUrl, String title, String desc, String iconUrl, String ctaStr) {
        this.linkUrl = linkUrl;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.ctaStr = ctaStr;
    }

    /**
     * Returns null if any field extraction throws, and BonusPageData then skips the entry.
     */
    public static AppLinkReminderData parseSingleData(MyJson.MyJsonObject jsonObj) {
        try {
            String linkUrl = ParseJsonUtil.extractString("link_url", jsonObj);
            String title = ParseJsonUtil.extractString("title", jsonObj);
            String desc = ParseJsonUtil.extractString("desc", jsonObj);
            String iconUrl = ParseJsonUtil.extractString("icon_url", jsonObj);
            String ctaStr = ParseJsonUtil.extractString("cta_str", jsonObj);
            return new AppLinkReminderData(linkUrl, title, desc, iconUrl, ctaStr);
        } catch (Exception e) {
            return null;
        }
    }
}
