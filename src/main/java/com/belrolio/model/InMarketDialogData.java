package com.belrolio.model;

import com.belrolio.util.ParseJsonUtil;

/**
 * Texts of the in-market location dialog, one per location permission state. The *Msg texts
 * may hold HTML. disabledEmphasisMsgStyledSubstring is the part of disabledEmphasisMsg that is
 * styled.
 */
public class InMarketDialogData {
    public final String bannerMsg;
    public final String enabledMsg;
    public final String incompleteMsg;
    public final String disabledMsg;
    public final String disabledEmphasisMsg;
    public final String disabledEmphasisMsgStyledSubstring;

    public InMarketDialogData(String bannerMsg, String enabledMsg, String incompleteMsg, String disabledMsg,
                              String disabledEmphasisMsg, String disabledEmphasisMsgStyledSubstring) {
        this.bannerMsg = bannerMsg;
        this.enabledMsg = enabledMsg;
        this.incompleteMsg = incompleteMsg;
        this.disabledMsg = disabledMsg;
        this.disabledEmphasisMsg = disabledEmphasisMsg;
        this.disabledEmphasisMsgStyledSubstring = disabledEmphasisMsgStyledSubstring;
    }

    /**
     * Reads the object nested under key. Returns null when it is absent or fails to parse.
     */
    public static InMarketDialogData parseSingleData(String key, MyJson.MyJsonObject parentJson) {
        try {
            MyJson.MyJsonObject jsonObj = parentJson.getJsonObjectByKey(key);
            if (jsonObj != null) {
                String bannerMsg = ParseJsonUtil.extractString("banner_msg", jsonObj);
                String enabledMsg = ParseJsonUtil.extractString("enabled_msg", jsonObj);
                String incompleteMsg = ParseJsonUtil.extractString("incomplete_msg", jsonObj);
                String disabledMsg = ParseJsonUtil.extractString("disabled_msg", jsonObj);
                String disabledEmphasisMsg = ParseJsonUtil.extractString("disabled_emphasis_msg", jsonObj);
                String disabledEmphasisMsgStyledSubstring = ParseJsonUtil.extractString(
                        "disabled_emphasis_msg_styled_substring", jsonObj);
                return new InMarketDialogData(bannerMsg, enabledMsg, incompleteMsg, disabledMsg,
                        disabledEmphasisMsg, disabledEmphasisMsgStyledSubstring);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
