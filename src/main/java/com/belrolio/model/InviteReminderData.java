package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

/**
 * Bonus page card inviting the user to refer friends; a tap opens the invite screen.
 */
public class InviteReminderData {
    public final String title;
    public final String ctaStr;

    public InviteReminderData(String title, String ctaStr) {
        this.title = title;
        this.ctaStr = ctaStr;
    }

    /**
     * Returns null if any field extraction throws, and BonusPageData then skips the entry.
     */
    public static InviteReminderData parseSingleData(MyJson.MyJsonObject jsonObj) {
        try {
            String title = ParseJsonUtil.extractString("title", jsonObj);
            String ctaStr = ParseJsonUtil.extractString("cta_str", jsonObj);
            return new InviteReminderData(title, ctaStr);
        } catch (Exception e) {
            return null;
        }
    }
}
