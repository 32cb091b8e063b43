package com.belrolio.util;

import com.belrolio.model.MyJson;

import org.json.simple.JSONObject;

/**
 * Builds the ErrorObject a failed request hands to ErrorDialogUtil. The error body keys are
 * error_msg, error_karma_type and, per karma type, force_update_dialog_data,
 * download_app_dialog_data or disable_optout_dialog_data ({title, msg, btn_str, link_url}). The
 * older API's errMsg and errorKarmaType are read too.
 */
public class ErrorParseUtil {

    public static final String GENERIC_ERROR_MSG = "Something went wrong (C1009)";

    private ErrorParseUtil() {
    }

    /**
     * Texts and link of the dialog a karma error type opens.
     */
    public static class DialogData {
        public final String title;
        public final String msg;
        public final String btnStr;
        public final String linkURL;

        public DialogData(String title, String msg, String btnStr, String linkURL) {
            this.title = title;
            this.msg = msg;
            this.btnStr = btnStr;
            this.linkURL = linkURL;
        }

        /**
         * Null when the key is absent or not an object.
         */
        public static DialogData parseSingleData(String key, JSONObject json) {
            MyJson.MyJsonObject obj = ParseJsonUtil.getMyJsonObject(key, json);
            if (obj.simpleJsonObject == null) {
                return null;
            }
            return new DialogData(ParseJsonUtil.extractString("title", obj),
                    ParseJsonUtil.extractString("msg", obj),
                    ParseJsonUtil.extractString("btn_str", obj),
                    ParseJsonUtil.extractString("link_url", obj));
        }
    }

    /**
     * errorKarmaType is null for a plain error: then a 2xx respCode is shown as a toast and any
     * other as an error dialog with errorMsg. -1 means no response was received.
     */
    public static class ErrorObject {
        public final int respCode;
        public final String errorMsg;
        public final String errorKarmaType;
        public final DialogData forceUpdateDialogData;
        public final DialogData downloadAppDialogData;
        public final DialogData disableOptOutDialogData;

        public ErrorObject(int respCode, String errorMsg, String errorKarmaType, DialogData forceUpdateDialogData,
                           DialogData downloadAppDialogData, DialogData disableOptOutDialogData) {
            this.respCode = respCode;
            this.errorMsg = errorMsg;
            this.errorKarmaType = errorKarmaType;
            this.forceUpdateDialogData = forceUpdateDialogData;
            this.downloadAppDialogData = downloadAppDialogData;
            this.disableOptOutDialogData = disableOptOutDialogData;
        }
    }

    /**
     * For a failure found on the client (no reply, encryption or parse failure). The exception,
     * if any, goes to the crash log with the request's transaction id.
     */
    public static ErrorObject initErrorObject(int respCode, String errorMsg, Exception ex, RequestUtil.PopulateInfo populateInfo) {
        if (ex != null) {
            String reqTransId = populateInfo != null ? populateInfo.getReqTransId() : null;
            CrashLogUtil.logAppend("ErrorParseUtil: " + errorMsg + " (code " + respCode + ", " + reqTransId + ")", ex);
        }
        return new ErrorObject(respCode, messageOrDefault(errorMsg, null), null, null, null, null);
    }

    /**
     * A null json (reply missing or not decryptable) gives defaultMsg with no karma type.
     */
    public static ErrorObject parseErrorData(int respCode, JSONObject json, String defaultMsg, RequestUtil.PopulateInfo populateInfo) {
        String errorMsg = ParseJsonUtil.extractString("error_msg", json);
        if (errorMsg == null) {
            errorMsg = ParseJsonUtil.extractString("errMsg", json);
        }
        String errorKarmaType = ParseJsonUtil.extractString("error_karma_type", json);
        if (errorKarmaType == null) {
            errorKarmaType = ParseJsonUtil.extractString("errorKarmaType", json);
        }
        return new ErrorObject(respCode, messageOrDefault(errorMsg, defaultMsg), errorKarmaType,
                DialogData.parseSingleData("force_update_dialog_data", json),
                DialogData.parseSingleData("download_app_dialog_data", json),
                DialogData.parseSingleData("disable_optout_dialog_data", json));
    }

    public static ErrorObject parseErrorData2(int respCode, MyJson.MyJsonObject json, String defaultMsg, RequestUtil.PopulateInfo populateInfo) {
        return parseErrorData(respCode, json != null ? json.simpleJsonObject : null, defaultMsg, populateInfo);
    }

    public static String messageOrDefault(String errorMsg, String defaultMsg) {
        if (errorMsg != null) {
            return errorMsg;
        }
        return defaultMsg != null ? defaultMsg : GENERIC_ERROR_MSG;
    }
}
