package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

/**
 * Texts of the survey category's screen-out info dialog.
 */
public class ScreenoutDialogData {
    public final String dialogTitle;
    public final String dialogMsg;

    public ScreenoutDialogData(String dialogTitle, String dialogMsg) {
        this.dialogTitle = dialogTitle;
        this.dialogMsg = dialogMsg;
    }

    /**
     * Reads the object nested under key. Returns null when it is absent or fails to parse, and
     * the category then shows no screen-out info.
     */
    public static ScreenoutDialogData parseSingleData(String key, MyJson.MyJsonObject parentJson) {
        try {
            MyJson.MyJsonObject jsonObj = parentJson.getJsonObjectByKey(key);
            if (jsonObj != null) {
                String dialogTitle = ParseJsonUtil.extractString("dialog_title", jsonObj);
                String dialogMsg = ParseJsonUtil.extractString("dialog_msg", jsonObj);
                return new ScreenoutDialogData(dialogTitle, dialogMsg);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
