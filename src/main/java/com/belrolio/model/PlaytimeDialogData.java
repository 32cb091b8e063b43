package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

/**
 * Texts of a dialog with a title, a message and a checkbox line (playtime intro, and the fyber
 * dialog of GeneralTypeCoreData).
 */
public class PlaytimeDialogData {
    public final String dialogTitle;
    public final String dialogMsg;
    public final String dialogCheckBoxMsg;

    public PlaytimeDialogData(String dialogTitle, String dialogMsg, String dialogCheckBoxMsg) {
        this.dialogTitle = dialogTitle;
        this.dialogMsg = dialogMsg;
        this.dialogCheckBoxMsg = dialogCheckBoxMsg;
    }

    /**
     * Reads the object nested under key. Returns null when it is absent or fails to parse, and
     * callers then skip the dialog.
     */
    public static PlaytimeDialogData parseSingleData(String key, MyJson.MyJsonObject parentJson) {
        try {
            MyJson.MyJsonObject jsonObj = parentJson.getJsonObjectByKey(key);
            if (jsonObj != null) {
                String dialogTitle = ParseJsonUtil.extractString("dialog_title", jsonObj);
                String dialogMsg = ParseJsonUtil.extractString("dialog_msg", jsonObj);
                String dialogCheckBoxMsg = ParseJsonUtil.extractString("dialog_check_box_msg", jsonObj);
                return new PlaytimeDialogData(dialogTitle, dialogMsg, dialogCheckBoxMsg);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
