/*
 * Holds the texts and links for a consent dialog, read from a JSON object. extractStringsData
 * looks up a nested object by key, wraps it and hands it to parseSingleData, which reads five
 * string fields from the underlying simple JSON object. parseSingleData sets the sixth field,
 * unused, to null. The class implements Serializable, so instances can go through Java
 * serialization.
 */
package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class GDPRDialogData implements Serializable {
    public final String gdprAlertTitle;
    public final String gdprAlertMsg;
    public final String gdprCheckboxText;
    public final String termsUrl;
    public final String privacyUrl;
    public final String unused;

    public GDPRDialogData(String gdprAlertTitle_, String gdprAlertMsg_, String gdprCheckboxText_,
                          String termsUrl_, String privacyUrl_, String unused_) {
        gdprAlertTitle = gdprAlertTitle_;
        gdprAlertMsg = gdprAlertMsg_;
        gdprCheckboxText = gdprCheckboxText_;
        termsUrl = termsUrl_;
        privacyUrl = privacyUrl_;

        unused = unused_;
    }

    public static GDPRDialogData parseSingleData(MyJson.MyJsonObject jsonObj) {
        // Any exception, such as a null jsonObj, returns null instead of propagating.
        try {
            JSONObject simpleObj = jsonObj.simpleJsonObject;
            new MyJson.MyJsonObject(simpleObj);
            String gdprAlertTitle = ParseJsonUtil.extractString("gdpr_alert_title", simpleObj);
            String gdprAlertMsg = ParseJsonUtil.extractString("gdpr_alert_msg", simpleObj);
            String gdprCheckboxText = ParseJsonUtil.extractString("gdpr_checkbox_text", simpleObj);
            String termsUrl = ParseJsonUtil.extractString("terms_url", simpleObj);
            String privacyUrl = ParseJsonUtil.extractString("privacy_url", simpleObj);
            return new GDPRDialogData(
                    gdprAlertTitle, gdprAlertMsg, gdprCheckboxText, termsUrl, privacyUrl, null);
        }
        catch (Exception err) {
            return null;
        }
    }

    public static GDPRDialogData extractStringsData(String strField, MyJson.MyJsonObject jsonObj) {
        // The cast throws ClassCastException if the value is not a JSONObject; this happens before
        // parseSingleData's try block, so that exception reaches the caller.
        JSONObject strObj = (JSONObject) jsonObj.getValueByKey(strField);
        MyJson.MyJsonObject strMyJsonObj = new MyJson.MyJsonObject(strObj);
        return parseSingleData(strMyJsonObj);
    }
}
