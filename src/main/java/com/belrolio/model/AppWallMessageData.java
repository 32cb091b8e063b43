package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

/**
 * Dismissable message card on the home list. msgId keys the stored "message enabled" flag, so a
 * dismissed message stays hidden.
 */
public class AppWallMessageData {
    public final String msgId;
    public final String title;
    public final String desc;

    public AppWallMessageData(String msgId, String title, String desc) {
        this.msgId = msgId;
        this.title = title;
        this.desc = desc;
    }

    /**
     * Returns null if any field extraction throws, and HomeData then skips the entry.
     */
    public static AppWallMessageData parseSingleData(MyJson.MyJsonObject jsonObj) {
        try {
            String msgId = ParseJsonUtil.extractString("msg_id", jsonObj);
            String title = ParseJsonUtil.extractString("title", jsonObj);
            String desc = ParseJsonUtil.extractString("desc", jsonObj);
            return new AppWallMessageData(msgId, title, desc);
        } catch (Exception e) {
            return null;
        }
    }
}
