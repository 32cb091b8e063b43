package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

/**
 * Texts of the dialog shown once per survey wall before its first open, telling the user to
 * disregard screen-outs.
 */
public class DisregardDialogData {
    public final String dialogTitle;
    public final String dialogMsg;

    public DisregardDialogData(String dialogTitle, String dialogMsg) {
        this.dialogTitle = dialogTitle;
        this.dialogMsg = dialogMsg;
    }

    /**
     * Reads the object nested under key. Returns null when it is absent or fails to parse, and
     * then no dialog is shown.
     */
    public static DisregardDialogData parseSingleData(String key, MyJson.MyJsonObject parentJson) {
        try {
            MyJson.MyJsonObject jsonObj = parentJson.getJsonObjectByKey(key);
            if (jsonObj != null) {
                String dialogTitle = ParseJsonUtil.extractString("dialog_title", jsonObj);
                String dialogMsg = ParseJsonUtil.extractString("dialog_msg", jsonObj);
                return new DisregardDialogData(dialogTitle, dialogMsg);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
